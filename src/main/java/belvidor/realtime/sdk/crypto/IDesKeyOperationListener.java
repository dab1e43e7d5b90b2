package belvidor.realtime.sdk.crypto;

/**
 * Defines an interface that asynchronous modules must implement in order to 
 * recieve a notification from {@link DesKey DesKey} regarding the status of 
 * operations performed on keys.
 *
 */
public interface IDesKeyOperationListener {

    /**
     * A notification that the requested action has been completed.
     * @param key The key that the action has been performed on.
     * @param op_code An integer value taken from 
     * {@link belvidor.realtime.sdk.util.XOperationCode XOperationCode}.
     * 
     */
    public abstract void notifyCompleted(DesKey key, int op_code);
    
    /**
     * A notification that the deletion from the local key value cache has timed out.
     * 
     * @param key The key that has timed out.
     */
    public abstract void notifyTimedOut(DesKey key);

}
