/*
 * Receives byte arrays through two write methods, and numbered events with messages.
 */
package ValtaZa;

public interface DataSink {
    void writeBytes(byte[] data);

    void writeBuffer(byte[] data);

    void reportEvent(int event, String message);
}
