/*
 * Encodes ints as base-128 varints into an internal output stream, and decodes them from a given
 * byte array at a moving position; writing uses the no-argument constructor and toByteArray, while
 * reading needs the byte-array constructor.
 */
package ValtaZa;

import java.io.ByteArrayOutputStream;

/**
 * Stream of tags and ints, each a base-128 varint (an int as its unsigned 32 bits)
 */
class ProtoBuffer
{
  private ByteArrayOutputStream out = new ByteArrayOutputStream();
  private byte[] data;
  private int position;

  public ProtoBuffer()
  {
  }

  public ProtoBuffer(byte[] data)
  {
    this.data = data;
  }

  public void writeTag(int tag)
  {
    writeInt(tag);
  }

  public void writeInt(int value)
  {
    // Widening to unsigned 32 bits makes a negative int take five bytes; for example, 300 is
    // written as 0xAC 0x02.
    long v = value & 0xFFFFFFFFL;
    while (v >= 0x80) {
      out.write((int) (v & 0x7F) | 0x80);
      v >>>= 7;
    }
    out.write((int) v);
  }

  public int readTag()
  {
    return readInt();
  }

  public int readInt()
  {
    long value = 0;
    for (int shift = 0; ; shift += 7) {
      // A shift above 28 would mean a sixth byte, so over-long or truncated input throws.
      if (position >= data.length || shift > 28) {
        throw new PacketException("Invalid message data.");
      }
      int b = data[position++] & 0xFF;
      value |= (long) (b & 0x7F) << shift;
      if (b < 0x80) {
        return (int) value;
      }
    }
  }

  public int remaining()
  {
    return data.length - position;
  }

  public byte[] toByteArray()
  {
    return out.toByteArray();
  }
}
