package belvidor.realtime.apps.tranmgr;

import java.sql.Date;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ReconEntityContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrBatchNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when attempting to access a batch record in the database which does not exist.
 */
public class XBatchNotFound extends XBelvidor
{

   //==========
   // CONSTANTS
   //==========

   static final int    UNKNOWN_RECON_ENTITY_ID          = -1;
                                                        
   /**
    * A sentinel of -1 marks a batch number or recon entity id as unknown. Such values are left out
    * of the event record, so a real id or number of -1 could not be reported.
    */
   static final int    UNKNOWN_BATCH_NR                 = -1;

   //==========
   // FUNCTIONS
   //==========

   /**
     * Constructor
   */

   
   protected XBatchNotFound()
   {
      // Nothing is known about the batch, so the event record carries no context and no details.
      this(UNKNOWN_RECON_ENTITY_ID, UNKNOWN_BATCH_NR, null);
   }
                                                        
   /**
     * Constructor
     * 
     * @param recon_entity_id
     *           Record id of the reconciliation entity which reconciled the batch (if known)
   */
                                                        
   protected XBatchNotFound(int recon_entity_id)
   {
      this(recon_entity_id, UNKNOWN_BATCH_NR, null);
   }
                                                        
   /**
    * Constructor
    * 
    * @param recon_entity_id
    *           Record id of the reconciliation entity which reconciled the batch (if known)
    * @param batch_nr
    *           Number of the batch which could not be found (if known)
    */
                                                        
   protected XBatchNotFound(int recon_entity_id, int batch_nr)
   {
      this(recon_entity_id, batch_nr, null);
   }

   /**
     * Constructor
     * 
     * @param recon_entity_id
     *           Record id of the reconciliation entity which reconciled the batch (if known)
     * @param recon_date
     *           Date of reconcilation (if known)
   */
   protected XBatchNotFound(int recon_entity_id, Date recon_date)
   {
      this(recon_entity_id, UNKNOWN_BATCH_NR, recon_date);
   }
                                                        
   /**
     * Constructor
     * 
     * @param recon_entity_id
     *           Record id of the reconciliation entity which reconciled the batch (if known)
     * @param batch_nr
     *           Number of the batch which could not be found (if known)
     * @param recon_date
     *           Date of the reconcilation at which the batch was expected (if known)
   */
                                                        
   protected XBatchNotFound(int recon_entity_id, int batch_nr, Date recon_date)
   {
      // The event record is built up from whatever values are known. Unknown values leave their
      // detail slot or context unset.
      AEventRecord event_record = new TranmgrBatchNotFound();
                                                        
      if (recon_entity_id != UNKNOWN_RECON_ENTITY_ID)
      {
         // The entity id is attached as context text, for example 12 becomes "12".
         event_record.addContext(new ReconEntityContext(String.valueOf(recon_entity_id)));
      }
                                                        
      // Detail 0 is set only when a batch number is known, so a record may have detail 1 set
      // without detail 0.
      if (batch_nr != UNKNOWN_BATCH_NR)
      {
         // Detail 0: batch number
         event_record.setDetail(0,
                                String.valueOf(batch_nr));
      }

      // The date is written in java.sql.Date form, yyyy-mm-dd.
      if (recon_date != null)
      {
         // Detail 1: batch date
         event_record.setDetail(1,
                                recon_date.toString());
      }
      super.setEventRecord(event_record);
   }
}
