package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.card.Hotcard;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.DateTime;

/**
 * Class representing a hotcard entry.
 * <P>
 * Wraps an SDK Hotcard, encrypting the pan first when hotcard pans are to be
 * protected.
 */
public class TranMgrHotcard {
    /**
     * The actual hotcard
     */
    private Hotcard hotcard = null;

    /**
     * Convenience constructor. This CTOR passes a null last_used value.
     * 
     * @param pan Card pan.
     * @param card_seq_nr Card sequence number.
     * @param rsp_code Response code.
     * @param auth_id_rsp Authorization code returned with the response to the
     *            acquiring device.
     * @param tel_nr Telephone number.
     * 
     * @throws Exception if pan protection is enabled and some kind of error
     *             occured that prevented us from encrypting the pan.
     */
    public TranMgrHotcard(String pan, String card_seq_nr, String rsp_code, String auth_id_rsp, String tel_nr)
            throws Exception {
        this(pan, card_seq_nr, rsp_code, auth_id_rsp, tel_nr, null);
    }

    /**
     * Constructor.
     * 
     * @param pan Card pan.
     * @param card_seq_nr Card sequence number.
     * @param rsp_code Response code.
     * @param auth_id_rsp Authorization code returned with the response to the
     *            acquiring device.
     * @param tel_nr Telephone number.
     * @param last_used Last date used.
     * 
     * @throws Exception if pan protection is enabled and some kind of error
     *             occured that prevented us from encrypting the pan.
     */
    public TranMgrHotcard(String pan, String card_seq_nr, String rsp_code, String auth_id_rsp, String tel_nr,
            DateTime last_used) throws Exception {
        // The same protection check guards every entry point, so a pan stored encrypted is also
        // looked up and deleted encrypted; switching the property leaves existing entries
        // unmatched.
        if (SystemProperties.shouldProtectHotcardPans()) {
            hotcard = new Hotcard(getEncryptedPan(pan), card_seq_nr, rsp_code, auth_id_rsp, tel_nr, last_used);
        } else {
            hotcard = new Hotcard(pan, card_seq_nr, rsp_code, auth_id_rsp, tel_nr, last_used);
        }
    }

    /**
     * Retrieves the hotcard entry corresponding to the specified search
     * criteria.
     * 
     * @param pan Card pan.
     * @param card_seq_nr Card sequence number.
     * 
     * @return The matching <code>Hotcard</code> object.
     * 
     * @throws Exception if the hotcard could not be retrieved.
     */
    public static Hotcard get(String pan, String card_seq_nr) throws Exception {
        if (SystemProperties.shouldProtectHotcardPans()) {
            // Lookups must encrypt the pan the same way as the constructor, otherwise a protected
            // entry is never found.
            return Hotcard.get(getEncryptedPan(pan), card_seq_nr);
        } else {
            return Hotcard.get(pan, card_seq_nr);
        }
    }

    /**
     * Deletes the hotcard entry that matches the supplied criteria.
     * 
     * @param pan Card pan.
     * @param card_seq_nr Card sequence number.
     * 
     * @throws Exception if the hotcard could not be deleted.
     */
    public static void delete(String pan, String card_seq_nr) throws Exception {
        if (SystemProperties.shouldProtectHotcardPans()) {
            // Deletes by the encrypted pan when protection is on, to match how the entry was
            // stored.
            Hotcard.delete(getEncryptedPan(pan), card_seq_nr);
        } else {
            Hotcard.delete(pan, card_seq_nr);
        }
    }

    /**
     * Checks whether or not the specified hotcard entry exists.
     * 
     * @param pan Card pan.
     * @param card_seq_nr Card sequence number.
     * 
     * @return TRUE if a entry corresponding to the search criteria exists,
     *         otherwise FALSE.
     * 
     * @throws Exception if the check could not be carried out.
     */
    public static boolean exists(String pan, String card_seq_nr) throws Exception {
        if (SystemProperties.shouldProtectHotcardPans()) {
            // The existence check encrypts the same way as the lookup, so both agree on which
            // entries exist.
            return Hotcard.exists(getEncryptedPan(pan), card_seq_nr);
        } else {
            return Hotcard.exists(pan, card_seq_nr);
        }
    }

    /**
     * TranMgr API method to delete this hotcard.
     * 
     * @see belvidor.realtime.sdk.card.Hotcard#delete
     * 
     * @throws Exception if we cant delete the hotcard.
     */
    public void delete() throws Exception {
        // Deletes the wrapped entry as it was built, with the pan already encrypted if protection
        // was on at construction.
        hotcard.delete();
    }

    /**
     * TranMgr API method to insert this hotcard.
     * 
     * @see belvidor.realtime.sdk.card.Hotcard#insert
     * 
     * @throws Exception if we cant insert the hotcard.
     */
    public void insert() throws Exception {
        hotcard.insert();
    }

    /**
     * Encrypts the clear pan and prefixes the result with "E".
     * 
     * @param clear_pan
     * 
     * @return Returns encrypted pan.
     */
    private static String getEncryptedPan(String clear_pan) throws Exception {
        // The "E" prefix is added to the encrypted pan on every path, so every stored or searched
        // encrypted pan carries it.
        return "E" + Config.encryption_manager.encryptPan(clear_pan);
    }
}
