/*
 * Subclasses implement apply, which format calls with the column data, and can use computeHmac for
 * the actual keyed hash. The key and input are both taken as UTF-8 bytes, and the digest comes
 * back as hex.
 */
package ValtaZa;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Formatter giving the keyed hash (lower-case hex) of the value; the first parameter is the key
 */
public abstract class HmacFunction extends AttributeFormatter {

  public enum Algorithm { HmacSHA1 }

  public abstract String apply(String input, String[] params) throws HttpException;

  @Override
  public String format(String columnData, String[] parameters) throws HttpException {
    return apply(columnData, parameters);
  }

  protected String computeHmac(String input, String[] params, Algorithm algorithm) throws ConfigException {
    // A null parameter array, an empty one or a null first entry all throw before any key is
    // built.
    if (params == null || params.length < 1 || params[0] == null) {
      throw ErrorFactory.create(ConfigUtil.nameOf(this), "A key is required.");
    }
    try {
      Mac mac = Mac.getInstance(algorithm.name());
      byte[] key = params[0].getBytes(StandardCharsets.UTF_8);
      // SecretKeySpec rejects an empty array, so an empty key passes a one-byte array with length
      // 0, which still gives an empty key.
      mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, 0, key.length, algorithm.name()));
      // HexFormat.of() writes two lower-case digits per byte, so HmacSHA1 gives 40 characters.
      return HexFormat.of().formatHex(mac.doFinal(input.getBytes(StandardCharsets.UTF_8)));
    } catch (java.security.GeneralSecurityException e) {
      // Failures from the security provider are reported under this formatter's name.
      throw ErrorFactory.create(ConfigUtil.nameOf(this), e.getMessage());
    }
  }
}
