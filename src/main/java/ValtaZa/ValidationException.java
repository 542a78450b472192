package ValtaZa;

/**
 * A script element that breaks the language's rules, found while compiling
 */
public class ValidationException extends ConfigException {
   public ValidationException(String name, String message, Node node) {
      super(name, node == null ? message : message + " (line " + node.lineNumber + ")");
   }
}
