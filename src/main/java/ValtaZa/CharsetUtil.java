package ValtaZa;

public class CharsetUtil {
  /**
   * the Java name of a character set: ANSI is windows-1252, OEM is IBM437, Unicode is UTF-16
   */
  public static String normalize(String charset) {
    switch (ConfigUtil.clean(charset).toLowerCase()) {
      case "ansi": return "windows-1252";
      case "oem": return "IBM437";
      case "unicode": return "UTF-16";
      default: return ConfigUtil.clean(charset);
    }
  }
}
