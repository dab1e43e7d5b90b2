package belvidor.realtime.sdk.installfw.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * Creates a name digest: the first two characters of a name followed by
 * eight hex digits derived from the MD5 hash of the name, all in lower case.
 * <p>
 * <code><pre>
 * new NameDigest("if").digest();
 * </pre></code>
 * </p>
 */
public class NameDigest {

	/** The name we wish to construct a name digest for. */
	private String name;
	
	/** 0xFF. To be used as a mask, to enforce all byte values as positive. */
	private static final int positive_byte_mask = 0xFF;

	/**
	 * Constructor.
	 * 
	 * @param plain_name	name for which we are going to compute name digest.
	 * Must not be <code>null</code>.
	 */
	public NameDigest(String plain_name) {

		/* Make sure a name was specified. */
		if (plain_name == null) {
			
			// InstallException is thrown here without a throws clause, so it is an unchecked
			// exception.
			throw new InstallException("Project name may not be null", 1);
		}
		
		this.name = plain_name;
	}
	
	/**
	 * Creates the name digest from the name.
	 * 
	 * @return the name digest for the specified name.
	 */
	public String digest() {

		/* Retrieve a MD5 instance. */
		MessageDigest md5 = null;

		try {

			// Every Java platform is required to provide MD5, so the catch below is not expected
			// to run.
			md5 = MessageDigest.getInstance("MD5");

			md5.getAlgorithm();

			/* Query the provider used for MD5; the results are not used. */
			Provider md5_provider = md5.getProvider();
			md5_provider.getName();
			md5_provider.getInfo();
			String.valueOf(md5_provider.getVersion());

		} catch (NoSuchAlgorithmException e) {

			throw new InstallException("Exception occurred while computing name digest",
					1, e);
		}

		/*
		 * The method digest() completes the hash computation. It returns the digest as
		 * a byte array and resets the MessageDigest for future hashing.
		 */
		byte[] digest_bin = md5.digest(name.getBytes());

		/*
		 * Fold the 16-byte hash into 4 bytes by XOR-ing its four 4-byte groups.
		 */
		byte[] binary_name_digest = new byte[4];
		// digest_bin comes from name.getBytes(), which uses the platform default charset. A
		// non-ASCII name can therefore give different digests on different platforms.
		for (int i = 0; i < binary_name_digest.length; i += 1) {

			// MD5 yields 16 bytes, so indices reach 15. Bytes 0, 4, 8 and 12 fold into byte 0, and
			// so on. The four folded bytes give eight hex digits.
			binary_name_digest[i] = (byte) (digest_bin[i] ^ digest_bin[i + 4] ^ digest_bin[i + 8] ^ digest_bin[i + 12]);
		}

		/* Convert the folded bytes to hex. */
		String prepared_name_digest = binToHex(binary_name_digest);

		/*
		 * Simply take the first two characters of the name and use that as name
		 * digest prefix. A one-character name is doubled, and an empty name
		 * gets a double underscore.
		 */
		String digest_prefix = null;
		// For example, "" gives "__", "a" gives "aa", and "install" gives "in". The result is
		// always two prefix characters followed by eight hex digits, e.g. ten characters for an
		// ASCII name.
		switch (name.length()) {

		case 0:
			digest_prefix = "__";
			break;

		case 1:
			digest_prefix = name + name;
			break;

		default:
			digest_prefix = name.substring(0, 2);
			break;
		}

		/*
		 * Combined the prefix along with the hex-digest to come up with the final name
		 * digest. Return this final name digest, after ensuring it is all lowercase.
		 */
		return (digest_prefix + prepared_name_digest).toLowerCase();
	}

	/**
	 * Converts a byte array to a hex string.
	 * 
	 * @param bin	binary digest to be converted.
	 * @return the hex representation of the specified byte array.
	 */
	private String binToHex(byte[] bin) {

		/** StringBuffer to store the end result. */
		StringBuffer str_buffer = new StringBuffer(bin.length * 2);

		/*
		 * For each byte, emit the high nibble and then the low nibble. Masking
		 * with 0xFF keeps negative bytes from being sign-extended.
		 */
		for (int i = 0; i < bin.length; i++) {

			/* Extract the high nibble of the byte. */
			byte most_significant_byte = (byte) ((bin[i] & positive_byte_mask) >> 4);

			/* Extract the low nibble of the byte. */
			byte least_significant_byte = (byte) ((bin[i] & positive_byte_mask) & 0xF);

			/* Convert the binary values from 0 to 15 into a their corresponding char. */
			str_buffer.append(convertNibbleToChar(most_significant_byte));
			// For example, byte -85 (0xAB) masks to 171, which gives nibbles 10 and 11 and the
			// text "AB". Without the mask, -85 >> 4 gives -6, which would fall to the default
			// case.
			str_buffer.append(convertNibbleToChar(least_significant_byte));
		}

		/* Return the string representation of the hex value. */
		return str_buffer.toString();
	}

	/**
	 * Converts a nibble (4 bits, half a byte) to its hexadecimal character:
	 * 0 1 2 3 4 5 6 7 8 9 A B C D E F
	 * 
	 * @param byte_nibble	byte representation of the nibble character.  
	 * @return the character representation of the nibble, or the null
	 * character if the value is not in the range 0 to 15.
	 */
	private char convertNibbleToChar(byte byte_nibble) {

		// binToHex only passes values 0 to 15. The letters come out in upper case, and digest()
		// lowers them.
		switch (byte_nibble) {

		case 0:
			return '0';

		case 1:
			return '1';

		case 2:
			return '2';

		case 3:
			return '3';

		case 4:
			return '4';

		case 5:
			return '5';

		case 6:
			return '6';

		case 7:
			return '7';

		case 8:
			return '8';

		case 9:
			return '9';

		case 10:
			return 'A';

		case 11:
			return 'B';

		case 12:
			return 'C';

		case 13:
			return 'D';

		case 14:
			return 'E';

		case 15:
			return 'F';

		default:
			return (char) 0;
		}
	}
}
