/*
 * Root element of an update data document, holding one optional Request; unlike the load
 * documents, it has no Response.
 */
package belvidor.realtime.sdk.xml.cardmanagementupdatedata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anonymous type under the root element. JAXB fills the request field directly, so getRequest
 * returns null when the element is missing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "CardManagementUpdateData")
public class CardManagementUpdateData {

    @XmlElement(name = "Request")
    protected Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request value) {
        this.request = value;
    }

}
