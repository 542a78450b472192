package ValtaZa;

class DnsPacketWriter extends BaseReader {
  // Fields

  QuestionSection questions = new QuestionSection();
  RecordSection records = new RecordSection();

  // Constructors

  /** Default constructor. */
  public DnsPacketWriter() {
    fillValue = '0';
  }

  // Methods

  /** Writes the questions and records, padded with the fill value, to the given buffer. */
  @Override
  public void write(PacketBuffer writer) throws PacketException {
    // Questions and records are built in a separate buffer so the padding covers only those two
    // sections before everything is copied to the caller's buffer.
    PacketBuffer packetBuffer = new PacketBuffer();

    questions.write(packetBuffer);
    records.write(packetBuffer);

    // Pad with the fill value.
    packetBuffer.pad(fillValue);

    writer.writeBytes(packetBuffer.toByteArray());
  }

  /** Parses the question and record sections starting at the given offset. */
  @Override
  protected int parse(byte[] data, int offset) {
    // Parse the questions.
    offset = questions.parse(data, offset);
    if (!questions.valid) return offset;

    // Parse the record sections.
    offset = records.parse(data, offset);
    if (!records.valid) return offset;

    // The tail is read only when both sections parsed as valid. Otherwise the offset where parsing
    // stopped is returned as is.
    return readTail(data, offset);
  }
}
