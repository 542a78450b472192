/*
 * Seeds ISAAC from bytes packed four per int, big-endian, with a short last word zero-padded in
 * its low bytes.
 */
package ValtaZa;

import org.apache.commons.math3.random.ISAACRandom;

/**
 * ISAAC generator seeded from bytes (big-endian words)
 */
public class IsaacRandom extends ISAACRandom {
  public void setSeed(byte[] seed) {
    int[] words = new int[(seed.length + 3) / 4];
    for (int i = 0; i < seed.length; i++) {
      words[i / 4] |= (seed[i] & 0xFF) << (24 - 8 * (i % 4));
    }
    setSeed(words);
  }
}
