package ValtaZa;

/**
 * Where a file source is, and the settings to reach it: the URI setting, or the URI given
 */
public class StorageLocation {
  private final ConnectionConfig config;
  private final ProfileSettings settings;
  private final String uri;

  public StorageLocation(ConnectionConfig config, ProfileSettings settings) {
    this(config, settings, settings.getValue("URI"));
  }

  public StorageLocation(ConnectionConfig config, ProfileSettings settings, String uri) {
    this.config = config;
    this.settings = settings;
    this.uri = ConfigUtil.clean(uri);
  }

  public StorageConnector getStorageType() {
    return StorageDetector.detect(uri, null);
  }

  /**
   * the path within the storage, without a file-name filter
   */
  public String getPath() {
    String path = getStorageType() == StorageKinds.DEFAULT ? uri : StorageUris.getRelativePath(uri);
    return getFilter() == null ? path : path.substring(0, path.lastIndexOf('/') + 1);
  }

  /**
   * the last part of the URI when it is a glob such as *.csv
   */
  public String getFilter() {
    String name = uri.substring(uri.lastIndexOf('/') + 1);
    return name.contains("*") ? name : null;
  }

  public StorageClient open() throws HttpException {
    return getStorageType().createStorage(this, config);
  }

  public RequestTransport getLogger() {
    Context connection = (Context) config.getObject("connection");
    RequestTransport log = connection == null ? null : connection.getLog();
    return log != null ? log : (level, category, message) -> { };
  }

  public String getValue(String name) {
    return settings.getValue(name);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    return ConfigUtil.toBoolean(getValue(name), defaultValue);
  }

  public int getInt(String name, int defaultValue) {
    return ConfigUtil.parseInt(getValue(name), defaultValue);
  }
}
