package ValtaZa;

/**
 * Finds the kind of storage a URI names
 */
public class StorageDetector {
  /**
   * the kind whose prefix starts the URI; a scheme with no connector of its own gives a kind for that scheme
   */
  public static StorageConnector detect(String uri, Config config) {
    String lower = ConfigUtil.clean(uri).toLowerCase();
    if (lower.startsWith(S3Connector.INSTANCE.getUrlPrefix())) {
      return S3Connector.INSTANCE;
    }
    if (lower.startsWith("http://") || lower.startsWith("https://")) {
      return StorageKinds.WEB;
    }
    if (lower.startsWith(StorageKinds.SHAREPOINT.getUrlPrefix())) {
      return StorageKinds.SHAREPOINT;
    }
    int scheme = lower.indexOf("://");
    if (scheme > 0) {
      return new StorageConnector(lower.substring(0, scheme), lower.substring(0, scheme + 3), false, false, true, false);
    }
    return StorageKinds.DEFAULT;
  }

  /**
   * lets the kind of the URI add to the settings before they are read; none of the kinds here adds any
   */
  public static void prepare(Config config, ProfileSettings props, String uri) {
  }
}
