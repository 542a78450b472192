package ValtaZa;

import java.util.ArrayList;

/**
 * The parts of a statement in order, such as its columns or a function's arguments
 */
public class NodeList<T> extends ArrayList<T> {
}
