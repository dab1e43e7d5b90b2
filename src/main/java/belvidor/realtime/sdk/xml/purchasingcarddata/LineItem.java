package belvidor.realtime.sdk.xml.purchasingcarddata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Mapped to the XML element LineItem; TaxAmount children are the only nested elements, and
 * everything else is an attribute kept as an unparsed String.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "taxAmount" })
@XmlRootElement(name = "LineItem")
public class LineItem
{
	// Each TaxAmount child element becomes one list entry, in document order; duplicates are kept
	// as separate entries and no total is checked against them.
	@XmlElement(name = "TaxAmount")
	protected List<TaxAmount> taxAmount;

	// All attributes below are raw Strings under anySimpleType, so amounts, rates and exponents
	// are never parsed or range-checked here; a non-numeric value passes through unchanged.
	@XmlAttribute(name = "ItemNumber")
	@XmlSchemaType(name = "anySimpleType")
	protected String itemNumber;

	@XmlAttribute(name = "ProductCode")
	@XmlSchemaType(name = "anySimpleType")
	protected String productCode;

	@XmlAttribute(name = "CustomerCode")
	@XmlSchemaType(name = "anySimpleType")
	protected String customerCode;

	@XmlAttribute(name = "CommodityCode")
	@XmlSchemaType(name = "anySimpleType")
	protected String commodityCode;

	@XmlAttribute(name = "VatReferenceNr")
	@XmlSchemaType(name = "anySimpleType")
	protected String vatReferenceNr;

	@XmlAttribute(name = "Description")
	@XmlSchemaType(name = "anySimpleType")
	protected String description;

	// Quantity and QuantityExponent are separate attributes and nothing here combines them; any
	// scaling of the quantity by the exponent is left to the caller.
	@XmlAttribute(name = "Quantity")
	@XmlSchemaType(name = "anySimpleType")
	protected String quantity;

	@XmlAttribute(name = "QuantityExponent")
	@XmlSchemaType(name = "anySimpleType")
	protected String quantityExponent;

	@XmlAttribute(name = "UnitOfMeasure")
	@XmlSchemaType(name = "anySimpleType")
	protected String unitOfMeasure;

	// UnitPrice, Discount, DiscountAmount and TotalAmount are independent strings; this class
	// never checks that they agree with each other or with the tax entries.
	@XmlAttribute(name = "UnitPrice")
	@XmlSchemaType(name = "anySimpleType")
	protected String unitPrice;

	@XmlAttribute(name = "Discount")
	@XmlSchemaType(name = "anySimpleType")
	protected String discount;

	@XmlAttribute(name = "DiscountRate")
	@XmlSchemaType(name = "anySimpleType")
	protected String discountRate;

	@XmlAttribute(name = "DiscountAmount")
	@XmlSchemaType(name = "anySimpleType")
	protected String discountAmount;

	@XmlAttribute(name = "TotalAmount")
	@XmlSchemaType(name = "anySimpleType")
	protected String totalAmount;

	@XmlAttribute(name = "TotalAmountType")
	@XmlSchemaType(name = "anySimpleType")
	protected String totalAmountType;

	@XmlAttribute(name = "SupplyType")
	@XmlSchemaType(name = "anySimpleType")
	protected String supplyType;

	// Sign is stored as given, and this class never applies it to any amount.
	@XmlAttribute(name = "Sign")
	@XmlSchemaType(name = "anySimpleType")
	protected String sign;

	// PrivateData is passed through as an opaque string with no interpretation.
	@XmlAttribute(name = "PrivateData")
	@XmlSchemaType(name = "anySimpleType")
	protected String privateData;

	/**
	 * Gets the value of the taxAmount property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the taxAmount property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getTaxAmount().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TaxAmount }
	 * 
	 * 
	 */
	public List<TaxAmount> getTaxAmount() {
		// The list is created lazily, so this getter never returns null; an element with no
		// TaxAmount children gives an empty list, not null.
		if (taxAmount == null) {
			// Creating the list here also means that once the getter has been called, marshalling
			// sees an empty list rather than null, and no TaxAmount elements are written either
			// way.
			taxAmount = new ArrayList<TaxAmount>();
		}
		// The live list is returned, not a copy; adding, removing or clearing entries changes what
		// is marshalled, and there is no setter to replace it.
		return this.taxAmount;
	}

	/**
	 * Gets the value of the itemNumber property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getItemNumber() {
		return itemNumber;
	}

	/**
	 * Sets the value of the itemNumber property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setItemNumber(String value) {
		itemNumber = value;
	}

	/**
	 * Gets the value of the productCode property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getProductCode() {
		return productCode;
	}

	/**
	 * Sets the value of the productCode property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setProductCode(String value) {
		productCode = value;
	}

	/**
	 * Gets the value of the customerCode property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCustomerCode() {
		return customerCode;
	}

	/**
	 * Sets the value of the customerCode property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCustomerCode(String value) {
		this.customerCode = value;
	}

	/**
	 * Gets the value of the commodityCode property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCommodityCode() {
		return commodityCode;
	}

	/**
	 * Sets the value of the commodityCode property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCommodityCode(String value) {
		this.commodityCode = value;
	}

	/**
	 * Gets the value of the vatReferenceNr property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getVatReferenceNr() {
		return vatReferenceNr;
	}

	/**
	 * Sets the value of the vatReferenceNr property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setVatReferenceNr(String value) {
		vatReferenceNr = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the quantity property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getQuantity() {
		return quantity;
	}

	/**
	 * Sets the value of the quantity property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setQuantity(String value) {
		this.quantity = value;
	}

	/**
	 * Gets the value of the quantityExponent property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getQuantityExponent() {
		return quantityExponent;
	}

	/**
	 * Sets the value of the quantityExponent property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setQuantityExponent(String value) {
		this.quantityExponent = value;
	}

	/**
	 * Gets the value of the unitOfMeasure property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	/**
	 * Sets the value of the unitOfMeasure property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setUnitOfMeasure(String value) {
		this.unitOfMeasure = value;
	}

	/**
	 * Gets the value of the unitPrice property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getUnitPrice() {
		return unitPrice;
	}

	/**
	 * Sets the value of the unitPrice property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setUnitPrice(String value) {
		unitPrice = value;
	}

	/**
	 * Gets the value of the discount property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDiscount() {
		return discount;
	}

	/**
	 * Sets the value of the discount property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDiscount(String value) {
		this.discount = value;
	}

	/**
	 * Gets the value of the discountRate property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDiscountRate() {
		return discountRate;
	}

	/**
	 * Sets the value of the discountRate property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDiscountRate(String value) {
		this.discountRate = value;
	}

	/**
	 * Gets the value of the discountAmount property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDiscountAmount() {
		return discountAmount;
	}

	/**
	 * Sets the value of the discountAmount property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDiscountAmount(String value) {
		this.discountAmount = value;
	}

	/**
	 * Gets the value of the totalAmount property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getTotalAmount() {
		return totalAmount;
	}

	/**
	 * Sets the value of the totalAmount property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setTotalAmount(String value) {
		this.totalAmount = value;
	}

	/**
	 * Gets the value of the totalAmountType property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getTotalAmountType() {
		return totalAmountType;
	}

	/**
	 * Sets the value of the totalAmountType property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setTotalAmountType(String value) {
		this.totalAmountType = value;
	}

	/**
	 * Gets the value of the supplyType property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getSupplyType() {
		return supplyType;
	}

	/**
	 * Sets the value of the supplyType property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setSupplyType(String value) {
		this.supplyType = value;
	}

	/**
	 * Gets the value of the sign property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * Sets the value of the sign property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setSign(String value) {
		this.sign = value;
	}

	/**
	 * Gets the value of the privateData property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getPrivateData() {
		return privateData;
	}

	/**
	 * Sets the value of the privateData property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPrivateData(String value) {
		privateData = value;
	}
}
