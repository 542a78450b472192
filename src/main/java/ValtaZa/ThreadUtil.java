/*
 * Creates a thread for the runnable without starting it.
 */
package ValtaZa;

public class ThreadUtil {
  public static Thread newThread(Runnable runnable) {
    return new Thread(runnable);
  }
}
