package belvidor.realtime.sdk.xml.vehiclerentaldata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}RentalAgreementRef" minOccurs="0"/>
 *         &lt;element ref="{}RenterName" minOccurs="0"/>
 *         &lt;element ref="{}RentalLocationID" minOccurs="0"/>
 *         &lt;element ref="{}RentalAddress" minOccurs="0"/>
 *         &lt;element ref="{}RentalCity" minOccurs="0"/>
 *         &lt;element ref="{}RentalStateOrRegion" minOccurs="0"/>
 *         &lt;element ref="{}RentalCountry" minOccurs="0"/>
 *         &lt;element ref="{}RentalDate" minOccurs="0"/>
 *         &lt;element ref="{}RentalTime" minOccurs="0"/>
 *         &lt;element ref="{}RentalClassIdentifier" minOccurs="0"/>
 *         &lt;element ref="{}RentalRate" minOccurs="0"/>
 *         &lt;element ref="{}RentalRateTimePeriod" minOccurs="0"/>
 *         &lt;element ref="{}MaximumFreeMilesOrKms" minOccurs="0"/>
 *         &lt;element ref="{}VehicleInsuranceIndicator" minOccurs="0"/>
 *         &lt;element ref="{}AmountVehicleInsurance" minOccurs="0"/>
 *         &lt;element ref="{}VehicleRegistrationNr" minOccurs="0"/>
 *         &lt;element ref="{}OdometerReading" minOccurs="0"/>
 *         &lt;element ref="{}ReturnLocationID" minOccurs="0"/>
 *         &lt;element ref="{}ReturnAddress" minOccurs="0"/>
 *         &lt;element ref="{}ReturnCity" minOccurs="0"/>
 *         &lt;element ref="{}ReturnStateOrRegion" minOccurs="0"/>
 *         &lt;element ref="{}ReturnCountry" minOccurs="0"/>
 *         &lt;element ref="{}ReturnDate" minOccurs="0"/>
 *         &lt;element ref="{}ReturnTime" minOccurs="0"/>
 *         &lt;element ref="{}RentalDistance" minOccurs="0"/>
 *         &lt;element ref="{}DistanceUnitOfMeasure" minOccurs="0"/>
 *         &lt;element ref="{}AmountAdjusted" minOccurs="0"/>
 *         &lt;element ref="{}AmountAdjustedIndicatorCode" minOccurs="0"/>
 *         &lt;element ref="{}ProgramCode" minOccurs="0"/>
 *         &lt;element ref="{}CustomerServicePhoneNr" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "rentalAgreementRef", "renterName", "rentalLocationID", "rentalAddress", "rentalCity", "rentalStateOrRegion",
        "rentalCountry", "rentalDate", "rentalTime", "rentalClassIdentifier", "rentalRate", "rentalRateTimePeriod", "maximumFreeMilesOrKms",
        "vehicleInsuranceIndicator", "amountVehicleInsurance", "vehicleRegistrationNr", "odometerReading", "returnLocationID", "returnAddress",
        "returnCity", "returnStateOrRegion", "returnCountry", "returnDate", "returnTime", "rentalDistance", "distanceUnitOfMeasure",
        "amountAdjusted", "amountAdjustedIndicatorCode", "programCode", "customerServicePhoneNr" })
@XmlRootElement(name = "VehicleRentalData")
public class VehicleRentalData
{
    // Access is FIELD, so JAXB reads and writes these protected fields directly and does not use
    // the getters and setters. Logic added to an accessor will not run during marshalling or
    // unmarshalling. Every field is optional (minOccurs 0), so a field left null is omitted from
    // the XML and an element absent from the XML leaves its field null.
    @XmlElement(name = "RentalAgreementRef")
    protected String rentalAgreementRef;
    // The element name given here must equal the local part of the matching QName in
    // ObjectFactory. The Java field name, not the element name, is what propOrder refers to.
    @XmlElement(name = "RenterName")
    protected String renterName;
    @XmlElement(name = "RentalLocationID")
    protected String rentalLocationID;
    @XmlElement(name = "RentalAddress")
    protected String rentalAddress;
    @XmlElement(name = "RentalCity")
    protected String rentalCity;
    @XmlElement(name = "RentalStateOrRegion")
    protected String rentalStateOrRegion;
    @XmlElement(name = "RentalCountry")
    protected String rentalCountry;
    // The date is held as an uninterpreted String, with no date type or format enforced by this
    // binding. Comparing or ordering rental and return dates needs parsing elsewhere.
    @XmlElement(name = "RentalDate")
    protected String rentalDate;
    // Time is stored separately from date and is also a plain String. Combining the two into an
    // instant is not done in this class.
    @XmlElement(name = "RentalTime")
    protected String rentalTime;
    @XmlElement(name = "RentalClassIdentifier")
    protected String rentalClassIdentifier;
    // The rate is kept as text, so no currency, scale or numeric validation applies. An empty
    // string would be written as an empty element rather than being omitted.
    @XmlElement(name = "RentalRate")
    protected String rentalRate;
    @XmlElement(name = "RentalRateTimePeriod")
    protected String rentalRateTimePeriod;
    // Despite the numeric meaning of the name, the value is a String. A value such as "unlimited"
    // would be accepted by the binding.
    @XmlElement(name = "MaximumFreeMilesOrKms")
    protected String maximumFreeMilesOrKms;
    @XmlElement(name = "VehicleInsuranceIndicator")
    protected String vehicleInsuranceIndicator;
    @XmlElement(name = "AmountVehicleInsurance")
    protected String amountVehicleInsurance;
    @XmlElement(name = "VehicleRegistrationNr")
    protected String vehicleRegistrationNr;
    // The reading is stored as a String, so leading zeros survive a round trip unchanged. For
    // example, "001234" is written back as "001234".
    @XmlElement(name = "OdometerReading")
    protected String odometerReading;
    @XmlElement(name = "ReturnLocationID")
    protected String returnLocationID;
    @XmlElement(name = "ReturnAddress")
    protected String returnAddress;
    @XmlElement(name = "ReturnCity")
    protected String returnCity;
    @XmlElement(name = "ReturnStateOrRegion")
    protected String returnStateOrRegion;
    @XmlElement(name = "ReturnCountry")
    protected String returnCountry;
    @XmlElement(name = "ReturnDate")
    protected String returnDate;
    @XmlElement(name = "ReturnTime")
    protected String returnTime;
    // The distance and its unit are independent optional fields, so either may be present without
    // the other. Readers should not assume the unit is set whenever a distance is.
    @XmlElement(name = "RentalDistance")
    protected String rentalDistance;
    @XmlElement(name = "DistanceUnitOfMeasure")
    protected String distanceUnitOfMeasure;
    // This amount and its indicator code are separate optional elements. The binding does not
    // enforce that they appear together.
    @XmlElement(name = "AmountAdjusted")
    protected String amountAdjusted;
    @XmlElement(name = "AmountAdjustedIndicatorCode")
    protected String amountAdjustedIndicatorCode;
    @XmlElement(name = "ProgramCode")
    protected String programCode;
    // This is the last element in propOrder, so it is always written last when it is present. A
    // field added after it must also be added to propOrder, or JAXB reports an error when the
    // context is created.
    @XmlElement(name = "CustomerServicePhoneNr")
    protected String customerServicePhoneNr;

    /**
     * Gets the value of the rentalAgreementRef property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalAgreementRef() {
        // The getter returns the stored reference with no default. It returns null when the
        // element was absent or was never set. The same holds for every getter in this class.
        return rentalAgreementRef;
    }

    /**
     * Sets the value of the rentalAgreementRef property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalAgreementRef(String value) {
        // The setter stores the value as given, with no trimming or validation. Passing null
        // removes the element from the marshalled output. The same holds for every setter in this
        // class.
        this.rentalAgreementRef = value;
    }

    /**
     * Gets the value of the renterName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRenterName() {
        return renterName;
    }

    /**
     * Sets the value of the renterName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRenterName(String value) {
        this.renterName = value;
    }

    /**
     * Gets the value of the rentalLocationID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalLocationID() {
        return rentalLocationID;
    }

    /**
     * Sets the value of the rentalLocationID property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalLocationID(String value) {
        this.rentalLocationID = value;
    }

    /**
     * Gets the value of the rentalAddress property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalAddress() {
        return rentalAddress;
    }

    /**
     * Sets the value of the rentalAddress property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalAddress(String value) {
        this.rentalAddress = value;
    }

    /**
     * Gets the value of the rentalCity property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalCity() {
        return rentalCity;
    }

    /**
     * Sets the value of the rentalCity property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalCity(String value) {
        this.rentalCity = value;
    }

    /**
     * Gets the value of the rentalStateOrRegion property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalStateOrRegion() {
        return rentalStateOrRegion;
    }

    /**
     * Sets the value of the rentalStateOrRegion property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalStateOrRegion(String value) {
        this.rentalStateOrRegion = value;
    }

    /**
     * Gets the value of the rentalCountry property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalCountry() {
        return rentalCountry;
    }

    /**
     * Sets the value of the rentalCountry property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalCountry(String value) {
        this.rentalCountry = value;
    }

    /**
     * Gets the value of the rentalDate property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalDate() {
        return rentalDate;
    }

    /**
     * Sets the value of the rentalDate property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalDate(String value) {
        this.rentalDate = value;
    }

    /**
     * Gets the value of the rentalTime property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalTime() {
        return rentalTime;
    }

    /**
     * Sets the value of the rentalTime property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalTime(String value) {
        this.rentalTime = value;
    }

    /**
     * Gets the value of the rentalClassIdentifier property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalClassIdentifier() {
        return rentalClassIdentifier;
    }

    /**
     * Sets the value of the rentalClassIdentifier property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalClassIdentifier(String value) {
        this.rentalClassIdentifier = value;
    }

    /**
     * Gets the value of the rentalRate property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalRate() {
        return rentalRate;
    }

    /**
     * Sets the value of the rentalRate property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalRate(String value) {
        this.rentalRate = value;
    }

    /**
     * Gets the value of the rentalRateTimePeriod property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalRateTimePeriod() {
        return rentalRateTimePeriod;
    }

    /**
     * Sets the value of the rentalRateTimePeriod property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalRateTimePeriod(String value) {
        this.rentalRateTimePeriod = value;
    }

    /**
     * Gets the value of the maximumFreeMilesOrKms property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMaximumFreeMilesOrKms() {
        return maximumFreeMilesOrKms;
    }

    /**
     * Sets the value of the maximumFreeMilesOrKms property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMaximumFreeMilesOrKms(String value) {
        this.maximumFreeMilesOrKms = value;
    }

    /**
     * Gets the value of the vehicleInsuranceIndicator property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVehicleInsuranceIndicator() {
        return vehicleInsuranceIndicator;
    }

    /**
     * Sets the value of the vehicleInsuranceIndicator property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setVehicleInsuranceIndicator(String value) {
        this.vehicleInsuranceIndicator = value;
    }

    /**
     * Gets the value of the amountVehicleInsurance property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAmountVehicleInsurance() {
        return amountVehicleInsurance;
    }

    /**
     * Sets the value of the amountVehicleInsurance property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAmountVehicleInsurance(String value) {
        this.amountVehicleInsurance = value;
    }

    /**
     * Gets the value of the vehicleRegistrationNr property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVehicleRegistrationNr() {
        return vehicleRegistrationNr;
    }

    /**
     * Sets the value of the vehicleRegistrationNr property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setVehicleRegistrationNr(String value) {
        this.vehicleRegistrationNr = value;
    }

    /**
     * Gets the value of the odometerReading property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOdometerReading() {
        return odometerReading;
    }

    /**
     * Sets the value of the odometerReading property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setOdometerReading(String value) {
        this.odometerReading = value;
    }

    /**
     * Gets the value of the returnLocationID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReturnLocationID() {
        return returnLocationID;
    }

    /**
     * Sets the value of the returnLocationID property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setReturnLocationID(String value) {
        this.returnLocationID = value;
    }

    /**
     * Gets the value of the returnAddress property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReturnAddress() {
        return returnAddress;
    }

    /**
     * Sets the value of the returnAddress property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setReturnAddress(String value) {
        this.returnAddress = value;
    }

    /**
     * Gets the value of the returnCity property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReturnCity() {
        return returnCity;
    }

    /**
     * Sets the value of the returnCity property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setReturnCity(String value) {
        this.returnCity = value;
    }

    /**
     * Gets the value of the returnStateOrRegion property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReturnStateOrRegion() {
        return returnStateOrRegion;
    }

    /**
     * Sets the value of the returnStateOrRegion property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setReturnStateOrRegion(String value) {
        this.returnStateOrRegion = value;
    }

    /**
     * Gets the value of the returnCountry property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReturnCountry() {
        return returnCountry;
    }

    /**
     * Sets the value of the returnCountry property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setReturnCountry(String value) {
        this.returnCountry = value;
    }

    /**
     * Gets the value of the returnDate property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReturnDate() {
        return returnDate;
    }

    /**
     * Sets the value of the returnDate property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setReturnDate(String value) {
        this.returnDate = value;
    }

    /**
     * Gets the value of the returnTime property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReturnTime() {
        return returnTime;
    }

    /**
     * Sets the value of the returnTime property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setReturnTime(String value) {
        this.returnTime = value;
    }

    /**
     * Gets the value of the rentalDistance property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRentalDistance() {
        return rentalDistance;
    }

    /**
     * Sets the value of the rentalDistance property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRentalDistance(String value) {
        this.rentalDistance = value;
    }

    /**
     * Gets the value of the distanceUnitOfMeasure property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDistanceUnitOfMeasure() {
        return distanceUnitOfMeasure;
    }

    /**
     * Sets the value of the distanceUnitOfMeasure property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDistanceUnitOfMeasure(String value) {
        this.distanceUnitOfMeasure = value;
    }

    /**
     * Gets the value of the amountAdjusted property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAmountAdjusted() {
        return amountAdjusted;
    }

    /**
     * Sets the value of the amountAdjusted property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAmountAdjusted(String value) {
        this.amountAdjusted = value;
    }

    /**
     * Gets the value of the amountAdjustedIndicatorCode property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAmountAdjustedIndicatorCode() {
        return amountAdjustedIndicatorCode;
    }

    /**
     * Sets the value of the amountAdjustedIndicatorCode property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAmountAdjustedIndicatorCode(String value) {
        this.amountAdjustedIndicatorCode = value;
    }

    /**
     * Gets the value of the programCode property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProgramCode() {
        return programCode;
    }

    /**
     * Sets the value of the programCode property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setProgramCode(String value) {
        this.programCode = value;
    }

    /**
     * Gets the value of the customerServicePhoneNr property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCustomerServicePhoneNr() {
        return customerServicePhoneNr;
    }

    /**
     * Sets the value of the customerServicePhoneNr property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCustomerServicePhoneNr(String value) {
        // The setters do not synchronize, and the fields are mutable. Instances shared between
        // threads need external coordination.
        this.customerServicePhoneNr = value;
    }

}
