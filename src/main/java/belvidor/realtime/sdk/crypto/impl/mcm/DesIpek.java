package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.crypto.XPinTranslationFailure;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;

/**
 * A {@link DesKey DES Initial Pin Encryption Key (IPEK)}.
 * <p>
 */
public class DesIpek extends DesKey {
	/** The unique name for loading a <code>DesIpek</code>. */
	public static final String UNIQUE_NAME = "CUSTOM DES KEY:IPEK";
	/**
	 * Instances built with the no-argument constructor all share one implementation object.
	 */
	private static McmDesIpekImpl static_impl = new McmDesIpekImpl();
	
	/** The underlying implementation object. */
	protected McmDesIpekImpl impl;

    /**
     * Create the DES IPEK.
     * <p>
     */
	public DesIpek() throws XCrypto {
		super(static_impl);
		this.impl = static_impl;
	}
    
	/**
	 * Creates a DES IPEK with the given implementation object.
	 */
	protected DesIpek(McmDesIpekImpl impl) throws XCrypto {
		super(impl);
		this.impl = impl;
	}

	
	/**
	 * Gets the PIN block format for which this IPEK generates PIN blocks for.
	 * @return The PIN block format from the key contents.
	 */
	public PinBlockFormat getPinBlockFormat() {
		return getContents().getPinBlockFormat();
	}

	
	/**
	 * Translates given Hex encrypted PIN block from DUKPT to specified key.
	 * <p>
	 * On a possible key sync error, reloads the keys once and retries. If a sync error occurs again,
	 * throws {@link XPinTranslationFailure}.
	 * 
	 * @param key_serial_nr Hex key serial number.
	 * @param enc_pin_block Hex encrypted PIN block.
	 * @param dst_kwp The destination key.
	 * @param pan Primary Account Number.
     * @exception belvidor.realtime.sdk.crypto.XCrypto Thrown if the translation fails.
	 * @return Hex encrypted PIN block in specified DES key.
	 */
	public String translateDukptPin(String key_serial_nr, String enc_pin_block, DesKwp dst_kwp, String pan) throws XCrypto {
		String ret_val = null;
		String operation = "translate DUKPT PIN";

		DesKey kwp = dst_kwp;
		try {
			try {
				// kwp and dst_kwp are the same object. The retry uses them after dst_kwp.reload()
				// has run.
				ret_val = impl.translateDukptPin(key_serial_nr, enc_pin_block, kwp, pan, this, getConnection());
			} catch (XPossibleKeySyncError x) {
				// A PIN length error is not a sync problem, so it is rethrown at once without a
				// reload.
				if (x.getException() instanceof XPinLengthError) {
					XPinLengthError e = (XPinLengthError)x.getException();
	                e.setInformation(DesIpek.this.getName(), operation);
					throw e;
				} else {
					// reload keys and retry once
					reload();
					dst_kwp.reload();
				 	try {
						ret_val = impl.translateDukptPin(key_serial_nr, enc_pin_block, kwp, pan, this, getConnection());
					} catch (XPossibleKeySyncError xp) {
						throw new XPinTranslationFailure(this, dst_kwp, xp.getCommandCode(), xp.getResultCode());
				 	}			
				}
			}
		} catch (Exception x) {
			// Every exception, including the ones thrown above, passes through handleException.
			// ret_val stays null unless a translation succeeded.
			handleException(x, operation);
		}
		return ret_val;
	}
}
