package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.XFormatFailure;

public final class Track1StructureB extends ATrack1  {
    
    // --------------------------------------------------------------
    //     Constants
    // --------------------------------------------------------------

    /* Track 1 data element within a Track 1 Structure B. */
    /** The element that holds the track 1 format code */
    static final int ELEMENT_FORMAT_CODE       = 0;

    /** First delimiter, after the PAN */
    static final int ELEMENT_FIRST_DELIM      = 1;

    /** Country code of the issuer */
    static final int ELEMENT_COUNTRY_CODE     = 2;

    /** Name */
    static final int ELEMENT_NAME             = 3;

    /** Second delimiter */
    static final int ELEMENT_SECOND_DELIM     = 4;

    /** Expiry date */
    static final int ELEMENT_EXPIRY_DATE      = 5;

    /** Service Restriction Code */
    static final int ELEMENT_SERVICE_CODE     = 6;

    /** Discretionary data */
    static final int ELEMENT_DISCRETIONARY_DATA   = 7;

    
    /* Track 1 data element lengths. */
    private final static int ELEMLEN_COUNTRY_CODE 	= 3;

    /** Expiry date length */
    private final static int ELEMLEN_EXPIRY_DATE      = 4;

    /** Service code element length */
    private final static int ELEMLEN_SERVICE_CODE     = 3;

    
    // --------------------------------------------------------------
    //     Methods
    // --------------------------------------------------------------  

    /**
     * Gets the {@linkplain Track#TRACK_1} country code in its ANS format.
     * 
     * @return The {@linkplain Track#TRACK_1} country code if it exists, else <b>null</b>
     */
    public String getCountryCode() {
        // Returns null when the country code slot holds only a delimiter, because getElementOffset
        // then gives -1.
        String country_code = getPreDiscretionaryDataElement(ELEMENT_COUNTRY_CODE);
        return country_code;
    }

    /**
     * Gets the {@linkplain Track#TRACK_1} discretionary data in its ANS format.
     * 
     * @return The {@linkplain Track#TRACK_1} discretionary data if it exists, else <b>null</b>
     */
    public String getDiscretionaryData() throws XFormatFailure {
        try {
            int offset = getElementOffset(ELEMENT_DISCRETIONARY_DATA);
            // An offset equal to data.length means the track ends before the discretionary data,
            // so there is none.
            if (offset == -1 || offset >= data.length) {
                return null;
            }
            return new String(data, offset, data.length-offset);
        }
        catch (XFormatFailure ex) {
            return null;
        }
    }

    /**
     * Gets the {@linkplain Track#TRACK_1} expiry date in its 'entered' format - YYMM.
     * 
     * @return The {@linkplain Track#TRACK_1} expiry date if it exists, else <b>null</b>
     */
    public String getExpiryDate() {
        String expiry_date = getPreDiscretionaryDataElement(ELEMENT_EXPIRY_DATE);
        return expiry_date;
    }

    /**
     * Gets the name in track 1
     * 
     * @return The normal {@linkplain Track#TRACK_1} name string if it exists, else <b>null</b>
     */
    public String getName() {
        try {
            int name_offset = getElementOffset(ELEMENT_NAME);
            int second_delim_offset = getElementOffset(ELEMENT_SECOND_DELIM);
            // An offset of 0 or less means the element was not found or is empty.
            if (name_offset <= 0 || second_delim_offset <= 0) {
                return null;
            }
            return new String(data, name_offset, second_delim_offset-name_offset);
        }
        catch (XFormatFailure ex) {
            return null;
        }
    }

    /**
     * Gets the {@linkplain Track#TRACK_1} PAN in its ANS format.
     * 
     * @return The {@linkplain Track#TRACK_1} PAN if it exists, else <b>null</b>
     */
    public String getPan() {
        try {
            int offset = getElementOffset(ELEMENT_FIRST_DELIM);
            if (offset <= 0) {
                return null;
            }
            // Skips byte 0, the format code, so the PAN runs from offset 1 up to the first
            // delimiter.
            return new String(data, 1, offset-1);
        }
        catch (XFormatFailure ex) {
            return null;
        }
    }

    /**
     * Gets the {@linkplain Track#TRACK_1} service code in its ANS format.
     * 
     * @return The {@linkplain Track#TRACK_1} service if it exists, else <b>null</b>
     */
    public String getServiceRestrictionCode() {
        String service_restriction_code = getPreDiscretionaryDataElement(ELEMENT_SERVICE_CODE);
        return service_restriction_code;
    }

    /**
     * Gets the requested {@linkplain Track#TRACK_1} data element that has been
     * encoded in the pre-discretionary data.
     * 
     * @param element the element to get (0=format code, 1=first delimiter,
     *       2=country code, 3=name, 4=seconddelimiter, 5=expiry date, 6=service
     *       code, 7=discretionary data).
     * 
     * @return The specified element if it exists, else <b>null</b>
     */
    final String getPreDiscretionaryDataElement(int element) {
        int elemlen;
        switch (element) {
        case ELEMENT_FIRST_DELIM:
            elemlen = 1;
            break;
        case ELEMENT_COUNTRY_CODE:
            elemlen = ELEMLEN_COUNTRY_CODE;
            break;
        case ELEMENT_SECOND_DELIM:
            elemlen = 1;
            break;
        case ELEMENT_EXPIRY_DATE:
            elemlen = ELEMLEN_EXPIRY_DATE;
            break;
        case ELEMENT_SERVICE_CODE:
            elemlen = ELEMLEN_SERVICE_CODE;
            break;
        default:
            // Elements without a fixed length fall through to 0 and give an empty string when
            // found.
            elemlen = 0;
        }

        try {
            int offset = getElementOffset(element);
            if (offset == -1 || offset+elemlen>data.length) {
                return null;
            }
            return new String(data, offset, elemlen);
        }
        catch (XFormatFailure ex) {
            return null;
        }
    }

    /**
     * Gets the offset of the specified track 1 element.
     * 
     * @param nr the element to locate (0=format code, 1=first delimiter, 2=country
     *       code, 3=name, 4=second delimiter, 5=expiry date, 6=service code,
     *       7=discretionary data)
     * @return int The offset of the specified element
     * @throws XFormatFailure Track 1 data is misformatted
     */
    int getElementOffset(int nr) throws XFormatFailure {
        final int max = data.length;
        int offset = 0;

        // Scans for the first delimiter after the PAN. If there is none, it returns max, which
        // callers treat as absent.
        while (!isDelimeter(data, offset)) {
            if (++offset == max) {
                return offset;
            }
        }

        if (nr == ELEMENT_FIRST_DELIM) {
            return offset;
        }

        //--- Locate country code
        if (++offset >= max) {
            return offset;
        }
        if (nr == ELEMENT_COUNTRY_CODE) {
            if (!isDelimeter(data, offset)) {
                return offset;
            } 
            // A delimiter at the country code position means the code is absent, which is reported
            // as -1.
            return -1;
        }
        if (isDelimeter(data, offset)) {
            offset++;
        } else {
            // A present country code always takes exactly 3 bytes. For example "B4000^840NAME^..."
            // puts the name at the first offset plus 4.
            offset += ELEMLEN_COUNTRY_CODE;
        }

        //--- Locate name
        if (offset >= max) {
            return offset;
        }
        if (nr == ELEMENT_NAME) {
            return offset;
        }

        // The name is variable length and ends at the second delimiter.
        while (!isDelimeter(data, offset)) {
            if (++offset == max) {
                return offset;
            }
        }

        if (nr == ELEMENT_SECOND_DELIM) {
            return offset;
        }

        //--- Locate expiry date
        if (++offset >= max) { 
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

        //--- Locate discretionary data
        if (offset >= max) {
            return offset;
        }
        if (nr == ELEMENT_DISCRETIONARY_DATA) {
            return offset;
        }
        
        return -1;
    }
}
