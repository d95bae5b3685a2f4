/* Stand-in for the BlackBerry device API: SHA-1 computed by the JDK's MessageDigest. */
package net.rim.device.api.crypto;

import java.security.MessageDigest;

public class SHA1Digest {
	private MessageDigest digest;

	public SHA1Digest() {
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data, int offset, int length) {
		digest.update(data, offset, length);
	}

	public int getDigestLength() {
		return digest.getDigestLength();
	}

	/** Writes the digest into buffer at offset; without reset, the data so far stays for more updates. */
	public int getDigest(byte[] buffer, int offset, boolean reset) {
		try {
			MessageDigest done = reset ? digest : (MessageDigest) digest.clone();
			return done.digest(buffer, offset, getDigestLength());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
