/*
 * Holds a DNS message's questions as parallel lists of names and type/class pairs, writes them
 * out, and parses them back; count must be set from the header before parse, and add keeps count
 * equal to the list size. The record section shares readName and writeShort.
 */
package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/** DNS question section (RFC 1035 4.1.2); count comes from the message header (QDCOUNT). */
public class QuestionSection {
  public int count;
  public boolean valid;
  public List<String> names = new ArrayList<>();
  public List<int[]> typeAndClass = new ArrayList<>();

  public void add(String name, int type, int dnsClass) {
    names.add(name);
    typeAndClass.add(new int[] {type, dnsClass});
    count = names.size();
  }

  public void write(PacketBuffer writer) {
    for (int i = 0; i < names.size(); i++) {
      writer.writeBytes(ByteUtil.encodeLabels(names.get(i), new char[] {'.'}));
      writeShort(writer, typeAndClass.get(i)[0]);
      writeShort(writer, typeAndClass.get(i)[1]);
    }
  }

  public int parse(byte[] data, int offset) {
    names.clear();
    typeAndClass.clear();
    // On a malformed name, or fixed fields running past the end, valid stays false, the lists keep
    // only the entries read so far, and data.length is returned.
    valid = false;
    for (int i = 0; i < count; i++) {
      StringBuilder name = new StringBuilder();
      offset = readName(data, offset, name, 0);
      if (offset < 0 || offset + 4 > data.length) return data.length;
      names.add(name.toString());
      typeAndClass.add(new int[] {(int) ByteUtil.readUnsigned(data, offset, 2), (int) ByteUtil.readUnsigned(data, offset + 2, 2)});
      offset += 4;
    }
    valid = true;
    return offset;
  }

  static void writeShort(PacketBuffer writer, int value) {
    writer.writeByte(value >> 8);
    writer.writeByte(value);
  }

  /** Reads a possibly compressed name; returns the offset after it, or -1 when it is malformed. */
  static int readName(byte[] data, int offset, StringBuilder name, int jumps) {
    while (offset >= 0 && offset < data.length) {
      int len = data[offset] & 0xFF;
      if (len == 0) return offset + 1;
      // Top two bits set mark a compression pointer to a 14-bit offset, so 0xC0 0x0C points to
      // offset 12; the name continues there, reading resumes two bytes after the pointer, and more
      // than 16 jumps gives -1.
      if ((len & 0xC0) == 0xC0) {
        if (offset + 1 >= data.length || jumps > 16) return -1;
        return readName(data, ((len & 0x3F) << 8) | (data[offset + 1] & 0xFF), name, jumps + 1) < 0 ? -1 : offset + 2;
      }
      if (offset + 1 + len > data.length) return -1;
      if (name.length() > 0) name.append('.');
      name.append(ByteUtil.asciiString(ByteUtil.copyRange(data, offset + 1, len)));
      offset += 1 + len;
    }
    return -1;
  }
}
