/*
 * Binds the request part of a statement for JAXB. It holds only an optional RequestRange child,
 * which stays null when the element is absent.
 */
package belvidor.realtime.sdk.xml.statementdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Request", propOrder = {
})
public class Request {

    @XmlElement(name = "RequestRange")
    protected RequestRange requestRange;

    // Returns null unless unmarshalling or setRequestRange supplied a value.
    public RequestRange getRequestRange() {
        return requestRange;
    }

    public void setRequestRange(RequestRange value) {
        this.requestRange = value;
    }

}
