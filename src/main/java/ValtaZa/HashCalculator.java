/*
 * Wraps one MessageDigest. setAlgorithm must run before update or digest, and the name SHA1 in any
 * case is mapped to the JDK's SHA-1.
 */
package ValtaZa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digest by name ("SHA1", "MD5", or a JDK name)
 */
class HashCalculator
{
	private MessageDigest digest;
	
	public void setAlgorithm(String algorithm) throws HashException
	{
		try
		{
			digest = MessageDigest.getInstance("SHA1".equalsIgnoreCase(algorithm) ? "SHA-1" : algorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			// The unknown name is reported as given, before the SHA1 mapping.
			throw new HashException("Unsupported hash algorithm: " + algorithm);
		}
	}
	
	public void update(byte[] data, int offset, int length, boolean last)
	{
		digest.update(data, offset, length);
	}
	
	public byte[] digest()
	{
		// digest() finishes the hash and resets the digest, so the same algorithm can hash new
		// data.
		return digest.digest();
	}
}
