package belvidor.realtime.sdk.env.customclasses;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Parent class of all CustomClass exceptions
 */
public class XCustomClassException
    extends XBelvidor
{
    /**
     * Both names are optional; subclasses pass null for whichever one they do not know.
     */
    private String class_name = null;

    private String associated_name = null;

    /**
     * Constructs a new instance of this class.
     *
     * <br>
     * @param class_name The classname of the custom class associated
     *        with this exception.
     * @param associated_name The associated name of the custom class
     *        associated with this exception.
     */
    public XCustomClassException(String class_name, String associated_name)
    {
        setCustomClassName(class_name);
        setAssociatedName(associated_name);
    }

    /**
     * Returns the name of the class associated with this exception. If
     * no such name is available <CODE>null</CODE> is returned.
     *
     * <br>
     * @return The name of the customclass associated with this exception.
     */
    public String getCustomClassName()
    {
        return class_name;
    }
    
    /**
     * Protected so subclasses can fill in the names after the constructor has run.
     */
    protected void setCustomClassName(String class_name)
    {
    	this.class_name = class_name;
    }

    /**
     * Returns the name associated with a custom class associated with
     * this exception. If no such name is available <CODE>null</CODE> is
     * returned.
     *
     * <br>
     * @return The name associated with a custom class associated with
     *         this exception.
     */
    public String getAssociatedName() 
    {
        return associated_name;
    }
    
    protected void setAssociatedName(String associated_name)
    {
    	this.associated_name = associated_name;
    }
}
