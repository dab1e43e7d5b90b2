/*
 * Turns a tree of info items into HTML report files, with one file for each info page, by
 * overriding the base generator's write and completed callbacks. Each info page pushes its own
 * output stream and an InfoPageContext onto a stack. The context tracks the nesting depth and the
 * last item written at each depth, and these two values choose the markup and decide when an open
 * property table must be closed. Nested blocks are wrapped in DIVs with ids "post" plus a depth,
 * which the embedded CSS hides and the embedded JavaScript expands or collapses. When a page
 * completes, its file is closed, an HMAC hash meta line is appended to it, and the outer page's
 * context is taken back from the stack.
 */
package belvidor.realtime.apps.systeminfo.reportgeneration.generators;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;
import belvidor.realtime.apps.systeminfo.infocollection.items.DirListingEntry;
import belvidor.realtime.apps.systeminfo.infocollection.items.DirListingSection;
import belvidor.realtime.apps.systeminfo.infocollection.items.EventLogInfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Heading;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.SectionPageLink;
import belvidor.realtime.apps.systeminfo.infocollection.items.Table;
import belvidor.realtime.apps.systeminfo.infocollection.proactivemonitoring.ProactiveMonitoringFlag;
import belvidor.realtime.apps.systeminfo.reportgeneration.XReportGeneration;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * {@link HtmlReportGenerator} produces a HTML report from the given InfoPage.
 */
public class HtmlReportGenerator extends AReportGenerator
{
	/** HTML report files type. */
	public static final String  HTML_EXTENSION			= "html";

	/**
	 * Prefix of the line that appendHash adds at the end of each report. computeHash skips any
	 * line that starts with it, so the stored hash never feeds into its own value.
	 */
	public static final String	META_HASH_PREFIX		= "<meta name=\"hash\" content=\"";

	/** Base64 PNG data for an error icon - 8x8. */
	protected static final String ICON_ERROR_SMALL_PNG_BASE64				= "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAAXNSR0IArs4c6QAAAAZiS0dEAP8A/wD/oL2nkwAAAAlwSFlzAAALEwAACxMBAJqcGAAAAAd0SU1FB9sCAwYdMXZnqlYAAAAdaVRYdENvbW1lbnQAAAAAAENyZWF0ZWQgd2l0aCBHSU1QZC5lBwAAALFJREFUGNMlyrtKw1AAANBz03bRgJl8VJFOLRSU/oR/4eQfOkt1ED9A0K2KFSlBfIRGUrQ3iUPPfMIVznBJf5vFB1YclpQ7LANcc9cyyRl8EUfMa8oHhuGG/ZYZthqKhr8euzUhZ5IE8sgxPjtkPfYiv2+MzrlPfpCzblkh2Ihrqim6JQd9HgNZ3KTYIR3wvGCcLFnV1DVeOX1hXBMbyoqim1I8Mcw4umB2izknFe8p3//eO0XXlaH44AAAAABJRU5ErkJggg==";

	/** Base64 PNG data for an error icon - 16x16. */
	protected static final String ICON_ERROR_LARGE_PNG_BASE64				= "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAAXNSR0IArs4c6QAAAAZiS0dEAP8A/wD/oL2nkwAAAAlwSFlzAAALEwAACxMBAJqcGAAAAAd0SU1FB9sCAwYmIs5rBLAAAAAdaVRYdENvbW1lbnQAAAAAAENyZWF0ZWQgd2l0aCBHSU1QZC5lBwAAAYlJREFUOMuF0z9rlEEQBvDfe6RNocEiwS9g5wew00JME0El8QOIyKXQQ7CIVQoheDaewhk8ROFUTkSD3IHEuyAEQSutbIxWmkRQsTGQmLW4d2G9P2RgmeXZeZ5hZmdI7Hnu7+q3ij3sNZY48IIFWBwQ84Cbi8z0PXTQZF+b3x3CEregmsTcp9wmvCRUORXxrINt9o/wGaPIMvyiepLzOfn6QUo5J+yQfeH0OZ5k0GY+Yy6qBmT4wZ0tNsa5KseiX+fjNIci5hXlApdSkcRClvMzbPL+DIcrKMAzHKX0lxuSLMkZSC5GgSk0cIzSNuVhP7XJm5QsCsBG7v/wKQwR2OFnL1aIQ1LEUy6Pcru/BV1gghN1WsVksLJIbjA3xnxsWEi6Hu8hz/iV5lkmKzGmwbUxrqTkQverVgPfx5na7RH5RnOGyZG87rXeLOu8m+YI1GlNcHw3GaQtVv+rscaFZcIK4RFv6c5zrLVOa4WwTKhxcWCXa8w+5kMk927iQzr3mN1rMQeu7rB1/gdMp37DRgjTkgAAAABJRU5ErkJggg==";

	/** Base64 PNG data for a warning icon - 8x8. */
	protected static final String ICON_WARNING_SMALL_PNG_BASE64			= "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAAXNSR0IArs4c6QAAAAZiS0dEAP8A/wD/oL2nkwAAAAlwSFlzAAALEwAACxMBAJqcGAAAAAd0SU1FB9sCAwYKMXPkLsAAAAAdaVRYdENvbW1lbnQAAAAAAENyZWF0ZWQgd2l0aCBHSU1QZC5lBwAAAMlJREFUGNN1j7+LgXEcx18fj5LjiiSKQSZRt1DP6BZlUc5ieBakmP0PNmRQV8q/YLFZrq4rww1nUyazWDg/8/je4qkzeC2vd6/tDf/I6hTf0pR5gDbuor7eUYDLijZrFF5pJmMQj0I1R8fqcrPzo8d+u0edLxAJIqkKfmClARgZ2o0SOiby5ECSL7BaE/qeMRTgedJnoydQFxP5PYDHjZotkIRBWKvladUNdFHIcg27I3g9iD8A5gmf/WfOqDMgaF653l2yIZ9Thn+XoDfBUIz89AAAAABJRU5ErkJggg==";

	/** Base64 PNG data for a warning icon - 16x16. */
	protected static final String ICON_WARNING_LARGE_PNG_BASE64			= "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAAXNSR0IArs4c6QAAAAZiS0dEAP8A/wD/oL2nkwAAAAlwSFlzAAALEwAACxMBAJqcGAAAAAd0SU1FB9sCAwYJDAChMRIAAAAdaVRYdENvbW1lbnQAAAAAAENyZWF0ZWQgd2l0aCBHSU1QZC5lBwAAAZ5JREFUOMudkktI1FEUxn/nMr0oqoVog042E4nkJCX4BiFxUCiIJHQnDpFGqdgmGMhFYkZvcBME7QI3tmtTtHDllA5US8dtG2nXRmZk+lr8Z8YZHznTgQPnnHu/33c5XPh3NAKt/Ge0xYbQywnkjP6y1eeDfFMcKcGfrov8LFffM/8QacnLz3MIGC5ZHQ7xQ8tIX7KZQJFm1ksSO+P6wiNP+PQuejGOFEfxN+joYSb2BVyqY1UrSF/RjcvoSgfSsreLqx38Ag4WGW7TD8zepo5NIAPnAhCq9mqlsMd3qHCOe3sCOi/wvK8r2wjqa+F0lVebQbgeDXTzADiyG2BoeoQA6WxnEPRDoGrrglLYzCjHgNgOQE8zT7rbUeGLQtVQeXKrN4OztWjkGveBE4WAm9O3OKUUlncT+CugLezV+fkmNhXlEDCVA/h6W5ltb/IcCt2evYPYazBXPK/xo8lBxoAaAyIfX/Ep0lIMkMAOeLtQeufZ9yQ0RRn0AYm3H/jtHMczmdJ+qhm8X0TASo57xudo8LniJe4JcNhGmiSw9heq8YlC74C3jAAAAABJRU5ErkJggg==";

	/**
	 * Stack of open report outputs. writeInfoPage pushes one output for each info page and
	 * infoPageCompleted pops it, so an info page met inside another gets its own file and output
	 * returns to the outer file after the pop.
	 */
	private InfoPagePrintStreamStack	print_stream_stack				= new InfoPagePrintStreamStack();

	/**
	 * Context of the page being written. writeInfoPage replaces it, and infoPageCompleted resets
	 * it to the context kept with the stack's new top entry.
	 */
	private InfoPageContext				current_info_page_context		= null;

	@Override
	public boolean writeInfoItem(AInfoItem info_item) throws XReportGeneration
	{
		// The walk counts the item itself, so an EventLogInfoPage also matches here and no file is
		// ever started for it, not only for its descendants.
		InfoPage parent_info_page = getParentInfoPage(info_item);
		if (parent_info_page != null && parent_info_page instanceof EventLogInfoPage)
		{
			// Items that belong to an event log info page are not written.
		}
		else if (info_item instanceof SectionPageLink && linksToEventLog((SectionPageLink) info_item))
		{
			// Links to an event log info page are not written either.
		}
		else if (info_item instanceof DirListingSection)
		{
			// Directory listings are handled here rather than by the base class. The method
			// returns true for handled and skipped items alike; any other type gets the base
			// class's result.
			writeDirListingSection((DirListingSection) info_item);
		}
		else if (info_item instanceof DirListingEntry)
		{
			writeDirListingEntry((DirListingEntry) info_item);
		}
		else
		{
			return super.writeInfoItem(info_item);
		}

		return true;
	}

	@Override
	public boolean infoItemCompleted(AInfoItem info_item) throws XReportGeneration
	{
		// These filters must match writeInfoItem exactly, so every item that opened markup gets
		// its closing call and a skipped item emits no stray closing tags.
		InfoPage parent_info_page = getParentInfoPage(info_item);
		if (parent_info_page != null && parent_info_page instanceof EventLogInfoPage)
		{
			// Items that belong to an event log info page are not written.
		}
		else if (info_item instanceof SectionPageLink && linksToEventLog((SectionPageLink) info_item))
		{
			// Links to an event log info page are not written either.
		}
		else if (info_item instanceof DirListingSection)
		{
			dirListingSectionCompleted((DirListingSection) info_item);
		}
		else if (info_item instanceof DirListingEntry)
		{
			dirListingEntryCompleted((DirListingEntry) info_item);
		}
		else
		{
			return super.infoItemCompleted(info_item);
		}

		return true;
	}

	protected InfoPagePrintStreamStack getPrintStreamStack()
	{
		// Exposed so subclasses write through the same stack and reach the same open file.
		return print_stream_stack;
	}

	protected InfoPageContext getCurrentInfoPageContext()
	{
		return current_info_page_context;
	}

	@Override
	protected void writeInfoPage(InfoPage info_page) throws XReportGeneration
	{
		// The path comes from the base class with the "html" extension; writeSectionPageLink
		// builds its link targets separately from page names.
		String html_file_path = getReportFilePath(info_page, HTML_EXTENSION);

		// The context is created before the push because the stack stores it with the stream, and
		// infoPageCompleted reads it back once an inner page's stream is popped.
		current_info_page_context = new InfoPageContext(info_page);
		getPrintStreamStack().createAndPush(html_file_path, getCurrentInfoPageContext());

		getPrintStreamStack().println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
		getPrintStreamStack().println("<html>\n");

		getPrintStreamStack().println("<head>");
		getPrintStreamStack().println("  <meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
		getPrintStreamStack().println("  <title>Belvidor SystemInfo Report</title>");

		getPrintStreamStack().println("  <style>");
		// CSS and script are written inline, so each report file stands alone without companion
		// files.
		writeInternalCSS();
		getPrintStreamStack().println("  </style>");

		getPrintStreamStack().println("  <script type=\"text/javascript\">");
		writeJavaScript();
		getPrintStreamStack().println("  </script>");

		getPrintStreamStack().println("</head>\n");

		getPrintStreamStack().println("<body>");

		getPrintStreamStack().flush();

		// Depth goes from 0 to 1, so the page's direct children are written at depth 1 and get the
		// boxed headers and named anchors.
		getCurrentInfoPageContext().incrementCurrentDepth();
	}

	@Override
	protected void infoPageCompleted(InfoPage info_page) throws XReportGeneration
	{
		// Captured before closeAndPop, because after the pop the stack reports the outer file's
		// path.
		String report_filename = getPrintStreamStack().getCurrentReportFilePath();

		// A run of depth 1 properties may still have its table open; the depth is still 1 here, so
		// the table gets a spacer rather than a </DIV>.
		writePropertiesTableClosingTag();

		getCurrentInfoPageContext().decrementCurrentDepth();

		getPrintStreamStack().println("</body>\n");

		getPrintStreamStack().println("</html>");

		getPrintStreamStack().closeAndPop();

		// Hashed only after the stream is closed, so all written content is on disk when the file
		// is read back.
		appendHash(report_filename);

		// Restores the enclosing page's context; the cast is needed because the stack returns a
		// more general type.
		current_info_page_context = (InfoPageContext) getPrintStreamStack().getCurrentInfoPageContext();
	}

	@Override
	protected void writeHeading(Heading heading) throws XReportGeneration
	{
		// Recording the heading as the current item makes a following depth 1 property open a new
		// table instead of adding rows to none.
		getCurrentInfoPageContext().setCurrentItem(heading);

		getPrintStreamStack().println("<hr>");
		getPrintStreamStack().println("<p align=\"center\"><font size=\"5\" color=\"#000080\"><b>" + heading.getName() + "</b></font></p>");
		getPrintStreamStack().println("<p align=\"center\"><font size=\"3\" color=\"#000080\"><b>" + heading.getComputerName() + "  -  " + heading.getTimeStamp() + "</b></font></p>");
		getPrintStreamStack().println("<hr>");

		getPrintStreamStack().println("<p align=\"right\"><font size=\"2\"><a href=\"javascript://\" onClick=\"toggleAll(true)\">Expand all</a> | <a href=\"javascript://\" onClick=\"toggleAll(false)\">Collapse all</a></font></p>");

		getPrintStreamStack().println("<button onclick=\"goToTop()\" id=\"topBtn\" title=\"Go to top\">Top</button>");

		// The names come from the page's direct Section children, collected when the context was
		// built. Each href swaps every whitespace character for an underscore, matching the anchor
		// that writeSection writes at depth 1; for example, "Disk Usage" links to "#Disk_Usage".
		List<String> toc_section_names = getCurrentInfoPageContext().getTopLevelSectionNames();
		// A page without top-level sections gets no Contents box.
		if (!toc_section_names.isEmpty())
		{
			getPrintStreamStack().println("<table border=\"1\" width=\"100%\" cellpadding=\"2\" cellspacing=\"0\">");
			getPrintStreamStack().println("  <td width=\"100%\" align=\"left\" class=\"section_depth1\"><p><font size=\"4\"><b>&nbsp;<span class=\"section_depth1\">Contents</span></b></font></p></td>");
			getPrintStreamStack().println("</table>");

			for (String name : toc_section_names)
			{
				getPrintStreamStack().println("<table border=\"0\" width=\"100%\">");
				getPrintStreamStack().println("  <td width=\"100%\" style=\"padding: 0px 0px 0px 10px;\"><p><font color=\"blue\" size=\"2\"><b>&nbsp;&nbsp;<a href=\"#" + name.replaceAll("\\s","_") + "\"><span class=\"section\">" + name + "</span></a></b></font></p></td>");
				getPrintStreamStack().println("</table>");
			}
		}

		getPrintStreamStack().flush();
	}

	@Override
	protected void headingCompleted(Heading heading) throws XReportGeneration
	{
		// No need to create any post-element anchors.
	}

	@Override
	protected void writeSection(Section section) throws XReportGeneration
	{
		// This must run before setCurrentItem below, because it checks whether the previous item
		// at this depth was a property whose table is still open.
		writePropertiesTableClosingTag();

		getCurrentInfoPageContext().setCurrentItem(section);

		// The class depends on the current depth and on any severity metadata, so a flagged
		// section shows as a warning or an error instead of a plain section.
		String css_class = getCssClass(section);
		String section_name = applyCssClass(css_class, section.getName());

		int section_depth = getCurrentInfoPageContext().getCurrentDepth();
		// Depth 1 sections get a boxed header and a named anchor targeted by the contents list;
		// they open no DIV, so sectionCompleted closes none at depth 1.
		if (section_depth == 1)
		{
			getPrintStreamStack().println("<font size=\"1\">&nbsp;</font>");
			getPrintStreamStack().println("<table border=\"1\" width=\"100%\" cellpadding=\"2\" cellspacing=\"0\">");
			getPrintStreamStack().println("  <td width=\"100%\" align=\"left\" class=\"" + css_class + "\"><a name=\"" + section.getName().replaceAll("\\s", "_") + "\"><p><font size=\"4\"><b>&nbsp;" + section_name + "</b></font></p></a></td>");
			getPrintStreamStack().println("</table>");
			getPrintStreamStack().println("<font size=\"1\">&nbsp;</font>");
		}
		else if (section_depth == 2)
		{
			// A depth 2 section opens DIV "post1", which stays open around the section's children
			// until sectionCompleted. Being the outermost div, it is never hidden by the CSS or
			// the scripts.
			getPrintStreamStack().println("<DIV id=\"post" + (section_depth - 1) + "\">");
			getPrintStreamStack().println("<table border=\"0\" width=\"100%\" cellpadding=\"2\" cellspacing=\"10\">");
			getPrintStreamStack().println("   <td width=\"100%\"><p><font color=\"blue\" size=\"2\"><b>&nbsp;&nbsp;<a href=\"javascript:void(0);\" onClick=\"toggle(this)\">" + section_name + "</a></b></font></p></td>");
			getPrintStreamStack().println("</table>");
		}
		else if (section_depth >= 3)
		{
			// Deeper sections open DIV "post" plus (depth - 1) inside their parent's DIV, so the
			// CSS hides them until the parent is toggled.
			getPrintStreamStack().println("<DIV id=\"post" + (section_depth - 1) + "\">");
			getPrintStreamStack().println("<table border=\"0\" width=\"100%\" cellpadding=\"0\" cellspacing=\"5\">");
			// Indentation grows by 2% for each level beyond 2; at depth 4 the spacer cell is 4%
			// wide and the name cell 96%.
			getPrintStreamStack().println("  <td width=\"" + (2 * (section_depth - 2)) + "%\" align=\"left\"><font size=\"1\"></font></td>");
			getPrintStreamStack().println("  <td width=\"" + (100 - (2 * (section_depth - 2))) + "%\" align=\"left\"><font size=\"1\" color=\"blue\"><li><a href=\"javascript:void(0);\" onClick=\"toggle(this)\">" + section_name + "</a></li></font></td>");
			getPrintStreamStack().println("</table>");

		}
		else
		{
			// Depth 0 would mean a section written outside any opened page.
			throw new XSoftwareFailure("Section encountered whose depth is not >= 1");
		}

		getPrintStreamStack().flush();

		// The section's children are written one level deeper; sectionCompleted makes the matching
		// decrement.
		getCurrentInfoPageContext().incrementCurrentDepth();
	}

	@Override
	protected void sectionCompleted(Section section) throws XReportGeneration
	{
		// Read before the decrement, so this is the section's last child. If that child was a
		// property, its table and wrapping DIV are still open and must be closed first.
		AInfoItem previous_current_item = getCurrentInfoPageContext().getCurrentItem();
		if (previous_current_item != null && previous_current_item instanceof Property)
		{
			// Close the table
			getPrintStreamStack().println("</table>");
			getPrintStreamStack().println("</DIV>");
		}

		getCurrentInfoPageContext().decrementCurrentDepth();

		// After the decrement the depth is the section's own again, which shows whether
		// writeSection opened a DIV to close here.
		int section_depth = getCurrentInfoPageContext().getCurrentDepth();
		if (section_depth == 1)
		{
			// do nothing
		}
		else if (section_depth >= 2)
		{
			getPrintStreamStack().println("</DIV>");
		}
		else
		{
			throw new XSoftwareFailure("Section encountered whose depth is not >= 1");
		}

		getPrintStreamStack().flush();
	}

	@Override
	protected void writeSectionPageLink(SectionPageLink section_page_link) throws XReportGeneration
	{
		writePropertiesTableClosingTag();

		getCurrentInfoPageContext().setCurrentItem(section_page_link);

		// The target is the linked page's name with each backslash replaced by an underscore plus
		// ".html", a path relative to the current file; for example, "Logs\App" becomes
		// "Logs_App.html".
		String html_file_path = section_page_link.getInfoPage().getName().replace("\\", "_") + "." + HTML_EXTENSION;

		int section_page_link_depth = getCurrentInfoPageContext().getCurrentDepth();
		// Unlike writeSection, each branch closes its own DIV and the depth is not raised, because
		// a link has no expandable content of its own.
		if (section_page_link_depth == 1)
		{
			getPrintStreamStack().println("<font size=\"1\">&nbsp;</font>");
			getPrintStreamStack().println("<table border=\"1\" width=\"100%\" cellpadding=\"2\" cellspacing=\"0\">");
			getPrintStreamStack().println("  <td width=\"100%\" align=\"left\"><a name=\"" + section_page_link.getName().replaceAll("\\s", "_") + "\"><p><font size=\"4\"><b>&nbsp;</b></font><a href=\"" + html_file_path + "\"><font size=\"4\"><b>" + section_page_link.getName() + "</b></font></a></p></a></td>");
			getPrintStreamStack().println("</table>");
			getPrintStreamStack().println("<font size=\"1\">&nbsp;</font>");
		}
		else if (section_page_link_depth == 2)
		{
			getPrintStreamStack().println("<DIV id=\"post" + (section_page_link_depth - 1) + "\">");
			getPrintStreamStack().println("<table border=\"0\" width=\"100%\" cellpadding=\"2\" cellspacing=\"10\">");
			getPrintStreamStack().println("   <td width=\"100%\"><p><font color=\"blue\" size=\"2\"><b>&nbsp;&nbsp;</b></font><a href=\"" + html_file_path + "\"><font color=\"blue\" size=\"2\"><b>" + section_page_link.getName() + "</b></font></a></p></td>");
			getPrintStreamStack().println("</table>");
			getPrintStreamStack().println("</DIV>");
		}
		else if (section_page_link_depth >= 3)
		{
			getPrintStreamStack().println("<DIV id=\"post" + (section_page_link_depth - 1) + "\">");
			getPrintStreamStack().println("<table border=\"0\" width=\"100%\" cellpadding=\"0\" cellspacing=\"5\">");
			getPrintStreamStack().println("  <td width=\"" + (2 * (section_page_link_depth - 2)) + "%\" align=\"left\"><font size=\"1\"></font></td>");
			getPrintStreamStack().println("  <td width=\"" + (100 - (2 * (section_page_link_depth - 2))) + "%\" align=\"left\"><font size=\"1\" color=\"blue\"><li><a href=\"" + html_file_path + "\"><font size=\"1\" color=\"blue\">" + section_page_link.getName() + "</font></a></li></font></td>");
			getPrintStreamStack().println("</table>");
			getPrintStreamStack().println("</DIV>");
		}
		else
		{
			throw new XSoftwareFailure("Section page link encountered whose depth is not >= 1");
		}

		getPrintStreamStack().flush();
	}

	@Override
	protected void sectionPageLinkCompleted(SectionPageLink section_page_link) throws XReportGeneration
	{
		// No need to create any post-element anchors.
	}

	@Override
	protected void writeProperty(Property property) throws XReportGeneration
	{
		// Read before setCurrentItem overwrites it, to tell whether this property continues a run
		// of properties that share one table or starts a new run.
		AInfoItem previous_current_item = getCurrentInfoPageContext().getCurrentItem();

		int property_depth = getCurrentInfoPageContext().getCurrentDepth();

		String css_class = getCssClass(property);
		String property_name = applyCssClass(css_class, property.getName());

		// A null value leaves the row with only a name cell.
		String property_value = "";
		if (property.getValue() != null)
			property_value = applyCssClass(css_class, makeHtmlFriendly(property.getValue()));

		// Only the first property of a run opens a table, plus a DIV at depth 2 or more. Later
		// properties add rows, and the table is closed by writePropertiesTableClosingTag or
		// sectionCompleted.
		if (previous_current_item == null || !(previous_current_item instanceof Property))
		{
			if (property_depth == 1)
			{
				getPrintStreamStack().println("<font size=\"1\">&nbsp;</font>");
				getPrintStreamStack().println("<table border=\"1\" width=\"100%\" cellpadding=\"2\" cellspacing=\"0\">");
			}
			else if (property_depth == 2)
			{
				// When the previous current item is not a property (i.e. it's a
				// section), open a new table
				getPrintStreamStack().println("<DIV id =\"post" + (property_depth - 1) + "\">");
				getPrintStreamStack().println("<table border=\"0\" width=\"100%\" cellpadding=\"2\" cellspacing=\"10\">");
			}
			else if (property_depth == 3)
			{
				// When the previous current item is not a property (i.e. it's a
				// section), open a new table
				getPrintStreamStack().println("<DIV id =\"post" + (property_depth - 1) + "\">");
				getPrintStreamStack().println("<table border=\"0\" width=\"100%\" cellpadding=\"0\" cellspacing=\"5\">");
			}
			else
			{
				// Any depth of 4 or more gets the tightest spacing; a depth below 1 means a
				// property outside any opened page.
				if (property_depth >= 4)
				{
					// When the previous current item is not a property (i.e. it's a
					// section), open a new table
					getPrintStreamStack().println("<DIV id =\"post" + (property_depth - 1) + "\">");
					getPrintStreamStack().println("<table border=\"0\" width=\"100%\" cellpadding=\"0\" cellspacing=\"2\">");
				}
				else
				{
					throw new XSoftwareFailure("Property encountered whose depth is not >= 1");
				}
			}
		}

		getCurrentInfoPageContext().setCurrentItem(property);

		getPrintStreamStack().println("   <tr>");
		// Font size and cell widths shrink with depth, and the help text, when present, becomes a
		// tooltip on the name.
		if (property_depth == 1)
		{
			if (property.getHelp() != null)
			{
				getPrintStreamStack().println("      <td width=\"30%\" align=\"left\"><font size=\"4\" title = \"" + property.getHelp() + "\"><b>&nbsp;" + property_name + "</b></font></td>");
			}
			else
			{
				getPrintStreamStack().println("      <td width=\"30%\" align=\"left\"><font size=\"4\"><b>&nbsp;" + property_name + "</b></font></td>");
			}
			if (property.getValue() != null)
				getPrintStreamStack().println("      <td width=\"70%\"><font size=\"4\"><b>" + property_value + "</b></font></td>");
		}
		else if (property_depth == 2)
		{
			if (property.getHelp() != null)
			{
				getPrintStreamStack().println("      <td width=\"30%\" align=\"left\"><font size=\"2\" title = \"" + property.getHelp() + "\"><b>&nbsp;&nbsp;" + property_name + "</b></font></td>");
			}
			else
			{
				getPrintStreamStack().println("      <td width=\"30%\" align=\"left\"><font size=\"2\"><b>&nbsp;&nbsp;" + property_name + "</b></font></td>");
			}
			if (property.getValue() != null)
				getPrintStreamStack().println("      <td width=\"70%\"><font size=\"2\"><b>" + property_value + "</b></font></td>");
		}
		else if (property_depth == 3)
		{
			getPrintStreamStack().println("      <td width=\"2%\" align=\"left\"><font size=\"1\"></font></td>");
			if (property.getHelp() != null)
			{
				getPrintStreamStack().println("      <td width=\"35%\" align=\"left\"><font size=\"1\" title = \"" + property.getHelp() + "\">&nbsp;" + property_name + "</font></td>");
			}
			else
			{
				getPrintStreamStack().println("      <td width=\"35%\" align=\"left\"><font size=\"1\">&nbsp;" + property_name + "</font></td>");
			}
			if (property.getValue() != null)
				getPrintStreamStack().println("      <td width=\"63%\"><font size=\"1\">" + property_value + "</font></td>");
		}
		else
		{
			if (property_depth >= 4)
			{
				// The spacer widens by 2% for each level and the name cell shrinks to match; at
				// depth 4 the widths are 4%, 26% and 70%, and at depth 5 they are 6%, 24% and 70%.
				getPrintStreamStack().println("      <td width=\"" + (2 + 2 * (property_depth - 3)) + "%\" align=\"left\"><font size=\"1\"></font></td>");
				if (property.getHelp() != null)
				{
					getPrintStreamStack().println("      <td width=\"" + (30 - (2 + 2 * (property_depth - 3))) + "%\" align=\"left\"><font size=\"1\" title = \"" + property.getHelp() + "\">&nbsp;" + property_name + "</font></td>");
				}
				else
				{
					getPrintStreamStack().println("      <td width=\"" + (30 - (2 + 2 * (property_depth - 3))) + "%\" align=\"left\"><font size=\"1\">&nbsp;" + property_name + "</font></td>");
				}
				if (property.getValue() != null)
					getPrintStreamStack().println("      <td width=\"70%\"><font size=\"1\">" + property_value + "</font></td>");
			}
			else
			{
				throw new XSoftwareFailure("Property encountered whose depth is not >= 1");
			}
		}
		getPrintStreamStack().println("   </tr>");

		getPrintStreamStack().flush();
	}

	@Override
	protected void propertyCompleted(Property property) throws XReportGeneration
	{
		// No need to create any post-element anchors.
	}

	protected void writeDirListingSection(DirListingSection section) throws XReportGeneration
	{
		// Don't close the previous (property) table here because we want all
		// entries from a directory listing summary to be in the same table.

		getPrintStreamStack().println("<DIV id=\"post1\">");
		// The DIV ids are fixed at "post1" and "post2" whatever the current depth. The outer one
		// holds the clickable name, and the inner one holds the entry rows, hidden until toggled.
		getPrintStreamStack().println("<table border=\"0\" width=\"100%\" cellpadding=\"2\" cellspacing=\"10\">");
		getPrintStreamStack().println("   <td width=\"100%\"><p><font color=\"blue\" size=\"2\"><b>&nbsp;<a href=\"javascript://\" onClick=\"toggle(this)\">" + section.getName() + "</a></b></font></p></td>");
		getPrintStreamStack().println("</table>");
		getPrintStreamStack().println("<DIV id =\"post2\">");
		getPrintStreamStack().println("<table border=\"0\" width=\"100%\" cellpadding=\"0\" cellspacing=\"5\">");
		getPrintStreamStack().flush();

		// No setCurrentItem is called, so the slot at the previous depth keeps its property and
		// later properties continue that run. The increment gives entries their own slot, so they
		// don't overwrite it.
		getCurrentInfoPageContext().incrementCurrentDepth();
	}

	protected void dirListingSectionCompleted(DirListingSection section) throws XReportGeneration
	{
		// A final blank row, followed by the closing tags for the table and the two DIVs opened in
		// writeDirListingSection.
		getPrintStreamStack().println("   <tr>");
		getPrintStreamStack().println("      <td width=\"2%\" align=\"left\"><font size=\"1\"></font></td>");
		getPrintStreamStack().println("      <td width=\"98%\" align=\"left\"><font size=\"1\">&nbsp;</font></td>");
		getPrintStreamStack().println("   </tr>");
		getPrintStreamStack().println("</table>");
		getPrintStreamStack().println("</DIV>");
		getPrintStreamStack().println("</DIV>");
		getPrintStreamStack().flush();

		// Don't start a new property table, assuming that we'll be returning to
		// the previous depth.

		getCurrentInfoPageContext().decrementCurrentDepth();
	}

	protected void writeDirListingEntry(DirListingEntry entry) throws XReportGeneration
	{
		// This sets the slot created by writeDirListingSection's increment, not the parent's slot.
		getCurrentInfoPageContext().setCurrentItem(entry);

		if (entry.isDirectory())
		{
			// A blank row separates each directory from the entries before it.
			getPrintStreamStack().println("   <tr>");
			getPrintStreamStack().println("      <td width=\"2%\" align=\"left\"><font size=\"1\"></font></td>");
			getPrintStreamStack().println("      <td width=\"98%\" align=\"left\"><font size=\"1\">&nbsp;</font></td>");
			getPrintStreamStack().println("   </tr>");
		}

		getPrintStreamStack().println("   <tr>");
		getPrintStreamStack().println("      <td width=\"2%\" align=\"left\"><font size=\"1\"></font></td>");
		// Spaces become &nbsp; because HTML would otherwise collapse runs of spaces and lose the
		// alignment of listing names.
		getPrintStreamStack().println("      <td width=\"98%\" align=\"left\"><font size=\"2\"><code>" + convertSpacesToNonBreaking(makeHtmlFriendly(entry.getName())) + "</code></font></td>");
		getPrintStreamStack().println("   </tr>");

		getPrintStreamStack().flush();
	}

	protected void dirListingEntryCompleted(DirListingEntry entry) throws XReportGeneration
	{
		// No need to create any post-element anchors.
	}

	@Override
	protected void writeTable(Table table) throws XReportGeneration
	{
		// Closes any open property table at this depth before the current item is replaced by the
		// table.
		writePropertiesTableClosingTag();

		getCurrentInfoPageContext().setCurrentItem(table);

		int depth = getCurrentInfoPageContext().getCurrentDepth();
		// The margin is 4pt up to depth 2 and grows by 16pt for each level beyond that; at depth 4
		// it is 4 + 2 * 16 = 36pt, and the data table below it sits 12pt further in, at 48pt.
		int left_margin = 4;
		if (depth >= 3)
		{
			left_margin = left_margin + (depth - 2) * 16;
		}
		
		// The outer DIV holds the clickable table name and the inner DIV holds the data, so
		// toggling the name shows or hides the data. The depth is not raised, and tableCompleted
		// closes both DIVs and the data table.
		getPrintStreamStack().println("<DIV id=\"post" + String.valueOf(depth - 1) + "\">");
		getPrintStreamStack().println("<table border=\"0\" width=\"80%\" cellpadding=\"0\" cellspacing=\"10\" style=\"margin-left: " + String.valueOf(left_margin) + "pt;\">");
		getPrintStreamStack().println("   <td width=\"80%\"><p><font color=\"blue\" size=\"2\"><b>&nbsp;<a href=\"javascript://\" onClick=\"toggle(this)\">" + table.getName() + "</a></b></font></p></td>");
		getPrintStreamStack().println("</table>");
		getPrintStreamStack().println("<DIV id =\"post" + String.valueOf(depth) + "\">");
		getPrintStreamStack().println("<table border=\"1\" cellpadding=\"5\" cellspacing=\"5\" style=\"margin-left: " + String.valueOf(left_margin + 12) + "pt; margin-bottom: 14pt;x-border-left: 1px table-solid; x-border-top: 1px table-solid; x-border-right: 1px table-solid; x-border-bottom: 1px table-solid; border-collapse: separate; border-spacing: 0px;\">");
		getPrintStreamStack().flush();

		// Column names are written first, then one row for each record; when there are no records,
		// only the header row appears.
		writeTableRow(table.getColumnCount(), table.getColumnNames(), true);
		if (table.getRecords() != null)
			for (String[] row : table.getRecords())
				writeTableRow(table.getColumnCount(), row, false);
	}

	@Override
	protected void tableCompleted(Table table) throws XReportGeneration
	{
		getPrintStreamStack().println("</table>");
		getPrintStreamStack().println("</DIV>");
		getPrintStreamStack().println("</DIV>");
		
		getPrintStreamStack().flush();
	}

	/**
	 * Writes nr_values cells and reads that many entries, so values must hold at least nr_values
	 * elements.
	 */
	protected void writeTableRow(int nr_values, String[] values, boolean is_column_names) throws XReportGeneration
	{
		getPrintStreamStack().println("   <tr>");
		if (is_column_names)
		{
			// A null name counts as empty; the longest name sets the width every header cell is
			// padded to.
			int max_name_len = 0;
			for (int i = 0; i < nr_values; i++)
			{
				if (values[i] != null && values[i].length() > max_name_len)
					max_name_len = values[i].length();
			}

			String value = null;
			for (int i = 0; i < nr_values; i++)
			{
				value = (values[i] == null) ? "" : values[i];
				// Padding happens in two steps: the first resizes to the length plus half the
				// shortfall, the second to the full width, with the flag picking the side Pack
				// pads. With a longest name of 10, "Size" goes to 7 and then to 10.
				value = Pack.resize(value, value.length() + (max_name_len - value.length()) / 2, ' ', true);
				value = Pack.resize(value, max_name_len, ' ', false);
				getPrintStreamStack().println("      <td valign=\"top\"><span style=\"font-weight:bold;\"><code>" + convertSpacesToNonBreaking(makeHtmlFriendly(value)) + "</code></span></td>");
			}
		}
		else
		{
			// Data cells are not padded; each value is escaped and its spaces made non-breaking.
			for (int i = 0; i < nr_values; i++)
				getPrintStreamStack().println("      <td valign=\"top\"><code>" + convertSpacesToNonBreaking(makeHtmlFriendly(values[i])) + "</code></td>");
		}
		getPrintStreamStack().println("   </tr>");

		getPrintStreamStack().flush();
	}

	protected void writeInternalCSS() throws XReportGeneration
	{
		// The class names here must match those getCssClass produces. The "div div" rule hides
		// every div nested in another, so each nested "post" block starts collapsed. The
		// "property" classes have no rule here and take the body styling.
		String[] css = new String[]
		{
			"/* default font style & size */",
			"body",
			"{",
			"   font-family:\"Tahoma\";",
			"   font-size:8.0pt;",
			"}",
			"",
			"/* links are not underlined in the default blue (sections underline themselves) */",
			"a",
			"{",
			"   color:blue;",
			"   text-decoration:none;",
			"}",
			"",
			"/* hide subsections by default */",
			"div div",
			"{",
			"   display:none;",
			"}",
			"",
			"/* underline section names */",
			"span.section",
			"{",
			"   color: blue;",
			"   border-bottom:1px solid;",
			"}",
			"",
			"/* top-level section names are larger, darker and not underlined */",
			"span.section_depth1",
			"{",
			"   color:darkblue;",
			"   font-size:12.0pt;",
			"   border-bottom:none;",
			"}",
			"",
			"/* warnings are orange and have a warning icon */",
			"span.warning",
			"{",
			"   color:darkorange;",
			"   padding-left: 10px;",
			"   background: transparent url('data:image/png;base64," + ICON_WARNING_SMALL_PNG_BASE64 + "') no-repeat center left;",
			"}",
			"",
			"/* top-level warnings have a large warning icon */",
			"span.warning_depth1",
			"{",
			"   color:darkorange;",
			"   padding-left: 20px;",
			"   background: transparent url('data:image/png;base64," + ICON_WARNING_LARGE_PNG_BASE64 + "') no-repeat center left;",
			"}",
			"",
			"/* errors are red and have an error icon */",
			"span.error",
			"{",
			"   color:red;",
			"   padding-left: 10px;",
			"   background: transparent url('data:image/png;base64," + ICON_ERROR_SMALL_PNG_BASE64 + "') no-repeat center left;",
			"}",
			"",
			"/* top-level errors have a large error icon */",
			"span.error_depth1",
			"{",
			"   color:red;",
			"   padding-left: 20px;",
			"   background: transparent url('data:image/png;base64," + ICON_ERROR_LARGE_PNG_BASE64 + "') no-repeat center left;",
			"}",
			"",
			"#topBtn",
			"{",
			"  display: none;",
			"  position: fixed;",
			"  bottom: 20px;",
			"  right: 30px;",
			"  z-index: 99;",
			"  border: none;",
			"  outline: none;",
			"  background-color: blue;",
			"  color: white;",
			"  cursor: pointer;",
			"  padding: 15px;",
			"  border-radius: 10px;",
			"}",
			"#topBtn:hover",
			"{",
			"  background-color: #555;",
			"}",
		};

		// Each line is indented for the generated file's layout only.
		for (String line : css)
			getPrintStreamStack().println("     " + line);
		getPrintStreamStack().flush();
	}
	
	protected void writeJavaScript() throws XReportGeneration
	{
		// Shows or hides every div whose id starts with "post", except "post1" divs, which are
		// always visible.
		String[] func_toggleAll = new String[]
		{
			"function toggleAll(expand)",
			"{",
			"   var divs = document.getElementsByTagName(\"div\");",
			"   for(var i = 0; i < divs.length; i++)",
			"   {",
			"      var id = divs[i].id;",
			"      if (id != null && id.substring(0,4) == \"post\")",
			"      {",
			"         var depth = id.substring(4);",
			"         if (depth != \"1\")",
			"         {",
			"            if (expand)",
			"            {",
			"               divs[i].style.display = \"block\";",
			"            }",
			"            else",
			"            {",
			"               divs[i].style.display = \"none\";",
			"            }",
			"         }",
			"      }",
			"   }",
			"}"
		};
		
		// Climbs from the clicked link to the nearest ancestor whose id starts with "post", then
		// flips the display of its direct "post" children. Nested divs are hidden by CSS rather
		// than inline style, so the first click finds display unset and shows them.
		String[] func_toggle = new String[]
		{
			"function toggle(a)",
			"{",
			"   var p = a.parentNode;",
			"   while (p.id != null && p.id.substring(0,4) != \"post\")",
			"   {",
			"      p = p.parentNode;",
			"   }",
			"",
			"   for(var i = 0; i < p.childNodes.length; i++)",
			"   {",
			"      var n = p.childNodes[i];",
			"      if(n.id != null && n.id.substring(0,4) == \"post\")",
			"      {",
			"         var depth = n.id.substring(4);",
			"         if (depth != \"1\")",
			"         {",
			"            if(n.style.display != \"block\")",
			"            {",
			"               n.style.display = \"block\";",
			"            }",
			"            else",
			"            {",
			"               n.style.display = \"none\";",
			"            }",
			"         }",
			"      }",
			"   }",
			"}"
		};
		
		// The top button appears once the page scrolls more than 20 pixels, by either the body or
		// the document element, depending on the browser.
		String[] func_displayTopBtn = new String[]
		{
			"window.onscroll = function() {displayTopBtn()};",
			"function displayTopBtn()",
			"{",
			"   if (document.body.scrollTop > 20 || document.documentElement.scrollTop > 20)",
			"   {",
			"      document.getElementById(\"topBtn\").style.display = \"block\";",
			"   }",
			"   else ",
			"   {",
			"      document.getElementById(\"topBtn\").style.display = \"none\";",
			"   }",
			"}"
		};
		
		String[] func_goToTop = new String[]
		{
			"function goToTop()",
			"{",
			"   document.body.scrollTop = 0;",
			"   document.documentElement.scrollTop = 0;",
			"}",
		};

		for (String line : func_toggleAll)
			getPrintStreamStack().println("     " + line);
		getPrintStreamStack().println();
		for (String line : func_toggle)
			getPrintStreamStack().println("     " + line);
		getPrintStreamStack().println();
		for (String line : func_displayTopBtn)
			getPrintStreamStack().println("     " + line);
		getPrintStreamStack().println();
		for (String line : func_goToTop)
			getPrintStreamStack().println("     " + line);
		getPrintStreamStack().flush();
	}

	/**
	 * Must run before the caller replaces the current item, because that item is the only sign
	 * that a property table is still open.
	 */
	private void writePropertiesTableClosingTag() throws XReportGeneration
	{
		AInfoItem previous_current_item = getCurrentInfoPageContext().getCurrentItem();
		if (previous_current_item != null && previous_current_item instanceof Property)
		{
			// Close the table
			getPrintStreamStack().println("</table>");

			// Get the properties depth - this helps us determine the right 
			// spacing that was used for the new table
			int property_depth = getCurrentInfoPageContext().getCurrentDepth();
			// A depth 1 property table opened no DIV, so it gets a spacer; deeper tables close
			// their wrapping DIV.
			if (property_depth == 1) 
			{
				getPrintStreamStack().println("<font size=\"1\">&nbsp;</font>");
			}
			else if (property_depth >= 2) 
			{
				getPrintStreamStack().println("</DIV>");
			}
		}
	}

	/**
	 * Returns null when no ancestor, including the item itself, is an InfoPage.
	 */
	private InfoPage getParentInfoPage(AInfoItem info_item)
	{
		// Also works if this *is* an info page.

		AInfoItem curr_item = info_item;
		while (curr_item != null && !(curr_item instanceof InfoPage))
			curr_item = curr_item.getParent();
		return (InfoPage) curr_item;
	}

	/**
	 * Only the link's direct children are checked; a match anywhere among them is enough.
	 */
	private boolean linksToEventLog(SectionPageLink section_page_link)
	{
		ListIterator<AInfoItem> child_iter = section_page_link.childItemIterator();
		while (child_iter.hasNext())
		{
			if (child_iter.next() instanceof EventLogInfoPage)
				return true;
		}
		return false;
	}

	/**
	 * Only angle brackets are escaped; ampersands and quotes pass through unchanged. The argument
	 * must not be null.
	 */
	protected static String makeHtmlFriendly(String string)
	{
		String friendly_str = string.replace("<", "&lt;");
		friendly_str = friendly_str.replace(">", "&gt;");
		return friendly_str;
	}

	protected static String convertSpacesToNonBreaking(String string)
	{
		return string.replace(" ", "&nbsp;");
	}

	protected String getCssClass(AInfoItem item)
	{
		// The "_depth1" suffix is added only at depth 1, where the CSS gives larger icons and
		// header styling.
		int depth = getCurrentInfoPageContext().getCurrentDepth();
		String depth_str = "";
		if (depth == 1)
			depth_str = "_depth1";

		String css_class = "";
		// Items that are neither sections nor properties get an empty class unless a severity is
		// set.
		if (item instanceof Section)
		{
			css_class = "section" + depth_str;
		}
		else if (item instanceof Property)
		{
			css_class = "property" + depth_str;
		}

		// A severity in the metadata overrides the type-based class, while other severity values
		// keep it. A depth 1 section flagged WARNING becomes "warning_depth1", and a depth 3
		// property flagged ERROR becomes "error". Metadata of another type makes the cast throw.
		Object obj = item.getMetaData("severity");
		ProactiveMonitoringFlag.ESeverity severity = (ProactiveMonitoringFlag.ESeverity) obj;
		if (severity != null)
		{
			switch (severity)
			{
			case ERROR:
				css_class = "error" + depth_str;
				break;

			case WARNING:
				css_class = "warning" + depth_str;
				break;

			default:
				break;
			}
		}
		
		return css_class;
	}

	protected static String applyCssClass(String css_class, String text)
	{
		// An empty class still yields class="", which matches no CSS rule.
		return "<span class=\"" + css_class + "\">" + text + "</span>";
	}
	
	/**
	 * Computes a SHA-256 HMAC of the report file's contents, skipping any
	 * existing hash meta line, keyed with the file's name.
	 *
	 * @param filename
	 *            The report file path.
	 * @return The Base64 encoded hash.
	 * @throws XReportGeneration
	 */
	public static String computeHash(String filename) throws XReportGeneration 
	{
		// Created inside the try so that finally can dispose of it whichever way hashing ends.
		belvidor.realtime.sdk.ipc.SecurityManager security_manager = null;
		BufferedReader fileReader = null;
		try {
			fileReader = new BufferedReader(new FileReader(filename));
			StringBuffer contents = new StringBuffer();
			String line = fileReader.readLine();
			// Lines are joined without their line breaks, so the hash covers the text but not the
			// line endings.
			while(line != null) {
				// Only lines that start with the prefix are skipped, which matches how appendHash
				// writes the hash on a line of its own.
				if (line.startsWith(META_HASH_PREFIX) == false) {
					contents.append(line);
				}
				line = fileReader.readLine();
			}
			
			// Closed before hashing; the close in finally is then a no-op on an already closed
			// reader.
			fileReader.close();
			
			security_manager = new belvidor.realtime.sdk.ipc.SecurityManager();
			// The key is derived from the file's name alone, without its directory, so the same
			// content under another name gives a different hash.
			String password = new File(filename).getName();
			Key key = belvidor.realtime.sdk.ipc.SecurityManager.generatePBEKey(password);
			// The text is converted to bytes, hashed with HMAC-SHA256 under that key and returned
			// as Base64.
			return Base64.byteArrayToBase64(security_manager.hash(key, Transform.getData(contents.toString()), belvidor.realtime.sdk.ipc.SecurityManager.DigestAlgorithm.HMAC_SHA256));
		} 
		catch (FileNotFoundException e) 
		{
			throw new XReportGeneration("The report file " + filename + " could not be found.", e);
		} 
		catch (IOException e) 
		{
			throw new XReportGeneration("The report file " + filename + " could not be read.", e);
		} 
		catch (Exception e) 
		{
			// Any other failure, such as key generation or hashing, is reported as a validation
			// failure.
			throw new XReportGeneration("The report file " + filename + " could not be validated.", e);
		}
		finally
		{
			if (fileReader != null)
			{
				try 
				{
					fileReader.close();
				} 
				catch (IOException e) {
					throw new XReportGeneration("The report file "  + filename + " could not be closed.", e);
				}
			}
			
			// The security manager is disposed of whether or not hashing succeeded.
			if (security_manager != null)
			{
				security_manager.dispose();
			}
		}
	}
	
	public static void appendHash(String filename) throws XReportGeneration {
		// The hash is computed before anything is appended, from the closed file's content.
		String hash = computeHash(filename);
	    try 
	    {
			// The file is opened in append mode; the page's last println ended with a line break,
			// so the meta line starts a line of its own. Because computeHash skips that line,
			// recomputing the hash on an unchanged finished file gives the stored value.
			BufferedWriter out = new BufferedWriter(new FileWriter(filename, true));
			out.write(META_HASH_PREFIX + hash + "\">");
			out.flush();
			out.close();
		} 
	    catch (FileNotFoundException e) 
		{
	    	throw new XReportGeneration("The report file " + filename + " could not be found.", e);
		} 
	    catch (IOException e) 
		{
	    	throw new XReportGeneration("The report file " + filename + " could not be written.", e);
		}
	}
	
	protected static class InfoPageContext
	{
		// Tracks the current depth and the current item at each depth, so that
		// an item can tell what context it follows.
		private int						current_depth;
		/**
		 * Indexed by depth, with slot 0 holding the page itself; the increment adds a slot and the
		 * decrement removes one, so the size stays at the depth plus one.
		 */
		private ArrayList<AInfoItem>	current_items;

		/**
		 * Collected once at construction, from the page's direct Section children only; duplicate
		 * names are kept.
		 */
		private List<String>			top_level_sections	= new ArrayList<String>();

		public InfoPageContext(InfoPage info_page)
		{
			// Depth 0 is the page itself; writeInfoPage raises it to 1 before any child is
			// written.
			this.current_depth = 0;

			current_items = new ArrayList<AInfoItem>();
			current_items.add(info_page);

			ListIterator<AInfoItem> children = info_page.childItemIterator();
			while (children.hasNext())
			{
				AInfoItem child = children.next();
				if (child instanceof Section)
				{
					String name = child.getName();
					top_level_sections.add(name);
				}
			}
		}

		public AInfoItem getCurrentItem()
		{
			// Right after an increment this is null until the first child at that depth records
			// itself, which callers treat as "no previous property".
			return current_items.get(current_depth);
		}

		public int getCurrentDepth()
		{
			return current_depth;
		}

		public List<String> getTopLevelSectionNames()
		{
			return top_level_sections;
		}

		public void setCurrentItem(AInfoItem current_item)
		{
			// Replaces only the slot for the current depth, so the items recorded at outer depths
			// survive until control returns to them.
			current_items.set(current_depth, current_item);
		}

		public void incrementCurrentDepth()
		{
			current_depth++;
			// The new depth's slot starts empty.
			current_items.add(null);
		}

		public void decrementCurrentDepth()
		{
			// This guard keeps the depth at 0 or above and never removes the page in slot 0.
			if (current_depth == 0)
				return;

			// The deeper slot is dropped first, so the item recorded at the outer depth becomes
			// current again.
			current_items.remove(current_depth);
			current_depth--;
		}
	}
}
