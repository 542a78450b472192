/*
 * Generates bytes from an RC4 keystream: setKey must run first to build the 256-entry permutation,
 * and each nextBytes call continues the stream from the stored indices.
 */
package ValtaZa;

/**
 * RC4 keystream (no bytes dropped) used as a random source
 */
public class Rc4Random {
  private int[] s;
  private int i;
  private int j;

  public void setKey(byte[] key) {
    s = new int[256];
    for (int n = 0; n < 256; n++) {
      s[n] = n;
    }
    for (int n = 0, k = 0; n < 256; n++) {
      // An empty key throws ArithmeticException here.
      k = (k + s[n] + (key[n % key.length] & 0xFF)) & 0xFF;
      swap(n, k);
    }
    i = 0;
    j = 0;
  }

  public void nextBytes(byte[] bytes) {
    for (int n = 0; n < bytes.length; n++) {
      i = (i + 1) & 0xFF;
      j = (j + s[i]) & 0xFF;
      swap(i, j);
      bytes[n] = (byte) s[(s[i] + s[j]) & 0xFF];
    }
  }

  public int[] getSArray() {
    return s;
  }

  private void swap(int a, int b) {
    int t = s[a];
    s[a] = s[b];
    s[b] = t;
  }
}
