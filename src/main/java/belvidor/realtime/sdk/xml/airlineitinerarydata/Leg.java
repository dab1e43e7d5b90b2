package belvidor.realtime.sdk.xml.airlineitinerarydata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Belvidor Realtime
 *
 * This class is used to map the leg tags into an object.
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"nr", "carrierCode", "flightNr", "departureAirport", "stopOverCode", "destinationCode", "dateOfTravel", "departureTime", "departureTimeSegmentCode", "arrivalTime", "arrivalTimeSegmentCode", "classOfTravel", "couponNr", "conjunctionTicketNr", "exchangeTicketNr", "fareBasisCode", "amountFare", "amountFees", "amountTaxes", "amountDepartureTax", "endorsementsOrRestrictions"})
@XmlRootElement(name = "Leg")
public class Leg {

    // The required flag only marks the element as mandatory in a generated schema. Plain
    // unmarshalling does not enforce it, so nr can still be null unless schema validation is
    // turned on.
    @XmlElement(name = "Nr", required = true)
    protected String nr;
    // Like the parent class, this uses field access: the annotations belong on the fields, and
    // each propOrder entry must name one of them.
    @XmlElement(name = "CarrierCode")
    protected String carrierCode;
    @XmlElement(name = "FlightNr")
    protected String flightNr;
    @XmlElement(name = "DepartureAirport")
    protected String departureAirport;
    @XmlElement(name = "StopOverCode")
    protected String stopOverCode;
    @XmlElement(name = "DestinationCode")
    protected String destinationCode;
    // The date and time fields are kept as raw text with no format enforced, so any conversion to
    // a date or time type happens outside this class.
    @XmlElement(name = "DateOfTravel")
    protected String dateOfTravel;
    // Departure and arrival times each have a companion segment code field. The two are stored
    // independently and no consistency between them is checked here.
    @XmlElement(name = "DepartureTime")
    protected String departureTime;
    @XmlElement(name = "DepartureTimeSegmentCode")
    protected String departureTimeSegmentCode;
    @XmlElement(name = "ArrivalTime")
    protected String arrivalTime;
    @XmlElement(name = "ArrivalTimeSegmentCode")
    protected String arrivalTimeSegmentCode;
    @XmlElement(name = "ClassOfTravel")
    protected String classOfTravel;
    @XmlElement(name = "CouponNr")
    protected String couponNr;
    @XmlElement(name = "ConjunctionTicketNr")
    protected String conjunctionTicketNr;
    @XmlElement(name = "ExchangeTicketNr")
    protected String exchangeTicketNr;
    @XmlElement(name = "FareBasisCode")
    protected String fareBasisCode;
    // The per-leg amounts are strings, the same as the totals in AirlineItineraryData. Nothing
    // here checks that the leg amounts add up to those totals.
    @XmlElement(name = "AmountFare")
    protected String amountFare;
    @XmlElement(name = "AmountFees")
    protected String amountFees;
    @XmlElement(name = "AmountTaxes")
    protected String amountTaxes;
    @XmlElement(name = "AmountDepartureTax")
    protected String amountDepartureTax;
    // This is the last entry in propOrder, so it is written as the final child element of each
    // Leg.
    @XmlElement(name = "EndorsementsOrRestrictions")
    protected String endorsementsOrRestrictions;

    /**
     * Gets the value of the nr property.
     */
    public String getNr() {
        // Returns null when the Nr element was missing from the input, despite the required flag.
        return nr;
    }

    /**
     * Sets the value of the nr property.
     */
    public void setNr(String value) {
        this.nr = value;
    }

    /**
     * Gets the value of the carrierCode property.
     */
    public String getCarrierCode() {
        return carrierCode;
    }

    /**
     * Sets the value of the carrierCode property.
     */
    public void setCarrierCode(String value) {
        this.carrierCode = value;
    }

    /**
     * Gets the value of the flightNr property.
     */
    public String getFlightNr() {
        return flightNr;
    }

    /**
     * Sets the value of the flightNr property.
     */
    public void setFlightNr(String value) {
        this.flightNr = value;
    }

    /**
     * Gets the value of the departureAirport property.
     */
    public String getDepartureAirport() {
        return departureAirport;
    }

    /**
     * Sets the value of the departureAirport property.
     */
    public void setDepartureAirport(String value) {
        this.departureAirport = value;
    }

    /**
     * Gets the value of the stopOverCode property.
     */
    public String getStopOverCode() {
        return stopOverCode;
    }

    /**
     * Sets the value of the stopOverCode property.
     */
    public void setStopOverCode(String value) {
        this.stopOverCode = value;
    }

    /**
     * Gets the value of the destinationCode property.
     */
    public String getDestinationCode() {
        return destinationCode;
    }

    /**
     * Sets the value of the destinationCode property.
     */
    public void setDestinationCode(String value) {
        this.destinationCode = value;
    }

    /**
     * Gets the value of the dateOfTravel property.
     */
    public String getDateOfTravel() {
        return dateOfTravel;
    }

    /**
     * Sets the value of the dateOfTravel property.
     */
    public void setDateOfTravel(String value) {
        this.dateOfTravel = value;
    }

    /**
     * Gets the value of the departureTime property.
     */
    public String getDepartureTime() {
        return departureTime;
    }

    /**
     * Sets the value of the departureTime property.
     */
    public void setDepartureTime(String value) {
        this.departureTime = value;
    }

    /**
     * Gets the value of the departureTimeSegmentCode property.
     */
    public String getDepartureTimeSegmentCode() {
        return departureTimeSegmentCode;
    }

    /**
     * Sets the value of the departureTimeSegmentCode property.
     */
    public void setDepartureTimeSegmentCode(String value) {
        this.departureTimeSegmentCode = value;
    }

    /**
     * Gets the value of the arrivalTime property.
     */
    public String getArrivalTime() {
        return arrivalTime;
    }

    /**
     * Sets the value of the arrivalTime property.
     */
    public void setArrivalTime(String value) {
        this.arrivalTime = value;
    }

    /**
     * Gets the value of the arrivalTimeSegmentCode property.
     */
    public String getArrivalTimeSegmentCode() {
        return arrivalTimeSegmentCode;
    }

    /**
     * Sets the value of the arrivalTimeSegmentCode property.
     */
    public void setArrivalTimeSegmentCode(String value) {
        this.arrivalTimeSegmentCode = value;
    }

    /**
     * Gets the value of the classOfTravel property.
     */
    public String getClassOfTravel() {
        return classOfTravel;
    }

    /**
     * Sets the value of the classOfTravel property.
     */
    public void setClassOfTravel(String value) {
        this.classOfTravel = value;
    }

    /**
     * Gets the value of the couponNr property.
     */
    public String getCouponNr() {
        return couponNr;
    }

    /**
     * Sets the value of the couponNr property.
     */
    public void setCouponNr(String value) {
        this.couponNr = value;
    }

    /**
     * Gets the value of the conjunctionTicketNr property.
     */
    public String getConjunctionTicketNr() {
        return conjunctionTicketNr;
    }

    /**
     * Sets the value of the conjunctionTicketNr property.
     */
    public void setConjunctionTicketNr(String value) {
        this.conjunctionTicketNr = value;
    }

    /**
     * Gets the value of the exchangeTicketNr property.
     */
    public String getExchangeTicketNr() {
        return exchangeTicketNr;
    }

    /**
     * Sets the value of the exchangeTicketNr property.
     */
    public void setExchangeTicketNr(String value) {
        this.exchangeTicketNr = value;
    }

    /**
     * Gets the value of the fareBasisCode property.
     */
    public String getFareBasisCode() {
        return fareBasisCode;
    }

    /**
     * Sets the value of the fareBasisCode property.
     */
    public void setFareBasisCode(String value) {
        this.fareBasisCode = value;
    }

    /**
     * Gets the value of the amountFare property.
     */
    public String getAmountFare() {
        return amountFare;
    }

    /**
     * Sets the value of the amountFare property.
     */
    public void setAmountFare(String value) {
        this.amountFare = value;
    }

    /**
     * Gets the value of the amountFees property.
     */
    public String getAmountFees() {
        return amountFees;
    }

    /**
     * Sets the value of the amountFees property.
     */
    public void setAmountFees(String value) {
        this.amountFees = value;
    }

    /**
     * Gets the value of the amountTaxes property.
     */
    public String getAmountTaxes() {
        return amountTaxes;
    }

    /**
     * Sets the value of the amountTaxes property.
     */
    public void setAmountTaxes(String value) {
        this.amountTaxes = value;
    }

    /**
     * Gets the value of the amountDepartureTax property.
     */
    public String getAmountDepartureTax() {
        return amountDepartureTax;
    }

    /**
     * Sets the value of the amountDepartureTax property.
     */
    public void setAmountDepartureTax(String value) {
        this.amountDepartureTax = value;
    }

    /**
     * Gets the value of the endorsementsOrRestrictions property.
     */
    public String getEndorsementsOrRestrictions() {
        return endorsementsOrRestrictions;
    }

    /**
     * Sets the value of the endorsementsOrRestrictions property.
     */
    public void setEndorsementsOrRestrictions(String value) {
        this.endorsementsOrRestrictions = value;
    }

}
