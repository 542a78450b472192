package ValtaZa;

/**
 * Reads a row of a result from an item a script pushed
 */
public interface RecordReader {
    ProfileSettings read(ProfileSettings item);
}
