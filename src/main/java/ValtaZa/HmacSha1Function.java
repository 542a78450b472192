/*
 * Script function that computes an HMAC with SHA-1 through the shared HmacFunction routine.
 */
package ValtaZa;

public class HmacSha1Function extends HmacFunction implements ScriptFunction {

  @Override
  public String apply(String input, String securedData[]) throws ConfigException {
    return computeHmac(input, securedData, HmacFunction.Algorithm.HmacSHA1);
  }
}
