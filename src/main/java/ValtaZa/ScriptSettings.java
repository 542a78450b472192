package ValtaZa;

/**
 * Settings of a running script
 */
public class ScriptSettings {
   public String name;
   /**
    * whether an item is copied before it is pushed
    */
   public boolean copyResults;
}
