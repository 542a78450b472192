/*
 * Parses the first length bytes of data as a collection of OpenPGP public key rings and appends
 * every public key of every ring to keys, in ring order; a parse failure is added to errors
 * instead of being thrown.
 */
package ValtaZa;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Vector;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;

/**
 * Reads the public keys of an OpenPGP keyblock (BouncyCastle's OpenPGP parser)
 */
class PgpKeyReader
{
	public static void readKeys(byte[] data, int length, Vector keys, boolean publicKeys, MessageList errors)
	{
		try
		{
			PGPPublicKeyRingCollection rings = new PGPPublicKeyRingCollection(
				new ByteArrayInputStream(data, 0, length), new JcaKeyFingerprintCalculator());
			for (Iterator<PGPPublicKeyRing> r = rings.getKeyRings(); r.hasNext(); )
			{
				r.next().getPublicKeys().forEachRemaining(keys::add);
			}
		}
		catch (Exception e)
		{
			// Keys appended before the failure stay in keys.
			errors.add("Invalid OpenPGP keyblock: " + e.getMessage());
		}
	}
}
