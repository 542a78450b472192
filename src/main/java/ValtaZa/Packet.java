/*
 * Writes and reads a QUIC long-header packet. writeHeader lays out the unprotected header ending
 * in a four-byte packet number; writePayload then encrypts the payload with that header as
 * associated data and masks the header. Reading splits the other way: readHeader stops after
 * Length, and readPayload removes the mask, decodes a one- to four-byte packet number and
 * decrypts. Subclasses give the type and body and call these in that order, passing the packet's
 * start offset in the buffer.
 */
package ValtaZa;

import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A QUIC long-header packet (RFC 9000 section 17.2) with AES-128-GCM payload protection and
 * header protection (RFC 9001 section 5); the packet number is written in 4 bytes
 */
abstract class Packet {
  protected int type;
  protected long packetNumber;
  protected int length;
  protected int version = 1;
  protected byte[] destinationId = new byte[0];
  protected byte[] sourceId = new byte[0];
  protected byte[] payload = new byte[0];

  public Packet() {
  }

  public void setPacketNumber(long packetNumber) {
    this.packetNumber = packetNumber;
  }

  /**
   * packet number space of this packet type
   */
  public abstract int getType();

  public abstract void writeBody(PacketBuffer buf, CryptoState crypto);

  public abstract void readBody(PacketBuffer buf, CryptoState crypto);

  /**
   * writes the header up to and including the packet number, unprotected
   */
  protected void writeHeader(PacketBuffer buf) {
    // The low bits 0b11 announce a four-byte packet number, which matches writeInt below and the
    // pnOffset in writePayload.
    buf.writeByte(type | 0x03);
    buf.writeInt(version);
    buf.writeByte(destinationId.length);
    buf.writeBytes(destinationId);
    buf.writeByte(sourceId.length);
    buf.writeBytes(sourceId);
    // Length counts the packet number (4), the payload and the 16-byte GCM tag: a 100-byte payload
    // gives 120, written as a two-byte varint.
    buf.writeVarint(4 + payload.length + 16);
    buf.writeInt((int) packetNumber);
  }

  /**
   * reads the header up to the Length field; the packet number is read with the payload
   */
  protected void readHeader(PacketBuffer buf) {
    // Keeps only the high nibble, because the low bits are still masked until readPayload removes
    // the header protection.
    type = buf.readByte() & 0xF0;
    version = buf.readInt();
    destinationId = new byte[buf.readByte() & 0xFF];
    for (int i = 0; i < destinationId.length; i++) {
      destinationId[i] = buf.readByte();
    }
    sourceId = new byte[buf.readByte() & 0xFF];
    for (int i = 0; i < sourceId.length; i++) {
      sourceId[i] = buf.readByte();
    }
    length = (int) buf.readVarint();
  }

  /**
   * encrypts the payload after the header written from start and protects the header
   */
  protected void writePayload(PacketBuffer buf, int start, CryptoState.Keys keys) {
    try {
      // The packet number is the last four bytes writeHeader wrote, so writePayload must follow
      // writeHeader with nothing written between.
      int pnOffset = buf.position() - 4;
      byte[] header = Arrays.copyOfRange(buf.data, start, buf.position());
      // The header is copied before masking, so the associated data is the unmasked header, which
      // is what readPayload rebuilds.
      buf.writeBytes(aead(Cipher.ENCRYPT_MODE, keys, header, payload));
      // The sample starts four bytes after the packet number, inside the ciphertext; the 16-byte
      // tag guarantees at least 16 bytes there.
      byte[] mask = headerMask(keys, Arrays.copyOfRange(buf.data, pnOffset + 4, pnOffset + 20));
      // Long headers mask only the low four bits of the first byte, which hold the reserved bits
      // and the packet number length.
      buf.data[start] ^= mask[0] & 0x0F;
      for (int i = 0; i < 4; i++) {
        buf.data[pnOffset + i] ^= mask[1 + i];
      }
    } catch (Exception e) {
      throw new ConnectionException("Failed to protect packet: " + ConnectionException.causeText(e));
    }
  }

  /**
   * removes the header protection, reads the packet number and decrypts the payload
   */
  protected void readPayload(PacketBuffer buf, int start, CryptoState.Keys keys) {
    int pnOffset = buf.position();
    // At least 20 bytes are needed: 4 up to the sample and 16 for the sample itself; a length
    // running past the data is rejected as well.
    if (length < 20 || pnOffset + length > buf.size) {
      throw new ConnectionException("Invalid packet length: " + length);
    }
    try {
      byte[] mask = headerMask(keys, Arrays.copyOfRange(buf.data, pnOffset + 4, pnOffset + 20));
      // The packet number length can be read only from the unmasked first byte: low bits 0b11 give
      // 4 bytes.
      byte first = (byte) (buf.data[start] ^ (mask[0] & 0x0F));
      int pnLength = (first & 0x03) + 1;
      // The copy covers the header through the packet number; those bytes are unmasked in the loop
      // below so the associated data matches the sender's.
      byte[] header = Arrays.copyOfRange(buf.data, start, pnOffset + pnLength);
      header[0] = first;
      long number = 0;
      for (int i = 0; i < pnLength; i++) {
        header[pnOffset - start + i] ^= mask[1 + i];
        number = (number << 8) | (header[pnOffset - start + i] & 0xFF);
      }
      packetNumber = number;
      // Advances the position past the packet number, whose value was already taken from the copy.
      for (int i = 0; i < pnLength; i++) {
        buf.readByte();
      }
      // The rest of Length is ciphertext plus tag; doFinal throws if the tag does not verify, and
      // that is reported as a decrypt failure.
      byte[] sealed = new byte[length - pnLength];
      for (int i = 0; i < sealed.length; i++) {
        sealed[i] = buf.readByte();
      }
      payload = aead(Cipher.DECRYPT_MODE, keys, header, sealed);
    } catch (ConnectionException e) {
      throw e;
    } catch (Exception e) {
      throw new ConnectionException("Failed to decrypt packet: " + ConnectionException.causeText(e));
    }
  }

  protected void appendHeader(StringBuilder sb) {
    sb.append("Type(" + Integer.toHexString(type) + "), Version(" + Integer.toHexString(version) + ")");
    sb.append(", DCID(" + HexFormat.of().formatHex(destinationId) + "), SCID(" + HexFormat.of().formatHex(sourceId) + ")");
  }

  protected void appendBody(StringBuilder sb) {
    sb.append(", Payload(" + HexFormat.of().formatHex(payload) + ")");
  }

  private byte[] aead(int mode, CryptoState.Keys keys, byte[] header, byte[] data) throws Exception {
    // The nonce is the IV with the packet number XORed into its last eight bytes: packet number 5
    // changes only the final byte, by XOR with 5.
    byte[] nonce = keys.iv.clone();
    for (int i = 0; i < 8; i++) {
      nonce[nonce.length - 1 - i] ^= (byte) (packetNumber >>> (8 * i));
    }
    Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
    gcm.init(mode, new SecretKeySpec(keys.key, "AES"), new GCMParameterSpec(128, nonce));
    gcm.updateAAD(header);
    return gcm.doFinal(data);
  }

  private static byte[] headerMask(CryptoState.Keys keys, byte[] sample) throws Exception {
    // The mask is the AES encryption of the 16-byte sample under the hp key; only its first five
    // bytes are used.
    Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
    ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys.hp, "AES"));
    return ecb.doFinal(sample);
  }
}
