/*
 * Serves the local file system: stat classifies a path as file, directory or not found, and list
 * returns a folder's entries in sorted order.
 */
package ValtaZa;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of the local file system
 */
public class LocalStorage implements StorageClient {
  public FileInfo stat(StoragePath path) {
    File file = new File(path.path);
    return new FileInfo(file.isFile() ? FileInfo.Type.FILE : file.isDirectory() ? FileInfo.Type.DIRECTORY : FileInfo.Type.NOT_FOUND);
  }

  public List<FileEntry> list(FileEntry folder) {
    List<FileEntry> entries = new ArrayList<>();
    File[] files = new File(folder.getPath()).listFiles();
    if (files != null) {
      // listFiles has no fixed order, so the entries are sorted by path.
      java.util.Arrays.sort(files);
      for (File file : files) {
        String path = ConfigUtil.normalize(file.getPath()) + (file.isDirectory() ? "/" : "");
        // Directories always pass and get a trailing slash; only files are matched against the
        // filter.
        if (file.isDirectory() || folder.getFilter() == null || ConfigUtil.matchesPattern(file.getName(), folder.getFilter())) {
          entries.add(new FileEntry(path, null));
        }
      }
    }
    return entries;
  }

  public void close() {
  }
}
