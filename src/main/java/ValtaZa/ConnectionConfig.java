package ValtaZa;

/**
 * Settings of a connection
 */
public interface ConnectionConfig {
  String getProperty(String propName) throws HttpException;

  ProfileSettings getPrimaryItem();

  /**
   * the options that go with the primary item
   */
  ProfileSettings getOptions();

  Object getObject(String name);

  void setObject(String name, Object value) throws HttpException;
}
