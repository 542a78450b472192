/*
 * Resolves a charset name after CharsetUtil normalizes it; any runtime failure of the lookup
 * becomes an "Unknown character set" error quoting the name as given.
 */
package ValtaZa;

import java.nio.charset.Charset;

/**
 * The character set of a text source
 */
public class TextEncoding {
  public final Charset charset;

  public TextEncoding(String name) throws ConfigException {
    try {
      this.charset = Charset.forName(CharsetUtil.normalize(name));
    } catch (RuntimeException e) {
      throw ErrorFactory.error("Unknown character set {0}.", name);
    }
  }
}
