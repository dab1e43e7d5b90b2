package belvidor.realtime.sdk.util.perfmon;

import java.lang.reflect.Constructor;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Builder Class to create a single {@link PerfCounter} for a 
 * {@link CounterDefn} and {@link InstanceDefn} combination.
 */
class PerfCounterBuilder {

    
    /**
     * Builds a {@link PerfCounter} for a {@link CounterDefn} and {@link InstanceDefn} combination.
     * Sets the fractional denominator {@link CounterDefn} when appropriate.
     * 
     * @param ctrDefn   counter def
     * @param baseDefn  base def for fractional counter
     * @param instDefn  instance def
     * @param valueBufferBuilder  imp to build value buffer
     * @return  PerfCounter
     */
    PerfCounter buildPerfCounter(CounterDefn ctrDefn, CounterDefn baseDefn, InstanceDefn instDefn, PerfmonValueBufferBuilder valueBufferBuilder)
    {  
        //call constructor using reflection
        CounterType ctrType = ctrDefn.getType();
        // The counter class must declare a constructor that takes an IPerfmonValueBuffer.
        Class<? extends PerfCounter> clazz = ctrType.getCounterClass();

        try {
            Constructor<? extends PerfCounter> c = clazz.getDeclaredConstructor(IPerfmonValueBuffer.class);

            IPerfmonValueBuffer valueBuffer = valueBufferBuilder.buildValueBuffer();
            // init needs the counter to exist first, and a fractional counter's denominator needs
            // init to have run, because setDenominator reads getCounterDefn().
            PerfCounter perfCounter = c.newInstance(valueBuffer);
            
            //order of operations here is:
            //1. - construct the PerfCounter - using a value buffer from valueBufferBuilder.
            //2. - call init passing ctrDefn and instDefn.
            perfCounter.init(ctrDefn, instDefn);
            
            //if the counter is fractional then buildDenominator
            if(baseDefn !=null) {
                // A non-null base is only valid when the counter type's class is
                // PerfCounterFractional; any other class fails the cast and is reported as a
                // software failure.
                buildDenominator((PerfCounterFractional) perfCounter, baseDefn, instDefn, valueBufferBuilder);
            }
            
            return perfCounter;
        } catch (Exception ex) {
            throw new XSoftwareFailure("Error while creating counter.", ex);
        }
    }

    private void buildDenominator(PerfCounterFractional fractionalCounter, CounterDefn baseDefn, InstanceDefn instDefn, PerfmonValueBufferBuilder valueBufferBuilder) {
        IPerfmonValueBuffer baseValueBuffer = valueBufferBuilder.buildValueBuffer();
        PerfCounterNumeric baseCounter = new PerfCounterNumeric(baseValueBuffer);
        // This init is repeated by setDenominator, so the base counter ends up with an impl
        // created twice.
        baseCounter.init(baseDefn, instDefn);
        fractionalCounter.setDenominator(baseCounter);
    }
}
