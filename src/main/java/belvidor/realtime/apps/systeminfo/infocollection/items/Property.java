package belvidor.realtime.apps.systeminfo.infocollection.items;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A property info item represents a name/value pair, as well as the kind of information that most real
 * properties will represent.
 * <p>
 *
 */
@XmlRootElement
public class Property extends AInfoItem
{
    /**
     * This String constant denotes that the value of this property is unknown.
     */
    public static final String UNKNOWN_VALUE = "<unknown>";
    
    /**
     * The value associated with the property item, as a String.  
     */
    @XmlAttribute
    private String value = null;
    
    /**
     * Optional in XML, so a property unmarshalled without it keeps help null.
     */
    @XmlAttribute(required = false)
    private String help = null;

    /**
     * Creates the property info item.
     * <p>
     * @param unique_name   The unique name of the property, relative to the info page that it belongs to.
     * @param value         The value to associate with the name.
     *                      
     * @see #getValue()  
     * @see #getHelp()   
     *                      
     * @throws  XIllegalMethodParameter if <var>unique_name</var> is <tt>null<tt>
     */
    public Property(String unique_name, String value)
    {
        this(unique_name, value, null);
    }

    /**
     * Creates the property info item.
     * <p>
     * @param unique_name   The unique name of the property, relative to the info page that it belongs to.
     * @param value         The value to associate with the name.
     * @param help          Any help or remark information associated with the property.
     *                      
     * @see #getValue()  
     * @see #getHelp()   
     *                      
     * @throws  XIllegalMethodParameter if <var>unique_name</var> is <tt>null<tt>
     */
    public Property(String unique_name, String value, String help)
    {
        // Value and help may be null; only the name is checked.
        super(unique_name);
        
        this.value = value;
        this.help  = help;
    }

    /**
     * This protected constructor is provided to allow child classes to perform work in
     * their constructors before being linked up with their parents.
     * <p>
     * @see     #setParent(AInfoItem)
     */
    protected Property()
    {
    	// Leaves the name set by the protected AInfoItem constructor, so this item is not yet
    	// validated or linked.
    	value="<Unknown>";
    }
    /**
     * Getter that returns the value of this information item property.
     * <p>
     * @return the value of this information item property.
     */
    public String getValue()
    {
        return value;
    }
    
    /**
     * Getter that returns any help or remark information associated with the property.
     * </p>
     * @return any help or remark information associated with the property
     */
    public String getHelp()
    {
        return help;
    }
    
    /**
     * Validates the addition of a child item to this info item.
     * <p>
     * @param child_item The child item about to be added to this item.
     * <p>
     * @throws  XInvalidChildItemAddition if the child item cannot be added to this one.
     */
    protected void validateChildItemAddition(AInfoItem child_item) throws XInvalidChildItemAddition
    {
        super.validateChildItemAddition(child_item);
        
        // A property is a leaf for the four listed kinds; other AInfoItem subclasses are still
        // accepted by this check.
        if (   child_item instanceof InfoPage
            || child_item instanceof Heading
            || child_item instanceof Section
            || child_item instanceof Property)
        {
            throw new XInvalidChildItemAddition(getName(), child_item.getName(),
                                                "An info page, heading, section, or property cannot be added to another property.");
        }
    }

}
