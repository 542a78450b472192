/*
 * Callback interface for reporting coded messages and statements, with text and byte-array value
 * variants.
 */
package ValtaZa;

public interface EventReporter {
  void reportMessage(int code, String message);

  void reportStatement(String category, String key, String name, String value);

  void reportBinaryStatement(String category, String key, String name, byte[] value);

  void reportCodedMessage(int code, String message, String status);
}
