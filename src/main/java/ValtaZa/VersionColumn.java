package ValtaZa;

/**
 * A column that changes whenever a row does
 */
public class VersionColumn {
}
