package belvidor.realtime.sdk.env;

import java.util.Collection;
import java.util.HashMap;

import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * A PropertyValidator that checks a value matches specified criteria. 
 * This class can be used to validate properties:
 * <ul>
 * <li>that must be positive longs, negative longs or zero</li>
 * <li>that must be positive longs, negative longs or zero AND fall within a range [X-Y]</li>
 * <li>that must be positive longs, negative longs or zero AND are a member of a specified set</li>
 * </ul>
 */
public class LongPropertyValidator extends PropertiesManager.APropertyValidator {
   /**
    * Creates a new LongPropertyValidator capable of checking that a property value is a
    * long satisfying the criteria specified by flags.
    *
    * @param   flags         - bit flags that indicate the validation criteria
    * @param   default_value - the default value used instead of an improper (invalid) property value
    *
    * @see     Flags for a list of valid flag values
    */
   public LongPropertyValidator(int flags, String default_value) {
      this.flags         = flags;
      this.default_value = default_value;
   }

   /**
    * Creates a new LongPropertyValidator capable of checking that the value of the property under 
    * validation is a long in the range [min, max].
    *
    * @param   min           - the minimum acceptable value (long)
    * @param   max           - the maximum acceptable value (long)
    * @param   default_value - the default value used instead of an improper (invalid) property value
    *
    * @throws  XInvalidInput - if min is greater than or equal to  max
    */
   public LongPropertyValidator(long min, long max, String default_value) {
      // The range is built after the flags are set; min must be strictly below max, so (5, 5) and
      // (9, 1) both throw.
      this(Flags._8_RANGE_SPECIFIED, default_value);

      range = new Range(min, max);
   }

   /**
    * Creates a new LongPropertyValidator capable of checking that the value of the property under 
    * validation is a member of the specified set.
    *
    * @param   set           - a Collection of longs; the set property values must fall within
    * @param   default_value - the default value used instead of an improper (invalid) property value
    *
    * @throws  XInvalidInput - if null is specified for set
    */
   public LongPropertyValidator(Collection<Long> set, String default_value) {
      this(Flags._16_SET_SPECIFIED, default_value);

      // contains is called with a boxed Long, so the set matches only Long elements equal to the
      // parsed value.
      if(set == null) {
         throw new XInvalidInput("A null set may not be specified");
      }

      collection = set;
   }

   /**
    * Validates the specified value as an long.
    *
    * @param   property                 - the property under validation, used when logging an improper value
    * @param   value                    - the value to be validated as an long
    * @param   associated_properties    - not used by LongPropertyValidator
    */
   public String validateValue(String             property,
                               String             value,
                               HashMap<String, String> associated_properties) {
      long proposed_value;
      try {
         // A null, blank, non-numeric or out-of-range long value falls back to the default.
         proposed_value = Long.parseLong(value);
      }
      catch (NumberFormatException e) {
         return logImproperPropertyValueAndReturnDefaultValue(property, value);
      }

      // With all three sign bits set, any parsed long is accepted, even if a range or set flag is
      // also present.
      if((flags & Flags._7_ALL_INTEGERS) != Flags._7_ALL_INTEGERS) {   // not all integers allowed
         // Range is checked before set, and the sign bits are consulted only when neither is
         // flagged; with range and positive flags, a positive value outside the range still gets
         // the default.
         if((flags & Flags._8_RANGE_SPECIFIED) == Flags._8_RANGE_SPECIFIED) {
            if(range.containsValue(proposed_value)) {
               // Both bounds are inclusive: a range (1, 10) accepts 1 and 10.
               return value;
            }
         }
         else if((flags & Flags._16_SET_SPECIFIED) == Flags._16_SET_SPECIFIED) {
            if(collection.contains(proposed_value)) {
               return value;
            }
         }
         else if((flags & Flags._1_ALLOW_POSITIVE) == Flags._1_ALLOW_POSITIVE && proposed_value > 0) {
            return value;
         }
         else if((flags & Flags._2_ALLOW_NEGATIVE) == Flags._2_ALLOW_NEGATIVE && proposed_value < 0) {
            return value;
         }
         else if((flags & Flags._4_ALLOW_ZERO) == Flags._4_ALLOW_ZERO && proposed_value == 0) {
            return value;
         }
      }
      else {
         return value;
      }

      // For example, with only _1_ALLOW_POSITIVE set, "0" or "-3" ends here and gets the default.
      return logImproperPropertyValueAndReturnDefaultValue(property, value);
   }

   // Logs the improper value and returns the default value instead
   private String logImproperPropertyValueAndReturnDefaultValue(String property, String value) {
      // The default value is returned as given, without being validated itself.
      logImproperPropertyValue(property, value, default_value);
      return default_value;
   }

   // The bit flags indicating the validation criteria
   private int     flags;

   // The range object for properties that must fall within a specific range
   private Range   range  = null;
   // The Collection of longs for properties that must fall within a specific set of longs
   private Collection<Long> collection;

   private String       default_value;

   private class Range {
      public Range(long min, long max) {
         if(min > max) {
            throw new XInvalidInput("The minimum (" + min + ") is greater than maximum (" + max + ") provided.");
         }
         else if(min == max) {
            throw new XInvalidInput("The minimum (" + min + ") is equal to the maximum (" + max + ") provided.");
         }

         this.min    = min;
         this.max    = max;
      }

      /**
       * Checks that the specified long falls within [min, max].
       * 
       * @param val - the long in question
       * @return    - true if the val falls within [min, max]; false otherwise
       */
      public boolean containsValue(long val) {
         return (val >= min && val <= max);
      }

      private long min;
      private long max;
   }

   /**
    * Validation criteria flags
    */
   public static class Flags {
      /** Value indicating that the corresponding property value may be positive **/
      public static final int _1_ALLOW_POSITIVE = 0x0001;
      /** Value indicating that the corresponding property value may be negative **/
      public static final int _2_ALLOW_NEGATIVE = 0x0002;
      /** Value indicating that the corresponding property value may be zero **/
      public static final int _4_ALLOW_ZERO     = 0x0004;
      /** Value indicating that the corresponding property value may have any integer value **/
      public static final int _7_ALL_INTEGERS   =  (Flags._1_ALLOW_POSITIVE | 
                                                    Flags._2_ALLOW_NEGATIVE | 
                                                    Flags._4_ALLOW_ZERO);
      /** Value indicating that the corresponding property value has a range to conform **/
      public static final int _8_RANGE_SPECIFIED = 0x0008;
      /** Value indicating that the corresponding property value has a set to conform **/
      public static final int _16_SET_SPECIFIED  = 0x0010;
   }
}
