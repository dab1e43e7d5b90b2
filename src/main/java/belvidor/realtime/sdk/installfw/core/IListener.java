/*
 * Callbacks an observer receives, each with a status, as a project and its actions start and
 * finish and as messages are logged.
 */
package belvidor.realtime.sdk.installfw.core;

public interface IListener {
    // Public Methods -----------------------------------------------------------------------------
    void projectStarted(IStatus e);
    void projectFinished(IStatus e);
    void actionStarted(IStatus e);
    void actionFinished(IStatus e);
    void messageLogged(IStatus e);    
}
