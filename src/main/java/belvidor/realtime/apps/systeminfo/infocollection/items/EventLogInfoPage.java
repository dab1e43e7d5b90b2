/*
 * Narrows an info page to hold event log entries: each property added must be an EventLogEntry,
 * and no section is accepted, after InfoPage's own checks run.
 */
package belvidor.realtime.apps.systeminfo.infocollection.items;

public class EventLogInfoPage extends InfoPage
{
    public EventLogInfoPage(String unique_name)
    {
        super(unique_name);
    }
    
    protected void validateChildItemAddition(AInfoItem child_item) throws XInvalidChildItemAddition
    {
        super.validateChildItemAddition(child_item);
        
        // A Heading is neither a Property nor a Section, so it passes both tests and can still be
        // the first child that InfoPage requires.
        if (child_item instanceof Property && !(child_item instanceof EventLogEntry))
        {
            throw new XInvalidChildItemAddition(getName(), child_item.getName(), "Only EventLogEntry's can be added to EventLogInfoPages, no other type of properties.");
        }
        else if (child_item instanceof Section)
        {
            throw new XInvalidChildItemAddition(getName(), child_item.getName(), "EventLogInfoPages cannot contain any Sections.");
        }
    }
       
}
