package ValtaZa;

/**
 * A JsonTableStream whose rows stand at any of its paths
 */
public class MultiPathTableStream extends JsonTableStream {
  public MultiPathTableStream(ConnectionConfig config) throws HttpException {
    super(config);
  }

  @Override
  protected boolean isRowPath(String path) {
    return paths.contains(path);
  }
}
