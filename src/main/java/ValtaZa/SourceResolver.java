package ValtaZa;

public class SourceResolver {
  /**
   * LOCAL for no path, a path or a file: URL; REMOTE for any other URL
   */
  public static SourceType resolve(String path, Config config) {
    return ConfigUtil.isUrl(path) && !ConfigUtil.startsWith(path, "file:", true) ? SourceType.REMOTE : SourceType.LOCAL;
  }
}
