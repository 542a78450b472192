package ValtaZa;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Keeps the response headers of a source read over HTTP, by lower-case name
 */
public class ResponseHeaderHandler {
  private final Hashtable<String, String> headers = new Hashtable<>();

  public ResponseHeaderHandler(ParseContext context) {
  }

  void onHeaders(Map<String, List<String>> fields) {
    for (Map.Entry<String, List<String>> field : fields.entrySet()) {
      if (field.getKey() != null) {
        headers.put(field.getKey().toLowerCase(), String.join(", ", field.getValue()));
      }
    }
  }

  public Hashtable getHeaders() {
    return headers;
  }
}
