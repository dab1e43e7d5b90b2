package belvidor.realtime.sdk.message.bitmap;

import java.net.URL;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.AnsOutputStream;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;
import belvidor.realtime.sdk.xml.XmlObjectFactory;
import belvidor.realtime.sdk.xml.iccdata.IccData;

public class StructuredIccData extends HashtableMessage {

    // --------------------------------------------------------------
    //     Fields
    // --------------------------------------------------------------

    protected static final int BUFFER_SIZE = 512;

    /** Key for IccData as XML object */
    public static final String ICC_DATA = "IccData";

    /**
     * XSD used for IccData validation. The field is only loaded when XSD validation of ICC data is enabled.
     */
    private static URL ICC_DATA_XSD;

    // --------------------------------------------------------------
    //     Constructors
    // --------------------------------------------------------------

    public StructuredIccData() {
        // The XSD loads once, on the first construction with validation turned on. Until then
        // ICC_DATA_XSD is null and is passed to fromXml as null.
        if (ICC_DATA_XSD == null && SystemProperties.shouldXsdValidateIccData()) {
            ICC_DATA_XSD = StructuredData.loadXsdResource("/belvidor/realtime/sdk/xml/iccdata/IccData.xsd");
        }
    }
    
    public StructuredIccData(IccData icc_data) throws XFieldUnableToConstruct {
        this();
        putIccData(icc_data);
    }

    // --------------------------------------------------------------
    //     Methods
    // --------------------------------------------------------------    

    /**
     * Puts/overrides <b>IccData</b>
     * @throws XFieldUnableToConstruct No IccData was put because the XML representation could not be created
     */
    public void putIccData(IccData icc_data) throws XFieldUnableToConstruct {
        // Passing null removes the entry rather than storing an empty value.
        if (null == icc_data) {
            remove(ICC_DATA);
            return;
        }
        
        try {
            AnsOutputStream os = new AnsOutputStream(BUFFER_SIZE);
            XmlObjectFactory.toXml(os, icc_data);
            put(ICC_DATA, StructuredData.ansOutputStreamToString(os));
        } catch(Exception e) {
            // Any serialization failure is wrapped, and the original error is kept as the cause.
            throw (XFieldUnableToConstruct)new
                XFieldUnableToConstruct(
                    "putStructuredIccData: unable to create IccData object from field 127.25",null).initCause(e);
        }
    }

    /**
     * Gets <b>IccData</b> 
     * @throws XFieldUnableToConstruct Could not construct the specified IccData object from the available xml
     */
    public IccData getIccData() throws XFieldUnableToConstruct {
        String tmp_str = get(ICC_DATA);
        if (null == tmp_str) {
            return null;
        }
        try {
            // Only XXmlValidationFailed is turned into XFieldUnableToConstruct; other exceptions
            // pass through.
            return (IccData)XmlObjectFactory.fromXml(IccData.class, tmp_str, ICC_DATA_XSD);
        }
        catch(XXmlValidationFailed e) {
           
            throw (XFieldUnableToConstruct)new 
                XFieldUnableToConstruct(
                    "getStructuredIccData: unable to create IccData object from field 127.25",null).initCause(e);
        }
    }

}
