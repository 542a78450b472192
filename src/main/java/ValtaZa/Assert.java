/*
 * Rejects a null parsed script by throwing an rsb:parse validation error.
 */
package ValtaZa;

public class Assert {
   public static void assertValid(Object value) throws ValidationException {
      if (value == null) {
         throw new ValidationException("rsb:parse", "The script is not a well structured XML document.", null);
      }
   }
}
