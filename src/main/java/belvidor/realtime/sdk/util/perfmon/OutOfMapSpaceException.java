/*
 * Checked failure for a full map; createInstance packs and retries.
 */
package belvidor.realtime.sdk.util.perfmon;

class OutOfMapSpaceException extends java.lang.Exception
{
    OutOfMapSpaceException(String message)
    {
        super(message);
    }
}
