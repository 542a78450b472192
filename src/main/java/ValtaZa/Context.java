package ValtaZa;

/**
 * The caller's connection: its settings, log and metadata cache
 */
public class Context extends ProfileSettings implements Config {
  private RequestTransport log;
  private MetaCache metaCache = new MetaCache();
  private ResultCache settings = new ResultCache();
  private ObjectCache objectCache;

  public RequestTransport getLog() {
    return log;
  }

  public void setLog(RequestTransport log) {
    this.log = log;
  }

  public String getLocation() {
    return getValue("Location");
  }

  public String getSchema() {
    return getValue("Schema");
  }

  public String getCatalog() {
    return getValue("Catalog");
  }

  public String getId() {
    return Integer.toHexString(System.identityHashCode(this));
  }

  public int getInt(String name, int defaultValue) {
    return ConfigUtil.parseInt(getValue(name), defaultValue);
  }

  /**
   * what the connection keeps between queries, such as the schema.ini files read
   */
  public ResultCache getSettings() {
    return settings;
  }

  /**
   * refuses a feature that the licence does not grant; no licence here grants any
   */
  public void checkAccess(int feature, String name) throws ConfigException {
    throw ErrorFactory.error("The feature {0} is not available with this licence.", name);
  }

  /**
   * the columns of a query, known only to the providers that run scripts: none here
   */
  public ColumnCatalog findColumns(String catalog, String schema, String query) {
    return new ColumnCatalog();
  }

  /**
   * the names of the tables in the metadata cache
   */
  public ObjectCache getObjectCache() {
    if (objectCache == null) {
      objectCache = new ObjectCache(metaCache::keySet);
    }
    return objectCache;
  }

  public ValueFormatter getValueFormatter() {
    return ValueFormatter.DEFAULT.create();
  }

  public MetaCache getMetaCache() {
    return metaCache;
  }
}
