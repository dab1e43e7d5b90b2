/*
 * Narrows an info page so that its sections must be DirListingSection instances, on top of the
 * ordering rules InfoPage already applies.
 */
package belvidor.realtime.apps.systeminfo.infocollection.items;

public class DirListingInfoPage extends InfoPage
{
  
    public DirListingInfoPage(String unique_name)
    {
        super(unique_name);
    }
    
    protected void validateChildItemAddition(AInfoItem child_item) throws XInvalidChildItemAddition
    {
        super.validateChildItemAddition(child_item);
        
        // Properties and headings fall through here; a plain Section or any other Section subclass
        // is rejected once the inherited checks pass.
        if (child_item instanceof Section && !(child_item instanceof DirListingSection))
        {
            throw new XInvalidChildItemAddition(getName(), child_item.getName(), "Only DirListingSection's can be added to DirListingInfoPage's, no other type of sections.");
        }
    }
       
}
