package ValtaZa;

/**
 * Takes each row a reader finds, as the row of the settings (getRow)
 */
public interface RowListener {
  void onRow(ConnectionConfig config) throws HttpException;
}
