package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * <p>
 * Represents {@linkplain BitmapField BitmapFields} that may contain track 2 of
 * a card's magnetically encoded information.
 * </p>
 * <p>
 * The data is organised as follows:
 * <ul>
 * <li> PAN 
 * <li> one byte delimiter, value 'D' or '=' 
 * <li> for cards whose PAN starts with "59", and when processing of such
 * cards is enabled, three bytes representing the ISO country code of the issuer
 * <li> four bytes representing the card's expiry date, in the format YYMM
 * <li> three bytes representing the service code of the card
 * <li> the discretionary data
 * </ul>
 * An absent fixed length element is represented by a single delimiter.
 * </p>
 */
public final class Track2 {

    // --------------------------------------------------------------
    //    Constants
    // --------------------------------------------------------------

    /*
     * Track 2 data elements. These are fixed length elements
     */
    /** The first delimiter, following the PAN */
    private static final int ELEMENT_FIRST_DELIM  = 0;
    /** Country code of the issuer */
    private static final  int ELEMENT_COUNTRY_CODE    = 1;
    /** Expiry date */
    private static final  int ELEMENT_EXPIRY_DATE     = 2;
    /** Service Restriction Code */
    private static final int ELEMENT_SERVICE_CODE    = 3;

    /*
     * Variable length track 2 data element
     */
    /** Discretionary data */
    private static final int ELEMENT_DISCRETIONARY_DATA  = 4;

    /* Track 2 data element lengths. */
    private static final int ELEMLEN_COUNTRY_CODE = 3;

    /** Expiry date length */
    private static final int ELEMLEN_EXPIRY_DATE  = 4;

    /** Service code element length */
    private static final int ELEMLEN_SERVICE_CODE = 3;

    // --------------------------------------------------------------
    //    Fields
    // --------------------------------------------------------------

    /** All data */
    private byte [] data = null;

    // --------------------------------------------------------------
    //    Constructors
    // --------------------------------------------------------------

    /**
     * Wraps source byte source[] into a new {@link Track2}
     * @throws XFieldUnableToConstruct 
     */
    Track2(byte [] b) throws XFieldUnableToConstruct {
        // Keeps the caller's array without copying. Note that data[1] is read later, so a one-byte
        // track that starts with '5' and has a delimiter at position 0 is still safe only when
        // byte 0 is a delimiter.
        if (!Validator.isValidAns(b, 0, b.length)) {
            throw new XFieldUnableToConstruct("Track2(byte[])", b);
        }      
        data = b;	
    }

    /**
     * Constructs a new {@link Track2} from the specified string
     * @throws XFieldUnableToConstruct If the string is <b>null</b>, empty or invalid
     */
    public Track2(String data) throws XFieldUnableToConstruct {
        if (data == null) {
            throw new XFieldUnableToConstruct("Track2(null)", null);
        }
        final int len = data.length();
        this.data = new byte[len];
        data.getBytes(0, len, this.data, 0);

        if (len == 0 || !Validator.isValidAns(this.data, 0, len)) {
            throw new XFieldUnableToConstruct("Track2(String)", this.data);
        }
    }
     
    //-------------------------------------------------------------------------
    //  Methods
    //-------------------------------------------------------------------------

    public final String toString() {
        return new String(data, 0, 0, data.length);
    }

     /**
     * Gets the offset of the specified track 2 element. The returned value may
     * not be valid in cases where the method is called with an invalid element
     * number, or when the track 2 data is misformatted. Therefore, it is
     * recommended that this be used along with {@link #toString() }, and
     * eventually with {@link String#length() }, to validate the returned offset.
     * 
     * @param nr the element to locate (0=first delimiter, 1=country code,
     *       2=expiry date, 3=service code, 4=discretionary data)
     * @return int the offset of the specified element. Returns -1 if the element number is
     *       invalid.
     * @throws XFormatFailure Data is misformatted and no element offset could
     *       be determined
     */
    private int getElementOffset(int nr) throws XFormatFailure {
        final int max = data.length;
        int offset = 0;

        //--- Locate PAN
        while (!isDelimeter(data, offset)) {
            // With no delimiter, the whole track is treated as the PAN and max is returned.
            if (++offset >= max) {
                return offset;
            }
        }
        if (nr == ELEMENT_FIRST_DELIM) {
            return offset;
        }

        //--- Locate country code (if present, depending on PAN)
        offset++;
        // The country code is read only for PANs starting with "59" when the system property is
        // enabled; otherwise the expiry date follows the delimiter directly.
        if (data[0] == '5' && data[1] == '9' && SystemProperties.shouldProcessTrack2ForCardType59()) {
            if (offset >= max) {
                return offset;
            }
            if (nr == ELEMENT_COUNTRY_CODE) {
                if (!isDelimeter(data, offset)) {
                    return offset;
                }
                return -1;
            }
            if (isDelimeter(data, offset)) {
                offset += 1;
            } else {
                // Each fixed element is either present at its full length or replaced by one
                // delimiter. For example "=2512101" gives the expiry date at 1 and the service
                // code at 5.
                offset += ELEMLEN_COUNTRY_CODE;
            }
        }


        //--- Locate expiry date
        if (offset >= max) {
            return offset;
        }
        if (nr == ELEMENT_EXPIRY_DATE) {
            if (!isDelimeter(data, offset)) {
                return offset;
            }
            return -1;
        }
        if (isDelimeter(data, offset)) {
            offset += 1;
        } else {
            offset += ELEMLEN_EXPIRY_DATE;
        }

        //--- Locate service code
        if (offset >= max) {
            return offset;
        }
        if (nr == ELEMENT_SERVICE_CODE) {
            if (!isDelimeter(data, offset)) {
                return offset;
            }
            //--- bad, probably no service code
            return -1;
        } 
        if (isDelimeter(data, offset)) {
            offset += 1;
        } else {
            offset += ELEMLEN_SERVICE_CODE;
        }

        //--- Locate discretionary data - it not detected, it doesn't exist
        if (offset >= max) {
            return offset;
        }
        if (nr == ELEMENT_DISCRETIONARY_DATA) {
            return offset;
        }

        return -1;
    }

    
    /**
     * Gets the track 2 data starting at the first delimiter.
     */
    public String getTrack2DataAfterFirstDelimiter(){
        try {
            int offset = getElementOffset(ELEMENT_FIRST_DELIM);
            if (offset == -1 || offset>=data.length) {
                return null;
            }
            return new String(data, offset, data.length-offset);
        }
        catch (XFormatFailure ex) {
            return null;
        }
    }
     
    /**
     * Gets the discretionary data of the track 2.
     */
    public final String getDiscretionaryData() {
        try {
            int offset = getElementOffset(ELEMENT_DISCRETIONARY_DATA);
            if (offset == -1 || offset>=data.length) {
                return null;
            }
            return new String(data, offset, data.length-offset);
        }
        catch (XFormatFailure ex) {
            return null;
        }
    }
    
    /**
     * Returns the non-discretionary data of track 2. The non-discretionary data is all data
     * including the discretionary data delimiter up to, but not including, the 
     * discretionary data section. If there is no discretionary data, then this method
     * returns the entire track 2 string.  
     * @throws XFormatFailure 
     * @see #getDiscretionaryData()
     */
    public final String getNonDiscretionaryData() throws XFormatFailure {
        int offset = getElementOffset(ELEMENT_DISCRETIONARY_DATA);
        int length = 0;
        // -1 or an offset at the end means there is no discretionary data, so the whole track is
        // returned.
        if (offset != -1 && offset < data.length) {
            length = offset;
        } else {
            length = data.length;
        }
        return new String(data, 0, length);
    }
    
    /**
     * Gets the expiry date string from track 2 in its 'entered' format - YYMM. If the expiry
     * date is non-numeric, as may be the case for some manually entered formats
     * of track 2, this method returns <b>null</b>
     */
    public final String getExpiryDate() {
        String expiry_date = getPreDiscretionaryDataElement(ELEMENT_EXPIRY_DATE);
        if (expiry_date != null && Validator.isValidN(expiry_date)) {
            return expiry_date;
        }
        return null;
    }

    /**
     * Gets the issuer's ISO country code from track 2 in its 'entered' format. If the
     * country code is non-numeric, as may be the case for some manually entered
     * formats of track 2, this method returns <b>null</b>
     */
    public final String getCountryCode() {
        String country_code = getPreDiscretionaryDataElement(ELEMENT_COUNTRY_CODE);
        if (country_code != null && Validator.isValidN(country_code)) {
            return country_code;
        }
        return null;
    }

    /**
     * Gets the service restriction code of track 2, as a String. If the service
     * code is non-numeric, as may be the case for some manually entered formats
     * of track 2, this method returns <b>null</b>
     */
    public final String getServiceRestrictionCode() {
        String service_restriction_code = getPreDiscretionaryDataElement(ELEMENT_SERVICE_CODE);
        if (service_restriction_code != null && Validator.isValidN(service_restriction_code)) {
            return service_restriction_code;
        }
        return null;
    }

    /**
     * Gets a character string following the PAN from track 2. This is commonly
     * used to obtain/verify fields such as CVV2. If the data cannot be
     * obtained, and exception will be thrown.
     * @param offset where the data field should start 
     * @param len length of the data field
     * @return The data that has been extracted, or <b>null</b> if the offset
     *       is not positive.
     * @throws XFormatFailure Could not extract the data field from track2.
     */
    public final String getDataFieldAfterPan(int offset, int len) throws XFormatFailure {
        // The offset is counted from the first delimiter, which is at index 0 of post_pan_data.
        if (offset <= 0) {
            return null;
        }

        String post_pan_data = getTrack2DataAfterFirstDelimiter();
        if (post_pan_data == null) {
            throw new XFormatFailure("Cannot retrieve data field from track 2. "
                    +"No track 2 data exists after the PAN.");
        }

        int data_len = post_pan_data.length();
        if (offset + len > data_len) {
            throw new XFormatFailure("Could not extract data field from track2. "
                    +"This may have occurred if invalid track 2 data was provided "
                    +"(particularly in the discretionary data), "
                    +"or the offsets for the field were incorrectly configured.");
        }
        return post_pan_data.substring(offset, offset+len);
    }

    /**
     * Gets the PAN from track 2
     */
    public final String getPan() {
        try {
            int offset = getElementOffset(ELEMENT_FIRST_DELIM);
            if (offset <= 0) {
                return null;
            }
            return new String(data, 0, offset);
        }
        catch (XFormatFailure ex) {
            return null;
        }
    }

    /**
     * Same as {@link #toSensitizedString()}.
     * 
     * @deprecated Use {@link #toSensitizedString()} instead.
     */
    @Deprecated
    public String toSanitizedString() {
        return toSensitizedString();
    }
    
    /**
     * <p>
     * Returns a {@link String} returned by {@link #toString()} that does not
     * contain publicly viewable data. This is achieved by:
     * <ul>
     * <li> masking the PAN according to the {@linkplain PanContext#toParameterString(boolean) default PAN context},
     * <li> keeping the first delimiter, the country code (for "59" cards) and the expiry date, and
     * <li> replacing anything after them with asterisks.
     * </ul>
     * </p>
     * <p>This method used to be toSanitizedString()</p>
     * 
     * @see #getPan() 
     * @see #getExpiryDate() 
     * @see #getCountryCode() 
     */
    public String  toSensitizedString() {
        final String pan = getPan();
        final String expiry_date = getExpiryDate();
        final String country_code = getCountryCode();
        // getPan can return null when the track starts with a delimiter; the PAN is then treated
        // as empty.
        final boolean is_59_card = pan != null && pan.startsWith("59");
        final String separator = "=";
        
        //--- count the characters that remain in the clear; absent elements count as one delimiter
        StringBuffer t2 = new StringBuffer(pan != null ? pan : "");
        t2.append(separator);
        if (is_59_card && SystemProperties.shouldProcessTrack2ForCardType59()) {
            t2.append(country_code != null ? country_code : separator);
        }
        t2.append(expiry_date != null ? expiry_date : separator);
        // Counts the characters kept in the clear. For example PAN "4000", "=", "2512" gives 9,
        // and every later byte becomes '*'.
        final int num_valid_chars = t2.length();
        
        String enc_track2;
        if (data.length > num_valid_chars) {
            String track2_string = toString();
            enc_track2 = track2_string.substring(0, num_valid_chars);
            enc_track2 = Pack.resize(enc_track2, track2_string.length(), '*', true);
        } else {
            enc_track2 = toString();
        }

        if (pan == null) {
            return enc_track2;
        }
        PanContext pan_context = new PanContext(pan);
        String enc_pan = pan_context.toParameterString(true);
        // The clear PAN is swapped for its masked form, keeping the rest of the track, which is
        // already starred.
        enc_track2 = enc_pan + enc_track2.substring(pan.length());
        return enc_track2;
    }
    
    /**
     * Returns underlying data of Track2 
     */
    final byte[] getData() {
        return data;
    }
  
    /**
     * Gets the requested track 2 data element that has been encoded in the
     * pre-discretionary data.
     * 
     * @param element the element to get (0=first delimiter, 1=country code,
     *       2=expiry date, 3=service code, 4=discretionary data).
     * @return the specified element if it exists, else <b>null</b>
     */
    private final String getPreDiscretionaryDataElement(int element) {
        int elemlen = 0;
        switch (element) {
        case ELEMENT_FIRST_DELIM:
            elemlen = 1;
            break;
        case ELEMENT_COUNTRY_CODE:
            elemlen = ELEMLEN_COUNTRY_CODE;
            break;
        case ELEMENT_EXPIRY_DATE:
            elemlen = ELEMLEN_EXPIRY_DATE;
            break;
        case ELEMENT_SERVICE_CODE:
            elemlen = ELEMLEN_SERVICE_CODE;
            break;
        }

        try {
            int offset = getElementOffset(element);

            if (offset == -1 || offset + elemlen > data.length) {
                return null;
            }
            // Uses the deprecated hibyte constructor, which maps each byte directly to a char.
            return new String(data, 0, offset, elemlen);
        }
        catch (XFormatFailure ex) {
            return null;
        }
    }

    /**
     * Determines whether or not this Track2 object is valid.
     *  
     * @return true if the PAN, expiry date, service restriction code and country
     *         code fields (where applicable) of this object is valid.
     */
    public boolean isValid() {
        return isValidPan()  
            && isValidExpiryDate() 
            && isValidServiceRestrictionCode() 
            && isValidCountryCode(); 
    }
    
    /**
     * Determines if the PAN field in this Track2 object is a valid 
     * numeric string of up to, and including, 19 characters.
     * 
     * @return true if the PAN is a valid numeric string. 
     */
    public boolean isValidPan() {
        final String pan = getPan();
        if (pan != null && Validator.isValidN(pan) && pan.length() <= 19) {
            return true;
        }
        return false;
    }
    
    /**
     * Determines if the expiry date field in this Track2 object is a valid 
     * numeric string if it is not empty.
     * 
     * @return true if the expiry date is a valid numeric string or it's 
     *         absent.
     */
    public boolean isValidExpiryDate() {
        final String expiry_date = getPreDiscretionaryDataElement(Track2.ELEMENT_EXPIRY_DATE);
        if (expiry_date != null && !Validator.isValidN(expiry_date)) {
            return false;
        }
        return true;
    }
    
    /**
     * Determines if the service restriction code field in this Track2 object
     * is a valid numeric string if it is not empty.
     * 
     * @return true if the service restriction code is a valid numeric string 
     *          or it's absent.
     */
    public boolean isValidServiceRestrictionCode() {
        final String service_restriction_code = getPreDiscretionaryDataElement(Track2.ELEMENT_SERVICE_CODE);
        if (service_restriction_code != null && !Validator.isValidN(service_restriction_code)) {
            return false;
        }
        return true;
    }
    
    /**
     * Determines if the country code field in this Track2 object is a valid 
     * numeric string if it is not empty.
     * 
     * @return true if the country code is a valid numeric string or it's absent.
     */
    public boolean isValidCountryCode() {
        // Without a valid PAN the country code cannot be located, so it is reported as valid.
        if (!isValidPan()) {
            return true;
        }
        
        if (getPan().startsWith("59") && SystemProperties.shouldProcessTrack2ForCardType59()) {
            final String country_code = getPreDiscretionaryDataElement(Track2.ELEMENT_COUNTRY_CODE);
            if (country_code != null && !Validator.isValidN(country_code)) {
                return false;
            }
        }
        return true; 
    }
    
    //--------------------------------------------------------------
    //     Private methods
    //--------------------------------------------------------------

    /**
     * Determines whether or not the byte at 'offset' is a delimeter ('D' or '=').
     */
    private boolean isDelimeter(byte [] data, int offset) {
        // Both 'D' and '=' count as field delimiters.
        return data[offset] == 'D' || data[offset] == '=';
    }

}
