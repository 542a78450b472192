/*
 * Interface for checksums: callers pass byte ranges to update and read getValue.
 */
package ValtaZa;

public interface Checksum
{
    void update(byte[] data, int offset, int length);

    long getValue();
}
