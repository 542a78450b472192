package ValtaZa;

/**
 * A path in one kind of storage
 */
public class StoragePath {
  public enum Type { FILE, DIRECTORY, UNKNOWN }

  public final StorageConnector storageType;
  public final String path;

  public StoragePath(StorageConnector storageType, String path) {
    this.storageType = storageType;
    this.path = path;
  }
}
