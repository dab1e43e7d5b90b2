package belvidor.realtime.sdk.crypto.impl.rg7000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

import belvidor.realtime.sdk.crypto.EPkiSignatureHashAlgo;
import belvidor.realtime.sdk.crypto.PkiHardwareKeyPairExtendedData;

/**
 * The stored forms of an RG7000 key pair and of its extended data, and the DER encoded hash the
 * RG7000 signs and verifies.
 */
public class RG7000PkiKeyPairCryptoValuesTest
{
	@Test
	public void keyPairReadsBackFromItsStoredForm()
	{
		RG7000PkiKeyPairCryptoValues values = new RG7000PkiKeyPairCryptoValues();
		values.putPrivateKey("PRIVATE");
		values.putPublicKey("PUBLIC");
		values.putPublicKeyMac("1A2B3C4D");

		RG7000PkiKeyPairCryptoValues read = new RG7000PkiKeyPairCryptoValues();
		// The values are read back from the stored form only, not from the object that wrote them.
		read.fromMsgString(values.toMsgString());

		assertEquals("PRIVATE", read.getPrivateKey());
		assertEquals("PUBLIC", read.getPublicKey());
		assertEquals("1A2B3C4D", read.getPublicKeyMac());
	}

	@Test
	public void keyBlockStorageSchemeIsStoredAsTheKeyTranslatorLooksForIt()
	{
		// PkiKeyTranslator selects key pairs with: extended_data LIKE '%PKI:PrivateKeyStorageScheme13TKB%'
		PkiHardwareKeyPairExtendedData extended_data = new PkiHardwareKeyPairExtendedData();
		extended_data.putPrivateKeyStorageScheme("TKB");
		// The exact substring, including the characters between the name and the value, is what
		// the translator's pattern matches, so any change to how extended data is written breaks
		// that selection.
		assertTrue(extended_data.toMsgString().contains("PKI:PrivateKeyStorageScheme13TKB"));
	}

	@Test
	public void sha256HashIsSentAsDerDigestInfo() throws Exception
	{
		byte[] data = "data to sign".getBytes("US-ASCII");
		byte[] encoded = RG7000PkiKeyImpl.hashAndDEREncode(data, EPkiSignatureHashAlgo.SHA_256);
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);

		// SEQUENCE of 0x31 bytes, ending in the OCTET STRING of the 32 hash bytes.
		assertEquals(19 + 32, encoded.length);
		assertEquals(0x30, encoded[0]);
		// 0x31 is 49 content bytes. With the 2 header bytes that makes 51: the 19 bytes of the
		// SHA-256 DigestInfo prefix and the 32 hash bytes.
		assertEquals(0x31, encoded[1]);
		// The hash is computed separately here, so the encoded tail must be the plain SHA-256
		// digest of the data itself.
		assertTrue(Arrays.equals(hash, Arrays.copyOfRange(encoded, 19, encoded.length)));
	}
}
