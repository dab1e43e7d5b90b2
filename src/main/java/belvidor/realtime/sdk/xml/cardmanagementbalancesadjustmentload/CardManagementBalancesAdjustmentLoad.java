/*
 * Top-level XML document for a balances adjustment load, holding a Request and a Response. JAXB
 * reads and writes the fields directly, and the getters and setters are plain accessors with no
 * checks.
 */
package belvidor.realtime.sdk.xml.cardmanagementbalancesadjustmentload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty propOrder lets Request and Response appear in either order, and the empty type name makes
 * the type anonymous under the root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "CardManagementBalancesAdjustmentLoad")
public class CardManagementBalancesAdjustmentLoad {

    @XmlElement(name = "Request")
    protected Request request;
    @XmlElement(name = "Response")
    protected Response response;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request value) {
        this.request = value;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response value) {
        this.response = value;
    }

}
