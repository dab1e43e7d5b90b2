/*
 * Holds a single long value behind a getter and a setter.
 */
package belvidor.realtime.sdk.util.perfmon;

public interface IPerfmonValueBuffer {

    public long getValue();
    public void setValue(long value);
}
