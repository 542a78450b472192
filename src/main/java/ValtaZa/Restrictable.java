package ValtaZa;

/**
 * A keyword whose handler is made once its children are known, and is handed each of them
 */
public interface Restrictable {
  void addChild(Node child) throws ValidationException;
}
