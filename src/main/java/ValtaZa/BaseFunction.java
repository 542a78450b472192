package ValtaZa;

/**
 * A script function over string arguments
 */
public abstract class BaseFunction {
  public abstract String evaluate(String[] args) throws HttpException;
}
