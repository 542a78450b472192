package ValtaZa;

/**
 * The values of a stack cell kept outside memory
 */
public class FrameEntry {
  public short size;
  public short kind;
  public Pointer link;

  public FrameEntry(Cell cell) {
    this(cell.getSize(), cell.getKind(), cell.getLink());
  }

  private FrameEntry(short size, short kind, Pointer link) {
    this.size = size;
    this.kind = kind;
    this.link = link;
  }

  public FrameEntry copy() {
    return new FrameEntry(size, kind, link);
  }
}
