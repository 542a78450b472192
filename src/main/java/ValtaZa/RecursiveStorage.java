package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of the subfolders too
 */
public class RecursiveStorage implements StorageClient {
  private final StorageClient storage;

  public RecursiveStorage(StorageClient storage) {
    this.storage = storage;
  }

  public FileInfo stat(StoragePath path) throws HttpException {
    return storage.stat(path);
  }

  public List<FileEntry> list(FileEntry folder) throws HttpException {
    List<FileEntry> entries = new ArrayList<>();
    for (FileEntry entry : storage.list(folder)) {
      entries.add(entry);
      if (!entry.isFile()) {
        entries.addAll(list(new FileEntry(entry.getPath(), folder.getFilter())));
      }
    }
    return entries;
  }

  public void close() {
    storage.close();
  }
}
