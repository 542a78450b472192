package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items accessed by index.
 */
class ItemList extends ItemListBase {

  private List<RepeatingElement> items;

  /**
   * Constructor.
   */
  public ItemList() {
    this.items = new ArrayList<RepeatingElement>();
  }

  /**
   * Removes all items from the list.<br>
   */
  public void clear() {
    this.items.clear();
  }

  /**
   * Returns the number of items in the list.
   */
  public int size() {
    return this.items.size();
  }

  /**
   * Appends at the end; null is accepted.
   */
  public void add(RepeatingElement item) {
    this.items.add(item);
  }

  /**
   * Gets the item at the requested index and returns it.
   *
   * @param index the index of the item to return
   */
  public RepeatingElement get(int index) {
    // An index outside 0..size()-1 throws IndexOutOfBoundsException.
    return this.items.get(index);
  }

  /**
   * Replaces the item at the given index.
   *
   * @param value the item to store
   * @param index the position to replace
   */
  public void set(RepeatingElement value, int index) {
    // The argument order is value then index, the reverse of List.set. The index must already
    // exist, so this cannot append.
    this.items.set(index, value);
  }
}
