package belvidor.realtime.apps.tranmgr.xml.externalprocessing;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Container with one repeated child element, ept.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ext_proc_info", propOrder = {
    "ept"
})
public class ExtProcInfo {

    // The element name comes from the field name, so renaming the field changes the XML tag.
    @XmlElement(required = true)
    protected List<ExtProcTran> ept;

    /**
     * Gets the value of the ept property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ept property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEpt().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ExtProcTran }
     * 
     * 
     */
    public List<ExtProcTran> getEpt() {
        // Never returns null; the list starts empty when the document had no ept elements.
        if (ept == null) {
            ept = new ArrayList<ExtProcTran>();
        }
        return this.ept;
    }

}
