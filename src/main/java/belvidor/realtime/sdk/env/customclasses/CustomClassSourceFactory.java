package belvidor.realtime.sdk.env.customclasses;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Provides access to a source of CustomClass objects.
 * For example, this can be used to instantiate a source of CustomClass
 * objects, such as the SQL source.
 */
public class CustomClassSourceFactory
{
    /**
     * Private constructor that registers itself as the single instance; a second construction
     * throws.
     */
    private CustomClassSourceFactory()
    {
        //
        // This object should only ever be created once. If it is created more
        // than once, throw an exception.
        //
        if (instance != null)
        {
            throw new XSoftwareFailure("Attempt to create more than one instance " +
                "of singleton CustomClassSourceFactory");
        }
        instance = this;
    }

    /**
     * Retrieves an instance of a source for custom classes.
     * This method will return an instance of a source providing access to
     * the custom classes of the given category.
     * 
     * <br>
     * @param category The category to use in the search for CustomClasses
     * @return An instance of a ACustomClassSource which provides access to 
     * 		the CustomClass objects.
     * @throws XBelvidor Thrown by the custom class source if an error occurs
     * 		while initializing the class source.
     */
    protected ACustomClassSource getCustomClassSourceP(String category)
    	throws XBelvidor
    {
    	// Only the SQL source is supported.
    	return new SqlCustomClassSource(category);
    }

    private static CustomClassSourceFactory instance = null;

    /**
     * Retrieves an instance of a source for custom classes.
     * This method will return an instance of a source providing access to
     * the custom classes of the given category.
     * 
     * <br>
     * @param category The category to use in the search for CustomClasses
     * @return An instance of a ACustomClassSource which provides access to 
     * 		the CustomClass objects.
     * @throws XBelvidor Thrown by the custom class source if an error occurs
     * 		while initializing the class source.
     */
    public static ACustomClassSource getCustomClassSource(String category)
        throws XBelvidor
    {
        // Lazy creation is not synchronized; two threads arriving here together could both
        // construct, and the second would hit the singleton check and throw.
        if (instance == null)
        {
            new CustomClassSourceFactory();
        }
        return instance.getCustomClassSourceP(category); // delegate
    }
}
