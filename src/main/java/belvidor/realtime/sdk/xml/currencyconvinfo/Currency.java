package belvidor.realtime.sdk.xml.currencyconvinfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A currency within the currency conversion info, bound to the elements
 * Code, AlphaCode, MinorUnits and Name, in that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("all")
@XmlType(name = "Currency", propOrder = {
"code",
"alphaCode",
"minorUnits",
"name"
})
public class Currency {

	/** The code. */
	@XmlElement(name = "Code", required = true)
	protected String code;

	/** The alpha code. */
	@XmlElement(name = "AlphaCode", required = true)
	protected String alphaCode;

	/** The minor units. */
	@XmlElement(name = "MinorUnits")
	protected int minorUnits;

	/** The name. */
	@XmlElement(name = "Name")
	protected String name;

	/**
	 * Gets the code.
	 *
	 * @return the code
	 */
	public String getCode() {
		// The code is marked required in the schema, but nothing here checks it, so this can be
		// null on an object that is built in code and never unmarshalled.
		return code;
	}

	/**
	 * Sets the code.
	 *
	 * @param value the new code
	 */
	public void setCode(String value) {
		this.code = value;
	}

	/**
	 * Gets the alpha code.
	 *
	 * @return the alpha code
	 */
	public String getAlphaCode() {
		return alphaCode;
	}

	/**
	 * Sets the alpha code.
	 *
	 * @param value the new alpha code
	 */
	public void setAlphaCode(String value) {
		this.alphaCode = value;
	}

	/**
	 * Gets the minor units.
	 *
	 * @return the minor units
	 */
	public int getMinorUnits() {
		// This is a primitive int, so a missing MinorUnits element reads as 0, and that can't be
		// told apart from an explicit zero.
		return minorUnits;
	}

	/**
	 * Sets the minor units.
	 *
	 * @param value the new minor units
	 */
	public void setMinorUnits(int value) {
		// The element is always written on marshalling, even when it has never been set, because
		// an int is never null.
		this.minorUnits = value;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param value the new name
	 */
	public void setName(String value) {
		this.name = value;
	}

}
