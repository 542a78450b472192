package ValtaZa;

import java.util.List;

/**
 * Finds the entries of a list below a script node
 */
interface ListResolver {
  List<Node> resolve(Node root, Filter filter, Settings settings);
}
