package belvidor.realtime.apps.systeminfo.infocollection.items;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;

/**
 * An info page info item is the top-level one in an info collection.
 * <p>
 *
 */
public class InfoPage extends AInfoItem
{
    /**
     * Creates the info page info item.
     * <p>
     * @param unique_name   The unique name of this info page.
     * 
     * @throws  XIllegalMethodParameter if <var>unique_name</var> is <tt>null<tt>
     */
    public InfoPage(String unique_name)
    {
        super(unique_name);
    }
    
    /**
     * This method adds an heading child info item to this one.
     * <p>
     * @param   heading The new heading info item to add as a child to this one.
     * 
     * throws  XIllegalMethodParameter if <var>heading</var> is <tt>null</tt>
     * throws  XInvalidChildItemAddition if the new heading cannot be added to this one.
     */
    public void addHeading(Heading heading) throws XInfoCollection
    {
        // Goes through addChildItem, so the ordering rules in validateChildItemAddition apply here
        // too.
        super.addChildItem(heading);
    }
    
    /**
     * This method removes a heading child info item from this one.
     * <p>
     * @param   heading The heading info item that represents the child to remove from
     *          this one.
     *          
     * @return  true if <var>heading</var> represented a child of this item, and was then
     *          removed from it, and false otherwise - if <var>heading</var> is not a child
     *          of this item.
     *          
     * @throws  XIllegalMethodParameter if <var>heading</var> is <tt>null</tt>
     * @throws  XInvalidChildRemoval if the heading couldn't be removed.
     */
    public boolean removeHeading(Heading heading) throws XInfoCollection
    {
        return super.removeChildItem(heading);
    }

    /**
     * This method adds a section child info item to this one.
     * <p>
     * @param   section The new section info item to add as a child to this one.
     * 
     * @throws  XIllegalMethodParameter if <var>section</var> is <tt>null</tt>
     * @throws  XInvalidChildItemAddition if the new section cannot be added to this one.
     */
    public void addSection(Section section) throws XInfoCollection
    {
        super.addChildItem(section);
    }
    
    /**
     * This method removes a section child info item from this one.
     * <p>
     * @param   section The section info item that represents the child to remove from
     *          this one.
     *          
     * @return  true if <var>section</var> represented a child of this item, and was then
     *          removed from it, and false otherwise - if <var>section</var> is not a child
     *          of this item.
     *          
     * @throws  XIllegalMethodParameter if <var>section</var> is <tt>null</tt>
     * @throws  XInvalidChildRemoval if the section couldn't be removed.
     */
    public boolean removeSection(Section section) throws XInfoCollection
    {
        return super.removeChildItem(section);
    }

    /**
     * This method adds a property child info item to this one.
     * <p>
     * @param   property The new property info item to add as a child to this one.
     * 
     * @throws  XIllegalMethodParameter if <var>property</var> is <tt>null</tt>
     * @throws  XInvalidChildItemAddition if the new property cannot be added to this one.
     */
    public void addProperty(Property property) throws XInfoCollection
    {
        super.addChildItem(property);
    }
    
    /**
     * This method removes a property child info item from this one.
     * <p>
     * @param   property The property info item that represents the child to remove from
     *          this one.
     *          
     * @return  true if <var>property</var> represented a child of this item, and was then
     *          removed from it, and false otherwise - if <var>property</var> is not a child
     *          of this item.
     *          
     * @throws  XIllegalMethodParameter if <var>property</var> is <tt>null</tt>
     * @throws  XInvalidChildRemoval if the property couldn't be removed.
     */
    public boolean removeProperty(Property property) throws XInfoCollection
    {
        return super.removeChildItem(property);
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
        
        // Iterators are judged by the type they yield, not by their own class.
        if (child_item instanceof AInfoItemIterator)
        {
            Class iterator_item_type = ((AInfoItemIterator)child_item).getInfoItemType();
            
            // Only types that are InfoPage or Heading without also being Section or Property are
            // rejected.
            if (   !Section.class.isAssignableFrom(iterator_item_type)
                && !Property.class.isAssignableFrom(iterator_item_type)
                && (InfoPage.class.isAssignableFrom(iterator_item_type)
                    || Heading.class.isAssignableFrom(iterator_item_type)))
            {
                throw new XInvalidChildItemAddition(getName(), child_item.getName(),
                                                    "Only an info item iterator containing sections or properties can be added to an info page.");
            }
            
            // An info page may not start with any info item other than an heading:
            if (Section.class.isAssignableFrom(iterator_item_type) && numberOfChildItems() == 0)
            {
                throw new XInvalidChildItemAddition(getName(), child_item.getName(),
                                                    "A section may not be the first item on an info page.");
            }
            
            // Check if a property is allowed to follow the previous item:
            if (Property.class.isAssignableFrom(iterator_item_type) && numberOfChildItems() == 0)
            {
                throw new XInvalidChildItemAddition(getName(), child_item.getName(),
                                                    "A property may not be the first item on an info page.");
            }
        }
        else
        {
            // The first clause only fails for items that are InfoPage but none of the other three,
            // so nested info pages are the only kind rejected here.
            if (   !(child_item instanceof Heading)
                && !(child_item instanceof Section)
                && !(child_item instanceof Property)
                && child_item instanceof InfoPage)
            {
                throw new XInvalidChildItemAddition(getName(), child_item.getName(),
                                                    "Only a heading, section, or property can be added to an info page.");
            }
    
            // An info page may not start with any info item other than an heading:
            if (child_item instanceof Heading && numberOfChildItems() != 0)
            {
                throw new XInvalidChildItemAddition(getName(), child_item.getName(),
                                                    "A heading must be the first item on an info page.");
            }
            if (child_item instanceof Section && numberOfChildItems() == 0)
            {
                throw new XInvalidChildItemAddition(getName(), child_item.getName(),
                                                    "A section may not be the first item on an info page.");
            }
            
            // Check if a property is allowed to follow the previous item:
            if (child_item instanceof Property && numberOfChildItems() == 0)
            {
                throw new XInvalidChildItemAddition(getName(), child_item.getName(),
                                                    "A property may not be the first item on an info page.");
            }
        }
    }
    
    /**
     * Validates the removal of a child item. Child classes should override this to prevent the removal
     * of some child items to certain parents.
     * <p>
     * @param child_item The child item about to be removed from this item.
     * <p>
     * @throws  XInvalidChildRemoval if the child item cannot be removed from this one.
     */
    protected void validateChildItemRemoval(AInfoItem child_item) throws XInvalidChildRemoval
    {
        if (child_item instanceof Heading)
        {
            // The heading may only be removed when it is the sole child, so the remaining items
            // never start without one.
            if (numberOfChildItems() > 1)
            {
                throw new XInvalidChildRemoval(getName(), child_item.getName(), "The first item on the info page must be a heading.");
            }
        }
    }

}
