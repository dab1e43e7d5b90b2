package belvidor.realtime.sdk.xml.lodgingdata;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each  
 * Java content interface and Java element interface 
 * generated in the lodgingdata package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * All names use the empty namespace, matching the unqualified element names in LodgingData, so
     * the two must be kept in step when a field is renamed.
     */
    private final static QName _AmountRoomRate_QNAME = new QName("", "AmountRoomRate");
    private final static QName _ProgramCode_QNAME = new QName("", "ProgramCode");
    private final static QName _CustomerServicePhoneNr_QNAME = new QName("", "CustomerServicePhoneNr");
    private final static QName _AmountGiftShop_QNAME = new QName("", "AmountGiftShop");
    private final static QName _AmountRoomTax_QNAME = new QName("", "AmountRoomTax");
    private final static QName _AmountLaundryAndDryCleaning_QNAME = new QName("", "AmountLaundryAndDryCleaning");
    private final static QName _FacilityPhoneNr_QNAME = new QName("", "FacilityPhoneNr");
    private final static QName _FolioNr_QNAME = new QName("", "FolioNr");
    private final static QName _DateDeparture_QNAME = new QName("", "DateDeparture");
    private final static QName _AmountPhoneCharges_QNAME = new QName("", "AmountPhoneCharges");
    private final static QName _AmountRestaurantAndRoomService_QNAME = new QName("", "AmountRestaurantAndRoomService");
    private final static QName _AmountOtherServices_QNAME = new QName("", "AmountOtherServices");
    private final static QName _DateArrival_QNAME = new QName("", "DateArrival");
    private final static QName _AmountOtherServicesIndicator_QNAME = new QName("", "AmountOtherServicesIndicator");
    private final static QName _AmountBarAndMinibar_QNAME = new QName("", "AmountBarAndMinibar");
    private final static QName _AmountBillingAdjustment_QNAME = new QName("", "AmountBillingAdjustment");

    /**
     * <p>Costruisce ed restituisce una nuova 
     * istanza di JavaClass <code>LodgingData</code> 
     * che rappresenta l'elemento <LodgingData>.
     */
    public LodgingData createLodgingData() {
        // Used by JAXB to create the root object; LodgingData is already marked with
        // @XmlRootElement, so it can be marshalled without a JAXBElement wrapper.
        return new LodgingData();
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <AmountRoomRate>.
     */
    @XmlElementDecl(namespace = "", name = "AmountRoomRate")
    public JAXBElement<String> createAmountRoomRate(String value) {
        // Wraps a lone String as a global <AmountRoomRate> element; the null scope means it is not
        // tied to an enclosing type.
        return new JAXBElement<String>(_AmountRoomRate_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <ProgramCode>.
     */
    @XmlElementDecl(namespace = "", name = "ProgramCode")
    public JAXBElement<String> createProgramCode(String value) {
        // Each factory below follows the same pattern: its QName constant must match the name in
        // its @XmlElementDecl, or the element written out will differ from the one declared.
        return new JAXBElement<String>(_ProgramCode_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <CustomerServicePhoneNr>.
     */
    @XmlElementDecl(namespace = "", name = "CustomerServicePhoneNr")
    public JAXBElement<String> createCustomerServicePhoneNr(String value) {
        // A null value is passed straight into the JAXBElement, with no check made here.
        return new JAXBElement<String>(_CustomerServicePhoneNr_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <AmountGiftShop>.
     */
    @XmlElementDecl(namespace = "", name = "AmountGiftShop")
    public JAXBElement<String> createAmountGiftShop(String value) {
        return new JAXBElement<String>(_AmountGiftShop_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <AmountRoomTax>.
     */
    @XmlElementDecl(namespace = "", name = "AmountRoomTax")
    public JAXBElement<String> createAmountRoomTax(String value) {
        return new JAXBElement<String>(_AmountRoomTax_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <AmountLaundryAndDryCleaning>.
     */
    @XmlElementDecl(namespace = "", name = "AmountLaundryAndDryCleaning")
    public JAXBElement<String> createAmountLaundryAndDryCleaning(String value) {
        return new JAXBElement<String>(_AmountLaundryAndDryCleaning_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <FacilityPhoneNr>.
     */
    @XmlElementDecl(namespace = "", name = "FacilityPhoneNr")
    public JAXBElement<String> createFacilityPhoneNr(String value) {
        return new JAXBElement<String>(_FacilityPhoneNr_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <FolioNr>.
     */
    @XmlElementDecl(namespace = "", name = "FolioNr")
    public JAXBElement<String> createFolioNr(String value) {
        // Wraps the folio number as a standalone <FolioNr> element in the empty namespace.
        return new JAXBElement<String>(_FolioNr_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <DateDeparture>.
     */
    @XmlElementDecl(namespace = "", name = "DateDeparture")
    public JAXBElement<String> createDateDeparture(String value) {
        return new JAXBElement<String>(_DateDeparture_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <AmountPhoneCharges>.
     */
    @XmlElementDecl(namespace = "", name = "AmountPhoneCharges")
    public JAXBElement<String> createAmountPhoneCharges(String value) {
        return new JAXBElement<String>(_AmountPhoneCharges_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <AmountRestaurantAndRoomService>.
     */
    @XmlElementDecl(namespace = "", name = "AmountRestaurantAndRoomService")
    public JAXBElement<String> createAmountRestaurantAndRoomService(String value) {
        return new JAXBElement<String>(_AmountRestaurantAndRoomService_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <AmountOtherServices>.
     */
    @XmlElementDecl(namespace = "", name = "AmountOtherServices")
    public JAXBElement<String> createAmountOtherServices(String value) {
        return new JAXBElement<String>(_AmountOtherServices_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <DateArrival>.
     */
    @XmlElementDecl(namespace = "", name = "DateArrival")
    public JAXBElement<String> createDateArrival(String value) {
        // The date travels as plain text; no format is applied when it is wrapped.
        return new JAXBElement<String>(_DateArrival_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <AmountOtherServicesIndicator>.
     */
    @XmlElementDecl(namespace = "", name = "AmountOtherServicesIndicator")
    public JAXBElement<String> createAmountOtherServicesIndicator(String value) {
        // Declared as a String element like the amounts, so any text is accepted.
        return new JAXBElement<String>(_AmountOtherServicesIndicator_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <AmountBarAndMinibar>.
     */
    @XmlElementDecl(namespace = "", name = "AmountBarAndMinibar")
    public JAXBElement<String> createAmountBarAndMinibar(String value) {
        return new JAXBElement<String>(_AmountBarAndMinibar_QNAME, String.class, null, value);
    }

    /**
     * <p>Costruisce ed restituisce un JAXBElement 
     * <code>String</code> che rappresenta l'elemento 
     * <AmountBillingAdjustment>.
     */
    @XmlElementDecl(namespace = "", name = "AmountBillingAdjustment")
    public JAXBElement<String> createAmountBillingAdjustment(String value) {
        // The declared names and QNames cover every field of LodgingData, one per element.
        return new JAXBElement<String>(_AmountBillingAdjustment_QNAME, String.class, null, value);
    }

}
