/*
 * Writes a format byte, an int length and that many header bytes, and decodes the same layout back
 * into its fields.
 */
package ValtaZa;

/**
 * A packet envelope: a format byte and a length-prefixed header
 */
class EnvelopePacket {
	private int format;
	private byte[] header = new byte[0];

	public void setFormat(int format) {
		this.format = format;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}

	public byte[] getHeader() {
		return header;
	}

	public byte[] encode() {
		PacketBuffer writer = new PacketBuffer();
		writer.writeByte(format);
		writer.writeInt(header.length);
		writer.writeBytes(header);
		return writer.toByteArray();
	}

	public void decode(byte data[]) {
		PacketBuffer reader = new PacketBuffer(data);
		// The mask reads the format as 0 to 255. The int read next sizes the header array, whose
		// bytes are then read one by one.
		format = reader.readByte() & 0xff;
		header = new byte[reader.readInt()];
		for (int i = 0; i < header.length; i++) {
			header[i] = reader.readByte();
		}
	}
}
