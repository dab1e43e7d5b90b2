package belvidor.realtime.sdk.crypto;

/** 
 * Defines an interface that asynchronous modules must implement in order to 
 * recieve a notification from {@link GenericKey GenericKey} regarding the status of 
 * operations performed on keys.
 *
 */
public interface IGenericKeyOperationListener {
    /**
     * A notification that the requested action has been completed.
     * 
     * @param key the key being acted on.
     * @param op_code an integer value taken from {@link belvidor.realtime.sdk.util.XOperationCode XOperationCode}.
     */
    public abstract void notifyCompleted(GenericKey key, int op_code);

    /**
     * A notification that the deletion from the local key value cache has timed out.
     * 
     * @param key The key that has timed out.
     */
    public abstract void notifyTimedOut(GenericKey key);
}
