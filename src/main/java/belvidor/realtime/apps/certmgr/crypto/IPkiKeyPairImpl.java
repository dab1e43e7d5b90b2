package belvidor.realtime.apps.certmgr.crypto;

import belvidor.realtime.sdk.crypto.XCrypto;

/**
 * Implementation of a PKI key pair.
 *
 */
public interface IPkiKeyPairImpl {

	/**
	 * Get whether the key pair implementation is for a key pair that physically
	 * exists in an HSM.
	 * 
	 * @return Whether the key pair implementation is for a key pair that
	 *         physically exists in an HSM.
	 */
	public boolean isHardwareBased();

	/**
	 * Called by the library to indicate that the implementation of a key pair
	 * will no longer be used by an application following the last use of a key
	 * pair object.
	 * 
	 * @throws XPkiTransactionError
	 *             If the key implementation cannot close the key pair for some
	 *             reason.
	 * @throws XCryptoImplError
	 *             If the key pair cannot be closed due to an error declared by
	 *             the HSM used by the underlying key implementation.
	 */

	public void close() throws XCrypto;

	/**
	 * Called by the library to indicate that a key pair is to be generated.
	 * (See <i>Lifecycle of a Key Pair</i>.)
	 * 
	 * @param key_pair
	 *            Key pair instance that the implementation represents.
	 *            <code>key_pair</code> must be specified for all key objects
	 *            that are to be persisted. (See <i>Object Persistence</i>.)
	 * 
	 * @throws XPkiTransactionError
	 *             If the key implementation cannot generate the new key pair for
	 *             some reason.
	 * @throws XCryptoImplError
	 *             If the key pair could not be generated due to an error declared by
	 *             the HSM used by the underlying key pair implementation. For
	 *             example, if there is not enough physical memory to generate and
	 *             retain the key pair.
	 */

	public void generate(PkiKeyPair key_pair) throws XCrypto;

}
