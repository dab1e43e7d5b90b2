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
 * Mapped to the root element PurchasingCardData. propOrder fixes the marshalled child order: all
 * LineItem elements, then all TaxAmount elements, then all Contact elements. A new child element
 * field must be added to propOrder or JAXB will reject the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "lineItem", "taxAmount", "contact" })
@XmlRootElement(name = "PurchasingCardData")
public class PurchasingCardData
{
	// Each LineItem child becomes one list entry in document order; any number is accepted,
	// including none.
	@XmlElement(name = "LineItem")
	protected List<LineItem> lineItem;

	// These document-level TaxAmount entries are separate from the TaxAmount lists held inside
	// each LineItem; nothing here sums or reconciles the two.
	@XmlElement(name = "TaxAmount")
	protected List<TaxAmount> taxAmount;

	// Any number of Contact elements is allowed; the Type attribute on each is the only thing that
	// tells them apart, and this class never checks for duplicates.
	@XmlElement(name = "Contact")
	protected List<Contact> contact;

	// Every attribute below is kept as an unparsed String under anySimpleType; no number, date or
	// flag format is enforced on read or write.
	@XmlAttribute(name = "CustomerCode")
	@XmlSchemaType(name = "anySimpleType")
	protected String customerCode;

	@XmlAttribute(name = "CardAcceptorTaxId")
	@XmlSchemaType(name = "anySimpleType")
	protected String cardAcceptorTaxId;

	@XmlAttribute(name = "CardAcceptorVatNr")
	@XmlSchemaType(name = "anySimpleType")
	protected String cardAcceptorVatNr;

	@XmlAttribute(name = "CardAcceptorRefNr")
	@XmlSchemaType(name = "anySimpleType")
	protected String cardAcceptorRefNr;

	@XmlAttribute(name = "CorporationVatNr")
	@XmlSchemaType(name = "anySimpleType")
	protected String corporationVatNr;

	@XmlAttribute(name = "CustomerVatNr")
	@XmlSchemaType(name = "anySimpleType")
	protected String customerVatNr;

	@XmlAttribute(name = "MerchantOrderNumber")
	@XmlSchemaType(name = "anySimpleType")
	protected String merchantOrderNumber;

	@XmlAttribute(name = "InvoiceNumber")
	@XmlSchemaType(name = "anySimpleType")
	protected String invoiceNumber;

	// OrderDate and PurchaseDate are plain strings, not date types, so any text is accepted and
	// callers must parse them in the format they expect.
	@XmlAttribute(name = "OrderDate")
	@XmlSchemaType(name = "anySimpleType")
	protected String orderDate;

	@XmlAttribute(name = "PurchaseDate")
	@XmlSchemaType(name = "anySimpleType")
	protected String purchaseDate;

	@XmlAttribute(name = "CustomerBillingCode")
	@XmlSchemaType(name = "anySimpleType")
	protected String customerBillingCode;

	@XmlAttribute(name = "PurchaseOrderNumber")
	@XmlSchemaType(name = "anySimpleType")
	protected String purchaseOrderNumber;

	// TaxExempt is a string, not a boolean, so values are kept exactly as sent and not normalised.
	@XmlAttribute(name = "TaxExempt")
	@XmlSchemaType(name = "anySimpleType")
	protected String taxExempt;

	@XmlAttribute(name = "CommodityCode")
	@XmlSchemaType(name = "anySimpleType")
	protected String commodityCode;

	@XmlAttribute(name = "Description")
	@XmlSchemaType(name = "anySimpleType")
	protected String description;

	// DiscountAmount, ShippingAmount, DutyAmount, TaxCollected and TotalAmount are never checked
	// against each other or against the line item totals.
	@XmlAttribute(name = "DiscountAmount")
	@XmlSchemaType(name = "anySimpleType")
	protected String discountAmount;

	@XmlAttribute(name = "ShippingAmount")
	@XmlSchemaType(name = "anySimpleType")
	protected String shippingAmount;

	@XmlAttribute(name = "DutyAmount")
	@XmlSchemaType(name = "anySimpleType")
	protected String dutyAmount;

	@XmlAttribute(name = "TaxCollected")
	@XmlSchemaType(name = "anySimpleType")
	protected String taxCollected;

	@XmlAttribute(name = "TotalAmount")
	@XmlSchemaType(name = "anySimpleType")
	protected String totalAmount;

	@XmlAttribute(name = "Comment")
	@XmlSchemaType(name = "anySimpleType")
	protected String comment;

	// PrivateData is passed through as an opaque string with no interpretation.
	@XmlAttribute(name = "PrivateData")
	@XmlSchemaType(name = "anySimpleType")
	protected String privateData;

	/**
	 * Gets the value of the lineItem property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the lineItem property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getLineItem().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link LineItem }
	 * 
	 * 
	 */
	public List<LineItem> getLineItem() {
		// The list is created on first access, so the getter never returns null; a document with
		// no LineItem elements gives an empty list.
		if (lineItem == null) {
			lineItem = new ArrayList<LineItem>();
		}
		// The live list is returned; changes to it are what get marshalled, which is why there is
		// no setter.
		return this.lineItem;
	}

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
		// Created lazily, like the other lists; an empty list marshals to no TaxAmount elements.
		if (taxAmount == null) {
			taxAmount = new ArrayList<TaxAmount>();
		}
		// Returns the same list instance on every call, so entries added through any reference are
		// kept.
		return this.taxAmount;
	}

	/**
	 * Gets the value of the contact property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the contact property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getContact().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Contact }
	 * 
	 * 
	 */
	public List<Contact> getContact() {
		// Lazy creation means a null field and an empty list marshal the same way: with no Contact
		// elements.
		if (contact == null) {
			contact = new ArrayList<Contact>();
		}
		// The live list is returned, so removing an entry here drops that Contact from the
		// marshalled output.
		return this.contact;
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
		customerCode = value;
	}

	/**
	 * Gets the value of the cardAcceptorTaxId property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCardAcceptorTaxId() {
		return cardAcceptorTaxId;
	}

	/**
	 * Sets the value of the cardAcceptorTaxId property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCardAcceptorTaxId(String value) {
		this.cardAcceptorTaxId = value;
	}

	/**
	 * Gets the value of the cardAcceptorVatNr property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCardAcceptorVatNr() {
		return cardAcceptorVatNr;
	}

	/**
	 * Sets the value of the cardAcceptorVatNr property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCardAcceptorVatNr(String value) {
		cardAcceptorVatNr = value;
	}

	/**
	 * Gets the value of the cardAcceptorRefNr property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCardAcceptorRefNr() {
		return cardAcceptorRefNr;
	}

	/**
	 * Sets the value of the cardAcceptorRefNr property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCardAcceptorRefNr(String value) {
		cardAcceptorRefNr = value;
	}

	/**
	 * Gets the value of the corporationVatNr property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCorporationVatNr() {
		return corporationVatNr;
	}

	/**
	 * Sets the value of the corporationVatNr property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCorporationVatNr(String value) {
		corporationVatNr = value;
	}

	/**
	 * Gets the value of the customerVatNr property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCustomerVatNr() {
		return customerVatNr;
	}

	/**
	 * Sets the value of the customerVatNr property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCustomerVatNr(String value) {
		customerVatNr = value;
	}

	/**
	 * Gets the value of the merchantOrderNumber property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getMerchantOrderNumber() {
		return merchantOrderNumber;
	}

	/**
	 * Sets the value of the merchantOrderNumber property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setMerchantOrderNumber(String value) {
		merchantOrderNumber = value;
	}

	/**
	 * Gets the value of the invoiceNumber property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	/**
	 * Sets the value of the invoiceNumber property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setInvoiceNumber(String value) {
		invoiceNumber = value;
	}

	/**
	 * Gets the value of the orderDate property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getOrderDate() {
		return orderDate;
	}

	/**
	 * Sets the value of the orderDate property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setOrderDate(String value) {
		orderDate = value;
	}

	/**
	 * Gets the value of the purchaseDate property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getPurchaseDate() {
		return purchaseDate;
	}

	/**
	 * Sets the value of the purchaseDate property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPurchaseDate(String value) {
		purchaseDate = value;
	}

	/**
	 * Gets the value of the customerBillingCode property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCustomerBillingCode() {
		return customerBillingCode;
	}

	/**
	 * Sets the value of the customerBillingCode property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCustomerBillingCode(String value) {
		customerBillingCode = value;
	}

	/**
	 * Gets the value of the purchaseOrderNumber property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	/**
	 * Sets the value of the purchaseOrderNumber property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPurchaseOrderNumber(String value) {
		purchaseOrderNumber = value;
	}

	/**
	 * Gets the value of the taxExempt property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getTaxExempt() {
		return taxExempt;
	}

	/**
	 * Sets the value of the taxExempt property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setTaxExempt(String value) {
		taxExempt = value;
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
		commodityCode = value;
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
		description = value;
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
		discountAmount = value;
	}

	/**
	 * Gets the value of the shippingAmount property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getShippingAmount() {
		return shippingAmount;
	}

	/**
	 * Sets the value of the shippingAmount property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setShippingAmount(String value) {
		shippingAmount = value;
	}

	/**
	 * Gets the value of the dutyAmount property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDutyAmount() {
		return dutyAmount;
	}

	/**
	 * Sets the value of the dutyAmount property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDutyAmount(String value) {
		dutyAmount = value;
	}

	/**
	 * Gets the value of the taxCollected property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getTaxCollected() {
		return taxCollected;
	}

	/**
	 * Sets the value of the taxCollected property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setTaxCollected(String value) {
		taxCollected = value;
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
		totalAmount = value;
	}

	/**
	 * Gets the value of the comment property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Sets the value of the comment property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setComment(String value) {
		comment = value;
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
