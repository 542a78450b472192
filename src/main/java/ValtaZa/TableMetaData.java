package ValtaZa;

/**
 * The description of a table a statement names
 */
public interface TableMetaData {
}
