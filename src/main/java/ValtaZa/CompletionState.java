package ValtaZa;

/**
 * How far a description is known
 */
public enum CompletionState {
    None
}
