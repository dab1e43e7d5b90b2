/*
 * Models a 253-character payee block of nine fixed-width text fields: name, three address lines
 * and city (35 each), region and postal code (20 each), a 3-character country code and phone (35).
 * The parsing constructors slice a byte array or string at running offsets. The field constructor
 * and the put methods fit each value to its width with Pack.resize and check it with
 * Validator.isValidAns. toString joins the fields in the same order, and getData turns that string
 * into bytes.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class PayeeNameAndAddress {
    PayeeNameAndAddress(byte[] buf) throws XFieldUnableToConstruct {
        if (buf.length != 253) {
            throw new XFieldUnableToConstruct("PayeeNameAndAddress(byte[])", buf);
        }

        int pos = 0;
        name = new String(buf, 0, 35);
        pos += 35;
        address_line_1 = new String(buf, pos, 35);
        pos += 35;
        address_line_2 = new String(buf, pos, 35);
        pos += 35;
        address_line_3 = new String(buf, pos, 35);
        pos += 35;
        city = new String(buf, pos, 35);
        pos += 35;
        region = new String(buf, pos, 20);
        pos += 20;
        postal_code = new String(buf, pos, 20);
        pos += 20;
        payee_country_code = new String(buf, pos, 3);
        pos += 3;
        phone = new String(buf, pos, 35);

        // Validation runs only after all nine slices are taken, so an invalid character in any
        // field rejects the whole buffer.
        if (!validate()) {
            throw new XFieldUnableToConstruct("PayeeNameAndAddress(byte[])", buf);
        }
    }

    public PayeeNameAndAddress(String str) throws XFieldUnableToConstruct {
        if (str.length() != OBJECT_SIZE) {
            throw new XFieldUnableToConstruct("PayeeNameAndAddress(String)", Transform.getData(str));
        }

        // Uses the same offsets as the byte constructor, taken with substring; the length check
        // above keeps every substring end inside the string.
        int pos = 0;
        name = str.substring(pos, pos + SIZE_NAME);
        pos += 35;
        address_line_1 = str.substring(pos, pos + SIZE_ADDRESS_LINE_1);
        pos += 35;
        address_line_2 = str.substring(pos, pos + SIZE_ADDRESS_LINE_2);
        pos += 35;
        address_line_3 = str.substring(pos, pos + SIZE_ADDRESS_LINE_3);
        pos += 35;
        city = str.substring(pos, pos + SIZE_CITY);
        pos += 35;
        region = str.substring(pos, pos + SIZE_REGION);
        pos += 20;
        postal_code = str.substring(pos, pos + SIZE_POSTAL_CODE);
        pos += 20;
        payee_country_code = str.substring(pos, pos + SIZE_PAYEE_COUNTRY_CODE);
        pos += 3;
        phone = str.substring(pos, pos + SIZE_PHONE);

        if (!validate()) {
            throw new XFieldUnableToConstruct("PayeeNameAndAddress(String)", Transform.getData(str));
        }
    }

    /**
     * Leaves every field null; each must be set through its put method before toString or getData
     * gives a usable layout, since Java string concatenation turns a null field into the text
     * "null".
     */
    public PayeeNameAndAddress() {
    }

    public PayeeNameAndAddress(String p_name, String p_address_line_1, String p_address_line_2,
            String p_address_line_3, String p_city, String p_region, String p_postal_code, String p_payee_country_code,
            String p_phone) throws XFieldUnableToConstruct {
        this.name = p_name;
        this.name = Pack.resize(this.name, 35, ' ', true);
        this.address_line_1 = Pack.resize(p_address_line_1, 35, ' ', true);
        this.address_line_2 = Pack.resize(p_address_line_2, 35, ' ', true);
        this.address_line_3 = Pack.resize(p_address_line_3, 35, ' ', true);
        this.city = Pack.resize(p_city, 35, ' ', true);
        this.region = Pack.resize(p_region, 20, ' ', true);
        this.postal_code = Pack.resize(p_postal_code, 20, ' ', true);
        // The country code is not resized, so the explicit length test below is what holds it to
        // exactly 3 characters.
        this.payee_country_code = p_payee_country_code;
        this.phone = Pack.resize(p_phone, 35, ' ', true);

        if (!validate() || this.payee_country_code.length() != 3) {
            // getData builds the exception payload from the fields as they stand after resizing.
            throw new XFieldUnableToConstruct("PayeeNameAndAddress(String,String)", getData());
        }
    }

    /**
     * Every field must pass the Ans check; evaluation stops at the first field that fails.
     */
    private boolean validate() {
        return Validator.isValidAns(name) && Validator.isValidAns(address_line_1)
                && Validator.isValidAns(address_line_2) && Validator.isValidAns(address_line_3)
                && Validator.isValidAns(city) && Validator.isValidAns(region) && Validator.isValidAns(postal_code)
                && Validator.isValidAns(payee_country_code) && Validator.isValidAns(phone);
    }

    /**
     * No separators are added; the result is 253 characters only when each field has its fixed
     * width, as the parsing constructors guarantee.
     */
    public final String toString() {
        return name + address_line_1 + address_line_2 + address_line_3 + city + region + postal_code
                + payee_country_code + phone;
    }

    public final String getName() {
        return this.name;
    }

    public final void putName(String p_name) throws XFieldUnableToPutSubfield {
        // Like every put method here, this one assigns the field before the check, so a rejected
        // value stays stored and the exception reports the resized text.
        this.name = Pack.resize(p_name, 35, ' ', true);

        if (!Validator.isValidAns(name)) {
            throw new XFieldUnableToPutSubfield(this, "Name", this.name);
        }
    }

    public final String getAddressLine1() {
        return this.address_line_1;
    }

    public final void putAddressLine1(String p_address_line_1) throws XFieldUnableToPutSubfield {
        this.address_line_1 = Pack.resize(p_address_line_1, 35, ' ', true);
        if (!Validator.isValidAns(address_line_1)) {
            throw new XFieldUnableToPutSubfield(this, "AddressLine1", this.address_line_1);
        }
    }

    public final String getAddressLine2() {
        return this.address_line_2;
    }

    public final void putAddressLine2(String p_address_line_2) throws XFieldUnableToPutSubfield {
        this.address_line_2 = Pack.resize(p_address_line_2, 35, ' ', true);
        if (!Validator.isValidAns(address_line_2)) {
            throw new XFieldUnableToPutSubfield(this, "AddressLine2", this.address_line_2);
        }
    }

    public final String getAddressLine3() {
        return this.address_line_3;
    }

    public final void putAddressLine3(String p_address_line_3) throws XFieldUnableToPutSubfield {
        this.address_line_3 = Pack.resize(p_address_line_3, 35, ' ', true);
        if (!Validator.isValidAns(address_line_3)) {
            throw new XFieldUnableToPutSubfield(this, "AddressLine3", this.address_line_3);
        }
    }

    public final String getCity() {
        return this.city;
    }

    public final void putCity(String p_city) throws XFieldUnableToPutSubfield {
        this.city = Pack.resize(p_city, 35, ' ', true);
        if (!Validator.isValidAns(city)) {
            throw new XFieldUnableToPutSubfield(this, "City", this.city);
        }
    }

    public final String getRegion() {
        return this.region;
    }

    public final void putRegion(String p_region) throws XFieldUnableToPutSubfield {
        this.region = Pack.resize(p_region, 20, ' ', true);
        if (!Validator.isValidAns(region)) {
            throw new XFieldUnableToPutSubfield(this, "Region", this.region);
        }
    }

    public final String getPostalCode() {
        return this.postal_code;
    }

    public final void putPostalCode(String p_postal_code) throws XFieldUnableToPutSubfield {
        this.postal_code = Pack.resize(p_postal_code, 20, ' ', true);
        if (!Validator.isValidAns(postal_code)) {
            throw new XFieldUnableToPutSubfield(this, "PostalCode", this.postal_code);
        }
    }

    public final String getPayeeCountryCode() {
        return this.payee_country_code;
    }

    public final void putPayeeCountryCode(String p_payee_country_code) throws XFieldUnableToPutSubfield {
        // Unlike the other put methods, this one does no resizing: a non-null value must be
        // exactly 3 characters, while null skips the length test and is left to isValidAns.
        this.payee_country_code = p_payee_country_code;
        if (!Validator.isValidAns(payee_country_code)
                || (payee_country_code != null && payee_country_code.length() != 3)) {
            throw new XFieldUnableToPutSubfield(this, "PayeeCountryCode", this.payee_country_code);
        }
    }

    public final String getPhone() {
        return this.phone;
    }

    public final void putPhone(String p_phone) throws XFieldUnableToPutSubfield {
        this.phone = Pack.resize(p_phone, 35, ' ', true);
        if (!Validator.isValidAns(phone)) {
            throw new XFieldUnableToPutSubfield(this, "Phone", this.phone);
        }
    }

    /**
     * Recomputed from toString on each call, so it reflects the current field values.
     */
    final byte[] getData() {
        return Transform.getData(toString());
    }

    /**
     * PayeeNameAndAddressFields
     */
    protected String name;
    protected String address_line_1;
    protected String address_line_2;
    protected String address_line_3;
    protected String city;
    protected String region;
    protected String postal_code;
    protected String payee_country_code;
    protected String phone;

    /**
     * PayeeNameAndAddressFields size constants
     */
    protected static final int SIZE_NAME = 35;
    protected static final int SIZE_ADDRESS_LINE_1 = 35;
    protected static final int SIZE_ADDRESS_LINE_2 = 35;
    protected static final int SIZE_ADDRESS_LINE_3 = 35;
    protected static final int SIZE_CITY = 35;
    protected static final int SIZE_REGION = 20;
    protected static final int SIZE_POSTAL_CODE = 20;
    protected static final int SIZE_PAYEE_COUNTRY_CODE = 3;
    protected static final int SIZE_PHONE = 35;
    /**
     * Sum of the nine widths, 5 x 35 + 2 x 20 + 3 + 35 = 253, matching the literal length that the
     * byte constructor requires.
     */
    protected static final int OBJECT_SIZE = 253;
}
