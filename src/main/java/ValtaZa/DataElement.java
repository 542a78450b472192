package ValtaZa;

/**
 * An element of an EDI segment
 */
public abstract class DataElement extends ItemListBase {
  /**
   * whether a component of that name holds a value
   */
  public abstract boolean hasComponent(String name);
}
