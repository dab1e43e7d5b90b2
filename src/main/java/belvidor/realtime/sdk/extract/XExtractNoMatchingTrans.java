/*
 * Builds an exception for an extract search that matched no transaction. The constructor turns the
 * search criteria into an event record and hands it to setEventRecord.
 */
package belvidor.realtime.sdk.extract;

import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranExtractNoMatchingTransFound;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when no transaction matches the given extract criteria.
 */
public class XExtractNoMatchingTrans extends XBelvidor {
    protected XExtractNoMatchingTrans(  String pan,
                                        String source_node,
                                        String card_acceptor_id_code,
                                        String terminal_id,
                                        String message_types,
                                        String response_codes,
                                        Double amount,
                                        int amount_type ) {
        // Terminal, message types, response codes, amount and amount type always become quoted
        // text arguments, in this order. A null value prints as null, e.g. "amount 'null'", and an
        // amount of 12.5 gives "amount '12.5'".
        List<String> parameters = new ArrayList<String>();
        parameters.add("terminal ID '" + terminal_id + "'");
        parameters.add("message types '" + message_types + "'");
        parameters.add("response codes '" + response_codes + "'");
        parameters.add("amount '" + amount + "'");
        parameters.add("amount type '" + amount_type + "'");

        AEventRecord event_record = new TranExtractNoMatchingTransFound(parameters.toArray());
        // PAN, source node and card acceptor are attached as contexts instead of arguments, and
        // only when non-null, so a missing criterion adds nothing to the record.
        if (pan != null) event_record.addContext(new PanContext(pan));
        if (source_node != null) event_record.addContext(new SourceNodeContext(source_node));
        if (card_acceptor_id_code != null) event_record.addContext(new CardAcceptorContext(card_acceptor_id_code));
        super.setEventRecord(event_record);
    }
}
