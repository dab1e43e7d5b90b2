package belvidor.realtime.sdk.util;

public class XInvalidCommandlineArg extends Exception
{

    /** Commandline Full Name or value that was invalid. */
    protected String name_or_value = null;
    /** Message describing error & permitted usage of Commandline. */
    protected String diagnostic_message = null;
    
    
    public XInvalidCommandlineArg (String diagnostic_message)
    {
        super (diagnostic_message);
        this.diagnostic_message = diagnostic_message;
    }

    /**
     * This form sets no superclass message, so getMessage returns null.
     */
    public XInvalidCommandlineArg (String name_or_value, String diagnostic_message)
    {
        this.name_or_value = name_or_value;
        this.diagnostic_message = diagnostic_message;
    }

    public String getDiagnosticMessage()
    {
        return (diagnostic_message);
    }
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        // Output is "name --> diagnostic", or only the diagnostic when no name was given.
        if (name_or_value != null)
        {
            sb.append (name_or_value);
            sb.append (" --> ");
        }
        
        sb.append (diagnostic_message);
        
        return (sb.toString());
    }     
}
