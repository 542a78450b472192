package ValtaZa;

/**
 * Digest engine with the SHA-384 initial state and a 384-bit digest length
 */

public class Sha512Digest extends BlockDigest {

  /**
   * constructor
   */
  public Sha512Digest() {
    // Digest length in bits.
    this.digestLength = 384;
    reset();
  }

  /**
   * returns the object clone
   * @return object clone
   * @throws CloneNotSupportedException  
   *           subclass of Throwable that can be thrown by the 
   *           method
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Builds a fresh instance and copies the accumulated state into it with copyTo.
    Sha512Digest copy = new Sha512Digest();
    copyTo(copy);
    return copy;
  }

  /**
   * reset the accumulated state to its initial value
   */
  @Override
  public void reset() {
    super.reset();

    // Set after super.reset() so these values replace whatever the parent resets.
    state[0] = 0xcbbb9d5dc1059ed8L;
    state[1] = 0x629a292a367cd507L;
    state[2] = 0x9159015a3070dd17L;
    state[3] = 0x152fecd8f70e5939L;
    state[4] = 0x67332667ffc00b31L;
    state[5] = 0x8eb44a8768581511L;
    state[6] = 0xdb0c2e0d64f98fa7L;
    state[7] = 0x47b5481dbefa4fa4L;
  }
}
