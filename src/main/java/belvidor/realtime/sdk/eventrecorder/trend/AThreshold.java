/*
 * Abstract threshold settings: trip and clear levels, a calculation interval, a counter measure,
 * an active time range and a disabled flag, where only the interval and the counter measure can be
 * changed after construction.
 */
package belvidor.realtime.sdk.eventrecorder.trend;

import java.sql.Timestamp;

abstract class AThreshold
{
    abstract int getTripThreshold();


    abstract int getClearThreshold();


    abstract int getCalculationInterval();


    abstract int getCounterMeasure();


    abstract Timestamp getFromTime();


    abstract Timestamp getToTime();


    abstract boolean isDisabled();


    /**
     * Compares only the four integer settings, so thresholds that differ only in time range or
     * disabled flag count as equivalent; a null argument gives false.
     */
    boolean isEquivalentTo(AThreshold other)
    {
        if (other == null)
        {
            return false;
        }
        
        return (getTripThreshold() == other.getTripThreshold()
                && getClearThreshold() == other.getClearThreshold()
                && getCalculationInterval() == other.getCalculationInterval() 
                && getCounterMeasure() == other.getCounterMeasure());
    }


    abstract void setCalculationInterval(int val);


    abstract void setCounterMeasure(int val);
}
