package ValtaZa;

/**
 * Marker of the targets that writers of structured output write to
 */
public interface OutputTarget {
}
