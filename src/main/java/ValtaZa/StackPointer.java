package ValtaZa;

/**
 * A pointer into the stack. The current cell is accessed either through a
 * cached frame entry or directly in memory.
 */
class StackPointer extends Pointer {

  /**
   * The frame entry used when the pointer is cached
   */
  private FrameEntry frame;

  /**
   * Whether this pointer uses the cached frame entry
   */
  private boolean cached;

  private Cell    cell = null;

  /**
   * Create Stack Pointer
   * 
   * @param mem
   *          Memory buffer
   * @param pos
   *          Position within the buffer
   */
  public StackPointer(Memory mem, int pos) {

    super(mem, pos);
    cell = new Cell(mem, pos);
  }

  public Cell getPointerAt(int i) {

    // Each entry is 6 units wide. For example, getPointerAt(2) is at offset + 12.
    return new Cell(memory,offset + (i * 6));
  }
  
  public void setPointerAt(int i, Cell c) {
     // Writes straight to memory at slot i, even when this pointer is in cached mode.
     Cell c_i =new Cell(memory, offset + (i * 6));
     c_i.setSize(c.getSize());
     c_i.setKind(c.getKind());
     c_i.setLink(c.getLink());  
  }

  public short getShort() {

    // Reads the cached frame entry when cached, otherwise the memory cell at the current offset.
    if (cached) {
      return (frame.kind);
    } else {
      return (cell.getKind());
    }
  }

  public void setShort(short ty) {

    if (cached) {
      frame.kind = ty;
    } else {
      cell.setKind(ty);
    }
  }

  public short getShortValue() {

    if (cached) {
      return (frame.size);
    } else {
      return (cell.getSize());
    }
  }
  
  public short setShortValue(short sz) {
    if (cached) {
      frame.size = sz;
    } else {
      cell.setSize(sz);
    }
    return sz;
  }

  public void advance(short s) {

    // Short addition wraps past Short.MAX_VALUE.
    short sz = (short) (getShortValue() + s);
    setShortValue(sz);
  }

  /**
   * Get a copy of the Cell from the stack pointer
   * 
   * @return the copy of the cell
   */
  public FrameEntry getCopy() {

    // The cached path returns frame.copy(); otherwise a new FrameEntry is built from the memory
    // cell.
    if (cached) {
      return (frame.copy());
    } else {
      return new FrameEntry(cell);
    }
  }

  /**
   * Set the cell from the stack pointer
   * 
   * @param c
   *          The cell
   */
  public void setCopy(FrameEntry c) {

    if (cached) {
      // Copies the fields; the caller's entry itself is not kept.
      frame.size = c.size;
      frame.kind = c.kind;
      frame.link = c.link;
    } else {
      cell.setSize(c.size);
      cell.setKind(c.kind);
      cell.setLink(c.link);
    }
  }

  public Pointer getBase() {

    if (cached) {
      return frame.link;
    } else {
      return cell.getLink();
    }
  }

  public Pointer setBase(Pointer b) {

    if (cached) {
      frame.link = b;
    } else {
      cell.setLink(b);
    }
    return b;
  }

  /**
   * Increment the Stack Pointer
   * 
   * @return the stack pointer itself
   */
  public StackPointer increment() {

    offset += (1 * 6);
    // Moves the existing cell in place rather than allocating a new one.
    if (cell == null) {
      cell = new Cell(memory,offset);
    } else {
      cell.position = offset;
    }
    return this;
  }

  /**
   *  Decrement the Stack Pointer
   * @return the stack pointer itself
   */
  public StackPointer decrement() {

    offset -= (1 * 6);
    cell = new Cell(memory,offset);
    if (cell == null) {
      cell = new Cell(memory,offset);
    } else {
      cell.position = offset;
    }
    return this;
  }

  /**
   * Skip the Stack Pointer by the given number of entries
   */
  @Override
  public void skip(int m) {
    // A negative count moves back. The cell is moved to match the new offset.
    offset += m * 6;
    cell.position = offset;
  }
  
  /**
   * Duplicate the Stack Pointer
   * @return the duplicated stack pointer
   */
  public StackPointer duplicate() {

    StackPointer it = new StackPointer(memory, offset);
    // Shares the same FrameEntry object, so cached writes through either pointer are seen by both.
    it.frame = this.frame;
    it.cached = this.cached;
    return it;
  }

  /**
   * Duplicate at a given position the Stack Pointer
   * @param i The position
   * @return the duplicated stack pointer
   */
  public StackPointer duplicateAt(int i) {
    // Starts i entries (i * 6 units) from this pointer and shares its frame entry.
    StackPointer it = new StackPointer(memory, offset + (i * 6));
    it.frame = this.frame;
    it.cached = this.cached;
    return it;
  }

  static public Pointer toPointer(StackPointer p) {
    // The plain Pointer keeps memory and offset but drops the cached frame state.
    return new Pointer(p.memory, p.offset);
  }

}
