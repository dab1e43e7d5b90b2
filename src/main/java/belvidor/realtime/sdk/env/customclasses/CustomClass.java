package belvidor.realtime.sdk.env.customclasses;

import belvidor.realtime.sdk.util.XInputParameterError;

/**
 * CustomClass provides acces to all information associated with a single
 * custom class, including the class name, unique name, parameters and
 * description.
 */
public class CustomClass
{
    /**
     * Only custom_class_name is required; the other fields may be null.
     */
    private String custom_class_name = null;
    private String parameters        = null;
    private String unique_name       = null;
    private String assoc_name        = null;

    /**
     * Keeps an instance from being created without a class name.
     */
    private CustomClass()
    {
    }

    /**
     * Constructs a new instance of this class.
     *
     * <br>
     * @param custom_class_name The name of the actual class associated
     *        with this CustomClass object.
     * @param parameters An XML string containing custom parameters
     *        associated with this class.
     * @param unique_name A unique name assigned to this custom class.
     * @param assoc_name A name/description that can be associated with
     *        the custom class.
     */
    public CustomClass(String custom_class_name, String parameters,
            String unique_name, String assoc_name)
    throws XInputParameterError
    {
        // A class name is required because getClassDefinition loads the class by this name; the
        // other three arguments are stored unchecked and may be null.
        if (custom_class_name == null)
        {
            throw new XInputParameterError("CustomClass",
                "custom_class_name", "null");
        }
        this.custom_class_name = custom_class_name;
        this.parameters  = parameters;
        this.unique_name = unique_name;
        this.assoc_name  = assoc_name;
    }

    /** 
     * Returns the class name of the custom class represented by this object. 
     *
     * <br>
     * @return Class name.
     */
    public String getClassName()
    {
        return custom_class_name;
    }

    /**
     * Returns an instance of the Class object representing the custom 
     * class represented here.
     * NOTE: Before attempting to load the class, Thread.currentThread().getContextClassLoader() 
     * will be called to get the correct classloader instance. 
     * <br>
     * @exception XCustomClassNotFound If the class can not be found.
     */
    public Class getClassDefinition()
    throws XCustomClassNotFound
    {
    	try {
    		// The class is resolved on every call through the current thread's context class
    		// loader, so the same object can give different results from threads with different
    		// loaders. If that loader is null this throws NullPointerException.
    		return Thread.currentThread().getContextClassLoader().loadClass(custom_class_name);
    	} catch (ClassNotFoundException e) {
    		// The cast is needed because initCause returns Throwable; the original
    		// ClassNotFoundException stays available as the cause.
    		throw (XCustomClassNotFound) new XCustomClassNotFound(custom_class_name).initCause(e);
    	}
    }

    /**
     * Returns the parameters associated with this custom class. The 
     * parameters are represented as an XML string, which can be parsed
     * into a more useful object using <CODE>CustomClassParameters</CODE>.
     *
     * <br>
     * @return An XML document containing the custom parameters for this
     *         class.
     */
    public String getParameters()
    {
        return parameters;
    }

    /**
     * Returns the unique name associated with this custom class. 
     *
     * <br>
     * @return The unique name associated with this custom class.
     */
    public String getUniqueName()
    {
        return unique_name;
    }

    /**
     * Returns the name/description associated with this custom class. 
     *
     * <br>
     * @return The name/description associated with this custom class.
     */
    public String getAssociatedName()
    {
        return assoc_name;
    }
}
