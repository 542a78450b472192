package ValtaZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Named values of one row, in the order the names were first set; names ignore case and a name may
 * hold several values; a name it lacks is looked up in its parent row
 */
public class Row {
   /**
    * the user a request was authenticated as
    */
   public String user;
   private String name;
   private Row parent;
   private Map<String, String> names = new LinkedHashMap<>();
   private Map<String, List<String>> values = new HashMap<>();

   public void setValue(String name, String value) {
      values.remove(name.toLowerCase());
      addValue(name, value);
   }

   public void addValue(String name, String value) {
      names.putIfAbsent(name.toLowerCase(), name);
      values.computeIfAbsent(name.toLowerCase(), k -> new ArrayList<>()).add(value);
   }

   /**
    * the first value of the name, null when it has none; name#n is the n-th value (from 1) of name
    */
   public String getValue(String name) {
      List<String> list = getValues(name);
      int hash = name.lastIndexOf('#');
      if (hash > 0 && list.isEmpty() && name.substring(hash + 1).matches("\\d+")) {
         list = getValues(name.substring(0, hash));
         int index = Integer.parseInt(name.substring(hash + 1)) - 1;
         return index < list.size() ? list.get(index) : null;
      }
      return list.isEmpty() ? null : list.get(0);
   }

   public Vector<String> getValues(String name) {
      if (values.containsKey(name.toLowerCase())) {
         return new Vector<>(values.get(name.toLowerCase()));
      }
      return parent == null ? new Vector<>() : parent.getValues(name);
   }

   /**
    * the names in the order they were first set
    */
   public Vector<String> getNames() {
      return new Vector<>(names.values());
   }

   public void remove(String name) {
      names.remove(name.toLowerCase());
      values.remove(name.toLowerCase());
   }

   /**
    * a row of the same values; deep also copies the values its parents give
    */
   public static Row copy(Row row, boolean deep) {
      Row copy = new Row();
      copy.name = row.name;
      copy.parent = deep ? null : row.parent;
      for (Row source = row; source != null; source = deep ? source.parent : null) {
         for (String name : source.getNames()) {
            if (!copy.values.containsKey(name.toLowerCase())) {
               copy.names.put(name.toLowerCase(), name);
               copy.values.put(name.toLowerCase(), new ArrayList<>(source.values.get(name.toLowerCase())));
            }
         }
      }
      return copy;
   }

   public void setParent(Row parent) {
      this.parent = parent;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void clear() {
      names.clear();
      values.clear();
      parent = null;
   }
}
