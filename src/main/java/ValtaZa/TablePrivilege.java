package ValtaZa;

/**
 * A privilege on a table
 */
public class TablePrivilege {
}
