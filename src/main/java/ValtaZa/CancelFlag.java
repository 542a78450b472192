/*
 * Holds a one-way cancellation flag; volatile, so other threads see cancel() promptly.
 */
package ValtaZa;

public class CancelFlag {

  private volatile boolean cancelled = false;

  public boolean getCancelled() {
    return cancelled;
  }

  public void cancel() {
    this.cancelled = true;
  }

}
