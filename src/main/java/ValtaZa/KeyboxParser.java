/*
 * Parses a keybox byte image into the OpenPGP keys it holds, which are collected in the blobs
 * vector. The parse method checks the first blob's header and then walks the key blobs one after
 * another. All read helpers share a single cursor, position, and each one calls ensureAvailable
 * before it moves, so a truncated or inconsistent image throws PacketException instead of reading
 * past the array. The listener is optional. Verbose text is built only when the listener enables
 * level 2, and when no listener is set, errors are dropped.
 */
package ValtaZa;

import java.util.Vector;

class KeyboxParser extends ItemListBase
{
	private long createdAt;
	private long lastMaintenanceRun;
	private int flags;
	private int position;

	private byte[] data;	

	/**
	 * Replaced on each parse call and filled by PgpKeyReader from the key data of each valid
	 * type-2 blob.
	 */
	private Vector blobs = new Vector();

	private LogListener listener;

	public KeyboxParser()
	{
		this.createdAt = 0;
		this.lastMaintenanceRun = 0;
		this.flags = 0;

		this.position = 0;

		listener = null;
	}

	public void setListener(LogListener listener)
	{
		this.listener = listener;
	}

	public Vector getBlobs()
	{
		return this.blobs;
	}

	/**
	 * Resets the cursor and the blob list first, so one parser can be reused and each call
	 * replaces the earlier results.
	 */
	public void parse(byte[] data)
	{

		OutputSink buf = new OutputSink();

		this.data = data;
		this.position = 0;

		this.blobs.clear();

		// This length is only reported and is not used to find the end of the header. The fixed
		// header reads 4+1+1+2+4+4+4+4+4+4 = 32 bytes, so key blobs always start at offset 32.
		int length = this.readInt();

		int blobType = this.readByte();

		if (blobType != 1)
		{
			throw new PacketException(147, PacketUtil.errorMessage(147));
		}	

		this.readByte();
		this.flags = this.readUnsignedShort();

		this.readBytesInto(4, buf);

		// KBXf is the magic header of the first blob
		if (!buf.contentEquals("KBXf"))
		{
			throw new PacketException(147, PacketUtil.errorMessage(147));
		}	

		readInt();
		this.createdAt  = this.readInt();
		this.lastMaintenanceRun  = this.readInt();

		readInt();
		readInt();

		if (isVerbose())
		{
			TextBuffer msg = new TextBuffer();

			msg.assign("Found First blob. Length: %d, Flags: %d, Created at: %d, Last maintenance run: %d", length, this.flags, this.createdAt, this.lastMaintenanceRun);

			reportMessage(msg.getText());
		}

		// Each parseKeyBlob call consumes one whole blob, up to and including its 20-byte trailer.
		// The loop therefore stops only when the cursor lands exactly on the end of the data.
		while (this.position < this.data.length)
		{
			this.parseKeyBlob();
		}

	}

	/**
	 * When given a directory, checks that pubring.kbx exists inside it. Any other path is accepted
	 * if its name ends with pubring.kbx, and it is not checked for existence.
	 */
	public static boolean hasKeyring(String userHome)
	{
		if (PacketUtil.isDirectory(userHome))
		{
			TextBuffer tmp = new TextBuffer();

			PacketUtil.combinePath(userHome, "pubring.kbx", tmp);

			return PacketUtil.fileExists(tmp.getText());
		}

		TextBuffer tmp = new TextBuffer();
		tmp.assign(userHome);

		return tmp.endsWith("pubring.kbx");
	}

	private void parseKeyBlob()
	{

		// Offsets read later in the blob, such as the key-id, uid and data offsets, are relative
		// to this start, not to the cursor.
		int blobStart = this.position;

		// The fixed blob header is 4+1+1+2+4+4+2+2 = 20 bytes.
		int length =  this.readInt();
		byte blobType = this.readByte();
		byte blobVersion = this.readByte();
		int blobFlags = this.readUnsignedShort();
		int dataOffset = this.readInt();
		int dataLength = this.readInt();
		int keyCount = this.readUnsignedShort();
		int keyInfoLength = this.readUnsignedShort();

		boolean reportFound = isVerbose();

		OutputSink fingerprint = new OutputSink();
		OutputSink keyId = new OutputSink();

		TextBuffer msg = new TextBuffer();

		Vector keys = new Vector();

		if (reportFound)
		{
			msg.append("Found key blob. Length: %d, Type: %s, Version: %d, Blob-Flags: %d, ", length, this.keyTypeName(blobType), blobVersion, blobFlags);
			msg.append("Data-Offset: %d, Data-Length: %d, Key-Count: %d, Key-Info-Length: %d.\r\n", dataOffset, dataLength, keyCount, keyInfoLength);
		}

		for (int i = 0, n = keyCount; i < n; i++) {

			fingerprint.reset();

			keyId.reset();

			// Checks that the whole key-info entry fits before its fields are read. Only the first
			// 28 bytes (a 20-byte fingerprint, 4, 2 and 2) are read; the remainder is skipped.
			this.ensureAvailable(keyInfoLength);

			this.readBytesInto(20, fingerprint);
			int keyIdOffset = this.readInt();
			int keyFlags = this.readUnsignedShort();


			this.readUnsignedShort();

			this.skip(keyInfoLength - 28);

			keyId.reset();

			byte[] bdata = this.data;
			// The 8 key-id bytes are copied from elsewhere in the blob without moving the cursor.
			// ensureRange checks that they lie inside the data.
			int startAt = blobStart + keyIdOffset;
			this.ensureRange(startAt, 8);
			keyId.setBytes(bdata, startAt, 8);

			KeyRecord key = new KeyRecord();

			key.init(fingerprint.getBytes(), 20, keyId, keyFlags);

			keys.add(key);

			if (reportFound)
			{
				msg.append("\t[%d] Key-Fingerprint: ", new Object[] {i});
				msg.appendHex(fingerprint.getBytes(), 0, 20);
				msg.append(" Key-Flags: %d, Key-Kid-Offset: %d, Key-Kid: ", keyFlags, keyIdOffset);

				int senAt = keyId.size();
				msg.appendHex(keyId.getBytes(), 0, senAt);

				msg.append("\r\n");
			}
		}

		// The serial number is prefixed with an unsigned 16-bit length.
		OutputSink serial = new OutputSink();

		int snLength = this.readUnsignedShort();

		this.readBytesInto(snLength, serial);

		if (reportFound)
		{
			msg.append("Serial-Number: ");
			msg.appendHex(serial.getBytes(), 0, serial.size());
			msg.append(", ");
		}

		int uidCount = this.readUnsignedShort();
		int uidInfoLength = this.readUnsignedShort();

		if (reportFound)
		{
			msg.append("Uid-Count: %d, Uid-Info-Length: %d\r\n", uidCount, uidInfoLength);
		}

		// Each uid entry reads 12 bytes (4+4+2+2) and skips the rest of uidInfoLength. The uid
		// text is taken from blobStart plus uidOffset, again without moving the cursor.
		for (int i = 0, n = uidCount; i < n; i++) {

			this.ensureAvailable(uidInfoLength);

			int uidOffset = this.readInt();
			int uidLength = this.readInt();
			int uidFlags = this.readUnsignedShort();
			int uidValidity = this.readUnsignedShort();

			this.skip(uidInfoLength - 12);

			this.ensureRange(blobStart + uidOffset, uidLength);
			keyId.setBytes(this.data, blobStart + uidOffset, uidLength);

			if (reportFound)
			{
				msg.append("\t[%d] Uid-Offset: %d, Uid-Length: %d, Uid-Flags: %d, Uid-Validity: %d, Uid: %s\r\n", i, uidOffset, uidLength, uidFlags, uidValidity, keyId.asString());
			}
		}

		// The 16-bit value after the count is discarded, and each signature entry consumes exactly
		// four bytes.
		int sigInfoCount = this.readUnsignedShort();
		this.readUnsignedShort();

		for (int i = 0, l = sigInfoCount; i < l; i++) {

			this.readInt();
		}

		this.readUnsignedByte();

		this.readUnsignedByte();

		this.readUnsignedShort();

		this.readInt();
		this.readInt();

		this.readInt();

		// A length-prefixed area follows. It is read into the scratch keyId sink and discarded.
		int withoutChecksumLength = this.readInt();


		keyId.reset();
		this.readBytesInto(withoutChecksumLength, keyId);

		// The cursor must land exactly on the header's data offset. This confirms that the
		// fixed-layout walk agreed with the blob header; otherwise parsing stops with an
		// exception.
		if (blobStart + dataOffset != this.position)
		{
			throw new PacketException(147, PacketUtil.errorMessage(147));
		}

		OutputSink binaryKey = new OutputSink();

		this.readBytesInto(dataLength, binaryKey);

		// Skips whatever lies between the key data and the 20-byte checksum at the blob's end. For
		// example, a blob at 32 with length 500 ends at 532, so the checksum sits at 512 to 531.
		int remaining = blobStart + length - 20 - this.position;

		skip(remaining);

		keyId.reset();

		this.readBytesInto(20, keyId);

		if (reportFound)
		{
			msg.append("Checksum: ");
			msg.appendHex(keyId.getBytes(), 0, keyId.size());

			reportMessage(msg.getText());
		}

		// The checksum covers the blob from its start up to, but not including, the 20-byte
		// trailer.
		boolean valid = verifyChecksum(this.data, blobStart, length - 20, keyId.getBytes(), keyId.size());

		// A bad checksum is reported and the blob's keys are dropped. The cursor is already at the
		// blob's end, so parsing goes on with the next blob.
		if (valid == false)
		{
			msg.assign("Key blob with base offset of %d has invalid checksum.", new Object[] {blobStart});

			reportError(147, msg.getText());

			return;
		}

		// Only type 2 (OpenPGP) blobs are handed on. Each error message from PgpKeyReader is
		// forwarded with code 117.
		if (blobType == 2)
		{
			MessageList errors = new MessageList();
			PgpKeyReader.readKeys(binaryKey.getBytes(), binaryKey.size(), this.blobs, true, errors);
			if (errors.count() > 0)
			{
				for (int i=0;i<errors.count();i++)
				{
					this.reportError(117, errors.get(i));
				}
			}	
		}
	}	

	/**
	 * Compares first against a SHA-1 of the body. If that fails and the first four checksum bytes
	 * are zero, bytes 4 onward are compared with an MD5 of the same body (4 + 16 = 20 bytes).
	 */
	private static boolean verifyChecksum(byte[] data, int blobStart, int withoutChecksum, byte[] checksum, int checksumLength)
	{
		byte[] gen = null;

		try
		{
			HashCalculator sha1 = new HashCalculator();
			sha1.setAlgorithm("SHA1");

			sha1.update(data, blobStart, withoutChecksum, true);

			gen = sha1.digest();
		} catch (HashException e) { }


		if (ByteUtil.areEqual(checksum, gen)) return true;

		// no match and the first four bytes are not zeros
		if (!(checksum[0] == 0 && checksum[1] == 0 && checksum[2] == 0 && checksum[3] == 0)) return false;

		try
		{
			HashCalculator md5 = new HashCalculator();
			md5.setAlgorithm("MD5");

			md5.update(data, blobStart, withoutChecksum, true);

			gen = md5.digest();
		} catch (HashException e) { }

		for (int i=4;i<checksumLength;i++)
		{
			if (checksum[i]  != gen[i - 4]) return false;
		}

		return true;
	}

	private int readUnsignedByte()
	{
		return this.readInteger(1);
	}

	private int readUnsignedShort()
	{
		return this.readInteger(2);
	}

	private int readInt()
	{
		return this.readInteger(4);
	}

	/**
	 * Reads a number of length bytes at the cursor with PacketUtil.readNumber and then advances
	 * the cursor by length.
	 */
	private int readInteger(int length)
	{
		this.ensureAvailable(length);

		int value =  PacketUtil.readNumber(this.data, this.position, length);

		this.position += length;

		return value;
	}

	private byte readByte()
	{
		this.ensureAvailable(1);

		byte value =  this.data[this.position];

		this.position += 1;

		return value;
	}

	private void skip(int bytes)
	{
		this.ensureAvailable(bytes);

		this.position += bytes;
	}

	private void readBytesInto(int length, OutputSink writer)
	{
		this.ensureAvailable(length);

		writer.append(this.data, this.position, length);

		this.position += length;
	}

	/**
	 * Reaching exactly the end of the data is allowed; only going past it throws.
	 */
	private void ensureAvailable(int length) throws PacketException
	{
		if (this.position + length > this.data.length) {
			throw new PacketException(147, PacketUtil.errorMessage(147));
		}
	}

	private void ensureRange(int offset, int length) throws PacketException
	{
		// Written as offset > length of data minus length, so no int sum is formed that could
		// overflow. With both values non-negative, the subtraction stays in range.
		if (offset < 0 || length < 0 || offset > this.data.length - length) {
			throw new PacketException(147, PacketUtil.errorMessage(147));
		}
	}

	/**
	 * Returns an empty string for any type other than 1, 2 or 3. It is used only in verbose text.
	 */
	private String keyTypeName(int type)
	{
		if (type == 2)
		{
			return "OpenPGP";
		}

		if (type == 3)
		{
			return "X509";
		}

		if (type == 1)
		{
			return "FirstBlob";
		}

		return "";
	}

	private void reportError(int errorCode, String msg)
	{
		if (this.listener != null)
		{
			this.listener.onError(errorCode, msg);
		}
	}

	private void reportMessage(String msg)
	{
		if (this.listener != null)
		{
			this.listener.onMessage(msg);
		}
	}

	private boolean isVerbose()
	{
		return (this.listener == null) ? false : this.listener.isLevelEnabled(2);
	}
}
