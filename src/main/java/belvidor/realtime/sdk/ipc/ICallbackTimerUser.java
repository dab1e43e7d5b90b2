package belvidor.realtime.sdk.ipc;

public interface ICallbackTimerUser
{
    /**
     * @param user_ref User reference of the timer.
     */
    void processTimeout(Object user_ref);
}
