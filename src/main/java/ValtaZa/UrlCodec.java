package ValtaZa;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A URL and its parts
 */
public class UrlCodec {
  private final URI uri;

  public UrlCodec(String url) throws URISyntaxException {
    this.uri = new URI(url);
  }

  /**
   * the URL with the characters that a URL may not hold percent-encoded; :/?&=#% and the others it may hold stay
   */
  public static String encode(String url) {
    StringBuilder out = new StringBuilder();
    for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xFF);
      if (c > ' ' && c < 0x7F && "\"<>\\^`{|}".indexOf(c) < 0) {
        out.append(c);
      } else {
        out.append('%').append(String.format("%02X", b & 0xFF));
      }
    }
    return out.toString();
  }

  public String getScheme() {
    return uri.getScheme();
  }

  public String toUrlString() {
    return uri.toString();
  }
}
