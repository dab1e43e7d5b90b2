package belvidor.realtime.apps.systeminfo.reportgeneration.generators;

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
import belvidor.realtime.apps.systeminfo.reportgeneration.XReportGeneration;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * The <CODE>TextReportGenerator</CODE> class defines a report generator that
 * creates a separate text file for each top-level info page to contain the
 * collected data. Items within event-log info pages are not written.
 *
 */
public class TextReportGenerator extends AReportGenerator {

    // - - Instance variables - -
    /** Extension that text report files should have. */
    public static final String TEXT_EXTENSION = "txt";

    /** Manages report file creation. */
    private InfoPagePrintStreamStack print_stream_stack
            = new InfoPagePrintStreamStack();

    /** Current info page context. */
    private InfoPageContext current_info_page_context = null;


    // - - Overridden public methods of AReportGenerator - -
    /**
     * Writes the specified info item to the report, skipping items that are
     * contained within event-log info pages.
     *
     * @param   info_item   Info item object to be written.
     *
     * @return  True if successful, false if not.
     *
     * @throws  XReportGeneration   If an error occurs.
     */
    @Override
    public boolean writeInfoItem(AInfoItem info_item)
                    throws XReportGeneration {
        // Do not write info items that are contained within info pages that
        //  are event-log based.
        InfoPage parent_info_page = getParentInfoPage(info_item);
        // A null parent page means the item is not inside any page, for example the top-level page
        // itself when it has no parent page. Such items are still written. Only items under an
        // EventLogInfoPage are skipped.
        if (parent_info_page == null
                || !(parent_info_page instanceof EventLogInfoPage)) {
            // Check if this is one of the special info item types that
            //  requires special handling.
            if (info_item instanceof SectionPageLink) {
                // A link whose child is an event-log page is dropped entirely, with no "See:"
                // line. It falls through and returns true, like a skipped item.
                if (!linksToEventLog((SectionPageLink) info_item)) {
                    // Let the superclass handle links to non-event-log pages.
                    return super.writeInfoItem(info_item);
                }
            } else if (info_item instanceof DirListingSection) {
                // Directory listing items never reach the superclass dispatch. They are handled
                // entirely here.
                writeDirListingSection((DirListingSection) info_item);
            } else if (info_item instanceof DirListingEntry) {
                writeDirListingEntry((DirListingEntry) info_item);
            } else {
                return super.writeInfoItem(info_item);
            }
        }
        // Skipped items still report success, so the caller carries on normally.
        return true;
    }

    /**
     * Called when an info item has been written, performing whatever
     * multimedia-specific work is required to close off the relevant section
     * (if any).
     *
     * @param   info_item   Info item whose output just completed.
     *
     * @return  True if successful, false if not.
     *
     * @throws  XReportGeneration   If an error occurs.
     */
    @Override
    public boolean infoItemCompleted(AInfoItem info_item)
                    throws XReportGeneration {
        // Do not write info items that are contained within info pages that
        //  are event-log based.
        InfoPage parent_info_page = getParentInfoPage(info_item);
        // This has to mirror the filtering in writeInfoItem exactly. Otherwise depth and section
        // numbers get decremented for items that were never incremented.
        if (parent_info_page == null
                || !(parent_info_page instanceof EventLogInfoPage)) {
            // Check if this is one of the special info item types that
            //  requires special handling.
            if (info_item instanceof SectionPageLink) {
                if (!linksToEventLog((SectionPageLink) info_item)) {
                    // Let the superclass handle links to non-event-log pages.
                    return super.infoItemCompleted(info_item);
                }
            } else if (info_item instanceof DirListingSection) {
                dirListingSectionCompleted((DirListingSection) info_item);
            } else if (info_item instanceof DirListingEntry) {
                dirListingEntryCompleted((DirListingEntry) info_item);
            } else {
                return super.infoItemCompleted(info_item);
            }
        }
        return true;
    }


    // - - Protected instance methods - -
    /**
     * Returns the print-stream stack for this instance.
     *
     * @return  The print-stream stack for this instance.
     */
    protected InfoPagePrintStreamStack getPrintStreamStack() {
        return print_stream_stack;
    }

    /**
     * Returns the current context for the info page being processed.
     *
     * @return  The current context for the info page being processed.
     */
    protected InfoPageContext getCurrentInfoPageContext() {
        return current_info_page_context;
    }


    // - - Overridden protected methods of AReportGenerator - -
    /**
     * Called before processing an <CODE>InfoPage</CODE> object, performing
     * whatever multimedia-specific work is required to open up a new section
     * or file to received data for the specified page.
     *
     * @param   info_page   Info page object whose output is about to begin.
     *
     * @throws  XReportGeneration   If an error occurs.
     */
    @Override
    protected void writeInfoPage(InfoPage info_page)
                    throws XReportGeneration {
        // Create a new text file for the specified info page.
        String text_file_path = getReportFilePath(info_page, TEXT_EXTENSION);
        // The context is set before the push because the stack stores it with the new stream.
        // infoPageCompleted later gets it back from the stack.
        current_info_page_context = new InfoPageContext(info_page);
        getPrintStreamStack().createAndPush(text_file_path, // File path to create for current info page.
                    getCurrentInfoPageContext());           // Info page context.
    }

    /**
     * Called when an <CODE>InfoPage</CODE> has been written, performing
     * whatever multimedia-specific work is required to close off the relevant
     * section (if any).
     *
     * @param   info_page   Info page object whose output just completed.
     *
     * @throws  XReportGeneration   If an error occurs.
     */
    @Override
    protected void infoPageCompleted(InfoPage info_page)
                    throws XReportGeneration {
        // Close and remove the stream and context for the currently-active
        //  info page.
        getPrintStreamStack().closeAndPop();
        // After popping, the context reverts to that of the enclosing page, if any. This is what
        // lets nested pages resume their own numbering.
        current_info_page_context = (InfoPageContext)
                        getPrintStreamStack().getCurrentInfoPageContext();
    }

    @Override
    protected void writeHeading(Heading heading)
                    throws XReportGeneration {
        // Headings are not written to text reports.
    }

    @Override
    protected void headingCompleted(Heading heading)
                    throws XReportGeneration {
        // Headings are not written to text reports.
    }

    @Override
    protected void writeSection(Section section)
                    throws XReportGeneration {
        // Increase the relative depth within the current info page.
        getCurrentInfoPageContext().incrementCurrentDepth(section.getName());
    }

    @Override
    protected void sectionCompleted(Section section)
                    throws XReportGeneration {
        // Decrease the relative depth within the current info page.
        getCurrentInfoPageContext().decrementCurrentDepth();
        // Increase the section number to the next one at the same depth.
        getCurrentInfoPageContext().incrementSectionNumber();
    }

    @Override
    protected void writeSectionPageLink(SectionPageLink section_page_link)
                    throws XReportGeneration {
        // Increase the relative depth within the current info page.
        getCurrentInfoPageContext().incrementCurrentDepth(
                        section_page_link.getName());
        // Listing (linked-to) info page information.
        String text_file_path = section_page_link.getInfoPage().getName()
                        .replace("\\", "_") + "." + TEXT_EXTENSION;
        // The link points to a file name built from the linked page's name with backslashes turned
        // into underscores. Example: "A\B" becomes "See: A_B.txt".
        getPrintStreamStack().println(
                        getCurrentInfoPageContext().getSectionNamesPrefix()
                        + "See: " + text_file_path);
        getPrintStreamStack().flush();
        getCurrentInfoPageContext().incrementLineNumber();
    }

    @Override
    protected void sectionPageLinkCompleted(SectionPageLink section_page_link)
                    throws XReportGeneration {
        // Decrease the relative depth within the current info page.
        getCurrentInfoPageContext().decrementCurrentDepth();
        // Increase the section number to the next one at the same depth.
        getCurrentInfoPageContext().incrementSectionNumber();
    }

    @Override
    protected void writeProperty(Property property)
                    throws XReportGeneration {
        // Prefix the property name with the line number and the names of the
        //  enclosing sections in the current info page.
        String property_str = getCurrentInfoPageContext().getSectionNamesPrefix()
                + getCurrentInfoPageContext().getPropertyNumberString() + " - "
                + property.getName();
        // A null value prints only the name, with no trailing tab.
        if (property.getValue() != null) {
            property_str += "\t" + property.getValue();
        }
        getPrintStreamStack().println(property_str);
        getPrintStreamStack().flush();
        getCurrentInfoPageContext().incrementLineNumber();
    }

    @Override
    protected void propertyCompleted(Property property)
                    throws XReportGeneration {
        // Increment the property number.
        getCurrentInfoPageContext().incrementPropertyNumber();
    }

    /**
     * Called before a directory listing section is written. Directory listing
     * sections are written to the report as ASCII blocks instead of within
     * property fields.
     *
     * @param   dir_listing_section     Directory listing section about to be
     *                                  written.
     *
     * @throws  XReportGeneration   If an error occurs.
     */
    protected void writeDirListingSection(
            DirListingSection dir_listing_section)
                    throws XReportGeneration {
        // Create and print a new block to delineate the directory listing
        //  section.
        String section_name = dir_listing_section.getName();
        int section_name_len = section_name.length();
        String separator = "-------------------------------------------------"
                + "-------------------------------";
        // The default separator is 80 dashes. It is widened only for longer names and never
        // shrunk.
        if (section_name_len > 80) {
            // Widen the separator to the length of the section name.
            separator = Pack.resize(separator, section_name_len, '-', true);
        }
        getPrintStreamStack().println();
        getPrintStreamStack().println();
        getPrintStreamStack().println(separator);
        getPrintStreamStack().println(dir_listing_section.getName());
        getPrintStreamStack().println(separator);
        getPrintStreamStack().println();
        getPrintStreamStack().flush();
        // NOTE: The section and line numbers will be reset when the next info
        //       page is started.

        // Increase the relative depth within the current info page.
        getCurrentInfoPageContext().incrementCurrentDepth(
                dir_listing_section.getName());
    }

    /**
     * Called when a directory listing section has been written. Directory
     * listing sections are written to the report as ASCII blocks instead of
     * within property fields.
     *
     * @param   dir_listing_section     Directory listing section just
     *                                  written.
     *
     * @throws  XReportGeneration   If an error occurs.
     */
    protected void dirListingSectionCompleted(
            DirListingSection dir_listing_section)
                    throws XReportGeneration {
        // Decrease the relative depth within the current info page.
        getCurrentInfoPageContext().decrementCurrentDepth();
        // Increase the section number to the next one at the same depth.
        getCurrentInfoPageContext().incrementSectionNumber();
    }

    /**
     * Called before a directory listing entry is written. Directory
     * listing entries are written to the report as plain lines instead of
     * within property fields.
     *
     * @param   dir_listing_entry   Directory listing entry about to be
     *                              written.
     *
     * @throws  XReportGeneration   If an error occurs.
     */
    protected void writeDirListingEntry(DirListingEntry dir_listing_entry)
                    throws XReportGeneration {
        // If the entry is a directory, surround its name with blank lines.
        if (dir_listing_entry.isDirectory()) {
            getPrintStreamStack().println();
        }
        getPrintStreamStack().println(dir_listing_entry.getName());
        if (dir_listing_entry.isDirectory()) {
            getPrintStreamStack().println();
        }
        getPrintStreamStack().flush();
        getCurrentInfoPageContext().incrementLineNumber();
    }

    /**
     * Called when a directory listing entry has been written.
     *
     * @param   dir_listing_entry   Directory listing entry just written.
     *
     * @throws  XReportGeneration   If an error occurs.
     */
    protected void dirListingEntryCompleted(DirListingEntry dir_listing_entry)
                    throws XReportGeneration {
        // Increase the property number to the next one at the same depth.
        getCurrentInfoPageContext().incrementPropertyNumber();
    }

    /**
     * Returns the first info page in an info-item's parent hierarchy, if any.
     *
     * @param   info_item       Info item whose parent info page is desired.
     *
     * @return  The desired parent info page or <CODE>null</CODE> if there is
     *          no parent info page.
     */
    private InfoPage getParentInfoPage(AInfoItem info_item) {
        // Move through the parent hierarchy until an info page is found (or
        //  until the top of the hierarchy is reached).
        AInfoItem curr_item = info_item;
        // This walks up the parents until it reaches the nearest InfoPage, or runs off the top and
        // returns null. An InfoPage passed in returns itself.
        while (curr_item != null && !(curr_item instanceof InfoPage)) {
            curr_item = curr_item.getParent();
        }
        return (InfoPage) curr_item;
    }

    /**
     * Checks whether or not the specified section page link links to an
     * event-log info page.
     *
     * @param   section_page_link   Section page link to check.
     *
     * @return  True if the specified section page link links to an event-log
     *          info page, false if it does not.
     */
    private boolean linksToEventLog(SectionPageLink section_page_link) {
        ListIterator<AInfoItem> child_iter =
                        section_page_link.childItemIterator();
        while (child_iter.hasNext()) {
            // Only direct children of the link are checked.
            if (child_iter.next() instanceof EventLogInfoPage) {
                return true;

            }
        }
        return false;
    }

    /**
     * Called before processing a <CODE>Table</CODE> object, performing whatever
     * multimedia-specific work is required to render a tabular representation of
     * collected data.
     *
     * @param   table   Table object to process.
     *
     * @throws  XReportGeneration   If an error occurs.
     */
    @Override
    protected void writeTable(Table table) throws XReportGeneration {
        // Add an initial blank line.
        getPrintStreamStack().println("");

        // Write this table's name.
        getPrintStreamStack().println(table.getName());
        // A single width is shared by all columns. It is the longest column name plus one space of
        // separation.
        getPrintStreamStack().println("");
        String left_margin = "   ";
        String[] column_names = table.getColumnNames();
        List<String[]> records = table.getRecords();
        int max_name_len = 0;
        // Step through column names to get the longest one => width column.
        for (int i = 0; i < table.getColumnCount(); i++) {
            // Only the first record is measured. A longer value in a later row is not padded apart
            // from its neighbour.
            if (column_names[i] != null
                    && column_names[i].length() > max_name_len) {
                max_name_len = column_names[i].length();
            }
        }
        // Add a space as column separator.
        max_name_len++;
        // Step through first row to get the longest value => width column.
        if (records != null && records.size() > 0
                && records.get(0) != null) {
            String[] record = records.get(0);
            for (int i = 0; i < table.getColumnCount(); i++) {
                if (record[i] != null
                        && record[i].length() > max_name_len) {
                    // Example: names of up to 4 characters give a width of 5. A first-row value of
                    // length 7 raises the width to 8.
                    max_name_len = record[i].length() + 1;
                }
            }
        }
        // Write table header.
        writeTableRow(table.getColumnCount(), table.getColumnNames(), left_margin,
                max_name_len, true);
        // Write table rows.
        if (records != null) {
            for (String[] row : records) {
                // Rows are written only when the record list is present, as checked above.
                writeTableRow(table.getColumnCount(), row, left_margin, max_name_len, false);
            }
        }

    }

    /**
     * Called when a <CODE>Table</CODE> has been written, performing
     * whatever multimedia-specific work is required to close off the relevant
     * section (if any).
     *
     * @param   table   Table object whose output just completed.
     *
     * @throws  XReportGeneration   If an error occurs.
     */
    @Override
    protected void tableCompleted(Table table) throws XReportGeneration {
        // Add an empty line after the table.
        getPrintStreamStack().println("");
        getPrintStreamStack().flush();
    }

    /**
     * Writes a single table row.
     *
     * @param   nr_values        Number of values to write.
     * @param   values           Values to write.
     * @param   left_margin      Left margin for values.
     * @param   width            Column width.
     * @param   is_column_names  If this is a table header.
     *
     * @throws  XReportGeneration   If an error occurs.
     */
    protected void writeTableRow(
            int nr_values,
            String[] values,
            String left_margin,
            int width,
            boolean is_column_names) throws XReportGeneration {
        StringBuffer row = new StringBuffer(left_margin);
        for (int i = 0; i < nr_values; i++) {
            // Each value (a null one as blanks) is padded with trailing spaces to the column width.
            // A value longer than the width is resized by Pack.
            row.append(Pack.resize(values[i] == null ? "" : values[i], width, ' ', true));
        }
        getPrintStreamStack().println(row.toString());
        if (is_column_names) {
            String underline = null;
            row = new StringBuffer(left_margin);
            for (int i = 0; i < nr_values; i++) {
                // The underline matches the header name's own length rather than the column width,
                // and is then padded to the width like the values.
                underline = Pack.resize(
                        "",
                        values[i] == null ? 0 : values[i].length(),
                        '_',
                        true);
                row.append(Pack.resize(underline, width, ' ', true));
            }
            getPrintStreamStack().println(row.toString());
        }
    }




    // - - Inner classes - -
    /**
     * The <CODE>InfoPageContext</CODE> class is used to record contextual
     * information about an <CODE>InfoPage</CODE> object currently e.g. current
     * depth (in sub-item levels), current section numbers, property number,
     * current line number.
     */
    protected static class InfoPageContext {

        // - - Class variables - -
        /** Max number value before reset. */
        public static final int NUMBER_UPPER_LIMIT = 999999;

        /**
         * Numbers print zero-padded to six digits. Example: 42 becomes "000042", which fits
         * NUMBER_UPPER_LIMIT 999999.
         */
        public static final int NUMBER_MAX_DIGITS = 6;


        // - - Instance variables - -
        /**
         * Current depth.  The first in the chain is zero, with each successive
         * indented section incrementing the depth by one.
         */
        private int current_depth = 0;

        /** Line number within the file. */
        private int line_number = 1;

        /**
         * List of hierarchical section names.  The first element corresponds
         * to the current info page.
         */
        private ArrayList<String> section_names;

        /** List of hierarchical (1,2,3 etc.) section number list. */
        private ArrayList<Integer> section_numbers;

        /** Property number within the current section depth. */
        private int property_number;


        // - - Constructors - -
        /**
         * Creates and returns a new instance based on the specified parameters.
         *
         * @param   info_page   Info page being processed.
         */
        public InfoPageContext(InfoPage info_page) {
            section_names = new ArrayList<String>();
            section_names.add(info_page.getName());
            section_numbers = new ArrayList<Integer>();
            // Index 0 stands for the page itself. Its entries are never printed in the prefix and
            // never removed.
            section_numbers.add(Integer.valueOf(1));
            property_number = 1;
        }


        // - - Instance methods - -
        /**
         * Returns the current depth (in sub-item levels), currently starting at
         * zero.
         *
         * @return  The current depth (in sub-item levels), currently starting
         *          at zero.
         */
        public int getCurrentDepth() {
            return current_depth;
        }

        /**
         * Returns the current line number.
         *
         * @return  The current line number.
         */
        public int getLineNumber() {
            return line_number;
        }

        /**
         * Returns the current line number as a String value.
         *
         * @return  The current line number as a String value.
         */
        public String getLineNumberString() {
            return numberToString(line_number);
        }

        /**
         * Returns the current section number.
         *
         * @return  The current section number.
         */
        public int getSectionNumber() {
            return section_numbers.get(current_depth).intValue();
        }

        /**
         * Returns the current section number as a String value.
         *
         * @return  The current section number as a String value.
         */
        public String getSectionNumberString() {
            return numberToString(section_numbers.get(current_depth).intValue());
        }

        /**
         * Returns the current section name.
         *
         * @return  The current section name.
         */
        public String getSectionName() {
            return section_names.get(current_depth);
        }

        /**
         * Returns the current property number.
         *
         * @return  The current property number.
         */
        public int getPropertyNumber() {
            return property_number;
        }

        /**
         * Returns the current property number as a String value.
         *
         * @return  The current property number as a String value.
         */
        public String getPropertyNumberString() {
            return numberToString(property_number);
        }

        /**
         * Increments the current depth.
         *
         * @param   section_name    Name of the section pushed onto the stack.
         */
        public void incrementCurrentDepth(String section_name) {
            // Increase depth level.
            current_depth++;
            // Register section name and number.
            section_names.add(section_name);
            // Each new depth starts numbering its sections at 1.
            section_numbers.add(Integer.valueOf(1));
        }

        /**
         * Returns the line number followed by the number and name of each
         * enclosing section, tab-separated.
         *
         * @return  The prefix for the current line.
         */
        public String getSectionNamesPrefix() {
            StringBuffer prefix_str_buf = new StringBuffer();
            prefix_str_buf.append(getLineNumberString()).append("\t");
            // The loop starts at 1 so the page's own name is left out. Example at depth 2:
            // "000005\t000001 - Sec\t000002 - Sub\t".
            for (int i = 1; i <= current_depth; i++) {
                prefix_str_buf.append(numberToString(
                        section_numbers.get(i).intValue()))
                        .append(" - ").append(section_names.get(i))
                        .append("\t");
            }
            return prefix_str_buf.toString();
        }

        /**
         * Decrements the current depth.
         */
        public void decrementCurrentDepth() {
            // Extra completions at depth zero are ignored, so index 0 is never removed.
            if (current_depth == 0) {
                return;
            }
            // Remove section name and number from related stacks.
            section_names.remove(current_depth);
            // The number is dropped along with the name. Re-entering the same depth later starts
            // again at 1.
            section_numbers.remove(current_depth);
            // Decrease depth level.
            current_depth--;
        }

        /**
         * Increments the current line number.
         */
        public void incrementLineNumber() {
            // After 999999 the counter wraps to 0, not 1, so numbers can repeat in long files.
            line_number = incrementNumber(line_number, NUMBER_UPPER_LIMIT);
        }

        /**
         * Increments the current section header number (at the current depth).
         */
        public void incrementSectionNumber() {
            section_numbers.set(current_depth,
                    incrementNumber(section_numbers.get(current_depth).intValue(),
                        NUMBER_UPPER_LIMIT));
        }

        /**
         * Increments the current property number.
         */
        public void incrementPropertyNumber() {
            // The property number is never reset by a depth change, so it keeps counting across
            // sections within a page.
            property_number = incrementNumber(property_number, NUMBER_UPPER_LIMIT);
        }

        protected String numberToString(int number) {
            String number_str = Integer.toString(number);
            return Pack.resize(
                    number_str,
                    NUMBER_MAX_DIGITS,
                    '0',
                    false);
        }

        /**
         * Increments the specified number and returns it.
         *
         * @param   number          The number to increment.
         * @param   upper_limit     The number that is reached prior to a
         *                          reset (0).
         * @return  The incremented number.
         */
        protected int incrementNumber(int number, int upper_limit) {
            int incremented_number = number + 1;
            if (incremented_number > upper_limit) {
                // Reset.
                incremented_number = 0;
            }
            return incremented_number;
        }

    }

}
