package ValtaZa;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the settings of a connection that no script runs: an empty primary item and options, and named objects
 */
public class ConnectionConfigBuilder implements ConnectionConfig {
  private final ProfileSettings primaryItem = new ProfileSettings();
  private final ProfileSettings options = new ProfileSettings();
  private final Map<String, Object> objects = new HashMap<>();

  public ConnectionConfig build() {
    return this;
  }

  public String getProperty(String propName) {
    return primaryItem.getValue(propName);
  }

  public ProfileSettings getPrimaryItem() {
    return primaryItem;
  }

  public ProfileSettings getOptions() {
    return options;
  }

  public Object getObject(String name) {
    return objects.get(name);
  }

  public void setObject(String name, Object value) {
    objects.put(name, value);
  }
}
