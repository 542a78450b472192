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
   /**
    * the auth token the request carries, the API path it was made to, and the caller's session
    */
   public String authToken;
   public String apiPath;
   public Object session;
}
