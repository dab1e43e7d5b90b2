package belvidor.realtime.sdk.activelink;

/**
 * The ActiveLink performance monitor instance receives performance
 * related events related to a specific instance of ActiveLink.
 *
 * INTERNAL ONLY
 */
public interface IActiveLinkPerfMonInstance 
{
    /**
     * Sets the number of online active/active messages currently in
     * flight.
     * 
     * @param in_flight the new value for the number of msgs in flight
     */
    void updateOnlineMessagesInFlight(int in_flight);

    /** 
     * Increments the number of online active/active messages that are 
     * currently in flight.
     */
    void incrementOnlineMessagesInFlight();

    /**
     * Decrements the number of online active/active messages that are 
     * currently in flight.
     */
    void decrementOnlineMessagesInFlight();

    /**
     * Sets the number of store-and-forward messages currently in 
     * flight.
     * 
     * @param messages_in_flight is the new value to be set
     */
    void updateSafMessagesInFlight(int messages_in_flight);

    /** 
     * Increments the number of store-and-forward messages which are
     * currently in flight.
     */    
    void incrementSafMessagesInFlight();

    /**
     * Decrements the number of store-and-forward messages that are 
     * currently in flight.
     */    
    void decrementSafMessagesInFlight();

    /**
     * Increment the count of online messages received. 
     */
    void updateOnlineMessageReceived();
    
    /** 
     * Increment the count of online messages sent.
     */
    void updateOnlineMessageSent();

    /** 
     * Increment the count of 'store-and-forward' messages received.
     */
    void updateSafMessageReceived();

    /**
     * Increment the count of 'store-and-forward' messages sent.
     */
    void updateSafMessageSent();

    /**
     * Updates the response time statistics for online responses received.
     */
    void updateOnlineResponseReceived(long response_time);

    /**
     * Updates the response time statistics for online responses sent.
     */
    void updateOnlineResponseSent(long response_time);

    /**
     * Updates the response time statistics for 'store and forward'
     * responses received.
     */
    void updateSafResponseReceived(long response_time);

    /** 
     * Updates the response time statistics for 'store and forward'
     * responses sent.
     */    
    void updateSafResponseSent(long response_time);

    /**
     * Sets the size of the outgoing SAF queue.
     */
    void updateOutgoingSafQueueSize(int queue_size);

    /**
     * Returns the outgoing SAF queue size.
     */
    int getOutgoingSafQueueSize();

    /**
     * Sets the size of the outgoing state queue.
     */
    void updateOutgoingStateQueueSize(int queue_size);

    /**
     * Returns the outgoing state queue size.
     */
    int getOutgoingStateQueueSize();

    /**
     * Sets the size of the incoming SAF queue.
     */
    void updateIncomingSafQueueSize(int queue_size);

    /**
     * Returns the incoming SAF queue size.
     */
    int getIncomingSafQueueSize();

    /**
     * Sets the size of the incoming state queue.
     */
    void updateIncomingStateQueueSize(int queue_size);

    /**
     * Returns the incoming state queue size.
     */
    int getIncomingStateQueueSize();
}
