package ValtaZa;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class StoragePathUtil {
  /**
   * each part of the path URL-encoded, the slashes kept
   */
  public static String encodePath(String path) {
    StringBuilder encoded = new StringBuilder();
    // The -1 limit keeps empty parts, so "a//b/" keeps both its double and its trailing slash.
    for (String part : path.split("/", -1)) {
      encoded.append(encoded.length() > 0 || path.startsWith("/") ? "/" : "")
          .append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20").replace("%3A", ":"));
    }
    return encoded.toString();
  }

  public static boolean usesForwardSlash(StorageConnector storageType) {
    return storageType.usesForwardSlash();
  }
}
