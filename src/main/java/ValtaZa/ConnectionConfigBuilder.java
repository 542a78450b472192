package ValtaZa;

/**
 * Builds the settings of an operation run outside a script: an empty row is its primary item
 */
public class ConnectionConfigBuilder {
  public ConnectionConfig build() {
    EvalContext session = new EvalContext();
    session.pushRow(new Row());
    return new RssOperations(session);
  }
}
