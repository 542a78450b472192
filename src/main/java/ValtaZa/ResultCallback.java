package ValtaZa;

/**
 * Takes each item an operation called from Java pushes
 */
public interface ResultCallback {
  void onRow(ProfileSettings row) throws HttpException;
}
