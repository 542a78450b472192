package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of the subfolders too, to a depth (DirectoryRetrievalDepth)
 */
public class RecursiveStorage implements StorageClient {
  private final StorageClient storage;
  private int depth = -1;

  public RecursiveStorage(StorageClient storage) {
    this.storage = storage;
  }

  public FileInfo stat(StoragePath path) throws HttpException {
    return storage.stat(path);
  }

  /**
   * how many levels of subfolders are listed; a negative number for all
   */
  public void setDepth(int depth) {
    this.depth = depth;
  }

  public List<FileEntry> list(FileEntry folder) throws HttpException {
    return list(folder, depth);
  }

  private List<FileEntry> list(FileEntry folder, int levels) throws HttpException {
    List<FileEntry> entries = new ArrayList<>();
    for (FileEntry entry : storage.list(folder)) {
      entries.add(entry);
      if (!entry.isFile() && levels != 0) {
        entries.addAll(list(new FileEntry(entry.getPath(), folder.getFilter()), levels - 1));
      }
    }
    return entries;
  }

  public void close() {
    storage.close();
  }
}
