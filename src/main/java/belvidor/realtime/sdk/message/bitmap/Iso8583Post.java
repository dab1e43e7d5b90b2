package belvidor.realtime.sdk.message.bitmap;

import java.util.Enumeration;
import java.util.List;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.FieldStorageSensitizer;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.IRecognizableMessage;
import belvidor.realtime.sdk.message.IUpdatableMessage;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Extends Iso8583 to provide direct support for the consumer-defined "Private" bitmap.
 * 
 */
public class Iso8583Post extends Iso8583
        implements
            Cloneable,
            IBasicEFTMessage,
            IMessage,
            IRecognizableMessage,
            IUpdatableMessage {

    // setup standard formatter for absolute core fields
    private static Iso8583.Template iso_standard_template = null;
    static {
        // The template holds the formatters for fields this class adds or redefines; every other
        // field keeps the formatter from Iso8583. Field 127 is declared as one opaque
        // variable-length field with no content validation, and its length limit bounds the whole
        // packed private bitmap.
        try {
            iso_standard_template = new Iso8583.Template(0, 0, 0, 0, true);

            /* Field 35 - Track 2 */
            iso_standard_template.putFieldFormatter(35,
                    new Formatter(LengthFormatter.getVar(2, 37), FieldFormatter.getNone(),
                            new ValidatorTrack2Iso8583Post(), FieldSensitizer.getTrack2(),
                            FieldStorageSensitizer.getTrack2()));

            /* Field 56 - Message Reason Code */
            iso_standard_template.putFieldFormatter(Bit.MSG_REASON_CODE, new Formatter(
                    LengthFormatter.getFixed(3, 4),
                    FieldFormatter.getNone(), Validator.getN()));

            /* Field 57 - Authorisation Lifecycle Code */
            iso_standard_template.putFieldFormatter(Bit.AUTH_LIFE_CYCLE, new Formatter(
                    LengthFormatter.getFixed(3, 3),
                    FieldFormatter.getNone(), Validator.getN()));

            /* Field 58 - Authorizing Agent Institution ID Code */

            iso_standard_template.putFieldFormatter(Bit.AUTH_AGENT_INST_ID_CODE, new Formatter(
                    LengthFormatter.getVar(3, 11), FieldFormatter.getNone(), Validator.getAns()));

            /* Field 59 - Echo Data */
            iso_standard_template.putFieldFormatter(Bit.ECHO_DATA, new Formatter(
                    LengthFormatter.getVar(3, 500),
                    FieldFormatter.getNone(),
                    Validator.getAns()));

            /* Field 118 Payment Details */
            iso_standard_template.putFieldFormatter(Bit.NR_PAYMENT, new Formatter(
                    LengthFormatter.getVar(3, 10), FieldFormatter.getNone(), Validator.getN()));

            /* Field 119 Payment Reversal Details */
            iso_standard_template.putFieldFormatter(Bit.NR_PAYMENT_REV, new Formatter(
                    LengthFormatter.getVar(3, 10), FieldFormatter.getNone(), Validator.getN()));

            /* Field 123 - POS Data Code */
            iso_standard_template.putFieldFormatter(Bit.POS_DATA_CODE, new Formatter(
                    LengthFormatter.getFixed(3, 15),
                    FieldFormatter.getNone(), Validator.getAn()));

            /* Field 127 - Belvidor private data (nested bitmap) */
            iso_standard_template.putFieldFormatter(Bit.BELVIDOR_DATA, new Formatter(
                    LengthFormatter.getVar(6, 999999), FieldFormatter.getNone(),
                    Validator.getNone()));

        } catch (XInputParameterError e) {
            // If the template cannot be built, the JVM exits with status 1 and no instance can be
            // created.
            System.out.println("Could not initialize Iso8583Std.");
            System.exit(1);
        }
    }
    protected BelvidorPrivBits priv_bits;

    /**
     * Constructor for a Iso8583Post with content validation and global validation turned on.
     * 
     */
    public Iso8583Post() {
        this(true);
    }

    /**
     * Constructor for a Iso8583Post with content validation and global validation turned on or off
     * depending on the value of validate_content.
     * 
     * @param validate_content - <i>true</i> if content and global validation is to be on; <i>false</i>
     *        if it is to be off.
     * @see #setValidateContent
     */
    public Iso8583Post(boolean validate_content) {
        // Every instance shares the single static template. Changing a formatter in it affects all
        // messages.
        super(iso_standard_template, validate_content);

        // The private bitmap must exist before any private accessor is used, and it starts with
        // the same validation setting as the base.
        this.priv_bits = new BelvidorPrivBits(validate_content);
    }

    public void clearPrivField(int field_nr) {
        priv_bits.clearField(field_nr);
    }

    public void copyPrivFieldFrom(int field_nr, Iso8583Post from_bitmap)
            throws XBelvidor {
        try {
            priv_bits.copyFieldFrom(field_nr, from_bitmap.priv_bits);
        } catch (XBitmapBase e) {
            // The same exception is rethrown, with its field number rewritten as "127.n" so the
            // failure names the private field.
            e.putFieldNr(this, String.valueOf(Bit.BELVIDOR_DATA) + "." + e.getFieldNr());
            throw e;
        }
    }

    public String getPrivField(int field_nr) {
        try {
            return priv_bits.getField(field_nr);
        } catch (XBelvidor e) {
            // Converts the checked XBelvidor into XSoftwareFailure, so callers of the private
            // getters need not declare XBelvidor.
            throw new XSoftwareFailure("getPrivField(" + String.valueOf(field_nr) + ")", e);
        }
    }

    public int getPrivFieldLength(int field_nr) {
        try {
            return priv_bits.getFieldLength(field_nr);
        } catch (XBelvidor e) {
            throw new XSoftwareFailure("getPrivField(" + String.valueOf(field_nr) + ")", e);
        }
    }

    public boolean isPrivFieldSet(int field_nr) {
        return priv_bits.isFieldSet(field_nr);
    }

    public void putPrivSubField(int field_nr, int bit_nr, String value) throws XBelvidor {
        priv_bits.putSubfield(field_nr, bit_nr, value);
    }

    public boolean isPrivSubFieldSet(int field_nr, int bit_nr) {
        return priv_bits.isSubfieldSet(field_nr, bit_nr);
    }

    public String getPrivSubField(int field_nr, int bit_nr) {
        try {
            return priv_bits.getSubfield(field_nr, bit_nr);
        } catch (XBelvidor e) {
            throw new XSoftwareFailure("getPrivSubField(" + String.valueOf(field_nr) + "," + bit_nr
                    + ")", e);
        }
    }

    public void putPrivField(int field_nr, String field) throws XBelvidor {
        try {
            priv_bits.putField(field_nr, field);
        } catch (XBitmapBase e) {
            e.putFieldNr(this, String.valueOf(Bit.BELVIDOR_DATA) + "." + e.getFieldNr());
            throw e;
        }
    }

    /**
     * Clear a field.
     * <P>
     * Clearing field 127 replaces the private bitmap with an empty one.
     * 
     * @param field_nr (int) - The field number you want to clear.
     */
    @Override
    public void clearField(int field_nr) {
        if (field_nr == Bit.BELVIDOR_DATA) {
            // Clearing field 127 discards every private field by replacing the bitmap, and the
            // current validate_content setting carries over. The base copy of field 127 is not
            // cleared here, but the next toMsg overwrites it from priv_bits.
            priv_bits = new BelvidorPrivBits(validate_content);
        } else {
            super.clearField(field_nr);
        }
    }

    /**
     * Copy a field from another bitmap message into this message. Field 127 cannot be copied this way.
     * 
     * @param field_nr (int) - The field number you want to set the value in.
     * @param from_bitmap (BitmapMessage) - The instance containing the value you are interested in.
     */
    @Override
    public void copyFieldFrom(int field_nr, BitmapMessage from_bitmap) throws XBelvidor,
            XInputParameterError {
        // no syntax checking possible for 127
        if (field_nr == Bit.BELVIDOR_DATA) {
            // Field 127 cannot be copied from a plain BitmapMessage, because its content cannot be
            // parsed into priv_bits here. Callers must pass an Iso8583Post to use the overload
            // below.
            throw new XInputParameterError("belvidor.realtime.sdk.message.IsoPost8583Post.copyField",
                    "field_nr", String.valueOf(Bit.BELVIDOR_DATA));
        }

        super.copyFieldFrom(field_nr, from_bitmap);
    }

    /**
     * Copy a field from one instance of Iso8583Post to another field.
     * 
     * @param field_nr (int) - The field number you want to set the value in.
     * @param from_isopostilion (Iso8583Post) - The instance containing the value you are interested in.
     */
    public void copyFieldFrom(int field_nr, Iso8583Post from_isopostilion) throws XBelvidor {
        // Only this overload, chosen when the argument's static type is Iso8583Post, can copy
        // field 127. A caller holding the source as a BitmapMessage reaches the overload above,
        // which rejects field 127.
        if (field_nr == Bit.BELVIDOR_DATA) {
            // if field 127 then we must lets fromMsg logic work it out.
            priv_bits = new BelvidorPrivBits(validate_content);
            // The source's private bitmap is copied by packing and reparsing it into a fresh
            // BelvidorPrivBits. This object is therefore never the source's priv_bits, and later
            // edits to either message do not share state through it.
            priv_bits.fromMsg(from_isopostilion.priv_bits.toMsg());
        } else {
            try {
                super.copyFieldFrom(field_nr, from_isopostilion);
            } catch (XInputParameterError e) {
                // The checked XInputParameterError from the base class is rethrown as
                // XSoftwareFailure, so this overload declares only XBelvidor.
                throw new XSoftwareFailure("getPrivField(" + String.valueOf(field_nr) + ")", e);
            }
        }
    }

    /**
     * Loads the message from the given bytes.
     * <P>
     * This method falls back on and then augments the base class implementation: the data of field 127
     * is loaded into the private bitmap. If field 127 holds no data, the private bitmap is reset.
     * 
     * @param msg (byte[]) - The byte array containing the bytes you wish to extract.
     * @param offset (int) - The point you wish to start extracting your data from.
     * @return (int) - The next offset, as returned by the base class.
     */
    @Override
    public int fromMsg(byte[] msg, int offset) throws XBelvidor {
        // The base class parses field 127 as one opaque block. The nested private fields are
        // parsed from that block in the next step.
        offset = super.fromMsg(msg, offset);

        // load up private core data
        Field temp = new Field();
        super.getField(Bit.BELVIDOR_DATA, temp);
        // If field 127 is absent, priv_bits is replaced with an empty bitmap. Without this,
        // private fields from a previously loaded message would survive into this one. The new
        // bitmap keeps the current validate_content setting.
        if (temp.data == null) {
            this.priv_bits = new BelvidorPrivBits(validate_content);
        } else {
            try {
                // The private bitmap is parsed from offset 0 of field 127's data. The outer offset
                // returned by the base class is left unchanged.
                priv_bits.fromMsg(temp.data, 0);
            } catch (XBitmapBase e) {
                // Rewrites the failing field number as a nested path, so a failure in private
                // field 22 is reported as "127.22".
                e
                        .putFieldNr(this, String.valueOf(Bit.BELVIDOR_DATA) + "."
                                + e.getFieldNr());
                throw e;
            }
        }
        return offset;
    }

    /**
     * Extract a field from a class and return the value.
     * 
     * @param field_nr (int) - The number of the field you want to extract.
     * @return (String) - A string containing the contents of the field.
     */
    @Override
    public String getField(int field_nr) throws XBelvidor {
        // no syntax checking possible for fields 127
        if (field_nr == Bit.BELVIDOR_DATA) {
            try {
                // Field 127 is always rebuilt from priv_bits, never read back from the base
                // bitmap. Edits made through the private accessors since the last load or pack are
                // therefore included.
                byte[] temp = priv_bits.toMsg();
                // An empty private bitmap can pack to null. In that case null is returned rather
                // than an empty string.
                if (temp == null)
                    return null;
                return (Transform.getString(temp));
            } catch (XBitmapBase e) {
                e.putFieldNr(this, String.valueOf(Bit.BELVIDOR_DATA) + "."
                        + e.getFieldNr());
                throw e;
            }
        } else {
            return super.getField(field_nr);
        }
    }

    /**
     * Its length of 4 is relied on by every substring(4) call in this class.
     */
    private static String _127_DOT = "127.";

    /**
     * Overriden version of getField that accepts a String field name. Names starting with "127." are
     * looked up in the private bitmap.
     */
    @Override
    public String getField(String field_nr) throws XBelvidor {
        String val;
        // The name "127.22" is looked up as private field 22. substring(4) removes exactly the
        // four characters of _127_DOT. Any other name, including null, goes through the integer
        // getField above, so "127" alone returns the whole packed private bitmap.
        if (field_nr != null && field_nr.startsWith(_127_DOT))
            val = getPrivField(getFieldNumber(field_nr.substring(4)));
        else
            val = this.getField(getFieldNumber(field_nr));
        return val;
    }

    @Override
    public String getDataAsString(String field_nr) {
        // Names with the "127." prefix are passed to the private bitmap without that prefix.
        if (field_nr != null && field_nr.startsWith(_127_DOT))
            return priv_bits.getDataAsString(field_nr.substring(4));
        else
            return super.getDataAsString(field_nr);
    }

    /**
     * Return the byte length of the data within the field. Not supported for field 127.
     * 
     * @param field_nr (int) The number of the field you want to get the size of.
     * @return (int) The size of the field depending on the length formatter.
     */
    @Override
    public int getFieldLength(int field_nr) throws XBelvidor {
        // no syntax checking possible for bit-maps
        if (field_nr == Bit.BELVIDOR_DATA) {
            // A length for field 127 is not available here. The private bitmap is only packed on
            // demand, so callers asking for it always get XInputParameterError.
            throw new XInputParameterError("belvidor.realtime.sdk.message.IsoPost8583Post.copyFieldFrom",
                    "field_nr", String.valueOf(Bit.BELVIDOR_DATA));
        }

        return super.getFieldLength(field_nr);
    }

    /**
     * Check to see if the field is set. Field 127 is always reported as set.
     * 
     * @param field_nr (int)- The field you want to check.
     * @return true if value is there, false if not.
     */
    @Override
    public boolean isFieldSet(int field_nr) {
        // no syntax checking possible for bit-maps
        if (field_nr == Bit.BELVIDOR_DATA) {
            // Field 127 is reported as set even when the private bitmap holds no fields. Callers
            // must use isPrivFieldSet to test individual private fields.
            return true;
        }

        return super.isFieldSet(field_nr);
    }

    @Override
    public List<String> getFieldnames() {
        return super.getFieldnames();
    }

    /**
     * Put a string into a field.
     * <P>
     * This method falls back on the base Iso8583 method. If field 127 is accessed, the value is parsed
     * into the private bitmap before it is stored.
     * 
     * @param field_nr (int) - The number of the field you wish to set.
     * @param field (String) - The value you wish to store in the field.
     */
    @Override
    public void putField(int field_nr, String field) throws XBelvidor {
        // no syntax checking possible for bit-map 127
        if (field_nr == Bit.BELVIDOR_DATA) {
            // This works because -
            // 1) we know that field 127 is a bitmap.
            // 2) the entire contents of this bitmap occupy a single field of the parent bitmap
            // (which is field 127).
            byte[] temp = Transform.getData(field);

            // in case the sub-fields are invalid, lets treat this as a single field and check field
            // lengths
            try {
                // The value is parsed into the private bitmap before field 127 is stored in the
                // base bitmap. If parsing throws, the base class never receives a field 127 that
                // priv_bits rejected.
                priv_bits.fromMsg(temp, 0);
            } catch (XBitmapBase e) {
                e
                        .putFieldNr(this, String.valueOf(Bit.BELVIDOR_DATA) + "."
                                + e.getFieldNr());
                throw e;
            }

            // populate field 127 directly
            super.putField(field_nr, temp);
        } else {
            super.putField(field_nr, field);
        }
    }

    /**
     * Put a string into a field.
     * <P>
     * This is an overriden version of putField that accepts a String field name. Names starting with
     * "127." are stored in the private bitmap.
     */
    @Override
    public void setField(String field_name, String field_value) throws XBelvidor {
        // Names with the "127." prefix write a single private field. The name "127" alone replaces
        // the whole private bitmap through putField.
        if (field_name != null && field_name.startsWith(_127_DOT))
            putPrivField(getFieldNumber(field_name.substring(4)), field_value);
        else
            this.putField(getFieldNumber(field_name), field_value);
    }

    /**
     * Takes the instance and returns it as a byte array.
     * <P>
     * The private bitmap is first packed into field 127. The field_nr in the exception is returned
     * relative to the parent bitmap.
     * 
     * @return (byte[]) - The resulting byte array.
     */
    @Override
    public byte[] toMsg() throws XBelvidor {
        byte[] temp = null;
        // setup tempFields 127
        try {
            temp = priv_bits.toMsg();
            // Stores the freshly packed private bitmap as field 127 before the parent bitmap is
            // packed. Private fields changed through the priv accessors reach the wire only
            // through this step. The byte[] overload of putField is not overridden in this class,
            // so the bytes are stored without being reparsed into priv_bits.
            putField(Bit.BELVIDOR_DATA, temp);
        } catch (XBitmapBase e) {
            // The failing private field is reported as "127.n" against this message. temp is still
            // null here when packing priv_bits itself failed.
            throw new XBitmapUnableToConstruct(this,
                    String.valueOf(Bit.BELVIDOR_DATA) + "." + e.getFieldNr(),
                    e.getFieldType(), true, temp, temp);
        }

        // Must run after field 127 has been refreshed above. Otherwise a stale private image would
        // be packed.
        return super.toMsg();
    }

    /**
     * Returns a byte array to be used for disk storage.
     */
    @Override
    public byte[] toStorageMsg() throws Exception {
        return toStorageMsg(false);
    }

    /**
     * Returns a byte array to be used for disk storage.
     * 
     * @param include_transient_data - true if transient data is to be included in the returned data;
     *        false if it is not to be included.
     */
    @Override
    public byte[] toStorageMsg(boolean include_transient_data) throws Exception {
        // storing a private bitmap (priv_bits). To get the storage conditioning inside
        // BelvidorPrivBits performed, its own toStorageMsg() is called and the result is
        // placed into a temporary message.

        byte[] storage_msg_data = super.toStorageMsg(include_transient_data);

        // The private bitmap applies its own storage conditioning. The base class conditions field
        // 127 only as one opaque field, so the private fields need this separate pass.
        byte[] storage_priv_data = priv_bits.toStorageMsg(include_transient_data);

        // take the storage_priv_data and store in a temp BelvidorPrivBits.
        BelvidorPrivBits temp_priv_bits = new BelvidorPrivBits();
        // The private data is reparsed into a standalone bitmap so it can be attached to the
        // temporary message below.
        temp_priv_bits.fromMsg(storage_priv_data);

        // fromMsg the storage_msg_data into a temp msg.
        Iso8583Post temp_msg = new Iso8583Post();
        // The temporary message is built with validation on, whatever this message's own setting
        // is.
        temp_msg.fromMsg(storage_msg_data);

        // temp_msg.fromMsg has already rebuilt priv_bits from field 127 of the base storage data.
        // It is swapped here for the separately conditioned private bits, so the toMsg below packs
        // field 127 from temp_priv_bits, and whatever field 127 held in storage_msg_data is
        // discarded.
        temp_msg.priv_bits = temp_priv_bits;

        // Packing the temporary message writes temp_priv_bits into its field 127 and returns the
        // combined storage image.
        return temp_msg.toMsg();
    }

    /**
     * Returns a printable description of a field. For field 127 the private bitmap is described,
     * without its last character.
     * 
     * @param field_nr (int)- The field number you want to know about.
     * @return (String) - The resulting string from the analysis.
     */
    @Override
    public String toString(int field_nr) {
        if (field_nr == Bit.BELVIDOR_DATA) {
            String s = priv_bits.toString();
            int len = s.length();
            // The length check keeps substring from throwing on an empty description. For a
            // non-empty one, exactly one trailing character is dropped.
            if (len > 0)
                s = s.substring(0, len - 1);
            return s;
        } else {
            return super.toString(field_nr);
        }
    }

    /**
     * Sets whether this object will validate its content. The setting is applied to the private
     * bitmap as well.
     * 
     * @param validate_content TRUE if content & global validation is to be on, false if content &
     *        global validation is to be off.
     */
    @Override
    public void setValidateContent(boolean validate_content) {
        // The setting is applied to both bitmaps so that base and private fields are validated
        // alike.
        super.setValidateContent(validate_content);
        priv_bits.setValidateContent(validate_content);
    }

    /**
     * This method returns the switch key (private field 2) as the unique reference.
     * 
     * @return the value of private field 2
     */
    @Override
    public String getUniqueReference() throws XBelvidor {
        // The unique reference is private field 2, the switch key. If it is unset, whatever
        // getPrivField returns for an absent field is passed on.
        return getPrivField(PrivBit.SWITCH_KEY);
    }

    /**
     * This method returns the value associated to the 'Belvidor:TransactionDescription' key from
     * <i>structured data</i>.
     * 
     * @return the transaction description string from Structured Data (private field 22).
     * @throws XBelvidor
     */
    public String getTransactionDescription() throws XBelvidor {
        StructuredData struct_data = this.getStructuredData();
        // A message without structured data gives null, not an exception.
        if (struct_data == null)
            return null;
        return struct_data.get("Belvidor:TransactionDescription");
    }

    /**
     * This method removes the current value associated with the
     * 'Belvidor:TransactionDescription' key in the structured data (private field 22) and replaces it
     * with a new value.
     * 
     * @param value String to be associated to the Belvidor:TransactionDescription key; <i>null</i>
     *        removes the key.
     * @throws XBelvidor
     */
    public void putTransactionDescription(String value) throws XBelvidor {
        StructuredData struct_data = null;

        // Load structured data
        struct_data = this.getStructuredData();

        // If there was no pre-existing struct data, create it.
        if (struct_data == null) {
            // With no existing structured data, a fresh object is built, and it is written back
            // even when the call only removes the key.
            struct_data = new StructuredData();
        }

        // Passing null removes the description key. Other keys in private field 22 are kept.
        if (value == null) {
            // Remove text from structured data.
            struct_data.remove("Belvidor:TransactionDescription");
        } else {
            // Put new text into structured data.
            struct_data.put("Belvidor:TransactionDescription", value);
        }

        // Save struct data back
        priv_bits.putStructuredData(struct_data);
    }

    public belvidor.realtime.sdk.message.bitmap.LinkedAccounts getLinkedAccounts()
            throws XFieldUnableToConstruct {
        Field temp = new Field();
        // Field 48 is shared with the mini statement below. A message carries either linked
        // accounts or a mini statement, and putting one overwrites the other.
        this.getField(Bit._048_ADDITIONAL_DATA, temp);
        if (temp.data == null)
            return (null);
        else
            return (new belvidor.realtime.sdk.message.bitmap.LinkedAccounts(temp.data));
    }

    public void putLinkedAccounts(belvidor.realtime.sdk.message.bitmap.LinkedAccounts value) {
        // A null value clears field 48, which removes a mini statement held there as well.
        if (value == null)
            this.clearField(Bit._048_ADDITIONAL_DATA);
        else
            this.putFieldCopy(Bit._048_ADDITIONAL_DATA, value.getData());
    }

    /**
     * Returns the address verification data contained in the tranasaction request.
     */
    public AddressVerificationData getAddressVerificationData() throws XFieldUnableToConstruct {
        return priv_bits.getAddressVerificationData();
    }

    /**
     * Sets the address verification data contained in the tranasaction request.
     * 
     * @param value The data for field <i>PrivBit.ADDRESS_VERIFICATION_DATA</i>.
     */
    public void putAddressVerificationData(AddressVerificationData value) {
        priv_bits.putAddressVerificationData(value);
    }

    /**
     * Returns the AuthProfile held in the private bitmap.
     */
    public AuthProfile getAuthProfile() throws XFieldUnableToConstruct {
        // attempt to read from the bit-map object
        return (priv_bits.getAuthProfile());
    }
 
    /**
     * Returns the CardAcceptorAdditionalData held in the private bitmap.
     */
    public CardAcceptorAdditionalData getCardAcceptorAdditionalData() throws XBelvidor {
        // attempt to read from the bit-map object
        return (priv_bits.getCardAcceptorAdditionalData());
    }

    /**
     * Inserts the CardAcceptorAdditionalData into the private bitmap.
     */
    public void putCardAcceptorAdditionalData(CardAcceptorAdditionalData value) throws XBelvidor {
        priv_bits.putCardAcceptorAdditionalData(value);
    }

    /**
     * Inserts the AuthProfile into the private bitmap.
     * 
     * @param value The data for field <i>PrivBit.AUTH_PROFILE</i>.
     */
    public void putAuthProfile(AuthProfile value) {
        priv_bits.putAuthProfile(value);
    }

    public AccountTypeQualifiers getAccountTypeQualifiers() throws XFieldUnableToConstruct {
        return (priv_bits.getAccountTypeQualifiers());
    }

    public void putAccountTypeQualifiers(AccountTypeQualifiers value) {
        priv_bits.putAccountTypeQualifiers(value);
    }

    public CheckData getCheckData() throws XFieldUnableToConstruct {
        return (priv_bits.getCheckData());
    }

    public void putCheckData(CheckData value) {
        priv_bits.putCheckData(value);
    }

    /**
     * Returns a MiniStatement object built from field 48, or null if the field holds no data.
     * 
     * @throws XFieldUnableToConstruct
     */
    public MiniStatement getMiniStatement() throws XFieldUnableToConstruct {
        Field temp = new Field();
        // Reads the same field 48 as getLinkedAccounts. Here the bytes are decoded to a String
        // before they are parsed.
        this.getField(Bit._048_ADDITIONAL_DATA, temp);
        if (temp.data == null)
            return (null);
        else
            return (new MiniStatement(Transform.getString(temp.data)));
    }

    public void putMiniStatement(MiniStatement value) {
        // A null value clears field 48, which removes linked accounts held there as well.
        if (value == null)
            this.clearField(Bit._048_ADDITIONAL_DATA);
        else
            this.putFieldCopy(Bit._048_ADDITIONAL_DATA, value.getData());
    }

    public BankDetails getBankDetails() throws XFieldUnableToConstruct {
        return priv_bits.getBankDetails();
    }

    public void putBankDetails(BankDetails value) {
        priv_bits.putBankDetails(value);
    }

    public PayeeNameAndAddress getPayeeNameAndAddress() throws XFieldUnableToConstruct {
        return priv_bits.getPayeeNameAndAddress();
    }

    public void putPayeeNameAndAddress(PayeeNameAndAddress value) {
        priv_bits.putPayeeNameAndAddress(value);
    }

    /**
     * Returns a StructuredData object. If structured data is not present in the message, an empty
     * structured data object is returned.
     * 
     * @return Structured Data from the message, or an empty object if not present.
     * @throws XBelvidor
     */
    public StructuredData getNonNullStructuredData() throws XBelvidor {
        StructuredData structured_data = getStructuredData();
        // The empty StructuredData created here is not attached to the message. Changes to it are
        // kept only if they are passed to putStructuredData.
        if (structured_data == null)
            structured_data = new StructuredData();
        return structured_data;
    }

    /**
     * Gets the StructuredData object from this message.
     * 
     * @return Structured data from this message.
     */
    public StructuredData getStructuredData() throws XBelvidor {
        return priv_bits.getStructuredData();
    }

    /**
     * To load a StructuredData object into this message.
     * 
     * @param value - StructuredData.
     */
    public void putStructuredData(StructuredData value) throws XBelvidor {
        priv_bits.putStructuredData(value);
    }
    
    /**
     * To load a transaction references into this message
     * @param value
     * @throws XBelvidor
     */
    public void putTransactionReference(TransactionReference value) throws XBelvidor{
    	priv_bits.putTransactionReference(value);
    }

    /**
     * Returns the structured ICC data object from this message.
     * 
     * @return Structured ICC data from this message.
     */
    public StructuredIccData getStructuredIccData() throws XBelvidor {
        return priv_bits.getStructuredIccData();
    }

    /**
     * Sets the structured ICC data object into this message.
     * 
     * @param value - StructuredIccData.
     */
    public void putStructuredIccData(StructuredIccData value) throws XBelvidor {
        priv_bits.putStructuredIccData(value);
    }

    public belvidor.realtime.sdk.message.bitmap.PosData getPosData() throws XFieldUnableToConstruct {
        return (this.priv_bits.getPosData());
    }

    public void putPosData(belvidor.realtime.sdk.message.bitmap.PosData value) {
        priv_bits.putPosData(value);
    }

    public PosDataCode getPosDataCode() throws XFieldUnableToConstruct {
        Field temp = new Field();
        // Returns null when field 123 is absent rather than an empty PosDataCode.
        this.getField(Bit.POS_DATA_CODE, temp);
        if (temp.data == null)
            return (null);
        else
            return (new PosDataCode(temp.data));
    }

    public void putPosDataCode(PosDataCode value) {
        // A null value clears field 123.
        if (value == null)
            this.clearField(Bit.POS_DATA_CODE);
        else
            this.putFieldCopy(Bit.POS_DATA_CODE, value.getData());
    }

    /**
     * Returns true if the given private field number is a component field of a compound field.
     */
    public boolean isCompoundPrivField(int field_nr) {
        return priv_bits.isCompoundField(field_nr);
    }

    /**
     * Returns the POS geographic data.
     */
    public PosGeographicData getPosGeographicData() throws XFieldUnableToConstruct {
        return priv_bits.getPosGeographicData();
    }

    /**
     * Inserts the POS geographic data.
     */
    public void putPosGeographicData(PosGeographicData value) {
        priv_bits.putPosGeographicData(value);
    }

    /**
     * Returns the additional POS data code.
     */
    public AdditionalPosDataCode getAdditionalPosDataCode() throws XFieldUnableToConstruct {
        return priv_bits.getAdditionalPosDataCode();
    }

    /**
     * Inserts the additional POS data code.
     */
    public void putAdditionalPosDataCode(AdditionalPosDataCode value) {
        priv_bits.putAdditionalPosDataCode(value);
    }

    /**
     * Returns the routing info.
     */
    public RoutingInfo getRoutingInfo() throws XFieldUnableToConstruct {
        return priv_bits.getRoutingInfo();
    }

    /**
     * Inserts the routing info.
     */
    public void putRoutingInfo(RoutingInfo value) {
        priv_bits.putRoutingInfo(value);
    }

    /**
     * Gets the service station data.
     */
    public ServiceStationData getServiceStationData() throws XFieldUnableToConstruct {
        return priv_bits.getServiceStationData();
    }

    /**
     * Inserts the service station data.
     */
    public void putServiceStationData(ServiceStationData value) {
        priv_bits.putServiceStationData(value);
    }

    /**
     * Returns the Dynamic Currency Conversion status code.
     */
    public DCCStatusCode getDCCStatusCode() throws XFieldUnableToConstruct {
        return priv_bits.getDCCStatusCode();
    }

    /**
     * Inserts the DCC status code.
     */
    public void putDCCStatusCode(DCCStatusCode value) {
        priv_bits.putDCCStatusCode(value);
    }

    /**
     * Returns the binary data of the message; when desensitizing, the private bitmap data is
     * overlaid at the position of field 127.
     */
    @Override
    public byte[] getBinaryData() {
        byte[] binary_data_tmp = super.getBinaryData();
        // If the base message has no binary image, there is nothing to overlay.
        if (binary_data_tmp == null) {
            return null;
        }
        // The overlay is applied only when desensitizing. Otherwise the base image is returned
        // unchanged.
        if (!shouldDesensitizeTranData()) {
            return binary_data;
        }
        byte[] priv_bits_data = priv_bits.getBinaryData();
        // A private bitmap with no binary image leaves the base data as it is.
        if (priv_bits_data == null) {
            return binary_data;
        }
        try {
            // Overlays the private bitmap's own binary image at field 127's start offset, so the
            // private fields in the returned bytes are the ones priv_bits produces (desensitized
            // when shouldDesensitizeTranData() holds). Any failure while locating or copying, for
            // example a negative offset or an image that would run past the end of the array, is
            // swallowed, and the base data is returned without the overlay.
            int priv_bits_start = fields[Bit.BELVIDOR_DATA].getStartOffset();
            System.arraycopy(priv_bits_data, 0, binary_data_tmp, priv_bits_start, priv_bits_data.length);
        } catch (Exception e) {
            // ignored: the data is returned without the private bitmap overlay
        }
        return binary_data_tmp;
    }

    /**
     * Returns the invalid fields of the message followed by the invalid private fields.
     */
    @Override
    public String[] getInvalidFields() {
        String[] super_fields = super.getInvalidFields();
        String[] private_fields = priv_bits.getInvalidFields();
        // Invalid base fields come first, followed by invalid private fields. A null array from
        // either source would throw here.
        int temp_length = super_fields.length + private_fields.length;
        String[] temp_fields = new String[temp_length];
        System.arraycopy(super_fields, 0, temp_fields, 0, super_fields.length);
        System.arraycopy(private_fields, 0, temp_fields, super_fields.length, private_fields.length);
        return temp_fields;
    }

    public List<String> getPrivSubFieldSetBits(int field_nr) {
        return priv_bits.getSubfieldSetBits(field_nr);
    }

    public static class Bit extends Iso8583.Bit {
        protected Bit() {
        };

        /**
         * Each descriptive name has a number-prefixed twin with the same value. Both spellings are
         * public, so they must stay equal.
         */
        public static final int MSG_REASON_CODE = 56;
        public static final int _056_MSG_REASON_CODE = 56;
        public static final int AUTH_LIFE_CYCLE = 57;
        public static final int _057_AUTH_LIFE_CYCLE = 57;
        public static final int AUTH_AGENT_INST_ID_CODE = 58;
        public static final int _058_AUTH_AGENT_INST_ID_CODE = 58;
        public static final int ECHO_DATA = 59;
        public static final int _059_ECHO_DATA = 59;
        public static final int NR_PAYMENT = 118;
        public static final int _118_NR_PAYMENT = 118;
        public static final int NR_PAYMENT_REV = 119;
        public static final int _119_NR_PAYMENT_REV = 119;
        public static final int POS_DATA_CODE = 123;
        public static final int _123_POS_DATA_CODE = 123;
        public static final int BELVIDOR_DATA = 127;
        public static final int _127_BELVIDOR_DATA = 127;

    }

    public static class AccountType extends Iso8583.AccountType {
        protected AccountType() {
        };

        public static final String GIFT_STORED_VALUE_CARD_DEFAULT = "70";
        public static final String _70_GIFT_STORED_VALUE_CARD_DEFAULT = "70";
        public static final String GIFT_STORED_VALUE_CARD_SINGLE_DEPOSIT_SINGLE_USE = "71";
        public static final String _71_GIFT_STORED_VALUE_CARD_SINGLE_DEPOSIT_SINGLE_USE = "71";
        public static final String GIFT_STORED_VALUE_CARD_SINGLE_DEPOSIT_MULTI_USE = "72";
        public static final String _72_GIFT_STORED_VALUE_CARD_SINGLE_DEPOSIT_MULTI_USE = "72";
        public static final String GIFT_STORED_VALUE_CARD_MULTI_DEPOSIT_MULTI_USE = "73";
        public static final String _73_GIFT_STORED_VALUE_CARD_MULTI_DEPOSIT_MULTI_USE = "73";
        @Deprecated
        public static final String MORTGAGE_LOAN = "91";
        @Deprecated
        public static final String _91_MORTGAGE_LOAN = "91";
        @Deprecated
        public static final String INSTALLMENT_LOAN = "92";
        @Deprecated
        public static final String _92_INSTALLMENT_LOAN = "92";
        public static final String _96_EBT_CASH_BENEFIT = "96";
        public static final String _98_EBT_FOOD_STAMP = "98";
        @Deprecated
        public static final String NOT_SPECIFIED = "99";
        @Deprecated
        public static final String _99_NOT_SPECIFIED = "99";

        /**
         * This method determines whether the account specified is a gift or stored value account.
         * 
         * @param account_type (String) - the account type.
         * @return (boolean) - true if the account type is a gift or stored value card code (70 to 73),
         *         otherwise false.
         */
        public static boolean isGiftOrStoredValueCard(String account_type) {
            // A null account type returns false, because each constant's equals(null) is false.
            return (GIFT_STORED_VALUE_CARD_DEFAULT.equals(account_type)
                    || GIFT_STORED_VALUE_CARD_SINGLE_DEPOSIT_SINGLE_USE.equals(account_type)
                    || GIFT_STORED_VALUE_CARD_SINGLE_DEPOSIT_MULTI_USE.equals(account_type) || GIFT_STORED_VALUE_CARD_MULTI_DEPOSIT_MULTI_USE
                        .equals(account_type));
        }
    }

    /**
     * Extended Transaction Types.
     * 
     * @see belvidor.realtime.sdk.message.bitmap.Iso8583Post.PrivBit#EXTENDED_TRAN_TYPE
     */
    public static class ExtendedTranType {

        /** hidden constructor */
        protected ExtendedTranType() {
        };

        public static final String _1000_MEMBERSHIP_SIGN_UP = "1000";
        public static final String _1001_BILLS_RETRACTED = "1001";
        public static final String _1002_IOU_DISPENSE = "1002";
        public static final String _1003_CASH_ACCEPTED = "1003";
        public static final String _1004_ROUNDING = "1004";
        public static final String _1005_FEE_REVERSAL = "1005";
        public static final String _1006_CHANGE_DISPENSE_FROM_CASH_ACCEPTOR = "1006";
        public static final String _1007_CHANGE_DISPENSE_FROM_CANISTER = "1007";
        public static final String _1008_DEPOSIT_ENVELOPE_DISPENSE = "1008";
        public static final String _1009_DEPOSIT_WITH_UNKNOWN_AMOUNT = "1009";

        public static final String _1160_REMOTE_KEY_DELIVERY_PUB_KEY_REQ_SIG = "1160";
        public static final String _1161_REMOTE_KEY_DELIVERY_MAS_KEY_REQ_SIG = "1161";
        public static final String _1162_REMOTE_KEY_DELIVERY_MAS_KEY_VER_SIG = "1162";

        public static final String _1170_REMOTE_KEY_DELIVERY_PUB_KEY_REQ_CERT = "1170";
        public static final String _1171_REMOTE_KEY_DELIVERY_MAS_KEY_REQ_CERT = "1171";
        public static final String _1172_REMOTE_KEY_DELIVERY_MAS_KEY_VER_CERT = "1172";

        public static final String _1180_REMOTE_KEY_DELIVERY_MAS_KEY_EXCHANDGE = "1180";
        public static final String _1181_REMOTE_KEY_DELIVERY_PUB_KEY_EXCHANDGE = "1181";
        public static final String _1182_REMOTE_KEY_DELIVERY_MAS_KEY_UPDATE = "1182";

        public static final String _2000_CASH_REPLENISHMENT = "2000";
        public static final String _2001_DEPOSITOR_CLEANOUT = "2001";
        public static final String _2002_CASH_REPLENISHMENT_AND_DEPOSITOR_CLEANOUT = "2002";
        public static final String _2003_SUSPECT_TRANSACTION_BANK_SAVED = "2003";
        public static final String _2004_SUSPECT_TRANSACTION_BANK_NOT_SAVED = "2004";
        public static final String _2005_MEDIA_TOTALS_PRINTED = "2005";

        public static final String _2100_CARD_CAPABILITIES_INQUIRY = "2100";
        public static final String _2101_TRANSACTION_DATA_UPDATE_TRANSACTION_CONFIRMATION = "2101";

        // tokenization
        public static final String _2111_REGISTER_DEVICE = "2111";
        public static final String _2112_ADVANCE_ENCRYPTION_KEY = "2112";
        public static final String _2115_TRANSACTION_SEARCH = "2115";
        public static final String _2250_ACTIVATE_TOKEN = "2250";
        public static final String _2251_DEACTIVATE_TOKEN = "2251";
        public static final String _2252_RESUME_TOKEN = "2252";
        public static final String _2253_SUSPEND_TOKEN = "2253";
        public static final String _2261_DEVICE_PROVISION_RESULT = "2261";
        public static final String _2262_OPT_VERIFY_RESULT = "2262";
        public static final String _2263_CALL_CENTER_ACTIVATE = "2263";
        public static final String _2264_MOBILE_ACTIVATE_RESULT = "2264";
        public static final String _2265_REPLENISH_CONFIRMATION = "2265";
        public static final String _2266_TOKEN_EXCEPTION = "2266";

        public static final String _3000_UNBLOCK_PIN = "3000";
        public static final String _3001_PIN_CHANGE_FAILURE = "3001";
        public static final String _3002_PIN_UNBLOCK_FAILURE = "3002";
        public static final String _3010_EMV_CRYPTOGRAM_VALIDATION = "3010";
        public static final String _3011_EMV_TRANSACTION_RESULT = "3011";
        public static final String _3030_SIGNATURE_CAPTURE = "3030";
        public static final String _3031_SIGNATURE_LOOKUP = "3031";
        public static final String _3040_CHB_RATE_REQUEST = "3040";
        public static final String _3100_CARD_ACTIVATION = "3100";
        public static final String _3101_CARD_DEACTIVATION = "3101";
        public static final String _3200_STATEMENT_ORDER = "3200";
        public static final String _3201_CHECK_BOOK_ORDER = "3201";
        public static final String _3202_STOP_CHECK = "3202";
        public static final String _3203_CURRENCY_ORDER = "3203";
        public static final String _3300_CUSTOMER_UPDATE = "3300";
        public static final String _3301_ACCOUNT_UPDATE = "3301";
        public static final String _3302_CARD_UPDATE = "3302";
        public static final String _3303_CARD_REQUEST = "3303";

        // p2p wallet registration
        public static final String _3400_P2P_REGISTRATION = "3400";

        public static final String _4000_FRAUD_ALERT = "4000";
        public static final String _4001_SUSPECT_TRANSACTION = "4001";
        public static final String _4002_FRAUD_ADVICE = "4002";
        public static final String _4100_TRAN_DOC_RETRIEVAL_REQ = "4100";
        public static final String _4101_CHARGEBACK = "4101";
        public static final String _4102_CHARGEBACK_REVERSAL = "4102";
        public static final String _4103_REPRESENTMENT = "4103";
        public static final String _4104_ARBITRATION_CHARGEBACK = "4104";
        public static final String _4105_FEE_COLLECTION = "4105";
        public static final String _4106_FUNDS_DISBURSEMENT = "4106";
        public static final String _4107_ADMIN_TEXT_MESSAGE = "4107";
        public static final String _4108_RETRIEVAL_CONFIRMATION = "4108";
        public static final String _4109_REJECTION = "4109";

        public static final String _4110_ARBITRATION_CHARGEBACK_REVERSAL = "4110";
        public static final String _4111_REPRESENTMENT_REVERSAL = "4111";
        public static final String _4112_FEE_COLLECTION_REVERSAL = "4112";
        public static final String _4113_FUNDS_DISBURSEMENT_REVERSAL = "4113";
        public static final String _4114_RETRIEVAL_REQUEST_REVERSAL = "4114";

        public static final String _4200_CHECK_IMAGE_RETRIEVAL = "4200";
        public static final String _4201_DEPOSIT_RECEIPT_IMAGE_RETRIEVAL = "4201";
        public static final String _4202_STATEMENT_IMAGE_RETRIEVAL = "4202";
        public static final String _4204_DEPOSIT_IMAGE_SUB_ITEM_RETRIEVAL = "4204";
        public static final String _6000_MONEY_ORDER = "6000";
        public static final String _6001_MONEY_TRANSFER = "6001";
        public static final String _6002_MONEY_TRANSFER_INQUIRY = "6002";
        public static final String _6003_CHECK_CASH_INQUIRY = "6003";
        public static final String _6004_MONEY_TRANSFER_PERSON_TO_PERSON = "6004";
        public static final String _6005_MONEY_TRANSFER_ACCOUNT_TO_ACCOUNT = "6005";
        public static final String _6006_NONMONEY_TRANSFER = "6006";
        public static final String _6010_DEBIT_ORDER = "6010";
        public static final String _6011_DEBIT_ORDER_INQUIRY = "6011";
        public static final String _6012_FUTURE_DEBIT_ORDERS_INQUIRY = "6012";
        public static final String _6015_ACH_COLLECTION = "6015";
        public static final String _6016_ACH_RECEIPT = "6016";

        public static final String _6020_ATM_PURCHASE = "6020";

        public static final String _6021_VOUCHER_PURCHASE = "6021";

        public static final String _6022_VOUCHER_PURCHASE_AGE_RELATED_SALE_16 = "6022";
        public static final String _6023_VOUCHER_PURCHASE_AGE_RELATED_SALE_18 = "6023";

        public static final String _6100_CHECK_DEPOSIT_WITH_OCR_ENTRY = "6100";
        public static final String _6101_CHECK_DEPOSIT_WITH_MANUAL_ENTRY = "6101";
        public static final String _6102_CHECK_DEPOSIT_WITH_OCR_ENTRY_CASH_BACK_TO_FOLLOW = "6102";
        public static final String _6103_CHECK_DEPOSIT_WITH_MANUAL_ENTRY_CASH_BACK_TO_FOLLOW = "6103";
        public static final String _6110_CASH_DEPOSIT_WITH_BUNCH_NOTE_ACCEPTOR = "6110";
        public static final String _6200_OFFLINE_FUNDS_LOAD = "6200";
        public static final String _6201_OFFLINE_FUNDS_UNLOAD = "6201";
        public static final String _6202_OFFLINE_FUNDS_ACCOUNT_SYNCHRONIZATION = "6202";
        public static final String _6203_NON_USAGE_FEE = "6203";
        public static final String _6204_FUNDING_ACCOUNT_CREDIT = "6204";
        public static final String _6205_FUNDS_UNLOAD = "6205";
        public static final String _6300_LOAN_ACTIVATION = "6300";
        public static final String _6301_LOAN_CANCELLATION = "6301";
        public static final String _6400_PREPAY = "6400";
        public static final String _6401_PREPAY_ANONYMOUS_VOUCHER = "6401";
        public static final String _6402_PREPAY_CONSUMER_SPECIFIC_VOUCHER = "6402";
        public static final String _6403_PREPAY_ELECTRONIC_TOPUP = "6403";
        public static final String _6404_PREPAY_ANONYMOUS_VOUCHER_REPRINT = "6404";

        public static final String _6500_CARD_ACTIVATION_WITH_DEPOSIT_VERIFIED_BY_OPERATOR = "6500";
        public static final String _6501_DEPOSIT_VERIFIED_BY_OPERATOR = "6501";
        public static final String _6502_CARD_DEACTIVATION_WITH_CASH_BACK = "6502";
        public static final String _6600_CHECK_GUARANTEE_WITH_CASH_BACK = "6600";
        public static final String _6601_CHECK_VERIFICATION_WITH_CASH_BACK = "6601";
        public static final String _6700_CURRENCY_CONVERSION_LOOKUP_INQUIRY = "6700";

        public static final String _6800_P2P_WALLET_TO_WALLET_TRANSFER = "6800";
        public static final String _6801_P2P_WALLET_TOKEN_TO_WALLET_TOKEN_TRANSFER = "6801";
        public static final String _6802_P2P_VOUCHER_REDEMPTION_WALLET_CASH_OUT = "6802";
        public static final String _6803_P2P_VOUCHER_EXPIRY = "6803";
        public static final String _6804_P2P_INQUIRY = "6804";

        public static final String _7000_CUSTOMER_VERIFICATION_INQUIRY = "7000";
        public static final String _7001_CUSTOMER_LINKED_ACCOUNT_INQUIRY = "7001";
        public static final String _7002_CUSTOMER_LINKED_CARD_INQUIRY = "7002";
        public static final String _7003_CUSTOMER_INQUIRY = "7003";
        public static final String _7004_CARD_LINKED_ACCOUNT_INQUIRY = "7004";
        public static final String _7005_CARD_INQUIRY = "7005";
        public static final String _7006_ACCOUNT_LINKED_CUSTOMER_INQUIRY = "7006";
        public static final String _7007_ACCOUNT_INQUIRY = "7007";
        public static final String _7008_ACCOUNT_VERIFICATION_INQUIRY = "7008";
        public static final String _7010_STATEMENT_IMAGE_LIST_INQUIRY = "7010";
        public static final String _7015_FUNDS_RESERVED_PENDING_MANAGEMENT_APPROVAL = "7015";
        public static final String _7050_FEE_COLLECTION = "7050";
        public static final String _7055_CHECK_REPRESENTMENT = "7055";
        public static final String _7060_SAVINGS_BOND_PURCHASE = "7060";
        public static final String _7100_PAYMENT_BETWEEN_ACCOUNTS_HELD_AT_DIFFERENT_INSTITUTIONS = "7100";
        public static final String _7101_BILL_PAYMENT_BY_PAYMENT_PROCESSOR = "7101";
        public static final String _7102_BILL_PAYMENT_BY_PAYMENT_PROCESSOR_AND_CHECK_ISSUED = "7102";
        public static final String _7103_BILL_PAYMENT_BY_ACCOUNT_OWNERS_BANK = "7103";
        public static final String _7104_BILL_PAYMENT_BY_ACCOUNT_OWNERS_BANK_AND_CHECK_ISSUED = "7104";
        public static final String _7105_BILL_PAYMENT_BY_ACH_AND_PREDEFINED_PAYEE_DETAILS = "7105";
        public static final String _7106_BILL_PAYMENT_BY_ACH_AND_USER_SUPPLIED_PAYEE_DETAILS = "7106";
        public static final String _7107_TAX_PAYMENT_COMMERCIAL_ACCOUNT_OWNER = "7107";
        public static final String _7108_PAYROLL_PAYMENT_COMMERCIAL_ACCOUNT_OWNER = "7108";
        public static final String _7109_ACH_PRENOTE = "7109";
        public static final String _7110_CHILD_SUPPORT_PAYMENT = "7110";
        public static final String _7111_HEALTHCARE_BENEFIT = "7111";
        public static final String _7112_ELECTRONIC_CHECK_AUTHORIZATION = "7112";
        public static final String _7113_ELECTRONIC_BENEFIT_TRANSFER = "7113";
        public static final String _7114_AUTHENTICATED_COLLECTION = "7114";
        public static final String _8100_TRANSACTION_DOCUMENTATION_RETRIEVAL_REQUEST = "8100";
        public static final String _8101_CHARGEBACK = "8101";
        public static final String _8102_CHARGEBACK_REVERSAL = "8102";
        public static final String _8103_REPRESENTMENT = "8103";
        public static final String _8104_ARBITRATION_CHARGEBACK = "8104";
        public static final String _8105_FEE_COLLECTION = "8105";
        public static final String _8106_FUNDS_DISBURSEMENT = "8106";
        public static final String _8107_ADMINISTRATION_TEXT_MESSAGE = "8107";
        public static final String _8108_RETRIEVAL_CONFIRMATION = "8108";
        public static final String _8109_REJECTION = "8109";
        public static final String _8110_ARBITRATION_CHARGEBACK_REVERSAL = "8110";
        public static final String _8111_REPRESENTMENT_REVERSAL = "8111";
        public static final String _8112_FEE_COLLECTION_REVERSAL = "8112";
        public static final String _8113_FUNDS_DISBURSEMENT_REVERSAL = "8113";
        public static final String _8114_RETRIEVAL_REQUEST_REVERSAL = "8114";
        public static final String _8115_ADJUSTMENT = "8115";

    }

    /**
     * Extended Response Codes.
     * 
     * @see belvidor.realtime.sdk.message.bitmap.Iso8583Post.PrivBit#EXTENDED_RESPONSE_CODE
     */
    public static class ExtendedResponseCode {

        /** hidden constructor */
        protected ExtendedResponseCode() {
        };

        public static final String _1600_ISSUER_PIN_SCA_REQUESTED = "1600";
        public static final String _1601_PIN_SCA_REQUESTED_ONLINE_PIN_NOT_SUPPORTED = "1601";
        public static final String _1602_SELECTED_EXEMPTION_IS_INVALID = "1602";
        public static final String _4000_REV_FOR_AUTH_OVERAGE = "4000";
        public static final String _9191_TM_QUEUE_REGULATION = "9191";
        public static final String _9194_INVALID_DUPLICATE = "9194";
        public static final String _9195_EXTERNAL_PROCESSING_IN_PROGRESS = "9195";
        public static final String _9196_DUPLICATE_UNAVAILABLE_ADVICE_RESPONSE = "9196";
        public static final String _9199_COMPLETION_OF_COMPLETED_TRAN = "9199";
    }

    /**
     * Message Types.
     * 
     * @see belvidor.realtime.sdk.message.bitmap.Iso8583Post#getMsgType()
     * @see belvidor.realtime.sdk.message.bitmap.Iso8583Post#putMsgType(int)
     */
    public static class MsgType extends Iso8583.MsgType {
        protected MsgType() {
        };

        public static final int AUTH_NOTIFICATION = 0x9120;
        public static final int _9120_AUTH_NOTIFICATION = 0x9120;
        public static final int AUTH_NOTIFICATION_REP = 0x9121;
        public static final int _9121_AUTH_NOTIFICATION_REP = 0x9121;
        public static final int AUTH_NOTIFICATION_RSP = 0x9130;
        public static final int _9130_AUTH_NOTIFICATION_RSP = 0x9130;
        public static final int TRAN_NOTIFICATION = 0x9220;
        public static final int _9220_TRAN_NOTIFICATION = 0x9220;
        public static final int TRAN_NOTIFICATION_REP = 0x9221;
        public static final int _9221_TRAN_NOTIFICATION_REP = 0x9221;
        public static final int TRAN_NOTIFICATION_RSP = 0x9230;
        public static final int _9230_TRAN_NOTIFICATION_RSP = 0x9230;
        public static final int ACQ_FILE_UPDATE_NOTIFICATION = 0x9320;
        public static final int _9320_ACQ_FILE_UPDATE_NOTIFICATION = 0x9320;
        public static final int ACQ_FILE_UPDATE_NOTIFICATION_REP = 0x9321;
        public static final int _9321_ACQ_FILE_UPDATE_NOTIFICATION_REP = 0x9321;
        public static final int ACQ_FILE_UPDATE_NOTIFICATION_RSP = 0x9330;
        public static final int _9330_ACQ_FILE_UPDATE_NOTIFICATION_RSP = 0x9330;
        public static final int REV_NOTIFICATION = 0x9420;
        public static final int _9420_REV_NOTIFICATION = 0x9420;
        public static final int REV_NOTIFICATION_REP = 0x9421;
        public static final int _9421_REV_NOTIFICATION_REP = 0x9421;
        public static final int REV_NOTIFICATION_RSP = 0x9430;
        public static final int _9430_REV_NOTIFICATION_RSP = 0x9430;
        public static final int ADMIN_NOTIFICATION = 0x9620;
        public static final int _9620_ADMIN_NOTIFICATION = 0x9620;
        public static final int ADMIN_NOTIFICATION_REP = 0x9621;
        public static final int _9621_ADMIN_NOTIFICATION_REP = 0x9621;
        public static final int ADMIN_NOTIFICATION_RSP = 0x9630;
        public static final int _9630_ADMIN_NOTIFICATION_RSP = 0x9630;

        public static final int TRAN_INFO_ADV = 0x9900;
        public static final int _9900_TRAN_INFO_ADV = 0x9900;
        public static final int TRAN_INFO_ADV_REP = 0x9901;
        public static final int _9901_TRAN_INFO_ADV_REP = 0x9901;
        public static final int TRAN_INFO_ADV_RSP = 0x9910;
        public static final int _9910_TRAN_INFO_ADV_RSP = 0x9910;

        public static final int CARD_ACTIVATION_ADV = 0x9920;
        public static final int _9920_CARD_ACTIVATION_ADV = 0x9920;
        public static final int CARD_ACTIVATION_ADV_REP = 0x9921;
        public static final int _9921_CARD_ACTIVATION_ADV_REP = 0x9921;
        public static final int CARD_ACTIVATION_ADV_RSP = 0x9930;
        public static final int _9930_CARD_ACTIVATION_ADV_RSP = 0x9930;

        public static final int TRAN_ADV_REQ = 0x9940;
        public static final int _9940_TRAN_ADV_REQ = 0x9940;

        public static boolean isNotificationAdviceRequest(int msg_type) {
            // Masks out the second and fourth hex digits. For example, 0x9120 & 0xf0f0 = 0x9020
            // and 0x9421 & 0xf0f0 = 0x9020, so requests and repeats of every notification class
            // match. 0x9900 & 0xf0f0 = 0x9000 does not match.
            return (msg_type & 0xf0f0) == 0x9020;
        }

        public static boolean isNotificationAdviceResponse(int msg_type) {
            // For example, 0x9130 & 0xf0f0 = 0x9030 matches, while a request such as 0x9120 gives
            // 0x9020 and does not.
            return (msg_type & 0xf0f0) == 0x9030;
        }

        public static boolean isSourceNodeMsgType(int msg_type) {
            // Only the notification requests and their repeats count as source-node types here.
            // Their responses, such as 0x9130, fall through to the base class check.
            switch (msg_type) {
            case AUTH_NOTIFICATION:
            case AUTH_NOTIFICATION_REP:
            case TRAN_NOTIFICATION:
            case TRAN_NOTIFICATION_REP:
            case ACQ_FILE_UPDATE_NOTIFICATION:
            case ACQ_FILE_UPDATE_NOTIFICATION_REP:
            case REV_NOTIFICATION:
            case REV_NOTIFICATION_REP:
            case ADMIN_NOTIFICATION:
            case ADMIN_NOTIFICATION_REP:
                return (true);
            }
            return (Iso8583.MsgType.isSourceNodeMsgType(msg_type));
        }
    }

    /**
     * Message Reason Codes.
     * 
     * @see belvidor.realtime.sdk.message.bitmap.Iso8583Post.Bit#MSG_REASON_CODE
     */
    public static class MsgReasonCode {
        protected MsgReasonCode() {
        };

        @Deprecated
        public static final String CARD_LOST = "1801";
        @Deprecated
        public static final String _1801_CARD_LOST = "1801";
        @Deprecated
        public static final String CARD_STOLEN = "1802";
        @Deprecated
        public static final String _1802_CARD_STOLEN = "1802";
        public static final String STAND_IN_PROCESSING_CARD_ISSUER = "1000";
        public static final String _1000_STAND_IN_PROCESSING_CARD_ISSUER = "1000";
        public static final String CARD_ISSUER_UNAVAILABLE = "1003";
        public static final String _1003_CARD_ISSUER_UNAVAILABLE = "1003";
        public static final String UNDER_FLOOR_LIMIT = "1006";
        public static final String _1006_UNDER_FLOOR_LIMIT = "1006";
        public static final String PIN_VERIFICATION_FAILURE = "1376";
        public static final String _1376_PIN_VERIFICATION_FAILURE = "1376";
        public static final String CHANGE_DISPENSED = "1377";
        public static final String _1377_CHANGE_DISPENSED = "1377";
        public static final String IOU_RECEIPT_PRINTED = "1378";
        public static final String _1378_IOU_RECEIPT_PRINTED = "1378";
        public static final String MANUAL_ADJUSTMENT_REQUIRED_TO_CORRECT_INVALID_FIELDS = "1379";
        public static final String _1379_MANUAL_ADJUSTMENT_REQUIRED_TO_CORRECT_INVALID_FIELDS = "1379";
        public static final String ACQUIRER_VOICE_AUTHORIZATION_FOR_FALLBACK_EMV_TRANSACTION = "1380";
        public static final String _1380_ACQUIRER_VOICE_AUTHORIZATION_FOR_FALLBACK_EMV_TRANSACTION = "1380";
        public static final String _1381_FORCED_TRANSACTION_ACCEPTANCE = "1381";
        public static final String _1382_EMV_APPROVED_AFTER_ONLINE = "1382";
        public static final String OVER_FLOOR_LIMIT = "1510";
        public static final String _1510_OVER_FLOOR_LIMIT = "1510";
        public static final String NEGATIVE_CARD = "1800";
        public static final String _1800_NEGATIVE_CARD = "1800";
        public static final String LOST_CARD = "3000";
        public static final String _3000_LOST_CARD = "3000";
        public static final String STOLEN_CARD = "3001";
        public static final String _3001_STOLEN_CARD = "3001";
        public static final String UNDELIVERED_CARD = "3002";
        public static final String _3002_UNDELIVERED_CARD = "3002";
        public static final String COUNTERFEIT_CARD = "3003";
        public static final String _3003_COUNTERFEIT_CARD = "3003";
        public static final String LOST_PIN = "3700";
        public static final String _3700_LOST_PIN = "3700";
        public static final String CUSTOMER_CANCELLATION = "4000";
        public static final String _4000_CUSTOMER_CANCELLATION = "4000";
        public static final String UNSPECIFIED_NO_ACTION_TAKEN = "4001";
        public static final String _4001_UNSPECIFIED_NO_ACTION_TAKEN = "4001";
        public static final String COMPLETED_PARTIALLY = "4004";
        public static final String _4004_COMPLETED_PARTIALLY = "4004";
        public static final String _4013_UNABLE_TO_DELIVER_MESSAGE_TO_POS = "4013";
        public static final String _4017_SUSPECTED_MALFUNCTION_NO_CASH_DISPENSED = "4017";
        public static final String INVALID_RESPONSE_NO_ACTION_TAKEN = "4020";
        public static final String _4020_INVALID_RESPONSE_NO_ACTION_TAKEN = "4020";
        public static final String TIMEOUT_WAITING_FOR_RESPONSE = "4021";
        public static final String _4021_TIMEOUT_WAITING_FOR_RESPONSE = "4021";

        public static final String INVALID_CVV2 = "4351";
        public static final String _4351_INVALID_CVV2 = "4351";
        public static final String INVALID_ADDRESS = "4352";
        public static final String _4352_INVALID_ADDRESS = "4352";
        public static final String _4353_MERCHANT_CANCELLATION = "4353";
        public static final String _4354_BLOCKED_DEVICE = "4354";
        public static final String _4355_DEVICE_UNIDENTIFIABLE = "4355";
        public static final String _4356_DECRYPTION_FAILURE = "4356";
        public static final String _4357_UNEXPECTED_TRANSACTION_DATA = "4357";
        public static final String _4358_APPROVED_TRANSACTION_DECLINED_AFTER_RISK_ANAYLSIS = "4358";

        public static final String _6800_PIN_UNBLOCK = "6800";
        public static final String _6801_PIN_CHANGE_FAILURE = "6801";
        public static final String _6802_PIN_UNBLOCK_FAILURE = "6802";
    }

    /**
     * Response Codes.
     * 
     * @see belvidor.realtime.sdk.message.bitmap.Iso8583#putRspCode(int)
     * 
     */
    public static class RspCode extends Iso8583.RspCode {
        protected RspCode() {
        };

        public static final String _45_ACCOUNT_CLOSED = "45";
        public static final String _46_IDENTIFICATION_REQUIRED = "46";
        public static final String _47_IDENTIFICATION_CROSS_CHECK_REQUIRED = "47";
        public static final String _69_ADVICE_RECEIVED_TOO_LATE = "69";

        public static final String _A1_ATC_NOT_INCREMENTED = "A1";
        public static final String _A2_ATC_LIMIT_EXCEEDED = "A2";
        public static final String _A3_ATC_CONFIGURATION_ERROR = "A3";
        public static final String _A4_CVR_CHECK_FAILED = "A4";
        public static final String _A5_CVR_CONFIGURATION_ERROR = "A5";
        public static final String _A6_TVR_CHECK_FAILED = "A6";
        public static final String _A7_TVR_CONFIGURATION_ERROR = "A7";

        public static final String _C0_UNACCEPTABLE_PIN = "C0";
        public static final String _C1_PIN_CHANGE_FAILED = "C1";
        public static final String _C2_PIN_UNBLOCK_FAILED = "C2";

        public static final String MAC_ERROR = "D1";
        public static final String _D1_MAC_ERROR = "D1";

        public static final String _E1_PREPAY_ERROR = "E1";

        /**
         * Returns the "account not found" response code matching the given account type.
         */
        public static final String accountNotFound(String account_type) {
            // Checks run in order, and the first matching account type decides the code. A null or
            // unrecognised account type gives "42", the same code as a universal account.
            if (account_type == null)
                return _42_NO_UNIVERSAL_ACCOUNT;
            else if (Iso8583.AccountType.isSavings(account_type))
                return _53_NO_SAVINGS_ACCOUNT;
            else if (Iso8583.AccountType.isCheck(account_type))
                return _52_NO_CHECK_ACCOUNT;
            else if (Iso8583.AccountType.isCredit(account_type))
                return _39_NO_CREDIT_ACCOUNT;
            else if (Iso8583.AccountType.isUniversal(account_type))
                return _42_NO_UNIVERSAL_ACCOUNT;
            else if (Iso8583.AccountType.isInvestment(account_type))
                return _44_NO_INVESTMENT_ACCOUNT;
            else
                return _42_NO_UNIVERSAL_ACCOUNT;
        }
    }

    /**
     * Transaction Types.
     * 
     * @see belvidor.realtime.sdk.message.bitmap.Iso8583#putTranType(int)
     */
    public static class TranType extends Iso8583.TranType {
        protected TranType() {
        };

        public static final String _12_GENERAL_DEBIT = "12";
        public static final String VISA_CASH_LOAD_SETTLMENT_REV = "19";
        public static final String _19_VISA_CASH_LOAD_SETTLMENT_REV = "19";
        /**
         * Shares "19" with VISA_CASH_LOAD_SETTLMENT_REV. The code alone cannot tell the two
         * meanings apart.
         */
        public static final String _19_FEE_COLLECTION = "19";
        public static final String _25_GENERAL_CREDIT = "25";
        public static final String MERCHANDISE_REQUEST = "28";
        public static final String _28_MERCHANDISE_REQUEST = "28";
        public static final String VISA_CASH_LOAD_SETTLEMENT = "29";
        public static final String _29_VISA_CASH_LOAD_SETTLMENT = "29";
        /**
         * Shares "29" with VISA_CASH_LOAD_SETTLEMENT.
         */
        public static final String _29_FUNDS_DISBURSEMENT = "29";
        public static final String _32_GENERAL_INQUIRY = "32";

        public static final String _35_FULL_STATEMENT = "35";
        public static final String MECHANDISE_INQUIRY = "36";
        public static final String _36_MERCHANDISE_INQUIRY = "36";
        public static final String CARD_VERIFICATION = "37";
        public static final String _37_CARD_VERIFICATION = "37";

        public static final String MINI_STATEMENT = "38";
        public static final String _38_MINI_STATEMENT = "38";
        public static final String LINKED_ACCOUNTS = "39";
        public static final String _39_LINKED_ACCOUNTS = "39";
        @Deprecated
        public static final String INTERBANK_ACCOUNTS_TRANSFER = "41";
        @Deprecated
        public static final String _41_INTERBANK_ACCOUNTS_TRANSFER = "41";
        public static final String _42_GENERAL_TRANSFER = "42";
        public static final String PAYMENT_SERVICES = "50";
        public static final String _50_PAYMENT_SERVICES = "50";
        public static final String PAYMENT_BY_DEPOSIT = "51";
        public static final String _51_PAYMENT_BY_DEPOSIT = "51";

        public static final String _52_GENERAL_PAYMENT = "52";

        public static final String _53_PAYMENT_TO_ACCOUNT = "53";

        public static final String _54_PAYMENT_FROM_ACCOUNT_TO_ACCOUNT = "54";
        @Deprecated
        public static final String BUDGET = "80";
        @Deprecated
        public static final String _80_BUDGET = "80";
        public static final String HOLD = "90";
        public static final String _90_HOLD = "90";
        public static final String MESSAGE_TO_BANK = "91";
        public static final String _91_MESSAGE_TO_BANK = "91";
        /**
         * Shares "91" with MESSAGE_TO_BANK.
         */
        public static final String _91_GENERAL_ADMIN = "91";
        public static final String CHANGE_PIN = "92";
        public static final String _92_CHANGE_PIN = "92";
        public static final String _93_DEAD_END_GENERAL_ADMIN = "93";
    }

    /**
     * File names used in file update messages.
     */
    public static class Filename {
        public static final String RTE_USER_PAYEES = "RTE_USER_PAYEES";
        public static final String RTE_STD_PAYEES = "RTE_STD_PAYEES";
        public static final String RTE_USER_XFER = "RTE_USER_XFER";
        public static final String RTE_BANK_XFER = "RTE_BANK_XFER";
        public static final String RTE_USER_PAYMENTS = "RTE_USER_PAYMENTS";
        public static final String CARD_MANAGEMENT = "CARD_MANAGEMENT";
        public static final String HOTCARDS = "HOTCARDS";
    }

    /**
     * This inner class defines the private bit-map fields held within field 127.
     * 
     * @see belvidor.realtime.sdk.message.bitmap.Iso8583Post#putPrivField(int, String)
     * @see belvidor.realtime.sdk.message.bitmap.Iso8583Post#getPrivField(int)
     * @see BelvidorPrivBits
     */
    public static class PrivBit {
        protected PrivBit() {
        };

        public static final int SWITCH_KEY = 2;
        public static final int _002_SWITCH_KEY = 2;
        public static final int ROUTING_INFO = 3;
        public static final int _003_ROUTING_INFO = 3;
        public static final int POS_DATA = 4;
        public static final int _004_POS_DATA = 4;
        public static final int SERVICE_STATION_DATA = 5;
        public static final int _005_SERVICE_STATION_DATA = 5;
        public static final int AUTH_PROFILE = 6;
        public static final int _006_AUTH_PROFILE = 6;
        public static final int CHECK_DATA = 7;
        public static final int _007_CHECK_DATA = 7;
        public static final int RETENTION_DATA = 8;
        public static final int _008_RETENTION_DATA = 8;
        public static final int ADDITIONAL_NODE_DATA = 9;
        public static final int _009_ADDITIONAL_NODE_DATA = 9;
        public static final int CVV_2 = 10;
        public static final int _010_CVV_2 = 10;
        public static final int ORIGINAL_KEY = 11;
        public static final int _011_ORIGINAL_KEY = 11;
        public static final int TERMINAL_OWNER = 12;
        public static final int _012_TERMINAL_OWNER = 12;
        public static final int POS_GEOGRAPHIC_DATA = 13;
        public static final int _013_POS_GEOGRAPHIC_DATA = 13;
        public static final int SPONSOR_BANK = 14;
        public static final int _014_SPONSOR_BANK = 14;
        public static final int ADDRESS_VERIFICATION_DATA = 15;
        public static final int _015_ADDRESS_VERIFICATION_DATA = 15;
        public static final int ADDRESS_VERIFICATION_RESULT = 16;
        public static final int _016_ADDRESS_VERIFICATION_RESULT = 16;
        public static final int CARDHOLDER_INFO = 17;
        public static final int _017_CARDHOLDER_INFO = 17;
        public static final int VALIDATION_DATA = 18;
        public static final int _018_VALIDATION_DATA = 18;
        public static final int BANK_DETAILS = 19;
        public static final int _019_BANK_DETAILS = 19;
        public static final int AUTHORIZER_DATE_SETTLEMENT = 20;
        public static final int _020_AUTHORIZER_DATE_SETTLEMENT = 20;
        public static final int RECORD_ID = 21;
        public static final int _021_RECORD_ID = 21;
        public static final int STRUCT_DATA = 22;

        public static final int _022_STRUCT_DATA = 22;
        public static final int PAYEE_NAME_AND_ADDRESS = 23;
        public static final int _023_PAYEE_NAME_AND_ADDRESS = 23;

        /** @deprecated use PrivBit.PAYEE_REFERENCE instead */
        @Deprecated
        public static final int PAYER_ACCOUNT = 24;
        @Deprecated
        public static final int _024_PAYER_ACCOUNT = 24;
        /**
         * Shares value 24 with the deprecated PAYER_ACCOUNT names, so both refer to the same
         * private field.
         */
        public static final int PAYEE_REFERENCE = 24;
        public static final int _024_PAYEE_REFERENCE = 24;

        public static final int ICC_DATA = 25;
        public static final int _025_ICC_DATA = 25;
        public static final int ORIGINAL_NODE = 26;
        public static final int _026_ORIGINAL_NODE = 26;
        public static final int CARD_VERIFICATION_RESULT = 27;
        public static final int _027_CARD_VERIFICATION_RESULT = 27;
        public static final int AMERICAN_EXPRESS_CID = 28;
        public static final int _028_AMERICAN_EXPRESS_CID = 28;
        public static final int SECURE_3D_DATA = 29;
        public static final int _029_SECURE_3D_DATA = 29;
        public static final int SECURE_3D_RESULT = 30;
        public static final int _030_SECURE_3D_RESULT = 30;
        public static final int ISSUER_NETWORK_ID = 31;
        public static final int _031_ISSUER_NETWORK_ID = 31;
        public static final int UCAF_DATA = 32;
        public static final int _032_UCAF_DATA = 32;
        public static final int EXTENDED_TRAN_TYPE = 33;
        public static final int _033_EXTENDED_TRAN_TYPE = 33;
        public static final int ACCOUNT_TYPE_QUALIFIERS = 34;
        public static final int _034_ACCOUNT_TYPE_QUALIFIERS = 34;
        public static final int ACQUIRER_NETWORK_ID = 35;
        public static final int _035_ACQUIRER_NETWORK_ID = 35;
        public static final int CUSTOMER_ID = 36;
        public static final int _036_CUSTOMER_ID = 36;
        public static final int EXTENDED_RESPONSE_CODE = 37;
        public static final int _037_EXTENDED_RESPONSE_CODE = 37;
        public static final int ADDITIONAL_POS_DATA_CODE = 38;
        public static final int _038_ADDITIONAL_POS_DATA_CODE = 38;
        public static final int ORIGINAL_RSP_CODE = 39;
        public static final int _039_ORIGINAL_RSP_CODE = 39;
        public static final int TRANSACTION_REFERENCE = 40;
        public static final int _040_TRANSACTION_REFERENCE = 40;
        public static final int ORIGINATING_REMOTE_ADDRESS = 41;
        public static final int _041_ORIGINATING_REMOTE_ADDRESS = 41;
        public static final int TRANSACTION_NUMBER = 42;
        public static final int _042_TRANSACTION_NUMBER = 42;
        public static final int NETWORK_ID_ACTUAL = 43;
        public static final int _043_NETWORK_ID_ACTUAL = 43;
        public static final int EXTENDED_TERMINAL_ID = 44;
        public static final int _044_EXTENDED_TERMINAL_ID = 44;
        public static final int EXTENDED_CARD_ACCEPTOR_ID = 45;
        public static final int _045_EXTENDED_CARD_ACCEPTOR_ID = 45;
        public static final int ORIGINAL_TERMINAL_ID = 46;
        public static final int _046_ORIGINAL_TERMINAL_ID = 46;
        public static final int ORIGINAL_CARD_ACCEPTOR_ID = 47;
        public static final int _047_ORIGINAL_CARD_ACCEPTOR_ID = 47;

        public static final int DCC_STATUS_CODE = 48;
        public static final int _048_DCC_STATUS_CODE = 48;
        public static final int CARD_ACCEPTOR_ADDITIONAL_DATA = 49;
        public static final int _049_CARD_ACCEPTOR_ADDITIONAL_DATA = 49;

        public static final int DESTINATION_TERMINAL_ID_CODE = 55;
        public static final int _055_DESTINATION_TERMINAL_ID_CODE = 55;
        public static final int DESTINATION_CARD_ACCEPTOR_ID_CODE = 56;
        public static final int _056_DESTINATION_CARD_ACCEPTOR_ID_CODE = 56;
        public static final int DESTINATION_ACQUIRING_INST_ID_CODE = 57;
        public static final int _057_DESTINATION_ACQUIRING_INST_ID_CODE = 57;

        public static final int CORRELATION_ID = 58;
        public static final int _058_CORRELATION_ID = 58;

    }

    public static class NwrkMngInfoCode extends Iso8583.NwrkMngInfoCode {
        protected NwrkMngInfoCode() {
        };

        public static final String READ_MEDIA = "311";
        public static final String _311_READ_MEDIA = "311";
        public static final String CERTIFICATE_CHANGE = "105";
        public static final String _105_CERTIFICATE_CHANGE = "105";
        public static final String KEY_STATUS = "160";
        public static final String _160_KEY_STATUS = "160";
        public static final String ROOT_KEY_FUNCTION = "162";
        public static final String _162_ROOT_KEY_FUNCTION = "162";

    }

    /**
     * 
     * Possible values for the address verification result (private field 16).
     * 
     * @see Iso8583Post.PrivBit#ADDRESS_VERIFICATION_RESULT
     */
    public static class AddressVerificationResult {
        protected AddressVerificationResult() {
        };

        public static final String ADDRESS_MATCH = "A";
        public static final String _A_ADDRESS_MATCH = "A";
        public static final String ERROR = "E";
        public static final String _E_ERROR = "E";
        public static final String EXACT_MATCH = "Y";
        public static final String _Y_EXACT_MATCH = "Y";
        public static final String NO_MATCH = "N";
        public static final String _N_NO_MATCH = "N";
        public static final String RETRY = "R";
        public static final String _R_RETRY = "R";
        public static final String UNAVAILABLE = "U";
        public static final String _U_UNAVAILABLE = "U";
        public static final String ZIP_MATCH = "Z";
        public static final String _Z_ZIP_MATCH = "Z";

    }

    /**
     * 
     * Possible values for the card verification result (private field 27).
     * 
     * @see Iso8583Post.PrivBit#CARD_VERIFICATION_RESULT
     */
    public static class CardVerificationResult {
        protected CardVerificationResult() {
        };

        @Deprecated
        public static final String CVV2_VALID_CVV_VALID_OR_NOT_PRESENT = "M";
        @Deprecated
        public static final String _M_CVV2_VALID_CVV_VALID_OR_NOT_PRESENT = "M";
        @Deprecated
        public static final String CVV2_INVALID_CVV_VALID_OR_NOT_PRESENT = "N";
        @Deprecated
        public static final String _N_CVV2_INVALID_CVV_VALID_OR_NOT_PRESENT = "N";
        @Deprecated
        public static final String CVV2_UNABLE_TO_PROCESS_CVV_VALID_OR_NOT_PRESENT = "P";
        @Deprecated
        public static final String _P_CVV2_UNABLE_TO_PROCESS_CVV_VALID_OR_NOT_PRESENT = "P";
        @Deprecated
        public static final String CVV2_UNREGISTERED_TO_PROCESS_CVV_VALID_OR_NOT_PRESENT = "U";
        @Deprecated
        public static final String _U_CVV2_UNREGISTERED_TO_PROCESS_CVV_VALID_OR_NOT_PRESENT = "U";
        @Deprecated
        public static final String CVV_OR_CONTACTLESS_CVV_INVALID = "Y";
        @Deprecated
        public static final String _Y_CVV_OR_CONTACTLESS_CVV_INVALID = "Y";
        @Deprecated
        public static final String CVV_INVALID = "Y";
        @Deprecated
        public static final String _Y_CVV_INVALID = "Y";
        @Deprecated
        public static final String CONTACTLESS_CVV_NOT_VERIFIED_INVALID_UNPREDICTABLE_NUMBER = "E";
        @Deprecated
        public static final String _E_CONTACTLESS_CVV_NOT_VERIFIED_INVALID_UNPREDICTABLE_NUMBER = "E";

        /**
         * These letter codes reuse values of the deprecated names above. For example, "Y" is also
         * CVV_INVALID and "M" is also CVV2_VALID_CVV_VALID_OR_NOT_PRESENT.
         */
        public static final String _X_CVV_ICVV_OR_DYNAMIC_CVV_VALID = "X";
        public static final String _Y_CVV_ICVV_OR_DYNAMIC_CVV_INVALID = "Y";
        public static final String _E_DYNAMIC_CVV_NOT_VERIFIED_INVALID_UNPREDICTABLE_NUMBER = "E";
        public static final String _A_DYNAMIC_CVV_NOT_VERIFIED_ATC_OUTSIDE_ALLOWED_RANGE = "A";
        public static final String _B_DYNAMIC_CVV_NOT_VERIFIED_ATC_REPLAY = "B";
        public static final String _M_CVV2_VALID_MATCH = "M";
        public static final String _N_CVV2_INVALID_NON_MATCH = "N";

        /**
         * the system is unable to verify the CVV2, iCVV or dynamic CVV
         */
        public static final String _P_UNABLE_TO_PROCESS_CVV2 = "P";

        /**
         * indicates the card issuer has not registered to perform CVV2, iCVV or dynamic CVV processing
         */
        public static final String _U_ISSUER_UNREGISTERED_TO_PROCESS_CVV2 = "U";

        public static final String _V_UNABLE_TO_PROCESS_CVV_ICVV_OR_DYNAMIC_CVV = "V";
    }

    public static class UcafCollectionIndicator {
        public static final char _0_UCAF_DATA_NOT_SUPPORTED = '0';
        public static final char _1_UCAF_DATA_NOT_PRESENT = '1';
        public static final char _2_UCAF_DATA_PRESENT = '2';
    }

    /**
     * Creates a copy of this message by packing and unpacking it. Returns null if packing or unpacking
     * fails.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // The copy is made by packing and unpacking, so it shares no field objects with this
            // message, including priv_bits. The copy is always built with validation on.
            byte[] byte_image = toMsg();
            Iso8583Post new_msg = new Iso8583Post();
            new_msg.fromMsg(byte_image);
            return new_msg;
        } catch (XBelvidor e) {
            System.out.println("Iso8583Post.clone() failed for msg:" + this);
            // On failure the message is printed and null is returned instead of an exception, so
            // callers must check for null.
            return null;
        }
    }

    @Override
    public Enumeration enumerateSetFields() {
        // Combines the set fields of the parent bitmap and of the private bitmap into one
        // enumeration, with private names standing in for field 127.
        return new Iso8583PostFieldEnumeration(super.enumerateSetFields(), priv_bits.enumerateSetFields());
    }

    /**
     * Enumerates the set fields of the message, replacing field 127 with the set private fields.
     */
    protected class Iso8583PostFieldEnumeration extends BitmapMessage.BitmapFieldEnumeration {
        Enumeration fields_enum;
        Enumeration priv_fields_enum;

        /**
         * Both enumerations are expected to yield field names as Strings, because nextElement
         * casts each base element to String.
         */
        public Iso8583PostFieldEnumeration(Enumeration fields_enum, Enumeration priv_fields_enum) {
            super();
            this.fields_enum = fields_enum;
            this.priv_fields_enum = priv_fields_enum;
        }

        @Override
        public boolean hasMoreElements() {
            // Elements remain while either the base or the private enumeration has any.
            return fields_enum.hasMoreElements() || priv_fields_enum.hasMoreElements();
        }

        @Override
        public Object nextElement() {
            // Base field names are returned first, and "127" is never passed through. The call
            // that meets "127" returns the next private field name in its place. Private names not
            // yet returned follow once the base names run out.
            if (fields_enum.hasMoreElements()) {
                String field = (String) fields_enum.nextElement();
                if (!"127".equals(field)) {
                    return field;
                }
            }
            if (priv_fields_enum.hasMoreElements()) {
                return priv_fields_enum.nextElement();
            }
            return null;
        }
    }

}
