package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.AmountFormat;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class SignedAmount {

    /** All data */
	byte[] data = null;
    
    private SignedAmount() {        
    }

    /** 
     * Wraps source bytes byte-for-byte into a new {@link SignedAmount}
     * @throws XFieldUnableToConstruct 
     */
    SignedAmount(byte[] b) throws XFieldUnableToConstruct {
        // The array is kept as given, not copied. Its first byte is the sign and the rest is the
        // amount.
        if (!ValidatorSignedNumeric.isValid(b, 0, b.length)) {
            throw new XFieldUnableToConstruct("SignedAmount(byte[])", b);
        }
        data = b;
    }
    
    /**
     * Constructs a new {@link SignedAmount} from the specified string
     */
    public SignedAmount(String data) throws XFieldUnableToConstruct {
        final int len = data.length();
        this.data = new byte[len];
        data.getBytes(0, len, this.data, 0);
        if (!ValidatorSignedNumeric.isValid(this.data, 0, len)) {
            throw new XFieldUnableToConstruct("SignedAmount(String)", this.data);
        }
    }
    
    /**
     * Constructs a new {@link SignedAmount} from the specified Sign and
     * signed amount
     * @throws XFieldUnableToConstruct 
     */
    public SignedAmount(String sign, String amount) throws XFieldUnableToConstruct {
        // The length is one sign byte plus the amount digits, for example "C" and "000150" give 7
        // bytes.
        final int len = amount.length() + 1;
        data = new byte[len];
        sign.getBytes(0, 1, data, 0);
        amount.getBytes(0, len-1, data, 1);
        if (!ValidatorSignedNumeric.isValid(data, 0, len)) {
            throw new XFieldUnableToConstruct("SignedAmount(String,String)", data);
        }
    }

    public String toString() {
        return new String(data, 0, 0, data.length);
    }
    
    /**
     * Gets signed amount of format <b>N ...</b> (without a sign character)
     */
    public String getAmount() {
        return new String(data, 0, 1, data.length-1);
    }
    
    /**
     * Returns the amount as a long type. A negative amount will be returned
     * when the signed amount is a debit (i.e Sign being 'D') 
     */
    public long toLong() {
    	long amount = AmountFormat.toLong(getAmount());
    	// Only "D" makes the value negative; any other valid sign gives a positive value.
    	if (getSign().equals("D")) {
    		amount = -amount;
    	}
    	return amount;
    }

    /**
     * Sets signed amount using format <b>N ...</b> (without a sign character)
     * @throws XFieldUnableToPutSubfield 
     */
    public void putAmount(String value) throws XFieldUnableToPutSubfield {
        byte[] temp = Transform.getData(value);
        if (!Validator.isValidN(temp, 0, temp.length)) {
            throw new XFieldUnableToPutSubfield(this, "Amount", value);
        }
        // The amount is left-padded with '0' to the existing width, so putAmount never changes the
        // field length.
        temp = Pack.resizeData(temp, data.length-1, (byte)'0', false);
        System.arraycopy(temp, 0, data, 1, data.length-1);
    }
    
    /**
     * Gets sign of format <b>A 1</b>
     */
    public String getSign() {
        return new String(data, 0, 0, 1);
    }
    
    /**
     * Sets sign of format <b>A 1</b>
     */
    public void putSign(String value) throws XFieldUnableToPutSubfield {
        // The sign is written before it is validated, so a rejected value stays in data.
        value.getBytes(0, 1, data, 0);
        if (!ValidatorSign.isValid(data, 0)) {
            throw new XFieldUnableToPutSubfield(this, "Sign", value);
        }
    }
    
    /** Returns underlying data of SignedAmount */
    byte[] getData() {
        return data;
    }
    
}
