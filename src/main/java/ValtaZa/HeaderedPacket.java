/*
 * Adds a header holding a sequence number and a kind byte to an envelope packet. Encode writes
 * that header and sets format 2 before delegating; decode runs the base decode first, then reads
 * the header fields in the same order.
 */
package ValtaZa;

class HeaderedPacket extends EnvelopePacket {

	@Override
	public byte[] encode() {
		PacketBuffer writer = new PacketBuffer();
		writer.writeInt(sequence);
		writer.writeByte((byte) kind);
		setFormat(2);
		setHeader(writer.toByteArray());
		return super.encode();
	}

	@Override
	public void decode(byte data[]) {
		super.decode(data);
		PacketBuffer reader = new PacketBuffer(getHeader());
		sequence = reader.readInt();
		kind = reader.readByte() & 0xff;
	}

	private int sequence;
	private int kind;

	public HeaderedPacket() {
		sequence = 0;
		kind = 0;
	}
}
