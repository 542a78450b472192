package ValtaZa;

import jakarta.activation.MimeType;
import jakarta.activation.MimeTypeParseException;
import java.util.Collections;
import java.util.Vector;

/**
 * A parameter of a content type, such as charset="utf-8"
 */
public class ContentTypeParameter {
  private final String name;
  private final String value;

  public ContentTypeParameter(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * the parameters of the content type; none when it cannot be parsed
   */
  public static Vector parse(String contentType) {
    Vector<ContentTypeParameter> parameters = new Vector<>();
    try {
      MimeType type = new MimeType(contentType);
      for (Object name : Collections.list(type.getParameters().getNames())) {
        parameters.add(new ContentTypeParameter((String) name, type.getParameter((String) name)));
      }
    } catch (MimeTypeParseException | RuntimeException e) {
      // no parameters
    }
    return parameters;
  }

  public boolean isNamed(String name) {
    return this.name.equalsIgnoreCase(name);
  }

  public String getValue() {
    return value;
  }
}
