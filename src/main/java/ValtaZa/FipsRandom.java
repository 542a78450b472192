/*
 * A static map shares generators by name, so every instance initialised with the same name draws
 * from one DRBG. init looks up or creates that generator under the map's lock and then seeds it.
 * init must run before nextBytes.
 */
package ValtaZa;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Named DRBG generators (SP 800-90A, the JDK's DRBG); clearAll() drops them all
 */
public class FipsRandom {
  private static final Map<String, SecureRandom> GENERATORS = new HashMap<>();
  private SecureRandom drbg;

  public void init(String name, byte[] seed) {
    synchronized (GENERATORS) {
      drbg = GENERATORS.get(name);
      if (drbg == null) {
        try {
          drbg = SecureRandom.getInstance("DRBG");
        } catch (NoSuchAlgorithmException e) {
          throw new PacketException(101, "DRBG is not available: " + e.getMessage());
        }
        GENERATORS.put(name, drbg);
      }
    }
    // Seeding happens outside the lock, and every init seeds the shared generator again.
    drbg.setSeed(seed);
  }

  public void nextBytes(byte[] bytes, int offset, int length) {
    // Bytes are drawn into a scratch array and copied into bytes[offset, offset+length).
    byte[] out = new byte[length];
    drbg.nextBytes(out);
    System.arraycopy(out, 0, bytes, offset, length);
  }

  public static void clearAll() {
    synchronized (GENERATORS) {
      GENERATORS.clear();
    }
  }
}
