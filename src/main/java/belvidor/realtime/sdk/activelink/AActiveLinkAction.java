package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * [Abstract]
 *
 * An action handed out by an ActiveLink event (for example the reply to an online request or the
 * acknowledgement of a store-and-forward message). Nothing is sent until the receiver of the
 * event performs the action.
 */
public abstract class AActiveLinkAction
{
    /**
     * Performs the action.
     *
     * @return an event record describing the outcome, or null if there is nothing to record
     * @throws Exception if the action could not be performed
     */
    public abstract AEventRecord performAction() throws Exception;
}
