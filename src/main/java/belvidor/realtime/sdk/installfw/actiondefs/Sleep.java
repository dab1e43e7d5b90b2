/*
 * Pauses the install for a number of milliseconds, given as a string that goes through property
 * replacement. init checks that the string is present and parses as an int, and execute parses it
 * again and sleeps on the calling thread.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class Sleep extends AAction {
    private String duration = null;

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return replaceProperties(duration);
    }

    //===========================================================
    public void init() throws InstallException {
        if (duration == null) {
            throw new AttributeNotSetException(this, "duration");
        }

        //make sure we can get an int out of the supplied duration.
        try {
            // The string is parsed after property replacement, just as execute reads it. The
            // result only serves as a check and is discarded.
            Integer.parseInt(getDuration());
        } catch (NumberFormatException e) {
            throw new InstallException(this, "Invalid duration for action \"sleep\"", 1, e);
        }
    }

    //===========================================================
    public void execute(IProgressMonitor monitor) throws InstallException {
        log("Sleeping for " + getDuration() + " milliseconds.");
        
        //actually sleep.  An interruption is only logged.
        int duration = Integer.parseInt(getDuration());
        try {
            // A negative value makes Thread.sleep throw IllegalArgumentException, which is not
            // caught here.
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            log(getDuration() + " millisecond sleep interrupted.");
        }
    }
}
