package ValtaZa;

/**
 * Makes column types; -1 asks for the default size, precision or scale
 */
public interface TypeFactory {
  DataType createType(int type, int size, int precision, int scale) throws ConfigException;
}
