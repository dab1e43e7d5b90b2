package belvidor.realtime.sdk.xml.fleetcarddata;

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
 *       &lt;attribute name="ProductCode" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="UnitPriceExTax" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="UnitPriceIncTax" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="UnitOfMeasure" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="Quantity" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="QtyMinorUnit" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="ItemValueExTax" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="ItemValueIncTax" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="VehicleUsage" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="Odometer" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="VehicleReg" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="DriverId" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="PromptCode" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="DiscountAmount" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="TaxAmount" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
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
@XmlRootElement(name = "LineItem")
public class LineItem {

    /**
     * Every value here is an XML attribute and not a child element, so each LineItem appears as
     * one empty element that carries only attributes.
     */
    @XmlAttribute(name = "OilBrandName")
    @XmlSchemaType(name = "anySimpleType")
    protected String oilBrandName;
    /**
     * All attributes are optional, so any field can be null when its attribute is missing.
     */
    @XmlAttribute(name = "ServiceType")
    @XmlSchemaType(name = "anySimpleType")
    protected String serviceType;
    @XmlAttribute(name = "ProductCode")
    @XmlSchemaType(name = "anySimpleType")
    protected String productCode;
    /**
     * Prices, amounts and quantities are kept as raw strings; no number parsing or format check
     * happens in this class.
     */
    @XmlAttribute(name = "UnitPriceExTax")
    @XmlSchemaType(name = "anySimpleType")
    protected String unitPriceExTax;
    @XmlAttribute(name = "UnitPriceIncTax")
    @XmlSchemaType(name = "anySimpleType")
    protected String unitPriceIncTax;
    @XmlAttribute(name = "UnitOfMeasure")
    @XmlSchemaType(name = "anySimpleType")
    protected String unitOfMeasure;
    /**
     * Quantity and QtyMinorUnit are separate strings, and nothing here combines them into one
     * number.
     */
    @XmlAttribute(name = "Quantity")
    @XmlSchemaType(name = "anySimpleType")
    protected String quantity;
    @XmlAttribute(name = "QtyMinorUnit")
    @XmlSchemaType(name = "anySimpleType")
    protected String qtyMinorUnit;
    /**
     * ItemValueExTax and ItemValueIncTax are set on their own, so nothing here keeps them
     * consistent with each other or with TaxAmount.
     */
    @XmlAttribute(name = "ItemValueExTax")
    @XmlSchemaType(name = "anySimpleType")
    protected String itemValueExTax;
    @XmlAttribute(name = "ItemValueIncTax")
    @XmlSchemaType(name = "anySimpleType")
    protected String itemValueIncTax;
    @XmlAttribute(name = "VehicleUsage")
    @XmlSchemaType(name = "anySimpleType")
    protected String vehicleUsage;
    /**
     * Odometer is also a string, so leading zeros and any non-digit text pass through unchanged.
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
    @XmlAttribute(name = "DiscountAmount")
    @XmlSchemaType(name = "anySimpleType")
    protected String discountAmount;
    @XmlAttribute(name = "TaxAmount")
    @XmlSchemaType(name = "anySimpleType")
    protected String taxAmount;
    /**
     * PrivateData is passed through as an opaque string with no structure imposed.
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
        // Returns null when the attribute was absent.
        return oilBrandName;
    }

    /**
     * Sets the value of the oilBrandName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOilBrandName(String value) {
        // Setting null leaves the attribute out of the marshalled element.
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
     * Gets the value of the productCode property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Sets the value of the productCode property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProductCode(String value) {
        this.productCode = value;
    }

    /**
     * Gets the value of the unitPriceExTax property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUnitPriceExTax() {
        return unitPriceExTax;
    }

    /**
     * Sets the value of the unitPriceExTax property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUnitPriceExTax(String value) {
        // No validation happens; any string, empty included, is written as given.
        this.unitPriceExTax = value;
    }

    /**
     * Gets the value of the unitPriceIncTax property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUnitPriceIncTax() {
        return unitPriceIncTax;
    }

    /**
     * Sets the value of the unitPriceIncTax property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUnitPriceIncTax(String value) {
        this.unitPriceIncTax = value;
    }

    /**
     * Gets the value of the unitOfMeasure property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    /**
     * Sets the value of the unitOfMeasure property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUnitOfMeasure(String value) {
        this.unitOfMeasure = value;
    }

    /**
     * Gets the value of the quantity property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setQuantity(String value) {
        // The value is stored exactly as given, without trimming or checking.
        this.quantity = value;
    }

    /**
     * Gets the value of the qtyMinorUnit property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getQtyMinorUnit() {
        return qtyMinorUnit;
    }

    /**
     * Sets the value of the qtyMinorUnit property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setQtyMinorUnit(String value) {
        this.qtyMinorUnit = value;
    }

    /**
     * Gets the value of the itemValueExTax property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getItemValueExTax() {
        return itemValueExTax;
    }

    /**
     * Sets the value of the itemValueExTax property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setItemValueExTax(String value) {
        this.itemValueExTax = value;
    }

    /**
     * Gets the value of the itemValueIncTax property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getItemValueIncTax() {
        return itemValueIncTax;
    }

    /**
     * Sets the value of the itemValueIncTax property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setItemValueIncTax(String value) {
        this.itemValueIncTax = value;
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
     * Gets the value of the discountAmount property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDiscountAmount() {
        return discountAmount;
    }

    /**
     * Sets the value of the discountAmount property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDiscountAmount(String value) {
        this.discountAmount = value;
    }

    /**
     * Gets the value of the taxAmount property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTaxAmount() {
        return taxAmount;
    }

    /**
     * Sets the value of the taxAmount property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setTaxAmount(String value) {
        this.taxAmount = value;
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
