package ValtaZa;

/**
 * A call of an operation prepared to run
 */
public interface CallHandle {
  void execute() throws HttpException;
}
