/*
 * Passes each stat, list and close call to the wrapped storage client; the location given to the
 * constructor is not kept.
 */
package ValtaZa;

import java.util.List;

/**
 * A storage opened for one location
 */
public class StorageConnection implements StorageClient {
  private final StorageClient storage;
  public StorageConnection(StorageClient storage, StorageLocation location) {
    this.storage = storage;
  }

  public FileInfo stat(StoragePath path) throws HttpException {
    return storage.stat(path);
  }

  public List<FileEntry> list(FileEntry folder) throws HttpException {
    return storage.list(folder);
  }

  /**
   * Closing this connection closes the wrapped storage as well.
   */
  public void close() {
    storage.close();
  }
}
