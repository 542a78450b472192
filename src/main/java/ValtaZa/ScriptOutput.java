package ValtaZa;

/**
 * Where a script runner writes
 */
public interface ScriptOutput {
}
