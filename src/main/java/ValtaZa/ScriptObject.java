package ValtaZa;

import java.util.Hashtable;

/**
 * The rsb:info header of a script: title, description, methods and the other:* attributes without their prefix
 */
public class ScriptObject {
   public String name;
   public String description;
   public String methods;
   public Hashtable<String, String> properties = new Hashtable<>();
   public String properties2;
   public String opName;
}
