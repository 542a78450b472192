/*
 * Static helpers for monitor waits and notifies, map access and key enumeration, mostly direct
 * delegations.
 */
package ValtaZa;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public class CollectionUtil {
  /**
   * The caller must hold obj's monitor, or notifyAll throws IllegalMonitorStateException.
   */
  public static void notifyAllWaiters(Object obj) {
    obj.notifyAll();
  }

  /**
   * Waits up to timeout milliseconds while holding obj's monitor. An interrupt is logged and the
   * thread's interrupt flag is set again.
   */
  public static void waitFor(Object obj, int timeout) {
    try {
      obj.wait(timeout);
    } catch (InterruptedException e) {
      ErrorLog.log(e);
      Thread.currentThread().interrupt();
    }
  }

  public static Object getFromMap(Map map, Object key) {
    return map.get(key);
  }

  public static void putIntoMap(Map map, Object key, Object value) {
    map.put(key, value);
  }

  public static Enumerator iteratorOverKeys(Map map) {
    // iterate over a snapshot of a Hashtable's keys
    if (map instanceof Hashtable)
      map = (Map) ((Hashtable) map).clone();

    return CollectionUtil.iterateCollection(map.keySet());
  }

  public static Enumerator iterateCollection(Collection collection) {
    return new IteratorEnumerator(collection.iterator());
  }

  public static int sizeOf(Map map) {
    return map.size();
  }
}
