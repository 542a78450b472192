package ValtaZa;

class HandshakePacket extends Packet {

  /**
   * Instantiates a new handshake packet.
   *
   * @param packetNumber the packet number
   */
  public HandshakePacket(long packetNumber) {
    super();
    
    // This one packet number selects type 0xF0; every other number uses 0xE0.
    if (packetNumber == 1798521807L) {
      this.type = 0xF0;
    } else {
      this.type = 0xE0;
    }
    
    this.setPacketNumber(packetNumber);
  }
  
  @Override
  public int getType() {
    // Returns 0x01 regardless of the type field set in the constructor.
    return 0x01;
  }
  
  @Override
  public void writeBody(PacketBuffer buf, CryptoState crypto) {
    // The recorded length runs from this position, so it covers the header and the payload.
    int startPosition = buf.position();
    
    // add the packet header
    writeHeader(buf);
    
    this.writePayload(buf, startPosition, crypto.getWriteKey());

    length = buf.position() - startPosition;
  }
  
  @Override
  public void readBody(PacketBuffer buf, CryptoState crypto) {
    // starting position of this part of packet
    int startPosition = buf.position();
    
    // read the packet header
    readHeader(buf);
    
    // derive the handshake keys before reading the body
    try {
      // Keys are derived after the header and before the payload, because readPayload uses the
      // read key. Any failure becomes a ConnectionException.
      crypto.deriveKeys();
    } catch (Exception e) {
      throw new ConnectionException("Failed to compute handshake keys: " + ConnectionException.causeText(e));
    }
    
    this.readPayload(buf, startPosition, crypto.getReadKey());

    length = buf.position() - startPosition;
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    
    // The short name 
    sb.append("[HANDSHAKE  ] ");

    // append the header
    appendHeader(sb);
    
    // write packet number
    sb.append(", PkNum(" + packetNumber + ")");
    
    appendBody(sb);
    
    return sb.toString();
  }
}
