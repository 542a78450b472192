/*
 * Represents one DNS resource record in one of two forms: a slice of a raw packet, or a name,
 * type, section and space-separated RDATA text. It turns the RDATA into per-field byte strings. A
 * static table indexed by type code gives the type name and the ordered field names. Callers pick
 * a field by index with setFieldIndex and read it with getValueBytes or getValueString.
 * getFieldBytes decodes that one field for the record's type and caches the result in a
 * ByteBuilder keyed by builderIndex. The readName helpers follow compressed names anywhere in the
 * packet.
 */
package ValtaZa;

/** DNS packet "record section" object. */
public class DnsRecord extends ItemListBase {
  // Static members

  private static RecordType[] RECORD_TYPES = new RecordType[256];

  static {
    // Every slot starts null, and only the codes filled in below are known. For any other code,
    // getTypeName returns an empty string and getFieldCount returns zero.
    for (int i = 0; i < 256; i++)
      RECORD_TYPES[i] = null;
    // Each entry's field names follow the same order as the field indexes decoded by
    // getFieldBytes, so SOA index 0 is MNAME and index 2 is SERIAL.
    RECORD_TYPES[1] = new RecordType("A", new String[] {"ADDRESS"});
    RECORD_TYPES[2] = new RecordType("NS", new String[] {"DNAME"});
    RECORD_TYPES[3] = new RecordType("MD", new String[] {"MADNAME"});
    RECORD_TYPES[4] = new RecordType("MF", new String[] {"MADNAME"});
    RECORD_TYPES[5] = new RecordType("CNAME", new String[] {"CNAME"});
    RECORD_TYPES[6] = new RecordType("SOA", new String[] {"MNAME", "RNAME", "SERIAL", "REFRESH", "RETRY", "EXPIRE", "MINIMUM"});
    RECORD_TYPES[7] = new RecordType("MB", new String[] {"MADNAME"});
    RECORD_TYPES[8] = new RecordType("MG", new String[] {"MGMNAME"});
    RECORD_TYPES[9] = new RecordType("MR", new String[] {"NEWNAME"});
    RECORD_TYPES[10] = new RecordType("NULL", new String[] {});
    RECORD_TYPES[11] = new RecordType("WKS", new String[] {"ADDRESS", "PROTOCOL", "SERVICEMAP"});
    RECORD_TYPES[12] = new RecordType("PTR", new String[] {"PTRDNAME"});
    RECORD_TYPES[13] = new RecordType("HINFO", new String[] {"CPU", "OS"});
    RECORD_TYPES[14] = new RecordType("MINFO", new String[] {"RMAILBX", "EMAILBX"});
    RECORD_TYPES[15] = new RecordType("MX", new String[] {"PREFERENCE", "EXCHANGE"});
    RECORD_TYPES[16] = new RecordType("TXT", new String[] {"TXT"});

    // RFC 1183
    RECORD_TYPES[17] = new RecordType("RP", new String[] {"MBOXDNAME", "TXTDNAME"});
    RECORD_TYPES[18] = new RecordType("AFSDB", new String[] {"SUBTYPE", "HOSTNAME"});
    RECORD_TYPES[19] = new RecordType("X25", new String[] {"PSDNADDRESS"});
    RECORD_TYPES[20] = new RecordType("ISDN", new String[] {"ISDNADDRESS"});
    RECORD_TYPES[21] = new RecordType("RT", new String[] {"PREFERENCE", "INTERMEDIATE"});

    // RFC 1886
    RECORD_TYPES[28] = new RecordType("AAAA", new String[] {"ADDRESS"});

    // RFC 2052
    RECORD_TYPES[33] = new RecordType("SRV", new String[] {"PRIORITY", "WEIGHT", "PORT", "TARGET"});

    // RFC 2168
    RECORD_TYPES[35] = new RecordType("NAPTR", new String[] {"ORDER", "PRIORITY", "FLAGS", "SERVICES", "REGEXP", "REPLACEMENT"});

    // RFC 2538
    RECORD_TYPES[37] = new RecordType("CERT", new String[] {"TYPE", "KEYTAG", "ALGORITHM", "CERTIFICATE"});

    // RFC 2874
    RECORD_TYPES[38] = new RecordType("A6", new String[] {"PREFIX_LEN", "ADDRESS_SUFFIX", "PREFIX_NAME"});
    RECORD_TYPES[39] = new RecordType("DNAME", new String[] {"DNAME"});
  }

  // Members

  private int fieldIndex = -1;

  // raw data
  private byte[] rawData = null;
  /**
   * Start of this record's RDATA within rawData. The whole packet is kept so that compressed names
   * can point back into earlier parts of it.
   */
  private int offset = 0;
  private String rawName = "";
  private int rawSection = 0;
  private int rawType = 0;
  /**
   * Length of the RDATA in bytes. The WKS bitmap runs to offset + rawLength, and the CERT data
   * takes rawLength minus its 5 header bytes.
   */
  private int rawLength = 0;

  // text data
  private String textName = null;
  private int textType = 0;
  private int textSection = 0;
  /**
   * Space-separated field values, used only when the record was built from text.
   */
  private String rdataText = null;

  /**
   * Cache for the last decoded field. builderIndex records which field index its bytes belong to
   * and is -1 before any decode.
   */
  private ByteBuilder builder = new ByteBuilder();
  private int builderIndex = -1;

  // Constructors

  public DnsRecord() {
  }

  /**
   * Raw form: fields are decoded lazily from data starting at offset. A non-null data array is
   * what makes every getter return the raw values instead of the text ones.
   */
  public DnsRecord(byte[] data, int offset, int length, String name, int section, int type) {
    this.rawData = data;
    this.offset = offset;
    this.rawName = name;
    this.rawSection = section;
    this.rawType = type;
    this.rawLength = length;
  }

  /**
   * Text form: rawData stays null, so the getters return these values and getFieldBytes splits
   * rdata on spaces.
   */
  public DnsRecord(String name, int type, int section, String rdata) {
    this.textName = name;
    this.textType = type;
    this.textSection = section;
    this.rdataText = rdata;
  }

  // Methods

  public String getName() throws PacketException {
    return (rawData == null ? textName : rawName);
  }

  /**
   * Guards the table lookups, so a type code outside 1 to 255, or one without an entry, yields no
   * fields rather than an array index error.
   */
  private boolean hasRecordType() {
    return ((getType() > 0 && getType() < 256) && RECORD_TYPES[getType()] != null);
  }

  public int getFieldCount() throws PacketException {
    return (hasRecordType() ? RECORD_TYPES[getType()].fieldCount : 0);
  }

  /**
   * Accepts only 0 to getFieldCount()-1, so a record of unknown type accepts no index and always
   * throws code 221. Choosing a different index clears the cache so the next read decodes afresh.
   */
  public void setFieldIndex(int fieldIndex) throws PacketException {
    if (fieldIndex < 0 || fieldIndex >= getFieldCount()) {
      throw new PacketException(221, "Field index out of range.");
    } else {
      if (this.fieldIndex != fieldIndex) {
        this.fieldIndex = fieldIndex;
        builder.clear();
      }
    }
  }

  /**
   * Returns an empty string until a field index has been set.
   */
  public String getFieldName() throws PacketException {
    if (fieldIndex < 0) return "";
    return (hasRecordType() ? RECORD_TYPES[getType()].fieldNames[fieldIndex] : "");
  }

  public int getSection() throws PacketException {
    return (rawData == null ? textSection : rawSection);
  }

  public int getType() throws PacketException {
    return (rawData == null ? textType : rawType);
  }

  public String getTypeName() throws PacketException {
    return (hasRecordType() ? RECORD_TYPES[getType()].name : "");
  }

  public byte[] getValueBytes() throws PacketException {
    return getFieldBytes(fieldIndex);
  }

  /**
   * Writes one 16-bit group in lower-case hex with leading zeros dropped, but always at least one
   * digit. For bytes 0x00 0x0a only the last nibble is written, giving a. For 0x01 0x00 only the
   * first nibble is dropped, giving 100.
   */
  private void appendHexPair(ByteBuilder builder, byte[] data, int offset) {
    byte[] digits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    if ((data[offset] & 0xF0) != 0) builder.appendAscii(digits[(data[offset] >> 4) & 0x0F]);
    if ((data[offset] & 0xF0) != 0 || (data[offset] & 0x0F) != 0) builder.appendAscii(digits[data[offset] & 0x0F]);

    if ((data[offset] & 0xFF) != 0 || (data[offset + 1] & 0xF0) != 0) builder.appendAscii(digits[(data[offset + 1] >> 4) & 0x0F]);
    builder.appendAscii(digits[data[offset + 1] & 0x0F]);
  }

  /**
   * Returns the bytes of field index, reusing the builder when it already holds that index; an
   * empty builder counts as not yet decoded. For multi-field types, decoding walks forward through
   * the earlier fields and clears the builder before each one. It stops at the break matching
   * index, so the builder ends holding only the requested field.
   */
  public byte[] getFieldBytes(int index) throws PacketException {
    if (index != builderIndex) {
      builder.clear();
      builderIndex = index;
    }
    if (rawData == null) {
      // we have the record in text format
      if (builder.length() == 0) {
        String[] fields = ConfigUtil.split(rdataText, " ");
        // A negative index, such as the initial -1 passed by getValueBytes before setFieldIndex,
        // takes the last field. The value is then encoded as dot-separated labels.
        String field = (index >= 0 ? fields[index] : fields[fields.length - 1]);
        builder.appendLabels(ByteUtil.encodeLabels(field, new char[] {'.'}));
      }
      return builder.toBytes();
    } else {
      if (builder.length() == 0) {
        int pos = offset;

        // There is one case per decodable type code. Codes without a case throw code 223, even
        // when the table above names them.
        switch (rawType) {
          case 1: // A

            // Four one-byte octets separated by dots.
            builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[pos++] & 0xFF))).appendByte((byte) '.');
            builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[pos++] & 0xFF))).appendByte((byte) '.');
            builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[pos++] & 0xFF))).appendByte((byte) '.');
            builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[pos++] & 0xFF)));
            break;

          case 2: // NS
          case 3: // MD (obsolete)
          case 4: // MF (obsolete)
          case 5: // CNAME
          case 7: // MB
          case 8: // MG
          case 9: // MR
          case 12: // PTR
          case 39: // DNAME

            // Domain/host name.
            readName(rawData, pos, builder);
            break;

          case 6: // SOA

            // Start name and end name.
            int next1 = readName(rawData, pos, builder);
            // Index 0 decodes only MNAME. readName returns the offset just past the name, which is
            // where the next field starts.
            if (index == 0) break;

            int next2 = readName(rawData, next1, builder);
            if (index == 1) break;

            // 5 32-bit numbers.
            builder.clear();
            // Each 32-bit value is read unsigned and written as decimal ASCII, and next2 advances
            // 4 bytes per value. Index 2 stops after the first value, while index 6 reads all
            // five.
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, next2, 4)));
            next2 += 4;
            if (index == 2) break;

            builder.clear();
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, next2, 4)));
            next2 += 4;
            if (index == 3) break;

            builder.clear();
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, next2, 4)));
            next2 += 4;
            if (index == 4) break;

            builder.clear();
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, next2, 4)));
            next2 += 4;
            if (index == 5) break;

            builder.clear();
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, next2, 4)));
            next2 += 4;

            break;

          case 11: // WKS

            // IP address : 4 octets.
            builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[pos++] & 0xFF))).appendByte((byte) '.');
            builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[pos++] & 0xFF))).appendByte((byte) '.');
            builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[pos++] & 0xFF))).appendByte((byte) '.');
            builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[pos++] & 0xFF)));
            // Index 0 stops with the dotted address; the protocol byte follows at pos.
            if (index == 0) break;

            // Protocol : 1 byte.
            builder.clear();
            builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[pos++] & 0xFF)));
            if (index == 1) break;

            // service bit map list.
            builder.clear();
            // Bits are read most significant first and numbered continuously across bytes, and
            // each set bit adds its number to a space-separated list. Bitmap bytes 0x40 0x01 give
            // 1 15.
            int mask = 0x80;
            for (int bit = 0; pos < offset + rawLength; pos++) {
              for (int to = 0; to < 8; to++) {
                if ((rawData[pos] & (mask >> to)) != 0) {
                  if (builder.length() > 0) builder.appendByte((byte) 32);
                  builder.appendBytes(ByteUtil.asciiBytes("" + bit));
                }
                bit++;
              }
            }

            break;

          case 13: // HINFO

            // Two counted strings.
            builder.clear();
            // A counted string is a length byte followed by that many bytes. pos skips both to
            // reach the second string.
            builder.appendBytes(ByteUtil.copyRange(rawData, pos + 1, rawData[pos] & 0xFF));
            pos += (rawData[pos] & 0xFF) + 1;
            if (index == 0) break;

            builder.clear();
            builder.appendBytes(ByteUtil.copyRange(rawData, pos + 1, rawData[pos] & 0xFF));
            pos += (rawData[pos] & 0xFF) + 1;

            break;

          case 14: // MINFO
          case 17: // RP

            // two domain/host names.
            int next = readName(rawData, pos, builder);
            // MINFO and RP hold two names back to back, and next is the offset just after the
            // first.
            if (index == 0) break;

            readName(rawData, next, builder);

            break;

          case 15: // MX
          case 18: // AFSDB
          case 21: // RT

            // A 16-bit number followed by name.
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, pos, 2)));
            pos += 2;
            if (index == 0) break;

            readName(rawData, pos, builder);

            break;

          case 16: // TXT
          case 19: // X25
          case 20: // ISDN
            builder.clear();
            // Only the first counted string of the RDATA is returned, without its length byte.
            builder.appendBytes(ByteUtil.copyRange(rawData, pos + 1, rawData[pos] & 0xFF));
            pos += rawData[pos] + 1;

            break;

          case 28: // AAAA

            // Eight 16-bit numbers in hex.
            byte[] colon = ByteUtil.asciiBytes(":");
            byte[] doubleColon = ByteUtil.asciiBytes("::");

            int idx = pos;

            // Find out the longest run of zeros.
            int maxSkip = -1;
            int maxSkipLength = 0;
            int skipStart = -1;
            int skipLength = 0;

            // Scans the eight groups for runs of all-zero groups. A run replaces the best one only
            // if it is strictly longer, so of two equal runs the first is kept. For groups 1 0 0 0
            // 5 0 0 8 this gives maxSkip 1 and maxSkipLength 3.
            for (int i = 0; i < 8; i++) {
              if (rawData[idx + i * 2] == 0 && rawData[idx + i * 2 + 1] == 0) {
                if (skipStart == -1) {
                  skipStart = i;
                  skipLength = 1;
                } else {
                  skipLength++;
                }
              } else {
                if (skipStart != -1) {
                  if (maxSkip == -1 || skipLength > maxSkipLength) {
                    maxSkip = skipStart;
                    maxSkipLength = skipLength;
                  }
                  skipStart = -1;
                }
              }
            }

            // A run still open at group 7 is closed here, because the loop records a run only when
            // a non-zero group follows it.
            if (skipStart != -1 && (maxSkip == -1 || skipLength > maxSkipLength)) {
              maxSkip = skipStart;
              maxSkipLength = skipLength;
            }

            // A lone zero group is not compressed: maxSkip returns to -1 and every group is
            // printed.
            if (maxSkip != -1 && maxSkipLength < 2) {
              maxSkip = -1;
            }

            // Check if this is mapped or compatible (IPv6 address ending with IPv4 address).
            if (maxSkip == 0 && (maxSkipLength == 6 || (maxSkipLength == 5 && rawData[idx + 10] == -1 && rawData[idx + 10 + 1] == -1))) {
              // Reached when exactly the first six groups are zero, or the first five are zero and
              // the sixth is 0xffff (each byte compares to -1 as signed). The last four bytes are
              // then written as a dotted address after :: or ::ffff:.
              builder.appendBytes(doubleColon);

              if (maxSkipLength == 5) builder.appendBytes(ByteUtil.asciiBytes("ffff:"));

              builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[idx + 12] & 0xFF)));
              builder.appendByte((byte) '.');
              builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[idx + 12 + 1] & 0xFF)));
              builder.appendByte((byte) '.');
              builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[idx + 12 + 2] & 0xFF)));
              builder.appendByte((byte) '.');
              builder.appendBytes(ByteUtil.asciiBytes("" + (rawData[idx + 12 + 3] & 0xFF)));

              break;
            }

            // Writes the groups separated by colons. At maxSkip one colon is added and i jumps
            // past the run, and the separator before the next group completes the ::. Groups 1 0 0
            // 0 5 0 0 8 come out as 1::5:0:0:8. A run reaching group 7 adds the second colon
            // itself and ends, as in 1::.
            for (int i = 0; i < 8; i++) {
              if (i == maxSkip) {
                builder.appendBytes(colon);
                if ((i += maxSkipLength) == 8) {
                  builder.appendBytes(colon);
                  break;
                }
              }
              if (i != 0) builder.appendBytes(colon);

              appendHexPair(builder, rawData, idx + i * 2);
            }

            break;

          case 33: // SRV - RFC 2052

            // Three 16-bit numbers and a name.
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, pos, 2)));
            pos += 2;
            // PRIORITY, WEIGHT and PORT are unsigned 16-bit decimal values. Index 3 reads the
            // TARGET name after all three.
            if (index == 0) break;

            builder.clear();
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, pos, 2)));
            pos += 2;
            if (index == 1) break;

            builder.clear();
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, pos, 2)));
            pos += 2;
            if (index == 2) break;

            readName(rawData, pos, builder);

            break;

          case 35: // NAPTR - RFC 2168

            // Two 16-bit numbers, three counted strings and a name.
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, pos, 2)));
            pos += 2;
            if (index == 0) break;

            builder.clear();
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, pos, 2)));
            pos += 2;
            if (index == 1) break;

            // FLAGS, SERVICES and REGEXP are read with dereferencing off. That reads one
            // length-prefixed run and returns the offset after it, so each call yields one counted
            // string.
            int off1 = readNameOption(rawData, pos, builder, false);
            if (index == 2) break;

            int off2 = readNameOption(rawData, off1, builder, false);
            if (index == 3) break;

            int off3 = readNameOption(rawData, off2, builder, false);
            if (index == 4) break;

            readName(rawData, off3, builder);

            break;

          case 37: // CERT - RFC 2538

            // Type, key tag, algorithm and certificate data.
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, pos, 2)));
            pos += 2;
            if (index == 0) break;

            builder.clear();
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, pos, 2)));
            pos += 2;
            if (index == 1) break;

            builder.clear();
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readUnsigned(rawData, pos, 1)));
            pos += 1;
            if (index == 2) break;

            builder.clear();
            // The certificate runs to the end of the RDATA: rawLength less the 2 + 2 + 1 bytes of
            // type, key tag and algorithm.
            builder.appendRange(rawData, pos, pos + (rawLength - 5));

            break;

          case 38: // A6 - RFC 2874

            // Prefix length, address suffix and prefix name.
            int len = (int) ByteUtil.readUnsigned(rawData, pos, 1);
            builder.clear();
            builder.appendBytes(ByteUtil.asciiBytes("" + len));
            if (index == 0) break;

            pos++;
            builder.clear();
            // The address suffix holds 128 - len bits, starting just after the prefix-length byte.
            // The prefix name begins after those bits rounded up to whole bytes: len 60 leaves 68
            // bits, so (68 + 7) / 8 = 9 bytes are skipped.
            builder.appendBytes(ByteUtil.asciiBytes("" + ByteUtil.readBits(rawData, pos, 128 - len)));
            if (index == 1) break;

            readName(rawData, pos + (128 - len + 7) / 8, builder);

            break;

          default:
            throw new PacketException(223, "Unknown record type (can't parse fields).");
        }
      }

      return builder.toBytes();
    }
  }

  /**
   * Uses the current field index. For a CERT certificate field only the first 8 bytes become text,
   * while getValueBytes still returns the whole field.
   */
  public String getValueString() throws PacketException {
    byte[] bytes = getFieldBytes(fieldIndex);
    if (rawType == 37 && fieldIndex == 3) {
      // Special case for displaying the certificate field.
      return ByteUtil.asciiString(ByteUtil.takeFirst(8, bytes));
    }
    return ByteUtil.asciiString(bytes);
  }

  // Static methods

  private static int readName(byte[] data, int offset, ByteBuilder builder) {
    // Clears first so the name replaces any earlier field in the builder, then follows every label
    // and pointer to the end of the name.
    builder.clear();
    return readNameChain(data, offset, builder, true);
  }

  /**
   * Like readName, but passing deref false makes it stop after one label.
   */
  private static int readNameOption(byte[] data, int offset, ByteBuilder builder, boolean deref) {
    builder.clear();
    return readNameChain(data, offset, builder, deref);
  }

  /**
   * Appends labels to builder with dots between them and returns the offset just after the name as
   * stored at offset. An out-of-range offset returns data.length, and a zero byte ends the name. A
   * byte with either top bit set starts a two-byte pointer whose low 14 bits give the offset to
   * continue from; 0xC0 0x0C points to 12. The labels found there are appended, but the returned
   * offset is just past the pointer, since the name ends there in this record.
   */
  private static int readNameChain(byte[] data, int offset, ByteBuilder builder, boolean deref) {
    if (offset >= data.length || offset < 0) return data.length;

    if (data[offset] == 0) return offset + 1;

    if ((data[offset] & 0xC0) != 0) {
      readNameChain(data, 256 * (data[offset] & 0x3F) + (data[offset + 1] & 0xFF), builder, deref);
      return offset + 2;
    }

    if (data[offset] == 0) return offset + 1;

    // No dot precedes the first label because every caller clears the builder before reading a
    // name.
    if (builder.length() > 0) builder.appendByte((byte) '.');
    builder.appendRange(data, offset + 1, offset + 1 + data[offset]);

    // With deref off, only this one label is read.
    if (!deref) return offset + 1 + data[offset];

    return readNameChain(data, offset + 1 + data[offset], builder, deref);
  }

  /** Clones the object. */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The copy gets a fresh, empty builder so the two objects never share a field cache. The copy
    // decodes again on its next read.
    DnsRecord copy = (DnsRecord) super.clone();
    copy.builder = new ByteBuilder();
    return copy;
  }
}
