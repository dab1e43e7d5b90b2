package belvidor.realtime.apps.systeminfo.infocollection.items;

@SuppressWarnings("serial")
public class XDuplicateChildItem 
	extends XInvalidChildItemAddition
{
	/**
	 * Creates a new duplicate child exception to indicate the specified duplicate child item could not be added.
	 * 
	 * @param parent_name The name of the parent item 
	 * @param duplicate_child_name The name of the child item that is a duplicate.
	 */
	public XDuplicateChildItem(String parent_name, String duplicate_child_name)
	{
		// A subtype of the addition error, so callers catching XInvalidChildItemAddition also
		// catch duplicates.
		super(parent_name, 
			duplicate_child_name,
			"Duplicate child items are not allowed.");
	}
}
