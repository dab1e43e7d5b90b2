package belvidor.realtime.sdk.xml.airlineitinerarydata;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Belvidor Realtime
 *
 * This class is used to create the airline itinerary data objects and elements.
 *
 */
@XmlRegistry
public class ObjectFactory {
    private final static QName _FareBasisCode_QNAME = new QName("", "FareBasisCode");
    private final static QName _PlanNr_QNAME = new QName("", "PlanNr");
    private final static QName _PassengerName_QNAME = new QName("", "PassengerName");
    private final static QName _AmountDepartureTax_QNAME = new QName("", "AmountDepartureTax");
    private final static QName _TicketAgencyName_QNAME = new QName("", "TicketAgencyName");
    private final static QName _CarrierName_QNAME = new QName("", "CarrierName");
    private final static QName _ExchangeTicketNr_QNAME = new QName("", "ExchangeTicketNr");
    private final static QName _InvoiceNr_QNAME = new QName("", "InvoiceNr");
    private final static QName _AmountOriginalInvoice_QNAME = new QName("", "AmountOriginalInvoice");
    private final static QName _TicketNr_QNAME = new QName("", "TicketNr");
    private final static QName _ArrivalTimeSegmentCode_QNAME = new QName("", "ArrivalTimeSegmentCode");
    private final static QName _ClassOfTravel_QNAME = new QName("", "ClassOfTravel");
    private final static QName _AmountTotalFare_QNAME = new QName("", "AmountTotalFare");
    private final static QName _AmountFees_QNAME = new QName("", "AmountFees");
    private final static QName _OriginalCurrencyCode_QNAME = new QName("", "OriginalCurrencyCode");
    private final static QName _DateTicketIssue_QNAME = new QName("", "DateTicketIssue");
    private final static QName _AmountFare_QNAME = new QName("", "AmountFare");
    private final static QName _DepartureTime_QNAME = new QName("", "DepartureTime");
    private final static QName _FlightNr_QNAME = new QName("", "FlightNr");
    private final static QName _ConjunctionTicketNr_QNAME = new QName("", "ConjunctionTicketNr");
    private final static QName _AmountTotalTaxes_QNAME = new QName("", "AmountTotalTaxes");
    private final static QName _ArrivalTime_QNAME = new QName("", "ArrivalTime");
    private final static QName _TicketIssueAddress_QNAME = new QName("", "TicketIssueAddress");
    private final static QName _AmountTotalFees_QNAME = new QName("", "AmountTotalFees");
    private final static QName _DepartureTimeSegmentCode_QNAME = new QName("", "DepartureTimeSegmentCode");
    private final static QName _DepartureAirport_QNAME = new QName("", "DepartureAirport");
    private final static QName _CouponNr_QNAME = new QName("", "CouponNr");
    /**
     * Nr is declared as a global element here as well, even though in the classes it appears only
     * as a child of Leg.
     */
    private final static QName _Nr_QNAME = new QName("", "Nr");
    private final static QName _DestinationCode_QNAME = new QName("", "DestinationCode");
    private final static QName _StopOverCode_QNAME = new QName("", "StopOverCode");
    private final static QName _CarrierCode_QNAME = new QName("", "CarrierCode");
    private final static QName _AmountTaxes_QNAME = new QName("", "AmountTaxes");
    private final static QName _EndorsementsOrRestrictions_QNAME = new QName("", "EndorsementsOrRestrictions");
    private final static QName _DateOfTravel_QNAME = new QName("", "DateOfTravel");
    private final static QName _TravelAgencyCode_QNAME = new QName("", "TravelAgencyCode");
    private final static QName _CustomerRef_QNAME = new QName("", "CustomerRef");

    /**
     * JAXB finds the two mapped classes through these factory methods when it builds a context
     * from this package or from this registry class.
     */
    public AirlineItineraryData createAirlineItineraryData() {
        return new AirlineItineraryData();
    }

    /**
     * Returns a new, empty Leg. Add it to a parent through AirlineItineraryData.getLeg, since
     * there is no setter for the list.
     */
    public Leg createLeg() {
        return new Leg();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "FareBasisCode")
    public JAXBElement<String> createFareBasisCode(String value) {
        // A null scope makes this a global element declaration, so it can be marshalled on its own
        // as a root. A null value produces an element with no content.
        return new JAXBElement<String>(_FareBasisCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "PlanNr")
    public JAXBElement<String> createPlanNr(String value) {
        // Each create method wraps a string in the element named by its own QName. Swapping the
        // QName constant changes the element name that gets written.
        return new JAXBElement<String>(_PlanNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "PassengerName")
    public JAXBElement<String> createPassengerName(String value) {
        return new JAXBElement<String>(_PassengerName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "AmountDepartureTax")
    public JAXBElement<String> createAmountDepartureTax(String value) {
        return new JAXBElement<String>(_AmountDepartureTax_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
 
    @XmlElementDecl(namespace = "", name = "TicketAgencyName")
    public JAXBElement<String> createTicketAgencyName(String value) {
        return new JAXBElement<String>(_TicketAgencyName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "CarrierName")
    public JAXBElement<String> createCarrierName(String value) {
        // The element name in the annotation and the QName constant must stay identical, or the
        // registry declares one name while the created element uses another.
        return new JAXBElement<String>(_CarrierName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "ExchangeTicketNr")
    public JAXBElement<String> createExchangeTicketNr(String value) {
        return new JAXBElement<String>(_ExchangeTicketNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "InvoiceNr")
    public JAXBElement<String> createInvoiceNr(String value) {
        return new JAXBElement<String>(_InvoiceNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "AmountOriginalInvoice")
    public JAXBElement<String> createAmountOriginalInvoice(String value) {
        return new JAXBElement<String>(_AmountOriginalInvoice_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "TicketNr")
    public JAXBElement<String> createTicketNr(String value) {
        return new JAXBElement<String>(_TicketNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "ArrivalTimeSegmentCode")
    public JAXBElement<String> createArrivalTimeSegmentCode(String value) {
        return new JAXBElement<String>(_ArrivalTimeSegmentCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "ClassOfTravel")
    public JAXBElement<String> createClassOfTravel(String value) {
        return new JAXBElement<String>(_ClassOfTravel_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "AmountTotalFare")
    public JAXBElement<String> createAmountTotalFare(String value) {
        // The value is not converted or checked, so an amount element gets exactly the text the
        // caller passes in.
        return new JAXBElement<String>(_AmountTotalFare_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "AmountFees")
    public JAXBElement<String> createAmountFees(String value) {
        return new JAXBElement<String>(_AmountFees_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "OriginalCurrencyCode")
    public JAXBElement<String> createOriginalCurrencyCode(String value) {
        return new JAXBElement<String>(_OriginalCurrencyCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "DateTicketIssue")
    public JAXBElement<String> createDateTicketIssue(String value) {
        return new JAXBElement<String>(_DateTicketIssue_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "AmountFare")
    public JAXBElement<String> createAmountFare(String value) {
        return new JAXBElement<String>(_AmountFare_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "DepartureTime")
    public JAXBElement<String> createDepartureTime(String value) {
        return new JAXBElement<String>(_DepartureTime_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "FlightNr")
    public JAXBElement<String> createFlightNr(String value) {
        return new JAXBElement<String>(_FlightNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "ConjunctionTicketNr")
    public JAXBElement<String> createConjunctionTicketNr(String value) {
        return new JAXBElement<String>(_ConjunctionTicketNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "AmountTotalTaxes")
    public JAXBElement<String> createAmountTotalTaxes(String value) {
        return new JAXBElement<String>(_AmountTotalTaxes_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "ArrivalTime")
    public JAXBElement<String> createArrivalTime(String value) {
        return new JAXBElement<String>(_ArrivalTime_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
   
    @XmlElementDecl(namespace = "", name = "TicketIssueAddress")
    public JAXBElement<String> createTicketIssueAddress(String value) {
        return new JAXBElement<String>(_TicketIssueAddress_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "AmountTotalFees")
    public JAXBElement<String> createAmountTotalFees(String value) {
        return new JAXBElement<String>(_AmountTotalFees_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "DepartureTimeSegmentCode")
    public JAXBElement<String> createDepartureTimeSegmentCode(String value) {
        return new JAXBElement<String>(_DepartureTimeSegmentCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "DepartureAirport")
    public JAXBElement<String> createDepartureAirport(String value) {
        return new JAXBElement<String>(_DepartureAirport_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "CouponNr")
    public JAXBElement<String> createCouponNr(String value) {
        return new JAXBElement<String>(_CouponNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "Nr")
    public JAXBElement<String> createNr(String value) {
        // This wraps just the Nr text in a standalone element. It does not create or fill in a Leg
        // object.
        return new JAXBElement<String>(_Nr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "DestinationCode")
    public JAXBElement<String> createDestinationCode(String value) {
        return new JAXBElement<String>(_DestinationCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "StopOverCode")
    public JAXBElement<String> createStopOverCode(String value) {
        return new JAXBElement<String>(_StopOverCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "CarrierCode")
    public JAXBElement<String> createCarrierCode(String value) {
        return new JAXBElement<String>(_CarrierCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "AmountTaxes")
    public JAXBElement<String> createAmountTaxes(String value) {
        return new JAXBElement<String>(_AmountTaxes_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "EndorsementsOrRestrictions")
    public JAXBElement<String> createEndorsementsOrRestrictions(String value) {
        return new JAXBElement<String>(_EndorsementsOrRestrictions_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "DateOfTravel")
    public JAXBElement<String> createDateOfTravel(String value) {
        return new JAXBElement<String>(_DateOfTravel_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "TravelAgencyCode")
    public JAXBElement<String> createTravelAgencyCode(String value) {
        return new JAXBElement<String>(_TravelAgencyCode_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */

    @XmlElementDecl(namespace = "", name = "CustomerRef")
    public JAXBElement<String> createCustomerRef(String value) {
        // The QName constants and create methods are not in the same order as propOrder. Their
        // order here has no effect on the order of elements in the output.
        return new JAXBElement<String>(_CustomerRef_QNAME, String.class, null, value);
    }

}
