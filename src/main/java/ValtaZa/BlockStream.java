package ValtaZa;

import java.util.Arrays;

/**
 * Segment driver of a keyed stream: the data goes through buffer one 64-byte segment at a time
 */
abstract class BlockStream
{
  protected boolean keyed;
  protected boolean buffered;
  protected boolean chained;
  protected byte[] buffer;
  private int segmentSize;

  BlockStream(byte[] nonce, int blockSize, int segmentSize, int count, int segCount, int keySize)
  {
    this.segmentSize = segmentSize;
  }

  protected abstract void finish() throws Exception;

  /**
   * Encrypts or decrypts data; calls continue the same keystream
   */
  public byte[] process(byte[] data) throws Exception
  {
    byte[] out = new byte[data.length];
    for (int off = 0; off < data.length; off += segmentSize)
    {
      buffer = Arrays.copyOfRange(data, off, Math.min(off + segmentSize, data.length));
      finish();
      System.arraycopy(buffer, 0, out, off, buffer.length);
    }
    return out;
  }
}
