/*
 * Holds a table's catalog, schema, name, type and description, plus named properties kept in
 * insertion order. Listed tables come from the second constructor, which takes properties as a
 * flat name and value list. Tables read from a script come from Builder, which copies its gathered
 * properties into the new table. getProperties hands out a Hashtable copy.
 */
package ValtaZa;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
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
  /**
   * LinkedHashMap keeps properties in the order they were set, which getPropertyNames returns.
   */
  private final Map<String, String> properties = new LinkedHashMap<>();
  private String description;

  public TableInfo(String catalog, String schema, String name, String type) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
  }

  /**
   * a listed table; properties holds name, value, name, value …, and a hidden table has IsHidden true
   */
  public TableInfo(String catalog, String schema, String name, String type, String tableProperties, String description, boolean hidden,
      List properties) {
    this(catalog, schema, name, type);
    this.description = description;
    // Reads the list in pairs. A trailing name without a value is ignored, and a repeated name
    // keeps its last value.
    for (int i = 0; properties != null && i + 1 < properties.size(); i += 2) {
      setProperty((String) properties.get(i), (String) properties.get(i + 1));
    }
    if (hidden) {
      // IsHidden is set after the listed properties, so it overrides an IsHidden given in the
      // list.
      setProperty("IsHidden", "true");
    }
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

  public String getDescription() {
    return description;
  }

  public Hashtable<String, String> getProperties() {
    // Hashtable rejects null values, so properties whose value is null are left out of the copy.
    Hashtable<String, String> copy = new Hashtable<>();
    properties.forEach((k, v) -> {
      if (v != null) {
        copy.put(k, v);
      }
    });
    return copy;
  }

  /**
   * Builds a table read from a script
   */
  public static class Builder {
    private String catalog;
    private String schema;
    private String name;
    private String description;
    private String tableType;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public Builder catalog(String catalog) {
      this.catalog = catalog;
      return this;
    }

    public Builder schema(String schema) {
      this.schema = schema;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder tableType(String tableType) {
      this.tableType = tableType;
      return this;
    }

    public Builder property(String name, String value) {
      properties.put(name, value);
      return this;
    }

    public String getProperty(String name) {
      return properties.get(name);
    }

    public TableInfo build() {
      TableInfo table = new TableInfo(catalog, schema, name, tableType);
      // The builder's properties are copied into the table's own map, so property calls made on
      // the builder afterwards do not change the built table.
      table.description = description;
      table.properties.putAll(properties);
      return table;
    }
  }
}
