package ValtaZa;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values of one row; a name it lacks is looked up in its parent row
 */
public class Row {
   private String name;
   private Row parent;
   private Map<String, String> values = new LinkedHashMap<>();

   public void setValue(String name, String value) {
      values.put(name, value);
   }

   public String getValue(String name) {
      if (values.containsKey(name)) {
         return values.get(name);
      }
      return parent == null ? null : parent.getValue(name);
   }

   public void setParent(Row parent) {
      this.parent = parent;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void clear() {
      values.clear();
      parent = null;
   }
}
