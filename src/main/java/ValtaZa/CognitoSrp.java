package ValtaZa;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SRP-6a password proof of Cognito user pools (USER_SRP_AUTH): the 3072-bit group of RFC 5054 with g = 2,
 * SHA-256 over padded hex, and a 16-byte HKDF key ("Caldera Derived Key") that signs the challenge
 */
class CognitoSrp {
  static final String N_HEX = "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
      + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE6"
      + "49286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804"
      + "F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
      + "15728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7ABF5AE8CDB0933D71E8C94E04A25619DC"
      + "EE3D2261AD2EE6BF12FFA06D98A0864D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0BAD946E208E24FA074E5AB3143DB5BFCE0FD108E4B"
      + "82D120A93AD2CAFFFFFFFFFFFFFFFF";
  static final BigInteger N = new BigInteger(N_HEX, 16);
  static final BigInteger G = BigInteger.TWO;
  static final BigInteger K = hexHash("00" + N_HEX + "02");
  private static final SecureRandom RANDOM = new SecureRandom();

  private final BigInteger a = random();
  final BigInteger publicA = G.modPow(a, N);

  static BigInteger random() {
    return new BigInteger(256, RANDOM);
  }

  /**
   * the hex of the number, with a leading 0 to an even length and 00 before a first digit of 8 or more
   */
  static String padHex(BigInteger value) {
    String hex = value.toString(16);
    return hex.length() % 2 == 1 ? "0" + hex : "89abcdef".indexOf(hex.charAt(0)) >= 0 ? "00" + hex : hex;
  }

  static BigInteger hexHash(String hex) {
    return new BigInteger(1, sha256(HexFormat.of().parseHex(hex)));
  }

  private static byte[] sha256(byte[] data) {
    try {
      return MessageDigest.getInstance("SHA-256").digest(data);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * the private key of the password: H(salt, H(pool user:password)), the pool being the part after _ of its id
   */
  static BigInteger passwordKey(String userPoolId, String user, String password, BigInteger salt) {
    byte[] inner = sha256((userPoolId.substring(userPoolId.indexOf('_') + 1) + user + ":" + password).getBytes(StandardCharsets.UTF_8));
    return hexHash(padHex(salt) + HexFormat.of().formatHex(inner));
  }

  static BigInteger scramble(BigInteger publicA, BigInteger publicB) {
    return hexHash(padHex(publicA) + padHex(publicB));
  }

  /**
   * the base64 HMAC that proves the shared secret S over pool, user, secret block and timestamp
   */
  static String signature(BigInteger secret, BigInteger scramble, String userPoolId, String user, String secretBlock, String timestamp) {
    byte[] prk = hmac(HexFormat.of().parseHex(padHex(scramble)), HexFormat.of().parseHex(padHex(secret)));
    byte[] key = java.util.Arrays.copyOf(hmac(prk, "Caldera Derived Key\u0001".getBytes(StandardCharsets.UTF_8)), 16);
    byte[] pool = userPoolId.substring(userPoolId.indexOf('_') + 1).getBytes(StandardCharsets.UTF_8);
    byte[] block = Base64.getDecoder().decode(secretBlock);
    byte[] message = new byte[0];
    for (byte[] part : new byte[][] {pool, user.getBytes(StandardCharsets.UTF_8), block, timestamp.getBytes(StandardCharsets.UTF_8)}) {
      message = java.nio.ByteBuffer.allocate(message.length + part.length).put(message).put(part).array();
    }
    return Base64.getEncoder().encodeToString(hmac(key, message));
  }

  private static byte[] hmac(byte[] key, byte[] data) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      return mac.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * the client's signature for the server's salt, B and secret block
   */
  String passwordClaim(String userPoolId, String user, String password, String saltHex, String publicBHex, String secretBlock, String timestamp) {
    BigInteger publicB = new BigInteger(publicBHex, 16);
    BigInteger u = scramble(publicA, publicB);
    BigInteger x = passwordKey(userPoolId, user, password, new BigInteger(saltHex, 16));
    BigInteger secret = publicB.subtract(K.multiply(G.modPow(x, N))).modPow(a.add(u.multiply(x)), N);
    return signature(secret, u, userPoolId, user, secretBlock, timestamp);
  }
}
