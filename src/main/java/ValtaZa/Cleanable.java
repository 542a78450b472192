package ValtaZa;

/**
 * A reader that frees what it holds when it finishes
 */
public interface Cleanable {
}
