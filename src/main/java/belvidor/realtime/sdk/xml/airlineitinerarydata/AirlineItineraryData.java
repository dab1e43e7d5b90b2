package belvidor.realtime.sdk.xml.airlineitinerarydata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Belvidor Realtime
 *
 * This class is used to map the airline itinerary data tags into an object.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"carrierName", "ticketNr", "planNr", "invoiceNr", "passengerName", "customerRef", "travelAgencyCode", "ticketAgencyName", "ticketIssueAddress", "dateTicketIssue", "amountTotalFare", "amountTotalFees", "amountTotalTaxes", "amountOriginalInvoice", "originalCurrencyCode", "leg"})
@XmlRootElement(name = "AirlineItineraryData")
public class AirlineItineraryData {
    // Field access means JAXB reads and writes these fields directly, so the annotations must stay
    // on the fields and not move to the getters. Each name in propOrder must match a field name
    // exactly, or building the JAXB context fails.
    @XmlElement(name = "CarrierName")
    protected String carrierName;
    // Every value, amounts and dates included, is kept as the raw element text. Nothing is parsed
    // or checked here, so callers must parse and validate it themselves.
    @XmlElement(name = "TicketNr")
    protected String ticketNr;
    @XmlElement(name = "PlanNr")
    protected String planNr;
    @XmlElement(name = "InvoiceNr")
    protected String invoiceNr;
    @XmlElement(name = "PassengerName")
    protected String passengerName;
    @XmlElement(name = "CustomerRef")
    protected String customerRef;
    @XmlElement(name = "TravelAgencyCode")
    protected String travelAgencyCode;
    @XmlElement(name = "TicketAgencyName")
    protected String ticketAgencyName;
    @XmlElement(name = "TicketIssueAddress")
    protected String ticketIssueAddress;
    @XmlElement(name = "DateTicketIssue")
    protected String dateTicketIssue;
    // The amounts are strings, so no numeric format, scale or sign is enforced. A value is passed
    // through exactly as received.
    @XmlElement(name = "AmountTotalFare")
    protected String amountTotalFare;
    @XmlElement(name = "AmountTotalFees")
    protected String amountTotalFees;
    @XmlElement(name = "AmountTotalTaxes")
    protected String amountTotalTaxes;
    @XmlElement(name = "AmountOriginalInvoice")
    protected String amountOriginalInvoice;
    @XmlElement(name = "OriginalCurrencyCode")
    protected String originalCurrencyCode;
    // Repeated Leg elements are collected into this list in document order. If the input has no
    // Leg element, the field stays null until getLeg is called.
    @XmlElement(name = "Leg")
    protected List<Leg> leg;

    /**
     * Gets the value of the carrierName property.
     */
    public String getCarrierName() {
        // Returns null when the CarrierName element was absent, and an empty string when the
        // element was present but empty.
        return carrierName;
    }

    /**
     * Sets the value of the carrierName property.
     */
    public void setCarrierName(String value) {
        this.carrierName = value;
    }

    /**
     * Gets the value of the ticketNr property.
     */
    public String getTicketNr() {
        return ticketNr;
    }

    /**
     * Sets the value of the ticketNr property.
     */
    public void setTicketNr(String value) {
        this.ticketNr = value;
    }

    /**
     * Gets the value of the planNr property.
     */
    public String getPlanNr() {
        return planNr;
    }

    /**
     * Sets the value of the planNr property.
     */
    public void setPlanNr(String value) {
        this.planNr = value;
    }

    /**
     * Gets the value of the invoiceNr property.
     */
    public String getInvoiceNr() {
        return invoiceNr;
    }

    /**
     * Sets the value of the invoiceNr property.
     */
    public void setInvoiceNr(String value) {
        this.invoiceNr = value;
    }

    /**
     * Gets the value of the passengerName property.
     */
    public String getPassengerName() {
        return passengerName;
    }

    /**
     * Sets the value of the passengerName property.
     */
    public void setPassengerName(String value) {
        this.passengerName = value;
    }

    /**
     * Gets the value of the customerRef property.
     */
    public String getCustomerRef() {
        return customerRef;
    }

    /**
     * Sets the value of the customerRef property.
     */
    public void setCustomerRef(String value) {
        this.customerRef = value;
    }

    /**
     * Gets the value of the travelAgencyCode property.
     */
    public String getTravelAgencyCode() {
        return travelAgencyCode;
    }

    /**
     * Sets the value of the travelAgencyCode property.
     */
    public void setTravelAgencyCode(String value) {
        this.travelAgencyCode = value;
    }

    /**
     * Gets the value of the ticketAgencyName property.
     */
    public String getTicketAgencyName() {
        return ticketAgencyName;
    }

    /**
     * Sets the value of the ticketAgencyName property.
     */
    public void setTicketAgencyName(String value) {
        this.ticketAgencyName = value;
    }

    /**
     * Gets the value of the ticketIssueAddress property.
     */
    public String getTicketIssueAddress() {
        return ticketIssueAddress;
    }

    /**
     * Sets the value of the ticketIssueAddress property.
     */
    public void setTicketIssueAddress(String value) {
        this.ticketIssueAddress = value;
    }

    /**
     * Gets the value of the dateTicketIssue property.
     */
    public String getDateTicketIssue() {
        return dateTicketIssue;
    }

    /**
     * Sets the value of the dateTicketIssue property.
     */
    public void setDateTicketIssue(String value) {
        this.dateTicketIssue = value;
    }

    /**
     * Gets the value of the amountTotalFare property.
     */
    public String getAmountTotalFare() {
        return amountTotalFare;
    }

    /**
     * Sets the value of the amountTotalFare property.
     */
    public void setAmountTotalFare(String value) {
        this.amountTotalFare = value;
    }

    /**
     * Gets the value of the amountTotalFees property.
     */
    public String getAmountTotalFees() {
        return amountTotalFees;
    }

    /**
     * Sets the value of the amountTotalFees property.
     */
    public void setAmountTotalFees(String value) {
        this.amountTotalFees = value;
    }

    /**
     * Gets the value of the amountTotalTaxes property.
     */
    public String getAmountTotalTaxes() {
        return amountTotalTaxes;
    }

    /**
     * Sets the value of the amountTotalTaxes property.
     */
    public void setAmountTotalTaxes(String value) {
        this.amountTotalTaxes = value;
    }

    /**
     * Gets the value of the amountOriginalInvoice property.
     */
    public String getAmountOriginalInvoice() {
        return amountOriginalInvoice;
    }

    /**
     * Sets the value of the amountOriginalInvoice property.
     */
    public void setAmountOriginalInvoice(String value) {
        this.amountOriginalInvoice = value;
    }

    /**
     * Gets the value of the originalCurrencyCode property.
     */
    public String getOriginalCurrencyCode() {
        return originalCurrencyCode;
    }

    /**
     * Sets the value of the originalCurrencyCode property.
     */
    public void setOriginalCurrencyCode(String value) {
        this.originalCurrencyCode = value;
    }

    /**
     * Gets the value of the leg property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the leg property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLeg().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Leg }
     * 
     * 
     */
    public List<Leg> getLeg() {
        // Creating the list lazily means callers never see null and can add legs straight away. It
        // also means calling this getter on a freshly read object turns a null field into an empty
        // list.
        if (leg == null) {
            leg = new ArrayList<Leg>();
        }
        // The live list is returned, not a copy, so changes made through it show up when the
        // object is written out again.
        return this.leg;
    }

}
