package ValtaZa;

/**
 * A file or folder of a storage (a folder's path ends with '/'), or a folder to list with a name filter
 */
public class FileEntry {
  private final String path;
  private final String filter;

  public FileEntry(String path, String filter) {
    this.path = path;
    this.filter = filter;
  }

  public String getPath() {
    return path;
  }

  public String getFilter() {
    return filter;
  }

  public String getName() {
    String trimmed = isFile() ? path : path.substring(0, path.length() - 1);
    return trimmed.substring(trimmed.lastIndexOf('/') + 1);
  }

  public boolean isFile() {
    return !path.endsWith("/");
  }
}
