package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoInvalidConfigData_3;
import belvidor.realtime.sdk.eventrecorder.events.CryptoInvalidConfigData_4;

/**
 * An exception class which represents the exception which is thrown when
 * it is discovered that an application is not correctly configured for an
 * HSM.
 * <p>
 * Attributes of an instance of this class are: 
 *    - The name of the component where an error exists.
 *    - The name of the data field that is invalid.
 *    - The invalid data.
 *    - Optionally the expected data.
 *    - Optionally the operation that was being performed while the exception was caught.
 * 
 */
public class XInvalidConfigData 
   extends XKeyConfigError {
   
   /**
    * The defaults are replaced in the constructor, which maps null to UNKNOWN. expected_data alone
    * may stay null, meaning none was given.
    */
   private String data_field     = "<unknown>"; 
   private String invalid_data   = "<unknown>"; 
   private String expected_data  = null;
   
   /**
    * Creates an exception instance with the specified key name, data field and 
    * invalid data.
    * 
    * @param  name         The key name.
    * @param  data_field   The name of the data field that is incorrect.
    * @param  data         The invalid data.
    */
   public XInvalidConfigData (String name, String data_field, String data) {
      // A null expected value selects the three-detail event record.
      this (name, data_field, data, null, null);
   }

   /**
    * Creates an exception instance with the specified key name, data field and, 
    * invalid and expected data.
    * 
    * @param  name         The key name
    * @param  data_field   The name of the data field that is incorrect
    * @param  data         the invalid data
    * @param  expected     the expected data
    */
   public XInvalidConfigData (String name, String data_field, String data, 
                              String expected) {
      
      this (name, data_field, data, expected, null);      
   }
   
   /**
    * Creates an exception instance with the specified information.
    * 
    * @param  name         The key name
    * @param  data_field   The name of the data field that is incorrect
    * @param  data         the invalid data
    * @param  expected     the expected data
    * @param  operation    the operation (for reporting)
    */
   public XInvalidConfigData (String name, String data_field, String data, 
                              String expected, String operation) {
      // Fields are set before the record is built, because constructEventRecord reads them.
      this.data_field    = data_field == null ?  UNKNOWN : data_field;
      this.invalid_data  = data == null       ?  UNKNOWN : data;
      this.expected_data  = expected; 
      setName (name);
      // A null operation leaves whatever operation the superclass already had.
      if (operation != null){
         setOperation (operation);
      }
      constructEventRecord();
   }
   
   /**
    * Sets the name of the invalid data field.
    * 
    * @param  data_field  The string representation of the field data.
    */
   public void setDataField (String data_field) {
      
      this.data_field = data_field == null ? UNKNOWN : data_field;
      // Detail 0 is the data field in both record shapes.
      getEventRecord().setDetail (0, this.data_field);
   }
   
   /**
    * Retrieves the name of the invalid data field.
    */
   public String getDataField() {
      return data_field;
   }
   
   /**
    * Retrieves data that was found to be invalid.
    */
   public String getInvalidData() {
      return invalid_data;
   }
   
   /**
    * Set the expected data value.
    * 
    * @param  data  The string representation of the expected data
    */
   public void setExpectedData (String data) {
      // Null is stored as UNKNOWN here, so getExpectedData() no longer returns null after this
      // call.
      this.expected_data = data == null ? UNKNOWN : data;
      // Writes detail 2. The record only has that slot if it was built with an expected value, in
      // the four-detail form.
      getEventRecord().setDetail (2, this.expected_data);
   }
   
   /**
    * Returns the expected data value. If the expected data was not set then null
    * is returned.
    */
   public String getExpectedData() {
      return expected_data;
   } 

   /**
    * The presence of an expected value picks the record shape. Without it there are 2 details
    * (field, data); with it there are 3 (field, data, expected).
    */
   private void constructEventRecord() {
      
      AEventRecord event_record;
      if (this.expected_data == null) {
         event_record = new CryptoInvalidConfigData_3 (new AContext[] { new CryptoKeyContext (getName()) }, 
                                      new String[] { this.data_field, this.invalid_data }); 
      } else {
         event_record = new CryptoInvalidConfigData_4 (new AContext[] { new CryptoKeyContext (getName()) }, 
               new String[] { this.data_field, this.invalid_data, this.expected_data });   
      }
      super.setEventRecord (event_record);
   }
}
