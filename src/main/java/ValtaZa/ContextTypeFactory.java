package ValtaZa;

import java.sql.Types;

/**
 * The column types of a connection: decimals default to 4 digits of scale, times to 3 (milliseconds)
 */
public class ContextTypeFactory implements TypeFactory {
  public ContextTypeFactory(Context context) {
  }

  public DataType createType(int type, int size, int precision, int scale) {
    int defaultScale = type == Types.DECIMAL || type == Types.NUMERIC ? 4 : type == Types.TIME || type == Types.TIMESTAMP ? 3 : 0;
    return new DataType(type, size, precision, scale >= 0 ? scale : defaultScale);
  }
}
