package ValtaZa;

/**
 * Receives the log lines of running scripts
 */
public interface ScriptLogger {
   void log(String name, String status, String message);
}
