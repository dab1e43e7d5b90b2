/*
 * Immutable-by-default holder for threshold settings, built either from explicit values or by
 * copying any AThreshold through its getters. The constructors chain down to the full constructor,
 * which is the only place values are validated. Only the calculation interval and counter measure
 * can change later, through the package-level setters. Equality and hashing cover six of the seven
 * fields, leaving out the disabled flag.
 */
package belvidor.realtime.sdk.eventrecorder.trend;

import java.sql.Timestamp;

import belvidor.realtime.sdk.util.XInvalidParameter;

class BasicThreshold extends AThreshold
{
    private int  calculation_interval;
    private int  counter_measure;
    private int  threshold_tripped; 
    private int  threshold_cleared;
    private Timestamp from_time; 
    private Timestamp to_time;
    private boolean disabled;
    
    
    /**
     * Copy Constructor.
     */
    public BasicThreshold(AThreshold other)
    {
        // Copies through the getters, so any AThreshold subclass can be snapshotted; a null
        // argument throws NullPointerException on the first getter call.
        this(other.getCalculationInterval(),    
             other.getTripThreshold(),       
             other.getClearThreshold(),      
             other.getCounterMeasure(),
             other.getFromTime(),
             other.getToTime(),
             other.isDisabled());
    }
    
    
    /**
     * Overloaded constructor.
     */
    public BasicThreshold(int  calculation_interval,
                          int  threshold_tripped,
                          int  threshold_cleared,
                          int  counter_measure,
                          Timestamp from_time,
                          Timestamp to_time)
    {
        // Thresholds built without a disabled flag are always enabled.
        this(calculation_interval,
                threshold_tripped,
                threshold_cleared,
                counter_measure,
                from_time,
                to_time,
                false);
    }
    
    
    /**
     * Full constructor.
     */
    public BasicThreshold(int  calculation_interval,
                          int  threshold_tripped,
                          int  threshold_cleared,
                          int  counter_measure,
                          Timestamp from_time,
                          Timestamp to_time,
                          boolean disabled)
    {
        // Negative trip, clear or interval values are rejected with XInvalidParameter, while zero
        // passes; the counter measure and both timestamps are stored unchecked, and null
        // timestamps are allowed.
        if (threshold_tripped < 0)
        {
            throw new XInvalidParameter(
                    "[init]", "threshold_tripped", "less than zero");
        }
        
        if (threshold_cleared < 0)
        {
            throw new XInvalidParameter(
                    "[init]", "threshold_cleared", "less than zero");
        }
        
        if (calculation_interval < 0)
        {
            throw new XInvalidParameter(
                    "[init]", "calculation_interval", "less than zero");
        }
        
        this.threshold_tripped  = threshold_tripped;
        this.threshold_cleared  = threshold_cleared;
        this.calculation_interval = calculation_interval; 
        this.counter_measure    = counter_measure;
        this.from_time          = from_time;
        this.to_time            = to_time;
        this.disabled           = disabled;
    }
    
    
    int getTripThreshold()
    {
        return threshold_tripped;
    }
    
    
    int getClearThreshold()
    {
        return threshold_cleared;
    }
    
    
    int getCalculationInterval()
    {
        return calculation_interval;
    }
    

    int getCounterMeasure()
    {
        return counter_measure;
    }

    
    Timestamp getFromTime()
    {
        return from_time;
    }
    
    
    Timestamp getToTime()
    {
        return to_time;
    }
    
    
    boolean isDisabled()
    {
        return disabled;
    }
    
    
    /**
     * Unlike the constructor, this setter applies no range check, so any int is stored.
     */
    void setCalculationInterval(int val)
    {
        calculation_interval = val;
    }


    void setCounterMeasure(int val)
    {
        counter_measure = val;
    }

    
    /**
     * Shows only the time range and disabled state, for example "Disabled threshold [null - null]"
     * for a disabled threshold with no times.
     */
    public String toString()
    {
        String  s = "threshold [" + from_time + " - " + to_time + "]";
        if (disabled)
        {
            s = "Disabled " + s;
        }
        return s;
    }
    
    
    /**
     * Test for equality.
     */
    public boolean equals(Object obj)
    {
        // Only another BasicThreshold can be equal; two thresholds that differ only in the
        // disabled flag compare equal.
        if (this == obj)
        {
            return true;
        }
        
        if (!(obj instanceof BasicThreshold))
        {
            return false;
        }
        
        BasicThreshold other = (BasicThreshold) obj;
        
        if (calculation_interval != other.calculation_interval)
        {
            return false;
        }
        
        if (threshold_cleared != other.threshold_cleared)
        {
            return false;
        }

        if (threshold_tripped != other.threshold_tripped)
        {
            return false;
        }
                
        if (counter_measure != other.counter_measure)
        {
            return false;
        }
                
        // Timestamps are compared null-safely: two nulls match, while a null and a non-null value
        // do not.
        if ((from_time == null) 
                ? (other.from_time != null)
                : (!from_time.equals(other.from_time)))
        {
            return false;
        }
        
        if ((to_time == null) 
                ? (other.to_time != null)
                : (!to_time.equals(other.to_time)))
        {
            return false;
        }
        
        return true;
    }
    
    
    /**
     * Create a hashcode
     */
    public int hashCode()
    {
        // XOR of the same fields equals uses, so equal objects share a hash; for interval 10, trip
        // 5, clear 2, measure 0 and no times the result is 10^5=15, then 15^2=13, then 13^0=13.
        int result = 0;
        result = calculation_interval;
        result ^= threshold_tripped;
        result ^= threshold_cleared;
        result ^= counter_measure;
        result ^= from_time != null ? from_time.hashCode() : 0;
        result ^= to_time != null ? to_time.hashCode() : 0;
        
        return result;
    }
}
