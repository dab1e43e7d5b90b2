package belvidor.realtime.sdk.message.stream;

/**
 * <p>
 * This class is used to inform the developer that an invalid element name has been input to a function.
 * </p>
 * 
 *
 */
public class XInvalidName extends RuntimeException
{
    private String field_name;

    /**
     * The constructor is package-private, so only this package raises it for names the formatter
     * does not recognise.
     */
    XInvalidName(String field_name)
    {
        this.field_name = field_name;
    }

    /**
     * Obtain a String representation of this exception.
     */
    @Override
    public String toString()
    {
        return super.toString() + " " + field_name;
    }
}
