package belvidor.realtime.apps.tranmgr.emv;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrEmvDataMissing;

/**
 * Signals a case where data required by the EMV scheme is missing.
 *
 * <p>
 * This exception indicates that data is missing and the cryptogram
 * cannot be validated.
 */
public class XEmvSchemeDataMissing extends XEmvSchemeException {

  private String fields = null; // a description of the missing field/s

  public XEmvSchemeDataMissing(String p_emvSchemeName, String p_fields, String panther_node)
  {
    super(p_emvSchemeName);
    fields = p_fields;

    // create event record for this event.
    AEventRecord eventRecord = new TranmgrEmvDataMissing(
                               new String[] { p_fields });
    // Without a node, the event record carries no node context; setNode can add one later.
    if(panther_node != null)
    {
      eventRecord.addContext(new NodeContext(panther_node));
    }

    // Every instance carries an event record naming the missing fields, so getEventRecord in
    // setNode always returns one built here.
    super.setEventRecord(eventRecord);
  } // XEmvSchemeDataMissing

  public XEmvSchemeDataMissing(String p_emvSchemeName, String p_fields)
  {
    this(p_emvSchemeName, p_fields, null);
  }

  /**
   * Return a description of the field/s that are missing.
   *
   * @return A description of the field/s that are missing.
   */
  public String getFields()
  {
    return fields;
  }

  /**
   * add a node context to the current event record.
   * @param panther_node
   */
  public void setNode(String panther_node)
  {
    // A null node is ignored, and each call adds another context rather than replacing one.
    if (panther_node != null) {
      getEventRecord().addContext(new NodeContext(panther_node));
    }
  }

} // XEmvSchemeDataMissing
