package ValtaZa;

import java.util.HashMap;

/**
 * A kind of storage, known by the prefix of its URLs; the base kind reads the local file system
 */
public class StorageConnector {
  private final String urlPrefix;
  private final boolean fileOnly;
  private final boolean forwardSlash;

  /**
   * fileOnly: its URLs always name a file; forwardSlash: '/' separates the parts of its paths
   */
  public StorageConnector(String name, String urlPrefix, boolean fileOnly, boolean readOnly, boolean forwardSlash, boolean secure) {
    this.urlPrefix = urlPrefix;
    this.fileOnly = fileOnly;
    this.forwardSlash = forwardSlash;
  }

  public String getUrlPrefix() {
    return urlPrefix;
  }

  public boolean isFileOnly() {
    return fileOnly;
  }

  public boolean usesForwardSlash() {
    return forwardSlash;
  }

  /**
   * the settings a URL of this kind carries
   */
  public HashMap<String, String> parseUrl(String url) throws HttpException {
    return new HashMap<String, String>();
  }

  /**
   * completes the settings of a file source with what this kind needs from the connection
   */
  public void configure(Config config, ConnectionConfig connectionConfig, ProfileSettings args) throws HttpException {
  }

  protected StorageClient createStorage(StorageLocation args, ConnectionConfig params) throws HttpException {
    StorageClient local = new LocalStorage();
    return new ConfiguredStorage(StorageUris.isRecursive(args) ? new RecursiveStorage(local) : local, args);
  }
}
