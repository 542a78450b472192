/*
 * A contract for handlers that process a buffer taken from a transport and report through isDone
 * when they have finished.
 */
package ValtaZa;

public interface SegmentHandler
{
    void process(RequestTransport transport, byte[] buffer, Object state, boolean[] conditions);

    public boolean isDone();
}
