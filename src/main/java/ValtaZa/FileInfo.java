package ValtaZa;

/**
 * What a storage knows of a path
 */
public class FileInfo {
  public enum Type { FILE, DIRECTORY, NOT_FOUND }

  public Type type;

  public FileInfo(Type type) {
    this.type = type;
  }
}
