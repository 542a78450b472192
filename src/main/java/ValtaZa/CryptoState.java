/*
 * Holds a write secret and a read secret and, once deriveKeys has run, the key, iv and header
 * protection key derived from each. The getters return null until deriveKeys is called. Each
 * derived value comes from one HKDF-Expand-Label step keyed with its secret.
 */
package ValtaZa;

import java.io.ByteArrayOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * QUIC packet protection keys of one encryption level (RFC 9001 section 5.1): key, iv and hp
 * derived from the write and read secrets with HKDF-Expand-Label
 */
class CryptoState {
  private byte[] writeSecret;
  private byte[] readSecret;
  private Keys writeKey;
  private Keys readKey;

  /**
   * AES-128-GCM key, 12-byte iv and header protection key
   */
  static class Keys {
    byte[] key;
    byte[] iv;
    byte[] hp;
  }

  public CryptoState(byte[] writeSecret, byte[] readSecret) {
    this.writeSecret = writeSecret;
    this.readSecret = readSecret;
  }

  public void deriveKeys() throws Exception {
    writeKey = derive(writeSecret);
    readKey = derive(readSecret);
  }

  public Keys getWriteKey() {
    return writeKey;
  }

  public Keys getReadKey() {
    return readKey;
  }

  private static Keys derive(byte[] secret) throws Exception {
    Keys keys = new Keys();
    keys.key = expandLabel(secret, "quic key", 16);
    keys.iv = expandLabel(secret, "quic iv", 12);
    keys.hp = expandLabel(secret, "quic hp", 16);
    return keys;
  }

  /**
   * Builds the HkdfLabel bytes: a two-byte output length, a one-byte label length, "tls13 " plus
   * the label, and a zero byte for the empty context. The trailing 1 is the HKDF-Expand block
   * counter. Only the first HMAC-SHA256 block of 32 bytes is computed, and it is cut to length.
   * For example, "quic iv" gives the label "tls13 quic iv" of 13 bytes and keeps 12 output bytes.
   */
  private static byte[] expandLabel(byte[] secret, String label, int length) throws Exception {
    byte[] fullLabel = ("tls13 " + label).getBytes("US-ASCII");
    ByteArrayOutputStream info = new ByteArrayOutputStream();
    info.write(length >> 8);
    info.write(length);
    info.write(fullLabel.length);
    info.write(fullLabel);
    info.write(0);
    info.write(1);
    Mac hmac = Mac.getInstance("HmacSHA256");
    hmac.init(new SecretKeySpec(secret, "HmacSHA256"));
    return java.util.Arrays.copyOf(hmac.doFinal(info.toByteArray()), length);
  }
}
