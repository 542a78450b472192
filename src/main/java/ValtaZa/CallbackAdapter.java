/*
 * Forwards each pushed row to the ResultCallback, wrapped in a ScriptItem; rows are dropped when
 * no callback was given.
 */
package ValtaZa;

/**
 * Hands the pushed items to a ResultCallback
 */
public class CallbackAdapter implements PushHandler {
  private final ResultCallback callback;

  public CallbackAdapter(ResultCallback callback) {
    this.callback = callback;
  }

  public void push(EvalContext session, Row item) throws HttpException {
    if (callback != null) {
      callback.onRow(new ScriptItem(item));
    }
  }
}
