package ValtaZa;

import java.util.List;

/**
 * An operation that reads a text source: initialized with its settings, then run
 */
public interface TextReader extends Operation {
  void initialize(ConnectionConfig context) throws HttpException;

  void execute() throws Exception;

  List<ProfileSettings> getColumns() throws Exception;
}
