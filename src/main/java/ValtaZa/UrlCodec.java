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

  public String getScheme() {
    return uri.getScheme();
  }

  public String toUrlString() {
    return uri.toString();
  }
}
