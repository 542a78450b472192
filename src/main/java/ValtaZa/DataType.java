package ValtaZa;

/**
 * A column type: java.sql.Types code, size, precision and scale
 */
public class DataType {
  public final int type;
  public final int size;
  public final int precision;
  public final int scale;

  public DataType(int type, int size, int precision, int scale) {
    this.type = type;
    this.size = size;
    this.precision = precision;
    this.scale = scale;
  }
}
