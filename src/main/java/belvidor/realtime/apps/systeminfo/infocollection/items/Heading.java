package belvidor.realtime.apps.systeminfo.infocollection.items;

import belvidor.realtime.apps.systeminfo.XIllegalMethodParameter;

/**
 * An heading info item contains all of the highest level information provided in a report. It holds
 * the machine's computer name and the time stamp that represented the time at which the report was run on.
 * <p>
 *
 */
public class Heading extends AInfoItem
{
    /**
     * The name of the computer that the report was run on.
     */
    private String computer_name = null;

    /**
     * The time stamp indicating when the report was run.
     */
    private String time_stamp = null;

    /**
     * Creates the heading info item.
     * <p>
     * @param unique_name   The unique name of this heading, relative to the info page that it belongs to.
     * @param computer_name The computer name here represents the machine that the report was run from. If
     *                      this is a network report, to refer to a remote computer, this value would change
     *                      in the context of the info page that contains it.
     * @param time_stamp    Any time stamp information representing the time at which the report was run.
     * 
     * @throws  XIllegalMethodParameter if <var>unique_name</var> is <tt>null<tt>
     * @throws  XIllegalMethodParameter if <var>computer_name</var> is <tt>null<tt>
     * @throws  XIllegalMethodParameter if <var>time_stamp</var> is <tt>null<tt>
     */
    public Heading(String unique_name, String computer_name, String time_stamp)
    {
        // The name is validated before the other arguments, so a null name is reported first.
        super(unique_name);
        
        if (computer_name == null)
        {
            throw new XIllegalMethodParameter("computer_name", "May not be null.");
        }
        
        if (time_stamp == null)
        {
            throw new XIllegalMethodParameter("time_stamp", "May not be null.");
        }
        
        this.computer_name = computer_name;
        this.time_stamp = time_stamp;
    }
    
    /**
     * Getter that returns the computer name set into this heading info item.
     * <p>
     * @return the computer name set into this heading info item.
     */
    public String getComputerName()
    {
        return computer_name;
    }
    
    /**
     * Getter that returns the time stamp set into this heading info item.
     * <p>
     * @return the time stamp set into this heading info item.
     */
    public String getTimeStamp()
    {
        return time_stamp;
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
        
        // A heading is a leaf for the four listed kinds; other AInfoItem subclasses are still
        // accepted by this check.
        if (   child_item instanceof InfoPage
            || child_item instanceof Heading
            || child_item instanceof Section
            || child_item instanceof Property)
        {
            throw new XInvalidChildItemAddition(getName(), child_item.getName(),
                                                "An info page, heading, section, or property cannot be added to another heading.");
        }
    }

}
