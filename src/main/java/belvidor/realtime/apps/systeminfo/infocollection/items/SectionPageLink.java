package belvidor.realtime.apps.systeminfo.infocollection.items;

import belvidor.realtime.apps.systeminfo.XIllegalMethodParameter;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;

/**
 * SectionPageLink is a special type of Section that links to a single info page, which is its only child item.
 */
public class SectionPageLink
	extends Section
{
	/**
	 * Set only after the base class has accepted the page, so it always matches the single child
	 * item.
	 */
	private InfoPage info_page = null;

	/**
	 * Constructor.
	 * 
	 * @param name
	 * @param info_page
	 */
	public SectionPageLink(String name, InfoPage info_page)
		throws XInfoCollection
	{
		super(name);

		if (info_page == null)
			throw new XIllegalMethodParameter("info_page", "May not be null.");

		// Goes through the overridden validation below, which accepts this first info page because
		// there are no children yet.
		super.addChildItem(info_page);

		this.info_page = info_page;
	}

	/**
	 * @return Gets the linked info page.
	 */
	public InfoPage getInfoPage()
	{
		return this.info_page;
	}

	/**
	 * Does not call the Section checks: exactly one child is allowed, and it must be an InfoPage.
	 */
	@Override
	protected void validateChildItemAddition(AInfoItem child_item)
		throws XInvalidChildItemAddition
	{
		// Any second addition fails, even another InfoPage, so the linked page can never be
		// replaced this way.
		if(this.numberOfChildItems() > 0)
			throw new XInvalidChildItemAddition(this.getName(), child_item.getName(), "This information item already contains one child item.  A SectionPageLink only allows one child item to be added, namely an InfoPage.");
		if(!(child_item instanceof InfoPage))
			throw new XInvalidChildItemAddition(this.getName(), child_item.getName(), "A SectionPageLink only allows one child item to be added, namely an InfoPage.");
	}
}
