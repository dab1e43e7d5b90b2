/*
 * Wraps a 22-byte point-of-sale field laid out as terminal id at bytes 0-7, sequence number at
 * 8-13 and operator id at 14-21, all held in one byte array. The getters decode slices of that
 * array, and the put methods overwrite them in place. Every construction path and put method
 * checks its bytes with Validator.isValidAns.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;

public final class PosData {
    PosData(byte[] buf) throws XFieldUnableToConstruct {
        // All 22 bytes are checked for Ans characters; the buffer is stored and is not copied.
        if (buf.length == 22 && Validator.isValidAns(buf, 0, 22)) {
            data = buf;
        } else {
            throw new XFieldUnableToConstruct("PosData(byte[])", buf);
        }
    }

    public PosData(String str) throws XFieldUnableToConstruct {
        data = new byte[22];

        int len = str.length();
        // At most 22 characters are copied; a longer string is rejected by the length check below.
        str.getBytes(0, Math.min(len, 22), data, 0);

        if (len != 22 || !Validator.isValidAns(data, 0, 22)) {
            throw new XFieldUnableToConstruct("PosData(String)", data);
        }
    }

    public PosData(String pos_term_id, String pos_seq_nr, String pos_operator_id) throws XFieldUnableToConstruct {
        data = new byte[22];
        // Each argument must have at least as many characters as its slot (8, 6 and 8); any
        // further characters are ignored.
        pos_term_id.getBytes(0, 8, data, 0);
        pos_seq_nr.getBytes(0, 6, data, 8);
        pos_operator_id.getBytes(0, 8, data, 14);

        // This constructor checks all 22 bytes, as do the byte and String constructors.
        if (!Validator.isValidAns(data, 0, 22)) {
            throw new XFieldUnableToConstruct("PosData(String,String,String)", data);
        }
    }

    public final String toString() {
        return new String(data, 0, 0, 22);
    }

    public final String getPOSOperatorId() {
        return new String(data, 0, 14, 8);
    }

    public final void putPOSOperatorId(String value) throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield {
        // The bytes are written before they are checked, so a rejected value remains in the buffer
        // after the exception.
        value.getBytes(0, 8, data, 14);
        if (!Validator.isValidAns(data, 14, 8)) {
            throw new XFieldUnableToPutSubfield(this, "POSOperatorId", value);
        }
    }

    public final String getPOSSeqNr() {
        return new String(data, 0, 8, 6);
    }

    public final void putPOSSeqNr(String value) throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield {
        // Only the 6-byte slot at 8-13 is checked; the other subfields are left as they were.
        value.getBytes(0, 6, data, 8);
        if (!Validator.isValidAns(data, 8, 6)) {
            throw new XFieldUnableToPutSubfield(this, "POSSeqNr", value);
        }
    }

    public final String getPOSTermId() {
        return new String(data, 0, 0, 8);
    }

    public final void putPOSTermId(String value) throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield {
        value.getBytes(0, 8, data, 0);
        if (!Validator.isValidAns(data, 0, 8)) {
            throw new XFieldUnableToPutSubfield(this, "POSTermId", value);
        }
    }

    /**
     * Returns the live backing array, so changes made through it show up in toString and the
     * getters.
     */
    final byte[] getData() {
        return this.data;
    }

    byte[] data;
    private PosData() {
        this.data = null;
    }
}
