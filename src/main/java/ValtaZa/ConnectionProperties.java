package ValtaZa;

/**
 * The properties of a connection, read and written by name
 */
public interface ConnectionProperties {
  String get(String name);

  void set(String name, String value);

  boolean getBoolean(String name, boolean defaultValue);

  Context getContext();
}
