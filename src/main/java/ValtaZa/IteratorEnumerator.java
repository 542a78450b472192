package ValtaZa;

import java.util.Iterator;

/**
 * The values of an Iterator as an Enumeration
 */
public class IteratorEnumerator implements Enumerator {
  private final Iterator<?> iterator;

  public IteratorEnumerator(Iterator<?> iterator) {
    this.iterator = iterator;
  }

  public boolean hasMoreElements() {
    return iterator.hasNext();
  }

  public Object nextElement() {
    return iterator.next();
  }
}
