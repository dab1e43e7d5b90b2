package belvidor.realtime.sdk.xml.purchasingcarddata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Mapped to the XML element TaxAmount, used both at document level and inside LineItem; it has
 * only attributes and no child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "TaxAmount")
public class TaxAmount
{
	/**
	 * All attributes are raw Strings under anySimpleType; Included, Amount, Rate and RateExponent
	 * are never parsed, so a malformed value passes through unchanged.
	 */
	@XmlAttribute(name = "Type")
	@XmlSchemaType(name = "anySimpleType")
	protected String type;

	@XmlAttribute(name = "Description")
	@XmlSchemaType(name = "anySimpleType")
	protected String description;

	/**
	 * Included is kept as text, not a boolean, so its value is stored exactly as sent.
	 */
	@XmlAttribute(name = "Included")
	@XmlSchemaType(name = "anySimpleType")
	protected String included;

	@XmlAttribute(name = "Amount")
	@XmlSchemaType(name = "anySimpleType")
	protected String amount;

	/**
	 * Rate and RateExponent are kept apart and never combined here; turning the pair into a rate
	 * is left to the caller.
	 */
	@XmlAttribute(name = "Rate")
	@XmlSchemaType(name = "anySimpleType")
	protected String rate;

	@XmlAttribute(name = "RateExponent")
	@XmlSchemaType(name = "anySimpleType")
	protected String rateExponent;

	/**
	 * This per-tax CardAcceptorTaxId is independent of the one on PurchasingCardData; nothing
	 * copies it over or makes it fall back to that value.
	 */
	@XmlAttribute(name = "CardAcceptorTaxId")
	@XmlSchemaType(name = "anySimpleType")
	protected String cardAcceptorTaxId;

	/**
	 * Gets the value of the type property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setType(String value) {
		type = value;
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
	 * Gets the value of the included property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getIncluded() {
		return included;
	}

	/**
	 * Sets the value of the included property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setIncluded(String value) {
		included = value;
	}

	/**
	 * Gets the value of the amount property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * Sets the value of the amount property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setAmount(String value) {
		amount = value;
	}

	/**
	 * Gets the value of the rate property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getRate() {
		return rate;
	}

	/**
	 * Sets the value of the rate property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setRate(String value) {
		rate = value;
	}

	/**
	 * Gets the value of the rateExponent property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getRateExponent() {
		return rateExponent;
	}

	/**
	 * Sets the value of the rateExponent property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setRateExponent(String value) {
		rateExponent = value;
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
		cardAcceptorTaxId = value;
	}
}
