package ValtaZa;

/**
 * Settings of a running script
 */
public class ScriptSettings {
   public String name;
}
