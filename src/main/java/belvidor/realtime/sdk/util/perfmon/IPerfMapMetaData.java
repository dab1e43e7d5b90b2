/*
 * Exposes a component name, object and counter counts and a base index, all read-only.
 */
package belvidor.realtime.sdk.util.perfmon;

public interface IPerfMapMetaData {

    public abstract String getComponentName();
    public abstract int getPerformanceObjectsCount();
    public abstract int getPerformanceCountersCount();
    public abstract long getBaseIndex();

}
