package ValtaZa;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A table (TABLE or VIEW) and its properties, such as other:uri
 */
public class TableInfo {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final Map<String, String> properties = new LinkedHashMap<>();

  public TableInfo(String catalog, String schema, String name, String type) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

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
