package ValtaZa;

/**
 * A source of RSS or Atom items; read pushes them through the context's push handler
 */
public interface FeedSource {
  void read(EvalContext context, boolean scan) throws ConfigException;
}
