package belvidor.realtime.sdk.xml.checkdata;

import java.util.ArrayList;
import java.util.List;

/**
* Check data, together with any additional checks.
*
*/
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "", propOrder =
{
	"additionalChecks"
})
@javax.xml.bind.annotation.XmlRootElement(name = "CheckData")
public class CheckData extends CheckDataType {

	// Each entry becomes one repeated AdditionalChecks element and is written after all inherited
	// CheckDataType elements, since the superclass properties come first in JAXB field order.
	@javax.xml.bind.annotation.XmlElement(name = "AdditionalChecks")
	protected List<CheckDataType> additionalChecks;

	/**
	 * Gets the values of the additionalChecks property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the additionalChecks property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAdditionalChecks().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CheckDataType }
	 * 
	 * 
	 */
	public List<CheckDataType> getAdditionalChecks() {
		// The list is created lazily, so a CheckData with no AdditionalChecks elements stays null
		// until first read and then returns an empty list instead of null.
		if (additionalChecks == null) {
			additionalChecks = new ArrayList<CheckDataType>();
		}
		// The field itself is returned, so callers add or remove entries in place and those
		// changes appear when the object is marshalled.
		return this.additionalChecks;
	}
}
