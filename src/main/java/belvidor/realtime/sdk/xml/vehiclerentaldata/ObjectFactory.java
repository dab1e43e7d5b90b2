package belvidor.realtime.sdk.xml.vehiclerentaldata;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * <p>
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the package. An ObjectFactory allows you to
 * programatically construct new instances of the Java representation for XML
 * content. The Java representation of XML content can consist of schema derived
 * interfaces and classes representing the binding of schema type definitions,
 * element declarations and model groups. Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{
    private final static QName _RenterName_QNAME                 = new QName("", "RenterName");
    private final static QName _MaximumFreeMilesOrKms_QNAME      = new QName("", "MaximumFreeMilesOrKms");
    private final static QName _ReturnStateOrRegion_QNAME        = new QName("", "ReturnStateOrRegion");
    private final static QName _ReturnCity_QNAME                 = new QName("", "ReturnCity");
    private final static QName _RentalCity_QNAME                 = new QName("", "RentalCity");
    private final static QName _RentalCountry_QNAME              = new QName("", "RentalCountry");
    private final static QName _ReturnTime_QNAME                 = new QName("", "ReturnTime");
    private final static QName _RentalDistance_QNAME             = new QName("", "RentalDistance");
    private final static QName _RentalRate_QNAME                 = new QName("", "RentalRate");
    private final static QName _RentalTime_QNAME                 = new QName("", "RentalTime");
    private final static QName _ReturnAddress_QNAME              = new QName("", "ReturnAddress");
    private final static QName _RentalDate_QNAME                 = new QName("", "RentalDate");
    private final static QName _VehicleInsuranceIndicator_QNAME  = new QName("", "VehicleInsuranceIndicator");
    private final static QName _ReturnLocationID_QNAME           = new QName("", "ReturnLocationID");
    private final static QName _RentalAddress_QNAME              = new QName("", "RentalAddress");
    private final static QName _ProgramCode_QNAME                = new QName("", "ProgramCode");
    private final static QName _OdometerReading_QNAME            = new QName("", "OdometerReading");
    private final static QName _VehicleRegistrationNr_QNAME      = new QName("", "VehicleRegistrationNr");
    private final static QName _AmountAdjustedIndicatorCode_QNAME= new QName("", "AmountAdjustedIndicatorCode");
    private final static QName _AmountAdjusted_QNAME             = new QName("", "AmountAdjusted");
    private final static QName _CustomerServicePhoneNr_QNAME     = new QName("", "CustomerServicePhoneNr");
    private final static QName _ReturnDate_QNAME                 = new QName("", "ReturnDate");
    private final static QName _RentalStateOrRegion_QNAME        = new QName("", "RentalStateOrRegion");
    private final static QName _RentalRateTimePeriod_QNAME       = new QName("", "RentalRateTimePeriod");
    private final static QName _ReturnCountry_QNAME              = new QName("", "ReturnCountry");
    private final static QName _DistanceUnitOfMeasure_QNAME      = new QName("", "DistanceUnitOfMeasure");
    private final static QName _RentalClassIdentifier_QNAME      = new QName("", "RentalClassIdentifier");
    private final static QName _RentalLocationID_QNAME           = new QName("", "RentalLocationID");
    /**
     * The constants are not listed in schema sequence order, and that does no harm. Output element
     * order comes from propOrder on VehicleRentalData, not from this list or from the order of the
     * factory methods.
     */
    private final static QName _RentalAgreementRef_QNAME         = new QName("", "RentalAgreementRef");
    private final static QName _AmountVehicleInsurance_QNAME     = new QName("", "AmountVehicleInsurance");
    
    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: belvidor.realtime.sdk.xml.vehiclerentaldata
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link VehicleRentalData }
     * 
     */
    public VehicleRentalData createVehicleRentalData() {
        // This is the only factory method that returns a plain object rather than a JAXBElement.
        // VehicleRentalData carries @XmlRootElement, so it can be marshalled directly and needs no
        // wrapper to supply its element name.
        return new VehicleRentalData();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RenterName")
    public JAXBElement<String> createRenterName(String value) {
        // The third argument, scope, is null, which makes this a global element declaration rather
        // than one local to a class. Each of these methods passes the value through as given. A
        // null value produces a JAXBElement whose value is null, and the factory does not check
        // for empty strings.
        return new JAXBElement<String>(_RenterName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "MaximumFreeMilesOrKms")
    public JAXBElement<String> createMaximumFreeMilesOrKms(String value) {
        // The value is typed as String even though the name suggests a number, so no numeric range
        // or format is checked here. Any text is accepted and written out as it is.
        return new JAXBElement<String>(_MaximumFreeMilesOrKms_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "ReturnStateOrRegion")
    public JAXBElement<String> createReturnStateOrRegion(String value) {
        return new JAXBElement<String>(_ReturnStateOrRegion_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "ReturnCity")
    public JAXBElement<String> createReturnCity(String value) {
        return new JAXBElement<String>(_ReturnCity_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalCity")
    public JAXBElement<String> createRentalCity(String value) {
        return new JAXBElement<String>(_RentalCity_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalCountry")
    public JAXBElement<String> createRentalCountry(String value) {
        return new JAXBElement<String>(_RentalCountry_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "ReturnTime")
    public JAXBElement<String> createReturnTime(String value) {
        return new JAXBElement<String>(_ReturnTime_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalDistance")
    public JAXBElement<String> createRentalDistance(String value) {
        // The distance is carried as a String. DistanceUnitOfMeasure is a separate element, so the
        // unit is not implied by this value.
        return new JAXBElement<String>(_RentalDistance_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalRate")
    public JAXBElement<String> createRentalRate(String value) {
        return new JAXBElement<String>(_RentalRate_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalTime")
    public JAXBElement<String> createRentalTime(String value) {
        return new JAXBElement<String>(_RentalTime_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "ReturnAddress")
    public JAXBElement<String> createReturnAddress(String value) {
        return new JAXBElement<String>(_ReturnAddress_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalDate")
    public JAXBElement<String> createRentalDate(String value) {
        return new JAXBElement<String>(_RentalDate_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "VehicleInsuranceIndicator")
    public JAXBElement<String> createVehicleInsuranceIndicator(String value) {
        return new JAXBElement<String>(_VehicleInsuranceIndicator_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "ReturnLocationID")
    public JAXBElement<String> createReturnLocationID(String value) {
        return new JAXBElement<String>(_ReturnLocationID_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalAddress")
    public JAXBElement<String> createRentalAddress(String value) {
        return new JAXBElement<String>(_RentalAddress_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "ProgramCode")
    public JAXBElement<String> createProgramCode(String value) {
        return new JAXBElement<String>(_ProgramCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "OdometerReading")
    public JAXBElement<String> createOdometerReading(String value) {
        return new JAXBElement<String>(_OdometerReading_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "VehicleRegistrationNr")
    public JAXBElement<String> createVehicleRegistrationNr(String value) {
        return new JAXBElement<String>(_VehicleRegistrationNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "AmountAdjustedIndicatorCode")
    public JAXBElement<String> createAmountAdjustedIndicatorCode(String value) {
        return new JAXBElement<String>(_AmountAdjustedIndicatorCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "AmountAdjusted")
    public JAXBElement<String> createAmountAdjusted(String value) {
        // The amount is kept as text. This factory does no decimal parsing, rounding or sign
        // handling.
        return new JAXBElement<String>(_AmountAdjusted_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "CustomerServicePhoneNr")
    public JAXBElement<String> createCustomerServicePhoneNr(String value) {
        return new JAXBElement<String>(_CustomerServicePhoneNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "ReturnDate")
    public JAXBElement<String> createReturnDate(String value) {
        return new JAXBElement<String>(_ReturnDate_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalStateOrRegion")
    public JAXBElement<String> createRentalStateOrRegion(String value) {
        return new JAXBElement<String>(_RentalStateOrRegion_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalRateTimePeriod")
    public JAXBElement<String> createRentalRateTimePeriod(String value) {
        return new JAXBElement<String>(_RentalRateTimePeriod_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "ReturnCountry")
    public JAXBElement<String> createReturnCountry(String value) {
        return new JAXBElement<String>(_ReturnCountry_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "DistanceUnitOfMeasure")
    public JAXBElement<String> createDistanceUnitOfMeasure(String value) {
        return new JAXBElement<String>(_DistanceUnitOfMeasure_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalClassIdentifier")
    public JAXBElement<String> createRentalClassIdentifier(String value) {
        return new JAXBElement<String>(_RentalClassIdentifier_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalLocationID")
    public JAXBElement<String> createRentalLocationID(String value) {
        return new JAXBElement<String>(_RentalLocationID_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "RentalAgreementRef")
    public JAXBElement<String> createRentalAgreementRef(String value) {
        return new JAXBElement<String>(_RentalAgreementRef_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "AmountVehicleInsurance")
    public JAXBElement<String> createAmountVehicleInsurance(String value) {
        // This is the last element factory. A new element added to the schema needs a QName
        // constant, a factory method with a matching @XmlElementDecl, and a field in
        // VehicleRentalData.
        return new JAXBElement<String>(_AmountVehicleInsurance_QNAME, String.class, null, value);
    }

}
