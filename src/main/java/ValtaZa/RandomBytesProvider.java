/*
 * Produces random bytes on demand with a selectable engine. Setters and addSeed only record
 * settings and mark the engine stale; generate builds the engine lazily from the seed and fills a
 * buffer of randBytesLength bytes, and getRandomBytes returns that buffer encoded with
 * outputEncoding. Algorithm 0 uses IsaacRandom, 2 java.util.Random, 3 FipsRandom and 4 Rc4Random;
 * in FIPS mode only 3 passes setup.
 */
package ValtaZa;

import java.util.Random;

public class RandomBytesProvider extends ComponentBase {
  private int algorithm;
  private int max;
  private int min;
  private int randBytesLength;
  private ByteBuffer seed = new ByteBuffer();
  private OutputSink randBuffer = new OutputSink();
  private OutputSink outputBuffer = new OutputSink();
  private int counter;
  /**
   * Zero means the engine must be rebuilt on the next generate; changing the algorithm, seed or
   * FIPS mode, or calling initialize, resets it.
   */
  private int initialized;
  private IsaacRandom isaacRng;
  private Rc4Random rc4Rng;
  private FipsRandom fipsRng;
  Random javaRandom;
  private SeedSource seedSource = null;
  private int outputEncoding;

  public RandomBytesProvider(Object seedSource, Object config) {
    super(config);
    if (seedSource instanceof SeedSource) {
      this.seedSource = (SeedSource)seedSource;
    }
    initialize();
    this.outputEncoding = 0;
  }

  /**
   * Setting the same algorithm again keeps the current engine and its state.
   */
  public void setAlgorithm(int algorithm) {
    if (this.algorithm != algorithm) {
      resetInitialized();
      this.algorithm = algorithm;
    }
  }

  public void setMax(int max) {
    this.max = max;
  }

  public void setMin(int min) {
    this.min = min;
  }

  public void setRandBytesLength(int length) {
    this.randBytesLength = length;
  }

  /**
   * Seed bytes accumulate across calls, and the next generate rebuilds the engine from the whole
   * seed.
   */
  public void addSeed(byte[] seedBytes) {
    resetInitialized();
    this.seed.append(seedBytes);
  }

  /**
   * Encodes whatever the last generate left in the buffer; before any generate that is the buffer
   * cleared by initialize.
   */
  public byte[] getRandomBytes()
  {
    this.outputBuffer.clear();
    this.outputBuffer.setBytes(CryptoUtil.encode(this.outputEncoding, this.randBuffer.getBytes(), 0, this.randBuffer.length()));

    return this.outputBuffer.getBytes();
  }

  public void generate() {
    if (this.randBytesLength < 0) {
      throw new PacketException(105, "RandBytesLength must not be negative.");
    }

    if (this.initialized == 0) {
      initializeEngine();
      this.initialized = 1;
    }

    if (this.randBuffer.length() != this.randBytesLength) {
      this.randBuffer.setLength(this.randBytesLength);
    }

    byte[] bytes = this.randBuffer.getBytes();
    // Each engine fills the same array in place, which is then stored back; algorithm 1, and any
    // code outside 0 to 4, ends in an unsupported-algorithm error.
    switch (this.algorithm) {
    case 0:
      if (fipsCompliant) {
        throw new PacketException("ISAAC is not supported in FIPS compliant mode.");
      }
      this.isaacRng.nextBytes(bytes);
      this.randBuffer.setBytes(bytes);
      break;
    case 2:
      this.javaRandom.nextBytes(bytes);
      this.randBuffer.setBytes(bytes);
      break;
    case 1:
      throw new PacketException(101, "Unsupported algorithm.");
    case 4:
      if (fipsCompliant) {
        throw new PacketException("RC4Random is not supported in FIPS compliant mode.");
      }
      this.rc4Rng.nextBytes(bytes);
      this.randBuffer.setBytes(bytes);
      break;
    case 3:
      this.fipsRng.nextBytes(bytes, 0, bytes.length);
      this.randBuffer.setBytes(bytes);
      break;
    default:
      throw new PacketException(101, "Unsupported algorithm.");
    }
  }

  @Override
  protected String handleConfig(ConnectionProperty property) throws PacketException
  {
    // RC4SArray can only be read: a set request falls through and returns an empty string.
    if (property.hasName("RC4SArray")) {
      if (property.isGet()) {
        ByteBuffer buffer = new ByteBuffer();
        writeRc4Output(buffer);
        return "" + buffer.toText();
      }
    }
    else if (property.hasName("OutputEncoding")) {
      if (property.isGet()) {
        return "" + this.outputEncoding;
      }
      this.outputEncoding = property.getInt();
    }
    else if (property.hasName("UseFIPSCompliantAPI")) {
      if (property.isGet()) {
        return super.handleConfig(property);
      }
      // Changing FIPS mode forces a rebuild, since the allowed engines differ; setting the current
      // value does nothing.
      if (fipsCompliant != property.getBoolean()) {
        super.handleConfig(property);
        this.initialized = 0;
      }
    } else {
      // ClearMyCryptoRND set to true clears all FipsRandom state; other names, or a false value,
      // go to the base handler.
      if (!property.hasName("ClearMyCryptoRND") || !property.getBoolean()) {
        return super.handleConfig(property);
      }
      FipsRandom.clearAll();
    }
    return "";
  }

  /**
   * Defaults: range 0 to 100, 16 bytes per generate, and an empty seed and buffer.
   */
  protected void initialize() throws PacketException {
    resetInitialized();
    this.max = 100;
    this.min = 0;
    this.seed.clear();
    this.randBytesLength = 16;
    this.counter = 0;
    this.randBuffer.clear();
  }

  private void ensureSeeded() {
    // An empty seed is filled by CryptoUtil.fillRandom with a length of 256 before any engine is
    // keyed.
    if (this.seed.length() <= 0)
      CryptoUtil.fillRandom(this.seed, 256);
  }

  private void initializeEngine()
  {
    // min and max are only checked here, e.g. min 5 with max 5 fails; they play no part in the
    // bytes produced.
    if (this.min >= this.max) {
      throw new PacketException(105, "Min must be less than max.");
    }

    ensureSeeded();
    if ((fipsCompliant) && (this.algorithm != 3)) {
      throw new PacketException("FIPS does not support this algorithm.");
    }

    if (this.algorithm == 0) {
      if (this.isaacRng == null)
        this.isaacRng = new IsaacRandom();
      this.isaacRng.setSeed(this.seed.getBytes());
    } else if (this.algorithm == 2) {
      // The seed's toInt value seeds Random when non-zero; otherwise the long that ByteUtil.toLong
      // reads from all seed bytes is used.
      this.javaRandom = new Random(this.seed.toInt() != 0 ? this.seed.toInt() : ByteUtil.toLong(this.seed.getBytes(), 0, this.seed.length()));
    }
    else if ((this.algorithm == 3) || (this.algorithm == 1)) {
      this.fipsRng = new FipsRandom();
      this.fipsRng.init("rng", this.seed.getBytes());
    } else if (this.algorithm == 4) {
      this.rc4Rng = new Rc4Random();
      this.rc4Rng.setKey(this.seed.getBytes());
    }
  }

  private void resetInitialized() {
    this.initialized = 0;
  }

  private void writeRc4Output(ByteBuffer target) {
    if (fipsCompliant) {
      throw new PacketException("RC4Random is not supported in FIPS compliant mode.");
    }

    if (this.algorithm == 4)
    {
      Object unused = null;

      Rc4Random rc4 = new Rc4Random();
      int[] state;
      // Before setup, a separate Rc4Random keyed with the current seed supplies the state, so the
      // active engine is left untouched.
      if (this.initialized == 0) {
        rc4.setKey(this.seed.getBytes());
        state = rc4.getSArray();
      } else {
        state = this.rc4Rng.getSArray();
      }

      // Each of the 256 state entries is cut to its low byte before encoding, e.g. 300 becomes 44.
      if (state != null) {
        byte[] bytes = new byte[256];
        for (int i = 0; i < 256; i++) {
          bytes[i] = (byte)(state[i] & 0xFF);
        }

        CryptoUtil.encodeTo(bytes, 256, target);
      }
    }
  }
}
