/*
 * Top-level document of an update load, pairing a Request with a Response. Either one may be null,
 * because neither element is marked required.
 */
package belvidor.realtime.sdk.xml.cardmanagementupdateload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty propOrder allows Request and Response in either order, and JAXB sets the fields directly
 * rather than through the setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "CardManagementUpdateLoad")
public class CardManagementUpdateLoad {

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
