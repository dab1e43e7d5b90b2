package belvidor.realtime.apps.certmgr.crypto;

import belvidor.realtime.sdk.crypto.XCrypto;

/**
 * Implementations of this interface provide persistence for implementations of
 * a hardware-based {@link APkiKeyPairContents}.
 *
 */
public interface IWritablePkiKeyPairContents {

	/**
	 * Persist a hardware-based {@link APkiKeyPairContents}.
	 * 
	 * @throws XCrypto
	 *             If there is a problem that prevented the key pair contents
	 *             from being persisted.
	 */
	public void persist() throws XCrypto;

	/**
	 * Delete the contents of a hardware-based key pair.
	 * <p>
	 * This method deletes any contents of a hardware-based key pair that were
	 * retained subsequent to persistence via the {@link #persist()} method. If
	 * a hardware-based key pair has not been persisted via the
	 * {@link #persist()} method, this method will do nothing.
	 * 
	 * @throws XCrypto
	 *             If the hardware-based key pair contents could not be deleted
	 */
	public void delete() throws XCrypto;
}
