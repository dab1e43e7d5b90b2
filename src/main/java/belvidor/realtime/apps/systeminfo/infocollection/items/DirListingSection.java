package belvidor.realtime.apps.systeminfo.infocollection.items;

public class DirListingSection extends Section
{
  
    /**
     * Create this section.
     * </p>
     * @param unique_name   the unique name of this section. For example, configuration
     *                      file name, or product layer path.
     */
    public DirListingSection(String unique_name)
    {
        this(unique_name, false);
    }
    
    /**
     * Create this section.
     * </p>
     * @param unique_name   the unique name of this section. For example, configuration
     *                      file name, or product layer path.
     * @param does_allow_duplicate_children true if this item allows duplicate children, false otherwise.          
     */
    public DirListingSection(String unique_name, boolean does_allow_duplicate_children)
    {
        super(unique_name, does_allow_duplicate_children);
    }
    
    protected void validateChildItemAddition(AInfoItem child_item) throws XInvalidChildItemAddition
    {
        super.validateChildItemAddition(child_item);
        
        // Only entry properties are accepted and no subsections at all, so a directory section
        // stays one level deep.
        if (child_item instanceof Property && !(child_item instanceof DirListingEntry))
        {
            throw new XInvalidChildItemAddition(getName(), child_item.getName(), "Only DirListingEntry's can be added to DirListingSection's, no other type of properties.");
        }
        else if (child_item instanceof Section)
        {
            throw new XInvalidChildItemAddition(getName(), child_item.getName(), "DirListingSection's do not allow any subsections to be added to them.");
        }
    }
       
}
