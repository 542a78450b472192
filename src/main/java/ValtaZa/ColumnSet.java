package ValtaZa;

/**
 * The names and java.sql.Types codes of the columns of a source
 */
public class ColumnSet {
  public final String[] names;
  public final int[] types;

  public ColumnSet(String[] names, int[] types) {
    this.names = names;
    this.types = types;
  }
}
