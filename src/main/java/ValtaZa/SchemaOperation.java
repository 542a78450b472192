package ValtaZa;

/**
 * An operation that runs at once on the settings it is given
 */
public interface SchemaOperation extends Operation {
  String getResultName();

  void execute(ConnectionConfig config) throws HttpException;
}
