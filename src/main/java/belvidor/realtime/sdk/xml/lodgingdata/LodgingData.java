package belvidor.realtime.sdk.xml.lodgingdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Oggetto per la gestione del documento XML LodgingData
 * 
 * <p>
 * Il documento deve avere il seguente formato:<pre>
 *  
 *   <LodgingData>
 *       <FolioNr>1234</FolioNr>
 *       <FacilityPhoneNr>...</FacilityPhoneNr>
 *       <DateArrival>20130724</DateArrival>
 *       <DateDeparture>20130724</DateDeparture>
 *       <AmountRoomRate>0001050200</AmountRoomRate>
 *       <AmountRoomTax>0001050200</AmountRoomTax>
 *       <AmountPhoneCharges>0001050200</AmountPhoneCharges>
 *       <AmountRestaurantAndRoomService>0001050200</AmountRestaurantAndRoomService>
 *       <AmountBarAndMinibar>0001050200</AmountBarAndMinibar>
 *       <AmountLaundryAndDryCleaning>0001050200</AmountLaundryAndDryCleaning>
 *       <AmountGiftShop>0001050200</AmountGiftShop>
 *       <AmountOtherServices>0001050200</AmountOtherServices>
 *       <AmountOtherServicesIndicator>0001050200</AmountOtherServicesIndicator>
 *       <AmountBillingAdjustment>0001050200</AmountBillingAdjustment>
 *       <ProgramCode>0001050200</ProgramCode>
 *       <CustomerServicePhoneNr>...</CustomerServicePhoneNr>
 *   </LodgingData>
 *   
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "folioNr",
    "facilityPhoneNr",
    "dateArrival",
    "dateDeparture",
    "amountRoomRate",
    "amountRoomTax",
    "amountPhoneCharges",
    "amountRestaurantAndRoomService",
    "amountBarAndMinibar",
    "amountLaundryAndDryCleaning",
    "amountGiftShop",
    "amountOtherServices",
    "amountOtherServicesIndicator",
    "amountBillingAdjustment",
    "programCode",
    "customerServicePhoneNr"
})
@XmlRootElement(name = "LodgingData")
public class LodgingData {

    // Every field is an optional String: no required flag, no type conversion, so dates and
    // amounts stay exactly as the text appears in the XML.
    @XmlElement(name = "FolioNr")
    protected String folioNr;

    @XmlElement(name = "FacilityPhoneNr")
    protected String facilityPhoneNr;

    // Held as raw text; the documented sample uses eight digits, for example 20130724, but nothing
    // here parses or validates it.
    @XmlElement(name = "DateArrival")
    protected String dateArrival;

    // Like DateArrival, kept as plain text with no check that it falls on or after the arrival
    // date.
    @XmlElement(name = "DateDeparture")
    protected String dateDeparture;

    // Amounts are zero-padded digit strings, ten characters in the sample (0001050200); leading
    // zeros survive because the value is never converted to a number.
    @XmlElement(name = "AmountRoomRate")
    protected String amountRoomRate;

    @XmlElement(name = "AmountRoomTax")
    protected String amountRoomTax;

    @XmlElement(name = "AmountPhoneCharges")
    protected String amountPhoneCharges;

    @XmlElement(name = "AmountRestaurantAndRoomService")
    protected String amountRestaurantAndRoomService;

    @XmlElement(name = "AmountBarAndMinibar")
    protected String amountBarAndMinibar;

    @XmlElement(name = "AmountLaundryAndDryCleaning")
    protected String amountLaundryAndDryCleaning;

    @XmlElement(name = "AmountGiftShop")
    protected String amountGiftShop;

    @XmlElement(name = "AmountOtherServices")
    protected String amountOtherServices;

    // Typed as String like the amounts, so whatever text the document carries is accepted
    // unchanged.
    @XmlElement(name = "AmountOtherServicesIndicator")
    protected String amountOtherServicesIndicator;

    @XmlElement(name = "AmountBillingAdjustment")
    protected String amountBillingAdjustment;

    // Kept as text, so the padded form 0001050200 is not reduced to 1050200.
    @XmlElement(name = "ProgramCode")
    protected String programCode;

    @XmlElement(name = "CustomerServicePhoneNr")
    protected String customerServicePhoneNr;

    /**
     * Restituisce il parametro <i>FolioNr</i> dell'elemento 
     * <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getFolioNr() {
        // Returns null when <FolioNr> was missing from the document.
        return folioNr;
    }

    /**
     * Setta il parametro <i>FolioNr</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setFolioNr(String value) {
        this.folioNr = value;
    }

    /**
     * Restituisce il parametro <i>FacilityPhoneNr</i> 
     * dell'elemento <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getFacilityPhoneNr() {
        return facilityPhoneNr;
    }

    /**
     * Setta il parametro <i>FacilityPhoneNr</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setFacilityPhoneNr(String value) {
        this.facilityPhoneNr = value;
    }

    /**
     * Restituisce il parametro <i>DateArrival</i> dell'elemento 
     * <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getDateArrival() {
        return dateArrival;
    }

    /**
     * Setta il parametro <i>DateArrival</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setDateArrival(String value) {
        this.dateArrival = value;
    }

    /**
     * Restituisce il parametro <i>DateDeparture</i> dell'elemento 
     * <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getDateDeparture() {
        return dateDeparture;
    }

    /**
     * Setta il parametro <i>DateDeparture</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setDateDeparture(String value) {
        this.dateDeparture = value;
    }

    /**
     * Restituisce il parametro <i>AmountRoomRate</i> dell'elemento 
     * <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getAmountRoomRate() {
        return amountRoomRate;
    }

    /**
     * Setta il parametro <i>AmountRoomRate</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setAmountRoomRate(String value) {
        // The string is stored as given; no padding or length rule is applied here.
        this.amountRoomRate = value;
    }

    /**
     * Restituisce il parametro <i>AmountRoomTax</i> dell'elemento 
     * <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getAmountRoomTax() {
        return amountRoomTax;
    }

    /**
     * Setta il parametro <i>AmountRoomTax</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setAmountRoomTax(String value) {
        this.amountRoomTax = value;
    }

    /**
     * Restituisce il parametro <i>AmountPhoneCharges</i> dell'elemento 
     * <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getAmountPhoneCharges() {
        return amountPhoneCharges;
    }

    /**
     * Setta il parametro <i>AmountPhoneCharges</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setAmountPhoneCharges(String value) {
        this.amountPhoneCharges = value;
    }

    /**
     * Restituisce il parametro <i>AmountRestaurantAndRoomService</i> 
     * dell'elemento <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getAmountRestaurantAndRoomService() {
        return amountRestaurantAndRoomService;
    }

    /**
     * Setta il parametro <i>AmountRestaurantAndRoomService</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setAmountRestaurantAndRoomService(String value) {
        this.amountRestaurantAndRoomService = value;
    }

    /**
     * Restituisce il parametro <i>AmountBarAndMinibar</i> dell'elemento 
     * <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getAmountBarAndMinibar() {
        return amountBarAndMinibar;
    }

    /**
     * Setta il parametro <i>AmountBarAndMinibar</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setAmountBarAndMinibar(String value) {
        this.amountBarAndMinibar = value;
    }

    /**
     * Restituisce il parametro <i>AmountLaundryAndDryCleaning</i> 
     * dell'elemento <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getAmountLaundryAndDryCleaning() {
        return amountLaundryAndDryCleaning;
    }

    /**
     * Setta il parametro <i>AmountLaundryAndDryCleaning</i> 
     * dell'elemento <lodgingData> 
     * 
     * @param value
     */
    public void setAmountLaundryAndDryCleaning(String value) {
        this.amountLaundryAndDryCleaning = value;
    }

    /**
     * Restituisce il parametro <i>AmountGiftShop</i> dell'elemento 
     * <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getAmountGiftShop() {
        return amountGiftShop;
    }

    /**
     * Setta il parametro <i>AmountGiftShop</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setAmountGiftShop(String value) {
        this.amountGiftShop = value;
    }

    /**
     * Restituisce il parametro <i>AmountOtherServices</i> dell'elemento 
     * <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getAmountOtherServices() {
        return amountOtherServices;
    }

    /**
     * Setta il parametro <i>AmountOtherServices</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setAmountOtherServices(String value) {
        this.amountOtherServices = value;
    }

    /**
     * Restituisce il parametro <i>AmountOtherServicesIndicator</i> 
     * dell'elemento <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getAmountOtherServicesIndicator() {
        return amountOtherServicesIndicator;
    }

    /**
     * Setta il parametro <i>AmountOtherServicesIndicator</i> 
     * dell'elemento <lodgingData> 
     * 
     * @param value
     */
    public void setAmountOtherServicesIndicator(String value) {
        this.amountOtherServicesIndicator = value;
    }

    /**
     * Restituisce il parametro <i>AmountBillingAdjustment</i> 
     * dell'elemento <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getAmountBillingAdjustment() {
        return amountBillingAdjustment;
    }

    /**
     * Setta il parametro <i>AmountBillingAdjustment</i> 
     * dell'elemento <lodgingData> 
     * 
     * @param value
     */
    public void setAmountBillingAdjustment(String value) {
        this.amountBillingAdjustment = value;
    }

    /**
     * Restituisce il parametro <i>ProgramCode</i> dell'elemento 
     * <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getProgramCode() {
        return programCode;
    }

    /**
     * Setta il parametro <i>ProgramCode</i> dell'elemento 
     * <lodgingData> 
     * 
     * @param value
     */
    public void setProgramCode(String value) {
        this.programCode = value;
    }

    /**
     * Restituisce il parametro <i>CustomerServicePhoneNr</i> 
     * dell'elemento <lodgingData> 
     * 
     * @return <code>String</code>
     */
    public String getCustomerServicePhoneNr() {
        return customerServicePhoneNr;
    }

    /**
     * Setta il parametro <i>CustomerServicePhoneNr</i> 
     * dell'elemento <lodgingData> 
     * 
     * @param value
     */
    public void setCustomerServicePhoneNr(String value) {
        // No setter validates its input; on marshalling, a null field is simply left out of the
        // output.
        this.customerServicePhoneNr = value;
    }

}
