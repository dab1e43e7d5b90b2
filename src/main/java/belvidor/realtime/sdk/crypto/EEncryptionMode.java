package belvidor.realtime.sdk.crypto;

/**
 * Block cipher modes for symmetric encryption.
 */
public enum EEncryptionMode {

	/**
	 * Electronic Code Book.
	 */
	ECB,

	/**
	 * Cipher Block Chaining.
	 */
	CBC,

	/**
	 * CFB with an 8-bit blocksize
	 */
	CFB8,

	/**
	 * CFB with a 64-bit blocksize
	 */
	CFB64
}
