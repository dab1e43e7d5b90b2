/*
 * Holds a fixed 42-digit numeric field in one byte array, laid out as message type at bytes 0-3,
 * system trace audit number at 4-9, transmission date and time at 10-19, acquiring institution
 * code at 20-30 and forwarding institution code at 31-41. Each getter decodes its slice straight
 * from the array, and each put method overwrites that slice in place, so all accessors share the
 * same buffer. The constructors either adopt a buffer, copy a string or assemble the parts, and
 * each rejects content that Validator.isValidN refuses.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public final class OriginalDataElements {
    /**
     * Keeps the caller's array itself rather than a copy, so later writes through either reference
     * affect both; the whole array must pass the numeric check.
     */
    OriginalDataElements(byte[] buf) throws XFieldUnableToConstruct {
        if (Validator.isValidN(buf, 0, buf.length)) {
            data = buf;
        } else {
            throw new XFieldUnableToConstruct("OriginalDataElements(byte[])", buf);
        }
    }

    public OriginalDataElements(String str) throws XFieldUnableToConstruct {
        int len = str.length();
        // Every character is copied as its low byte before the length test, so the exception
        // carries the bytes as they were given.
        data = new byte[len];
        str.getBytes(0, len, data, 0);

        if (len != 42 || !Validator.isValidN(data, 0, 42)) {
            throw new XFieldUnableToConstruct("OriginalDataElements(String)", data);
        }
    }

    public OriginalDataElements(int msg_type, String sys_trace_audit_nr, String tranmission_date_time,
            String acq_inst_id_code, String forw_inst_id_code) throws XFieldUnableToConstruct {
        data = new byte[42];

        try {
            putMsgType(Iso8583.MsgType.toString(msg_type));
            putSysTraceAuditNr(sys_trace_audit_nr);
            // The date and time gets no check of its own; the whole-buffer test below is what
            // rejects non-digits there, and the string needs at least 10 characters.
            tranmission_date_time.getBytes(0, 10, this.data, 10);
            putAcquiringInstIdCode(acq_inst_id_code);
            putForwardingInstIdCode(forw_inst_id_code);
        } catch (belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield e) {
            throw new XFieldUnableToConstruct("OriginalDataElements(int,String,String,String,String)", data);
        }

        if (!Validator.isValidN(data, 0, 42)) {
            throw new XFieldUnableToConstruct("OriginalDataElements(int,String,String,String,String)", data);
        }
    }

    public final String toString() {
        return new String(data, 0, 0, 42);
    }

    public final String getAcquiringInstIdCode() {
        return new String(data, 0, 20, 11);
    }

    public final void putAcquiringInstIdCode(String value) throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield {
        if (value == null) {
            for (int i = 20; i < 31; i++) {
                data[i] = '0';
            }
        } else {
            int len = value.length();
            if (len > 11) {
                len = 11;
            }

            // Right-justifies the code with leading zeros: for "12345" (len 5) bytes 20-25 become
            // '0' and the digits land in 26-30. A value over 11 characters keeps only its first
            // 11, and null gives all zeros.
            for (int i = 20; i <= 30 - len; i++) {
                data[i] = '0';
            }

            value.getBytes(0, len, data, 30 - len + 1);
            // Only the copied characters are checked, and they are already in the buffer if the
            // exception is thrown.
            if (!Validator.isValidN(data, 30 - len + 1, len)) {
                throw new XFieldUnableToPutSubfield(this, "AcquiringInstIdCode", value);
            }
        }
    }

    public final String getForwardingInstIdCode() {
        return new String(data, 0, 31, 11);
    }

    public final void putForwardingInstIdCode(String value) throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield {
        if (value == null) {
            for (int i = 31; i < 42; i++) {
                data[i] = '0';
            }
        } else {
            int len = value.length();
            if (len > 11) {
                len = 11;
            }

            // Same right-justified zero padding as the acquiring code, over bytes 31-41.
            for (int i = 31; i <= 41 - len; i++) {
                data[i] = '0';
            }

            value.getBytes(0, len, data, 41 - len + 1);
            if (!Validator.isValidN(data, 41 - len + 1, len)) {
                throw new XFieldUnableToPutSubfield(this, "ForwardingInstIdCode", value);
            }
        }
    }

    public final String getMsgType() {
        return new String(data, 0, 0, 4);
    }

    public final void putMsgType(String value) throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield {
        value.getBytes(0, 4, data, 0);
        if (!Validator.isValidN(data, 0, 4)) {
            throw new XFieldUnableToPutSubfield(this, "MsgType", value);
        }
    }

    public final String getSysTraceAuditNr() {
        return new String(data, 0, 4, 6);
    }

    public final void putSysTraceAuditNr(String value) throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield {
        // The input is checked before resizing; it is then fitted to exactly 6 bytes by
        // Pack.resizeData with '0' as fill, and copied into bytes 4-9.
        byte[] temp = Transform.getData(value);
        if (!Validator.isValidN(temp, 0, temp.length)) {
            throw new XFieldUnableToPutSubfield(this, "SysTraceAuditNr", value);
        }

        temp = Pack.resizeData(temp, 6, (byte) '0', false);
        System.arraycopy(temp, 0, data, 4, 6);
    }

    public final String getTransmissionDateTime() {
        return new String(data, 0, 10, 10);
    }

    public final void putTransmissionDateTime(String value) throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield {
        value.getBytes(0, 10, data, 10);
        if (!Validator.isValidN(data, 10, 10)) {
            throw new XFieldUnableToPutSubfield(this, "TransmissionDateTime", value);
        }
    }

    /**
     * Returns the live backing array, not a copy.
     */
    final byte[] getData() {
        return this.data;
    }

    byte[] data;
    private OriginalDataElements() {
        this.data = null;
    }
}
