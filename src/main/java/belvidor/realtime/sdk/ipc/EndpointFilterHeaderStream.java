/*
 * Fixes the variable-header stream to one constant header length, so both the initial and the
 * final size come from getHeaderSize.
 */
package belvidor.realtime.sdk.ipc;

public abstract class EndpointFilterHeaderStream extends EndpointFilterVariableHeaderStream
{
   protected abstract int getHeaderSize();
   
   protected final int getInitialHeaderSize() { return getHeaderSize(); }            
   protected final int getFinalHeaderSize(byte[] pHdr){ return getHeaderSize(); }            
}
