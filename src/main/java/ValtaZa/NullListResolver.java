package ValtaZa;

import java.util.List;

/**
 * A list resolver that resolves no entries.
 */
class NullListResolver implements ListResolver {
  @Override
  public List<Node> resolve(Node root, Filter filter, 
    Settings settings) {
      // Returns null rather than an empty list; callers must check for null.
      return null;
  }
}
