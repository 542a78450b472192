/*
 * Wraps another StorageClient, passing stat and close straight through and filtering only what
 * list returns. The include and exclude pattern lists are read once in the constructor and then
 * shared by every list call. When the wrapped client is a RecursiveStorage, its depth is set from
 * the location first, with -1 passed as the default.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the files that the IncludeFiles globs or extensions name and ExcludeFiles does not; a RecursiveStorage it wraps
 * lists DirectoryRetrievalDepth levels of subfolders
 */
public class ConfiguredStorage implements StorageClient {
  private final StorageClient storage;
  private final String[] includeFiles;
  private final String[] excludeFiles;

  public ConfiguredStorage(StorageClient storage, StorageLocation location) throws ConfigException {
    this.storage = storage;
    if (storage instanceof RecursiveStorage) {
      ((RecursiveStorage) storage).setDepth(location.getInt("DirectoryRetrievalDepth", -1));
    }
    this.includeFiles = ConfigUtil.split(ConfigUtil.clean(location.getValue("IncludeFiles")), true, ',');
    this.excludeFiles = ConfigUtil.split(ConfigUtil.clean(location.getValue("ExcludeFiles")), true, ',');
  }

  public FileInfo stat(StoragePath path) throws HttpException {
    return storage.stat(path);
  }

  public List<FileEntry> list(FileEntry folder) throws HttpException {
    List<FileEntry> entries = new ArrayList<>();
    for (FileEntry entry : storage.list(folder)) {
      // A folder always passes, because the isFile test short-circuits. A file needs an include
      // match, or an empty include list, and no exclude match. With include "csv" and exclude
      // "temp*", "data.csv" passes, "temp.csv" is dropped and the folder "temp" passes.
      if (!entry.isFile() || (includeFiles.length == 0 || fits(entry.getName(), includeFiles)) && !fits(entry.getName(), excludeFiles)) {
        entries.add(entry);
      }
    }
    return entries;
  }

  private static boolean fits(String name, String[] patterns) {
    for (String pattern : patterns) {
      String glob = pattern.trim().toLowerCase();
      // Both name and pattern are lower-cased, so matching ignores case. A bare word with no '*'
      // or '.' becomes an extension glob, so "CSV" turns into "*.csv".
      if (ConfigUtil.matchesPattern(name.toLowerCase(), glob.contains("*") || glob.contains(".") ? glob : "*." + glob)) {
        return true;
      }
    }
    return false;
  }

  public void close() {
    storage.close();
  }
}
