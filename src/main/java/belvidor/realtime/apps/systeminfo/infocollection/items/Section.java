package belvidor.realtime.apps.systeminfo.infocollection.items;

import javax.xml.bind.annotation.XmlRootElement;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;

/**
 * A named group of info items that can hold properties, tables, sub-sections and iterators over
 * those; info pages and headings are refused as children.
 */
@XmlRootElement
public class Section extends AInfoItem
{	
	/**
	 * Constructor
	 * 
	 * @param name
	 */
	public Section(String name)
	{
		// Duplicate child items are allowed by default.
		this(name, true);
	}
	
	/**
	 * Constructor
	 * 
	 * @param name
	 * @param does_allow_duplicate_children Specifies if the section will allow duplicate child items.
	 */
	public Section(String name, boolean does_allow_duplicate_children)
	{
		// The false passed to the base constructor is kept as is for every section.
		super(name, false, does_allow_duplicate_children);
	}
	
	/**
	 * Constructor for use in JAXB context.
	 */
	protected Section()
	{
		
	}
	
	/**
	 * Adds a child property.
	 * 
	 * @param child_property
	 * @throws XInfoCollection
	 */
	public void addProperty(Property child_property)
		throws XInfoCollection
	{
		super.addChildItem(child_property);
	}
	
	/**
	 * Removes the specified property from the collection, if it exists.
	 * 
	 * @param property_to_remove
	 * @return True if the specified property was removed, otherwise false.
	 */
	public boolean removeProperty(Property property_to_remove)
		throws XInfoCollection
	{
		return super.removeChildItem(property_to_remove);
	}
	
	/**
	 * Adds a child section.
	 * 
	 * @param child_section
	 * @throws XInfoCollection
	 */
	public void addSection(Section child_section)
		throws XInfoCollection
	{
		super.addChildItem(child_section);
	}
	
	/**
	 * Removes the specified section from the collection, if it exists.
	 * 
	 * @param section_to_remove
	 * @return True if the specified section was removed, otherwise false.
	 */
	public boolean removeSection(Section section_to_remove)
		throws XInfoCollection
	{
		return super.removeChildItem(section_to_remove);
	}	
	
	@Override
	protected void validateChildItemAddition(AInfoItem child_item)
		throws XInvalidChildItemAddition
	{	
		// The base checks run first, so a duplicate or otherwise rejected child fails there before
		// the type rules below apply.
		super.validateChildItemAddition(child_item);
		
		// An iterator is judged by the type of item it yields, not by its own class.
		if(child_item instanceof AInfoItemIterator)
		{
			Class iterator_item_type = ((AInfoItemIterator)child_item).getInfoItemType();
			// Item types not named in either branch fall through and are accepted, so only info
			// pages and headings are actually refused.
			if(Property.class.isAssignableFrom(iterator_item_type) ||
				Table.class.isAssignableFrom(iterator_item_type) ||
				Section.class.isAssignableFrom(iterator_item_type)) {} //OK 
			else if(InfoPage.class.isAssignableFrom(iterator_item_type) ||
				Heading.class.isAssignableFrom(iterator_item_type))
				throw new XInvalidChildItemAddition(this.getName(), child_item.getName(), "Only an info item iterator containing properties or(sub-)sections can be added to a section.");
		}
		else if(child_item instanceof Property ||
			child_item instanceof Table ||
			child_item instanceof Section) {} //OK
		else if(child_item instanceof InfoPage ||
			child_item instanceof Heading)
			throw new XInvalidChildItemAddition(this.getName(), child_item.getName(), "Only a propety or (sub-)section can be added to a section.");		
	}
}
