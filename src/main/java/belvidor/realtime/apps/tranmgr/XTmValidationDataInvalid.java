/*
 * Declines a transaction reached through a proxy. It records the sequence number and validation
 * data as details, and no message data is attached.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CmCardInvalidValidationData;

public class XTmValidationDataInvalid extends XTmDeclineTran
{
	// create exception
	
  public XTmValidationDataInvalid 
		(
		AuthorizingTranProxy proxy, 
		String               pan, 
		String               seq_nr, 
		String               validation_data
    ) 
  {
    super.init (proxy.getTran(), "63");

    // The literal "63" appears both here and in init, so the two must be changed together.
    String[] details = new String[] {seq_nr, validation_data, "63"};
    AEventRecord event_record = new CmCardInvalidValidationData(details);

    super.setEventRecord (event_record);
  }
}
