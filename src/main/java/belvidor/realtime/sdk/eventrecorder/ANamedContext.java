package belvidor.realtime.sdk.eventrecorder;

import belvidor.realtime.sdk.util.Parameters;

/**
 * ANamedContext is an extension of the {@link AContext} class that provides
 * the functionality of the {@link AContext#toParameterString()} method only.
 * When used with the Event Recorder, it is usually a context that is 
 * represented by the name provided at construction time.
 */
public abstract class ANamedContext extends AContext
{
    private String name;

    /**
     * Construction is always based on a String.
     * @param name The name for this context.
     */
    protected ANamedContext(String name)
    {
        // The name must not be null, because toParameterString, equals and hashCode use it
        // directly.
        Parameters.requireNonNull(name, "name");
        this.name = name;
    }

    /**
     * Rename the context.
     * @param name The new name.
     */
    protected void setName(String name)
    {
        Parameters.requireNonNull(name, "name");
        this.name = name;
    }

    // ---------------------------------------------------------------------
    // Interface : AContext
    // Only toParameterString () is really needed, but equals () and
    // hashCode () are overridden too, so that contexts compare by name.
    // ---------------------------------------------------------------------
    public String toParameterString()
    {
        return this.name;
    }

    public boolean equals(Object other)
    {
        // Accepts other when this is an instance of other's class. So a subclass instance can
        // equal a base-class instance with the same name, but not the other way round.
        if(!(other instanceof ANamedContext) || !other.getClass ().isInstance(this))
        {
            return false;
        }
        return this.name.equals(((ANamedContext)other).name);
    }

    public int hashCode()
    {
        return this.name.hashCode();
    }
}
