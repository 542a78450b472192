package ValtaZa;

/**
 * A stack cell of 6 bytes in memory: its size, its kind and the offset of the cell it links to (-1 for none)
 */
public class Cell {
  private final Memory memory;
  int position;

  public Cell(Memory memory, int position) {
    this.memory = memory;
    this.position = position;
  }

  public short getSize() {
    return memory.getShort(position);
  }

  public void setSize(short size) {
    memory.setShort(position, size);
  }

  public short getKind() {
    return memory.getShort(position + 2);
  }

  public void setKind(short kind) {
    memory.setShort(position + 2, kind);
  }

  public Pointer getLink() {
    short link = memory.getShort(position + 4);
    return link < 0 ? null : new Pointer(memory, link);
  }

  public void setLink(Pointer link) {
    memory.setShort(position + 4, (short) (link == null ? -1 : link.offset));
  }
}
