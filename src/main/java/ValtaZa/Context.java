package ValtaZa;

/**
 * The caller's connection: its settings, log and metadata cache
 */
public class Context extends ProfileSettings implements Config {
  private RequestTransport log;
  private MetaCache metaCache = new MetaCache();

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

  public MetaCache getMetaCache() {
    return metaCache;
  }
}
