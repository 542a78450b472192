package ValtaZa;

/**
 * Key information of a keybox blob: fingerprint, key id and flags
 */
class KeyRecord
{
	byte[] fingerprint;
	byte[] keyId;
	int flags;
	
	public void init(byte[] fingerprint, int fingerprintLength, OutputSink keyId, int flags)
	{
		this.fingerprint = java.util.Arrays.copyOf(fingerprint, fingerprintLength);
		this.keyId = keyId.getBytes();
		this.flags = flags;
	}
}
