package ValtaZa;

/**
 * Readies a connection for a reader: notes in its log which source is read
 */
public class ConnectionSetup {
  private final Context connection;
  private final SourceInfo source;

  public ConnectionSetup(Context connection, SourceInfo source) {
    this.connection = connection;
    this.source = source;
  }

  public void run() {
    if (connection.getLog() != null) {
      connection.getLog().log(3, LogCategory.DEFAULT, "Reading " + ConfigUtil.ifEmpty(source.getSourceName(), source.getClass().getSimpleName()) + ".");
    }
  }
}
