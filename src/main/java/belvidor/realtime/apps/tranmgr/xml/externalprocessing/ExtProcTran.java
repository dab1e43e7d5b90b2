package belvidor.realtime.apps.tranmgr.xml.externalprocessing;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * All data is in attributes and there is no content, hence no property order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ext_proc_tran")
public class ExtProcTran {

    /**
     * A primitive long; a missing attribute yields 0.
     */
    @XmlAttribute(name = "tran_nr", required = true)
    protected long tranNr;
    @XmlAttribute(name = "sink", required = true)
    protected String sink;
    @XmlAttribute(name = "type", required = true)
    protected String type;
    /**
     * The int attributes cannot be null; absence reads as 0.
     */
    @XmlAttribute(name = "eppp", required = true)
    protected int eppp;
    @XmlAttribute(name = "state", required = true)
    protected int state;
    @XmlAttribute(name = "rsp_code")
    protected String rspCode;
    /**
     * A boxed Long, so null marks that the attribute was absent, unlike the primitive attributes.
     */
    @XmlAttribute(name = "req_out")
    protected Long reqOut;
    @XmlAttribute(name = "rsp_in")
    protected Long rspIn;

    /**
     * Gets the value of the tranNr property.
     * 
     */
    public long getTranNr() {
        return tranNr;
    }

    /**
     * Sets the value of the tranNr property.
     * 
     */
    public void setTranNr(long value) {
        this.tranNr = value;
    }

    /**
     * Gets the value of the sink property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSink() {
        return sink;
    }

    /**
     * Sets the value of the sink property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSink(String value) {
        this.sink = value;
    }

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
        this.type = value;
    }

    /**
     * Gets the value of the eppp property.
     * 
     */
    public int getEppp() {
        return eppp;
    }

    /**
     * Sets the value of the eppp property.
     * 
     */
    public void setEppp(int value) {
        this.eppp = value;
    }

    /**
     * Gets the value of the state property.
     * 
     */
    public int getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     * 
     */
    public void setState(int value) {
        this.state = value;
    }

    /**
     * Gets the value of the rspCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRspCode() {
        return rspCode;
    }

    /**
     * Sets the value of the rspCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRspCode(String value) {
        this.rspCode = value;
    }

    /**
     * Gets the value of the reqOut property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getReqOut() {
        return reqOut;
    }

    /**
     * Sets the value of the reqOut property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setReqOut(Long value) {
        this.reqOut = value;
    }

    /**
     * Gets the value of the rspIn property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getRspIn() {
        return rspIn;
    }

    /**
     * Sets the value of the rspIn property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setRspIn(Long value) {
        this.rspIn = value;
    }

}
