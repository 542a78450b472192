package ValtaZa;

/**
 * Marks the functions and formatters that scripts call
 */
public interface ScriptFunction {
}
