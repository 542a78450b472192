/*
 * Adapts AttributeFormatter's format to evaluate, passing the column data as the value and the
 * parameters as the arguments.
 */
package ValtaZa;

/**
 * Formatter whose work is evaluate(value, arguments)
 */
public abstract class ValueFunction extends AttributeFormatter {

  public abstract String evaluate(String value, String[] args) throws HttpException;

  @Override
  public String format(String columnData, String[] parameters) throws HttpException {
    return evaluate(columnData, parameters);
  }
}
