package ValtaZa;

/**
 * The fields a table definition gives a table
 */
public class FieldGroup {
}
