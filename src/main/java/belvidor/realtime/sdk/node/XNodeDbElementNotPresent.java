/*
 * Exception for a failed database lookup: the constructor packs entity, query text and index, in
 * that order, as the details of a NodeDbElementNotPresent event record.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.NodeDbElementNotPresent;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * thrown if an element is not present in the database.
 */
public class XNodeDbElementNotPresent extends XBelvidor {
    XNodeDbElementNotPresent(String entity, String query_text, String index) {
        AEventRecord event_record = new NodeDbElementNotPresent(new String[] {entity, query_text, index});
        super.setEventRecord(event_record);
    }
}
