package ValtaZa;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A table and its properties, such as other:uri
 */
public class TableInfo {
  private final Map<String, String> properties = new LinkedHashMap<>();

  public String getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, String value) {
    properties.put(name, value);
  }

  public Set<String> getPropertyNames() {
    return properties.keySet();
  }
}
