/*
 * Frames a message: serialize writes type, flags, the payload length and the payload through a
 * PacketBuffer, and parse reads them back, keeping type and flags in 0 to 255 and copying the
 * payload.
 */
package ValtaZa;

/**
 * Typed message envelope: type byte, flags byte, payload length (4 bytes) and payload
 */
class ProtoMessage
{
  private int type;
  private int flags;
  private byte[] payload = new byte[0];

  public int getFlags() { return this.flags; }
  public void setFlags(int flags) { this.flags = flags; }
  public void setType(int type) { this.type = type; }
  public byte[] getPayload() { return this.payload; }
  public void setPayload(byte[] payload) { this.payload = payload; }

  public byte[] serialize()
  {
    PacketBuffer buffer = new PacketBuffer();
    buffer.writeByte(this.type);
    buffer.writeByte(this.flags);
    buffer.writeInt(this.payload.length);
    buffer.writeBytes(this.payload);
    return buffer.toByteArray();
  }

  public void parse(byte[] data)
  {
    PacketBuffer buffer = new PacketBuffer(data);
    this.type = buffer.readByte() & 0xFF;
    this.flags = buffer.readByte() & 0xFF;
    int length = buffer.readInt();
    // The header is 6 bytes, so a 10-byte input allows a length of at most 4; the payload is then
    // copied straight from data at offset 6.
    if (length < 0 || length > data.length - 6) {
      throw new PacketException("Invalid message length.");
    }
    this.payload = java.util.Arrays.copyOfRange(data, 6, 6 + length);
  }
}
