package belvidor.realtime.sdk.eventrecorder;

import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;

/**
 * The abstract class extended by all Scribes.
 */
public abstract class AScribe
{
    /**
     * Method init().
     *
     * @param ccp The externally provided environment information for your
     * custom class.
     * @exception java.lang.Exception If the initialisation fails.
     */
    public void init (CustomClassParameters ccp) throws Exception
    {
    }

    /**
     * Initialises the Scribe with the name of the Application it is being
     * used within.
     *
     * @param app_name The name of the application.
     * @param ccp The externally provided environment information for your
     * custom class.
     * @exception java.lang.Exception If the initialisation fails.
     */
    public void initApplication (String app_name, CustomClassParameters ccp) throws Exception
    {
    }


    /**
     * Records the given event.
     * @param er The event record to record.
     * @exception java.lang.Exception If the event cannot be recorded.
     */
    public abstract void recordEvent (AEventRecord er) throws Exception;


    /**
     * Get all the default Categories that the Scribe will record for. Every
     * Scribe must implement this method.
     *
     * Example:
     *
     * <PRE>
     * public Class[] getDefaultCategories ()
     * {
     *     return new Class[] {ARequest.class};
     * }
     * </PRE>
     *
     */
    protected abstract Class[] getDefaultCategories ();


    /**
     * Copies state information from another Scribe instance.
     *
     * @param old_scribe The Scribe instance to copy state information from.
     */
    public void copyStateInformationFrom (AScribe old_scribe)
    {
    }

    /**
     * Output a debug representation of this event scribe.
     * 
     * @return A debug representation of this event scribe.
     */
    public String describe ()
    {
        // By default this is toString(), which gives the class name and hash code unless a
        // subclass overrides it. Subclasses with state worth showing in debug output override this
        // method instead.
        return this.toString ();
    }
}
