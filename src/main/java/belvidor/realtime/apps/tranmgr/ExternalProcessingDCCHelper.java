package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.tranmgr.card.DCCBin;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.BinContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDCCScreeningResult;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrExternalProcessingIneligible;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.message.bitmap.DCCStatusCode;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * External processing helper for dynamic currency conversion (DCC).
 */
public class ExternalProcessingDCCHelper extends AExternalProcessingHelper {

  // Message to be recorded if a transaction is determined to be eligible for DCC by BIN screening
  private static final String SCREENING_MESSAGE_BIN_ELIGIBLE = "Transaction %s (PAN: %s, Source Node: %s, Source Node Key: %s) is " +
      "eligible for DCC because the BIN configuration indicates that the cardholder account currency (%s) does not match the " +
      "currency of the source of the transaction (%s). Matched currency BIN configuration from the BIN lists in group %s - " +
      "BIN list: %s, BIN: %s, PAN length: %s";

  // Message to be recorded if a transaction is determined to not be eligible for DCC by BIN screening
  private static final String SCREENING_MESSAGE_BIN_NOT_ELIGIBLE = "Transaction %s (PAN: %s, Source Node: %s, Source Node Key: %s) " +
      "is not eligible for DCC because the BIN configuration indicates that the cardholder account currency (%s) matches " +
      "the currency of the source of the transaction (%s). Matched currency BIN configuration from the BIN lists in group %s " +
      "- BIN list: %s, BIN: %s, PAN length: %s";

  // Message to be recorded if a transaction is determined to not be eligible for DCC by BIN screening because the
  // cardholder currency is unknown
  private static final String SCREENING_MESSAGE_BIN_NOT_ELIGIBLE_CURRENCY_UNKNOWN =
      "Transaction %s (PAN: %s, Source Node: %s, Source Node Key: %s) is not eligible for DCC because the BIN configuration " +
          "indicates that the cardholder account currency is unknown. It is assumed to match the currency of the source of " +
          "the transaction (%s). Matched currency BIN configuration from the BIN lists in group %s " +
          "- BIN list: %s, BIN: %s, PAN length: %s";

  // Message to be recorded if there is no matching BIN configuration for a transaction
  private static final String SCREENING_MESSAGE_NO_MATCHING_BIN_CONFIG =
      "Transaction %s (PAN: %s, Source Node: %s, Source Node Key: %s) is eligible for DCC because the cardholder " +
          "account currency cannot be determined to compare it to the currency of the source of the transaction (%s). " +
          "There is no matching currency BIN configuration in the BIN lists in group %s.";

  public ExternalProcessingDCCHelper(EventHandlerCache eventHandlerCache) {
    super(eventHandlerCache);
  }

  public ExternalProcessingDCCHelper() {
    super();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected TranmgrMsg buildOnlineMessage(Tran customerTran, Tran extProcTran) throws Exception {
    // The admin request is built from the external processing tran, whose type and class were
    // already set to administrative by updateExternalProcessingTran.
    TranmgrMsg extProcMsg = extProcTran.getAdminReq(true); // build an admin request

    return extProcMsg;
  }

  /**
   * {@inheritDoc}
   *
   * Marks DCC as unavailable on the customer transaction. A card rate request is declined; any other request is sent
   * on for authorization.
   */
  @Override
  protected void continueCustomerTran(Tran customerTran, Tran extProcTran) throws Exception {
    // Unsuspend the tran
    customerTran.db.suspended = false;

    if (tranIsCardRateRequest(customerTran)) {
      // Update the TranmgrMsg to inform source that DCC is unavailable
      updateCustomerTranResponseNoDCCAvailable(customerTran);

      // Decline the card rate request, keeping a switch inoperative response code if one was returned
      String rspCode = extProcTran.db.getRspCodeReqRsp();
      // A missing response code or any code other than switch inoperative becomes "05", so the
      // source sees a generic decline unless the switch was down.
      if (rspCode == null || !Iso8583.RspCode.isSwitchInoperative(rspCode)) {
        rspCode = "05";
      }

      // Throwing ends processing of the card rate request here; it is never sent on for
      // authorization.
      throw new XTmDeclineTran(customerTran, rspCode);

    } else { // Begin cardholder request processing
      // A cardholder request still carries DCC allowed but unavailable, so the source can complete
      // the transaction in its own currency.
      updateCustomerTranResponseNoDCCAvailable(customerTran);

      // Send customerTran for authorization.
      EventHandlerCache.AEventHandlerReqAdapter reqAdapter = getRequestEventHandlerAdapter(customerTran);
      // The adapter is chosen by the customer tran's message class, so classes other than 1, 2 and
      // 6 fail here with XEventHandlerNotFound.
      reqAdapter.authorizeOrSendOnline(customerTran.msg, customerTran);
    }
  }

  /**
   * Helper method to update a customer tran and the corresponding TranmgrMsg to indicate that DCC is unavailable.
   * 
   * @param tran
   *          Tran being updated.
   * 
   * @throws XBelvidor
   *           Cannot format the DCCStatusCode for the original TranmgrMsg.
   */
  private void updateCustomerTranResponseNoDCCAvailable(Tran tran) throws XBelvidor {
    // Create and add DCCStatusCode field to the Tran
    DCCStatusCode dccStatusCode = new DCCStatusCode();
    // Allowed "Y" with available "N" tells the source that DCC applied to the transaction but
    // could not be offered.
    dccStatusCode.setDCCAllowed("Y");
    dccStatusCode.setDCCAvailable("N");
    // The same status code is stored on the tran record and put in the message, so both carry
    // identical values.
    tran.db.dcc_status_code = dccStatusCode.toString();

    // Add DCCStatusCode field to the TranmgrMsg
    tran.msg.putDCCStatusCode(dccStatusCode);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void updateExternalProcessingTran(Tran customerTran, Tran extProcTran) {
    // Read before the message class is changed; the check looks at the customer tran, whose class
    // stays as received.
    boolean cardRateRequest = tranIsCardRateRequest(customerTran);

    // Change message type and message class to administrative
    extProcTran.db.msg_type = 1536;
    // Message type 1536 with class 6 makes this an administrative request, which selects the admin
    // adapters in the lookup methods below.
    extProcTran.db.msg_class = 6;

    // Tran type "91" with extended type "3040" matches the pattern tranIsCardRateRequest looks
    // for, so the external request has the shape of a card rate request.
    extProcTran.db.tran_type = "91";

    extProcTran.db.extended_tran_type = "3040";
    // Acceptor and acquirer values of the customer's sink node are cleared so they are not sent to
    // the external node; the acquiring institution is set again below by the external sink node.
    extProcTran.db.sink_node_acquiring_inst = null;
    extProcTran.db.sink_node_card_acceptor_id = null;
    extProcTran.db.sink_node_card_acceptor_term_id = null;
    extProcTran.db.extended_card_acceptor_id = null;
    extProcTran.db.extended_card_acceptor_term_id = null;

    // Resolve the acquiring institution ID code
    extProcTran.mem.sink_node.setTranInstIdCodes(extProcTran);

    // Reuse existing structured data from the request, without any currency conversion info
    StructuredData structData = extProcTran.db.getStructuredDataReqInstance();
    // Any earlier currency conversion info is removed so the external node does not get a stale
    // conversion result.
    if (structData == null)
      structData = new StructuredData();
    else
      structData.remove("Belvidor:CurrencyConvInfo");

    // If this TranmgrMsg is not a Card Rate Request, tag the related transaction type
    if (!cardRateRequest) {
      // The related transaction type tells the external node which cardholder transaction the rate
      // is for; a card rate request has none.
      try {
        structData.putRelatedTransactionType(customerTran.db.tran_type);
      } catch (XFormatFailure e) {
        // A format failure here is rethrown unchecked, because this method declares no checked
        // exceptions.
        throw new XSoftwareFailure(e);
      }
    }

    // The structured data is always written back, even when nothing was in the request, so
    // structured_data_req is never null afterwards.
    extProcTran.db.structured_data_req = structData.toMsgString();
  }

  @Override
  protected SinkNode.EExternalProcessingType getExternalProcessingType() {
    return SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION;
  }

  @Override
  protected EventHandlerCache.AEventHandlerReqAdapter getRequestEventHandlerAdapter(Tran tran) throws XEventHandlerNotFound {
    EventHandlerCache eventHandlerCache = getEventHandlerCache();

    // Event handler depends on the message class: 1 = auth, 2 = tran, 6 = admin
    switch (tran.db.getMsgClass()) {
      case 1:
        return eventHandlerCache.getAuthReqAdapter();
      case 2:
        return eventHandlerCache.getTranReqAdapter();
      case 6:
        return eventHandlerCache.getAdminReqAdapter();
      default:
        throw new XEventHandlerNotFound(tran.db.getMsgClass());
    }
  }

  @Override
  protected EventHandlerCache.AEventHandlerReqRspAdapter getResponseEventHandlerAdapter(Tran tran) throws XEventHandlerNotFound {
    EventHandlerCache eventHandlerCache = getEventHandlerCache();

    // Event handler depends on the message class: 1 = auth, 2 = tran, 6 = admin
    switch (tran.db.getMsgClass()) {
      case 1:
        return eventHandlerCache.getAuthReqRspAdapter();
      case 2:
        return eventHandlerCache.getTranReqRspAdapter();
      case 6:
        return eventHandlerCache.getAdminReqRspAdapter();
      default:
        throw new XEventHandlerNotFound(tran.db.getMsgClass());
    }
  }

  @Override
  public EventHandlerCache.AEventHandlerAdapter getEventHandlerAdapter(Tran customerTran) throws XEventHandlerNotFound {
    return getRequestEventHandlerAdapter(customerTran);
  }

  @Override
  public Node getCustomerNode(Tran customerTran) {
    return customerTran.mem.source_node;
  }

  @Override
  protected boolean isEligible(Tran tran) {
    // Validate StructuredData field for requests that are not Card Rate Requests
    // Not eligible for external processing when StructuredData is malformed
    if (!tranIsCardRateRequest(tran)) {
      // Only non rate requests are parsed here, because updateExternalProcessingTran adds a
      // related transaction type to their structured data.
      try {
        if (tran.db.structured_data_req != null) {
          StructuredData structuredData = new StructuredData();
          structuredData.fromMsgString(tran.db.structured_data_req);
          // Called only so a malformed Belvidor TM data entry throws; the result is not used.
          structuredData.getBelvidorTMData();
        }
      } catch (Exception e) {
        EventRecorder.recordEvent(new TranmgrExternalProcessingIneligible(new AContext[] { new TranInfoContext(tran.getTranProxy()),
            new ExceptionContext(e) }, new String[] { getExternalProcessingType().getUniqueName(), "Structured Data is malformed" }));
        return false;
      }
    }

    ExternalProcessingNode extProcNode = getExternalProcessingNode(tran);
    SinkNode extProcSinkNode = extProcNode.getExternalProcessingNode();
    String binListGroup = extProcSinkNode.getDCCBinListGroup();

    // With no BIN list group configured, no screening is done and no screening event is recorded.
    if (binListGroup == null) {
      return true;
    }

    boolean isTranEligible = true; // Transaction is eligible by default
    String actualCardCurrency = null;
    // No BIN match, or no transaction currency, keeps the default of eligible.
    DCCBin bin = Config.dcc_bin_config_mgr.getBin(tran.db.pan, binListGroup);

    // If a DCC BIN for the transaction does not exist, the transaction is eligible by default
    if (bin != null && tran.db.currency_code_tran != null) {
      actualCardCurrency = bin.getCurrencyCode();
      if (actualCardCurrency != null) {
        // Convert to numeric to avoid format differences
        String dccBinNumericCurrencyCode = Config.currency_config_mgr.convertToNumericCode(actualCardCurrency);

        String tranNumericCurrencyCode = Config.currency_config_mgr.convertToNumericCode(tran.db.currency_code_tran);
        // Both codes are numeric here, so an alphabetic and a numeric form of the same currency
        // compare equal.
        if (dccBinNumericCurrencyCode.equals(tranNumericCurrencyCode)) {
          isTranEligible = false; // Currency codes are the same, transaction not eligible
        }
      } else {
        // An unknown card currency counts as matching the source currency, so DCC is not offered.
        isTranEligible = false; // Currency code is unknown, transaction not eligible
      }
    }

    recordBinScreeningDecision(tran, binListGroup, bin, isTranEligible);

    return isTranEligible;
  }

  /**
   * Checks if the incoming message is a cardholder currency rate request.
   * 
   * @param tran
   *          Transaction to be checked.
   * 
   * @return <b>true</b> if cardholder request is a currency rate only; <b>false</b> otherwise.
   */
  private boolean tranIsCardRateRequest(Tran tran) {
    // A rate request is an admin message (class 6) with extended tran type "3040".
    return (6 == tran.db.msg_class && "3040".equals(tran.db.extended_tran_type));
  }

  /**
   * Records the result of screening for DCC by a BIN list.
   * 
   * @param tran
   *          Transaction to which the screening data applies.
   * @param binListGroup
   *          Name of group to which the BIN lists belong.
   * @param bin
   *          First matching currency BIN configuration.
   * @param isTranEligible
   *          <code>true</code> if transaction is eligible for DCC based on the screening; otherwise <code>false</code>.
   */
  private void recordBinScreeningDecision(Tran tran, String binListGroup, DCCBin bin, boolean isTranEligible) {
    String message = null;
    // When desensitizing is on, the PAN and BIN are written to the event in masked form.
    boolean desensitizeEventData = SystemProperties.shouldDesensitizeEventData();
    PanContext panContext = new PanContext(tran.db.pan);

    if (bin != null) {
      BinContext binContext = new BinContext(bin.getBin());
      String currencyCodeStr = bin.getCurrencyCode();

      if (isTranEligible) {
        message = String.format(SCREENING_MESSAGE_BIN_ELIGIBLE, tran.db.tran_nr, panContext.toParameterString(desensitizeEventData),
            tran.db.source_node, tran.db.source_node_key, currencyCodeStr, tran.db.currency_code_tran, binListGroup, bin.getBinListName(),
            binContext.toParameterString(desensitizeEventData), bin.getPanLength());
      } else if (currencyCodeStr != null) {
        message = String.format(SCREENING_MESSAGE_BIN_NOT_ELIGIBLE, tran.db.tran_nr, panContext.toParameterString(desensitizeEventData),
            tran.db.source_node, tran.db.source_node_key, currencyCodeStr, tran.db.currency_code_tran, binListGroup, bin.getBinListName(),
            binContext.toParameterString(desensitizeEventData), bin.getPanLength());
      } else {
        // This message has no card currency argument, since the BIN has none.
        message = String.format(SCREENING_MESSAGE_BIN_NOT_ELIGIBLE_CURRENCY_UNKNOWN, tran.db.tran_nr,
            panContext.toParameterString(desensitizeEventData), tran.db.source_node, tran.db.source_node_key, tran.db.currency_code_tran,
            binListGroup, bin.getBinListName(), binContext.toParameterString(desensitizeEventData), bin.getPanLength());
      }
    } else {
      // No matching BIN configuration
      message = String.format(SCREENING_MESSAGE_NO_MATCHING_BIN_CONFIG, tran.db.tran_nr, panContext.toParameterString(desensitizeEventData),
          tran.db.source_node, tran.db.source_node_key, tran.db.currency_code_tran, binListGroup);
    }

    EventRecorder.recordEvent(new TranmgrDCCScreeningResult(new Object[] { tran.db.tran_nr, "BIN", message }));
  }
}
