/*
 * Generic counter implementations supply their own filled value buffer.
 */
package belvidor.realtime.sdk.util.perfmon;

abstract class GenericPerfCounterImpl extends PerfCounterImpl
{


    abstract long[] allocBuffer();

}
