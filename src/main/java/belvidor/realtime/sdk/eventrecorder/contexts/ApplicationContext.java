package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Context to construct the part of the parameter string we use for event records
 * that make reference to a particular application name.
 * <p>
 */
public class ApplicationContext extends ANamedContext {

    /**
     * Constructs the context.
     * <p>
     * 
     * @param application_name the name of the particular application that is causing
     *                         this context object to be created
     */
    public ApplicationContext(String application_name) {
        // A null application name is replaced with "[unknown]" before it reaches the base.
        super(application_name == null ? "[unknown]" : application_name);
    }
}
