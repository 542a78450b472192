/*
 * Paging settings message carried as a ProtoMessage of type 4: serialize writes each set field as
 * a numbered tag followed by an int into the payload, and parse reads them back. A value of -1
 * means unset, so such fields are left out of the payload and stay -1 after parsing.
 */
package ValtaZa;

class ProtoSettingsMessage extends ProtoMessage
{
  /**
   * Each -1 is the unset marker; only totalCount and pageSize have setters, and the others are
   * filled only by parse.
   */
  private int startId = -1;
  private int endId = -1;
  private int totalCount = -1;
  private int pageSize = -1;
  private int maxRows = -1;
  private int skipRows = -1;

  public int getStartId()
  {
    return this.startId; } 
  public int getEndId() { return this.endId; } 
  public int getTotalCount() { return this.totalCount; } 
  public int getPageSize() { return this.pageSize; } 
  public int getMaxRows() { return this.maxRows; } 
  public int getSkipRows() { return this.skipRows; } 
  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  /**
   * Tests bit 0 of the inherited flags, e.g. flags 3 gives true and flags 2 gives false.
   */
  public boolean hasPresenceFlag() {
    return (getFlags() & 0x1) == 1;
  }

  public void setPresenceFlag() {
    setFlags(getFlags() | 0x1);
  }

  @Override
  public byte[] serialize() {
    ProtoBuffer buffer = new ProtoBuffer();
    // Tags 1 to 6 follow the field declaration order; e.g. with only pageSize set to 50 the
    // payload is tag 4 then 50.
    if (this.startId != -1) {
      buffer.writeTag(1);
      buffer.writeInt(this.startId);
    }
    if (this.endId != -1) {
      buffer.writeTag(2);
      buffer.writeInt(this.endId);
    }
    if (this.totalCount != -1) {
      buffer.writeTag(3);
      buffer.writeInt(this.totalCount);
    }
    if (this.pageSize != -1) {
      buffer.writeTag(4);
      buffer.writeInt(this.pageSize);
    }
    if (this.maxRows != -1) {
      buffer.writeTag(5);
      buffer.writeInt(this.maxRows);
    }
    if (this.skipRows != -1) {
      buffer.writeTag(6);
      buffer.writeInt(this.skipRows);
    }
    setType(4);
    setPayload(buffer.toByteArray());
    return super.serialize();
  }

  @Override
  public void parse(byte[] data) {
    super.parse(data);
    ProtoBuffer buffer = new ProtoBuffer(getPayload());
    while (buffer.remaining() > 0) {
      switch (buffer.readTag())
      {
      case 1:
        this.startId = buffer.readInt();
        break;
      case 2:
        this.endId = buffer.readInt();
        break;
      case 3:
        this.totalCount = buffer.readInt();
        break;
      case 4:
        this.pageSize = buffer.readInt();
        break;
      case 5:
        this.maxRows = buffer.readInt();
        break;
      case 6:
        this.skipRows = buffer.readInt();
        break;
      // Unknown tags still consume one int, keeping the reader aligned for the tags after them.
      default:
        buffer.readInt();
      }
    }
  }
}
