/*
 * Used for counter classes that have no strategy of their own.
 */
package belvidor.realtime.sdk.util.perfmon;

class DefaultCounterStrategy implements ICounterValueStrategy {

    @Override
    public Double getValue(PerfCounter counter) {
        return 0.0d;
    }

}
