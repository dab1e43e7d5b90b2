package belvidor.realtime.sdk.env;

import java.util.HashMap;

import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * A PropertyValidator that checks that belvidor.*.queue.low_threshold property values are valid.
 * The value signifies the low end of the queue size range. So, if the queue size is below this value,
 * the queue is in a catch up state.
 */
public class LowQueuePropertyValidator extends PropertiesManager.APropertyValidator {
   /**
    * Creates a new LowQueuePropertyValidator.
    */
   public LowQueuePropertyValidator() {
   }
   
   /**
    * Creates a new LowQueuePropertyValidator capable of checking that the property's value is
    * an integer and that it is less than the property that signifies the highqueue threshold.
    *
    * @param  low_queue_prop_name  - the name of the property that signifies the low threshold
    * @param  high_queue_prop_name - the name of the property that signifies the high threshold
    *
    * @deprecated
    */
   @Deprecated public LowQueuePropertyValidator(String low_queue_prop_name,
                                   String high_queue_prop_name) {
   }
   
   /**
    * Validates the property's value and associated values.
    *
    * @param  property              - the property which this validator is validating
    * @param  value                 - the proposed value of the property under validation
    * @param  associated_properties - if this property's validation depends on other property values, the
    *                                 key less version of associated properties node, and their proposed
    *                                 values
    */
   public String validateValue(String             property,
                               String             value,
                               HashMap<String, String> associated_properties) {
		// Only the two low-threshold properties are accepted; each is paired with its own
		// high-threshold property below.
		if(!(property.equals(LowQueuePropertyValidator.APP_LOW_QUEUE_THRESHOLD) ||
			 property.equals(LowQueuePropertyValidator.TRANMGR_LOW_QUEUE_THRESHOLD))) {
			throw new XInvalidInput("Parameter 'property' must be set to either '" + LowQueuePropertyValidator.APP_LOW_QUEUE_THRESHOLD + "' or " +
					"'" + LowQueuePropertyValidator.TRANMGR_LOW_QUEUE_THRESHOLD + "'.");
		}
  	   
	   String high_queue_prop_name = null;
	   if(property.equals(LowQueuePropertyValidator.APP_LOW_QUEUE_THRESHOLD)) {
		   high_queue_prop_name = "belvidor.app.queue.high_threshold";
	   } else if(property.equals(LowQueuePropertyValidator.TRANMGR_LOW_QUEUE_THRESHOLD)) {
		   high_queue_prop_name = "belvidor.tranmgr.queue.high_threshold";
	   } else {
		   throw new XSoftwareFailure("Else block should never execute.");
	   }

	   //----------
	   String high_queue_threshold_str = associated_properties.get(high_queue_prop_name);
	   // this property could be set to zero
	   int high_queue_threshold = 1000;
	   if(high_queue_threshold_str != null) {
		   try {
			   high_queue_threshold = Integer.parseInt(high_queue_threshold_str);
		   } catch(NumberFormatException e) {
			   high_queue_threshold = 1000;
		   }
	   }
	   //----------

	   //----------
       int    low_queue_threshold = 100;
       String invalid_low_q_threshold_str = null;
       boolean value_improper = false;
       try {
          // An unparsable low value is replaced by 100 and logged as improper.
          low_queue_threshold = Integer.parseInt(value); 
       }
       catch (NumberFormatException nfe) {
          value_improper = true;
          invalid_low_q_threshold_str   = value;
          low_queue_threshold   = 100;
       }

       // A zero or negative low value is kept, as 0, only when the high threshold is also below 1;
       // otherwise it becomes 100. Low "0" with high "0" gives "0"; low "-5" with high 1000 gives
       // "100".
       if(low_queue_threshold < 1) {
    	   if(high_queue_threshold < 1) {
			   low_queue_threshold = 0;
			   return Integer.toString(low_queue_threshold);
    	   } else {
    		   value_improper = true;
    		   invalid_low_q_threshold_str = Integer.toString(low_queue_threshold);
    		   low_queue_threshold = 100;
    	   }
       }
       //----------

		//--------------------------------------------------------------------------------------------------
		// Issue configuration warnings
		//--------------------------------------------------------------------------------------------------
       boolean value_conflicts = false;
       // A low above a positive high is clamped to the high: low 2000 with high 1000 gives "1000".
       // A high of 0 disables clamping, so low 500 stays 500.
       if(low_queue_threshold > high_queue_threshold  && high_queue_threshold > 0) {
    	   // A conflict is logged only when the value itself was proper; low "abc" with high 50
    	   // becomes 100, is clamped to 50, and is logged only as improper with replacement 50.
    	   if(!value_improper) {
    		   invalid_low_q_threshold_str = Integer.toString(low_queue_threshold);
    		   value_conflicts = true;    		   
    	   }
    	   low_queue_threshold = high_queue_threshold;
       }

       if(value_improper) {
		   logImproperPropertyValue(property, invalid_low_q_threshold_str,
									Integer.toString(low_queue_threshold));
       }
       
       if(value_conflicts) {
		   logConflictingPropertyValues(property, invalid_low_q_threshold_str,
										Integer.toString(low_queue_threshold),
										high_queue_prop_name,
										Integer.toString(high_queue_threshold));
    	   
       }
       
       return Integer.toString(low_queue_threshold);
   }
   
   /**
    * Gets the names of the properties but not the values, of the properties upon which this properties
    * validation may be dependent.
    */
   @Override
   protected String[] getAssociatedProperties() {
      // These names must match the high-threshold keys read from associated_properties in
      // validateValue.
      return new String[] {"belvidor.app.queue.high_threshold",
    		  			   "belvidor.tranmgr.queue.high_threshold"};
   }


   //--------------------------------------------------------------------------------------------------
   // The names of the properties that signify the low queue thresholds.
   //--------------------------------------------------------------------------------------------------
   public static final String APP_LOW_QUEUE_THRESHOLD   = "belvidor.app.queue.low_threshold";
   public static final String TRANMGR_LOW_QUEUE_THRESHOLD   = "belvidor.tranmgr.queue.low_threshold";
}
