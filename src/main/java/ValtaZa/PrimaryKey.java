package ValtaZa;

/**
 * A column of a table's primary key
 */
public class PrimaryKey {
}
