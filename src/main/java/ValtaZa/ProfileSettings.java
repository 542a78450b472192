package ValtaZa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named settings in the order they were first set; names ignore case and a name may hold several values
 */
public class ProfileSettings {
  private final Map<String, String> names = new LinkedHashMap<>();
  private final Map<String, List<String>> values = new LinkedHashMap<>();

  /**
   * the first value of the name, null when it has none
   */
  public String getValue(String name) {
    List<String> list = values.get(name.toLowerCase());
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  /**
   * replaces the values of the name with this one
   */
  public void setValue(String name, String value) {
    names.putIfAbsent(name.toLowerCase(), name);
    List<String> list = new ArrayList<>();
    list.add(value);
    values.put(name.toLowerCase(), list);
  }

  public List<String> getNames() {
    return new ArrayList<>(names.values());
  }
}
