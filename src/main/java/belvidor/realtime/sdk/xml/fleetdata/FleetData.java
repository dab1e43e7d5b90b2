package belvidor.realtime.sdk.xml.fleetdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="OilBrandName" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="ServiceType" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="VehicleUsage" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="Odometer" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="VehicleReg" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="DriverId" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="PromptCode" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="RestrictionCode" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="PrivateData" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "FleetData")
public class FleetData {

    /**
     * Like LineItem, this type holds only attributes, so FleetData marshals as a single element
     * with no children.
     */
    @XmlAttribute(name = "OilBrandName")
    @XmlSchemaType(name = "anySimpleType")
    protected String oilBrandName;
    /**
     * Each attribute is optional; a null field means the attribute was absent or never set.
     */
    @XmlAttribute(name = "ServiceType")
    @XmlSchemaType(name = "anySimpleType")
    protected String serviceType;
    @XmlAttribute(name = "VehicleUsage")
    @XmlSchemaType(name = "anySimpleType")
    protected String vehicleUsage;
    /**
     * Odometer is kept as text, so no numeric range or format is enforced here.
     */
    @XmlAttribute(name = "Odometer")
    @XmlSchemaType(name = "anySimpleType")
    protected String odometer;
    @XmlAttribute(name = "VehicleReg")
    @XmlSchemaType(name = "anySimpleType")
    protected String vehicleReg;
    @XmlAttribute(name = "DriverId")
    @XmlSchemaType(name = "anySimpleType")
    protected String driverId;
    @XmlAttribute(name = "PromptCode")
    @XmlSchemaType(name = "anySimpleType")
    protected String promptCode;
    /**
     * RestrictionCode appears only in this type and not in LineItem, so values cannot be copied
     * field by field between the two types without handling it.
     */
    @XmlAttribute(name = "RestrictionCode")
    @XmlSchemaType(name = "anySimpleType")
    protected String restrictionCode;
    /**
     * PrivateData is stored as a raw string and never parsed.
     */
    @XmlAttribute(name = "PrivateData")
    @XmlSchemaType(name = "anySimpleType")
    protected String privateData;

    /**
     * Gets the value of the oilBrandName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOilBrandName() {
        // Returns null when the attribute was absent from the input.
        return oilBrandName;
    }

    /**
     * Sets the value of the oilBrandName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOilBrandName(String value) {
        // Setting null drops the attribute from the output.
        this.oilBrandName = value;
    }

    /**
     * Gets the value of the serviceType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * Sets the value of the serviceType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setServiceType(String value) {
        this.serviceType = value;
    }

    /**
     * Gets the value of the vehicleUsage property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVehicleUsage() {
        return vehicleUsage;
    }

    /**
     * Sets the value of the vehicleUsage property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setVehicleUsage(String value) {
        this.vehicleUsage = value;
    }

    /**
     * Gets the value of the odometer property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOdometer() {
        return odometer;
    }

    /**
     * Sets the value of the odometer property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOdometer(String value) {
        this.odometer = value;
    }

    /**
     * Gets the value of the vehicleReg property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVehicleReg() {
        return vehicleReg;
    }

    /**
     * Sets the value of the vehicleReg property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setVehicleReg(String value) {
        this.vehicleReg = value;
    }

    /**
     * Gets the value of the driverId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDriverId() {
        return driverId;
    }

    /**
     * Sets the value of the driverId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDriverId(String value) {
        this.driverId = value;
    }

    /**
     * Gets the value of the promptCode property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPromptCode() {
        return promptCode;
    }

    /**
     * Sets the value of the promptCode property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPromptCode(String value) {
        this.promptCode = value;
    }

    /**
     * Gets the value of the restrictionCode property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRestrictionCode() {
        // Returns the attribute text exactly as read, with no interpretation of the code.
        return restrictionCode;
    }

    /**
     * Sets the value of the restrictionCode property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setRestrictionCode(String value) {
        // Any string is accepted; nothing here checks what the code holds.
        this.restrictionCode = value;
    }

    /**
     * Gets the value of the privateData property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPrivateData() {
        return privateData;
    }

    /**
     * Sets the value of the privateData property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPrivateData(String value) {
        this.privateData = value;
    }
}
