package ValtaZa;

/**
 * The kinds of storage that need no connector of their own
 */
public class StorageKinds {
  public static final StorageConnector DEFAULT = new StorageConnector("local", "", false, false, false, false);
  public static final StorageConnector WEB = new StorageConnector("web", "http://", true, true, true, false);
  public static final StorageConnector SHAREPOINT = new StorageConnector("sharepoint", "sp://", false, false, true, true);
}
