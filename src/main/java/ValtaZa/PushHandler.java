package ValtaZa;

/**
 * Takes the items an operation pushes
 */
public interface PushHandler {
  void push(EvalContext session, Row item) throws HttpException;
}
