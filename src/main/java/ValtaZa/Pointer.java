/*
 * Pairs a Memory with an offset; skip moves the offset by count, backward when count is negative.
 */
package ValtaZa;

/**
 * A position in a Memory
 */
public class Pointer {
  protected Memory memory;
  protected int offset;

  public Pointer(Memory memory, int offset) {
    this.memory = memory;
    this.offset = offset;
  }

  public void skip(int count) {
    offset += count;
  }
}
