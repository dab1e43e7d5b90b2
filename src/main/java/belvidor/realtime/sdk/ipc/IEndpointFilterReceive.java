/*
 * Receive-direction link of a filter chain: each filter is given the next one above it through
 * initFilterReceive, and then connect, disconnect and data events are handed from filter to filter
 * upward.
 */
package belvidor.realtime.sdk.ipc;

/**
 * Each filter in the receive direction must implement this interface.
 */
public interface IEndpointFilterReceive
{    
    // ---------------------------------------------------------------------
    // init
    // ---------------------------------------------------------------------

    void initFilterReceive(IEndpointFilterReceive receive_filter);
    
    // ---------------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------------

    void connectedEvent();
    void disconnectedEvent(Throwable exception);
    void dataEvent(byte[] data);
}
