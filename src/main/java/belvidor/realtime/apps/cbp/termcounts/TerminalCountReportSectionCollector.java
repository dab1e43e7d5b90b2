package belvidor.realtime.apps.cbp.termcounts;

import java.security.Key;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import belvidor.realtime.apps.systeminfo.ASystemInfoPlugIn;
import belvidor.realtime.apps.systeminfo.XIllegalMethodParameter;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.collectors.ASectionCollector;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.InfoCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.items.Heading;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.SectionPageLink;
import belvidor.realtime.apps.systeminfo.infocollection.items.Table;
import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Builds the monthly terminal count report, with one page for the combined totals and one for each
 * participant, and flags counts whose stored hash does not match.
 */
public class TerminalCountReportSectionCollector extends ASectionCollector {

    // Config options
    public static final ASystemInfoPlugIn.ConfigOption CFG_TERM_COUNT_REPORT_MONTH = new ASystemInfoPlugIn.ConfigOption(
            ConfigOptions.TERMINAL_COUNT_REPORT_MONTH, ASystemInfoPlugIn.EOptionValueType.STRING,
            ConfigOptionValues.CURRENT);

    // Generic table names/headers for reporting
    private static final String[] tamperedColumnNames = {"Date", "Terminal Type", "Count"};

    // Whether the count tables should be loaded from the database
    private boolean shouldPopulateTables = true;

    // For the report generation
    private Calendar reportCalendar = null;
    /**
     * Holds the month as yyyyMM, e.g. "202403", once initReportPeriod has run.
     */
    private String monthOfReport = null;
    private final String dateFormat = "yyyyMM";
    private LinkedHashMap<Integer, String> terminalTypeMap = new LinkedHashMap<>();
    /**
     * Keyed by participant id and kept in insertion order, so pages follow the procedure's order
     * and unknown participants come last.
     */
    private LinkedHashMap<Integer, ParticipantTerminalCounter> participantCounters = new LinkedHashMap<>();
    private ParticipantTerminalCounter totalCounter = null;

    @Override
    public Section collect() throws XInfoCollection {
        // Prepare the date variable, that will be put into the page/report heading
        initReportPeriod();
        // Assumes monthOfReport has at least six characters: year in the first four, month in the
        // rest.
        String year = monthOfReport.substring(0, 4);
        String month = monthOfReport.substring(4);
        String displayMonth = reportCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

        // The assumption is that there will always be data to report (even if it's all count values being 0)
        // but it is possible that no terminals have been configured, therefore terminal count reports must
        // not be generated
        // Populate all of the reports' totals tables and keep record of all tampered rows and check. Upon
        // error, an XInfoCollection exception may be thrown
        if (shouldPopulateTables) {
            try {
                // Recreated on every collect so the totals of an earlier run are not added again.
                totalCounter = new ParticipantTerminalCounter(null, "Total");
                participantCounters.clear();
                // Prepare the participant names from all entries found in TBP_Participants
                loadParticipants();
                // Prepare the mappings for terminal names from IDs
                loadTerminalTypes();
                // Load all terminal counts and store them in a structure with participant
                // terminal-counts embedded, also keeping track of any tampered data and rows
                loadTerminalCounts(monthOfReport);
            } catch (Exception e) {
                // Any failure while loading is wrapped, so one bad query stops the whole report.
                throw new XInfoCollection("The TerminalVolumeReportSectionCollector could not be initiated.", e);
            }
        }

        // Prepare the page that will hold all of the data
        InfoPage termCountReportPage = new InfoPage("Terminal Count Report - " + year + month);

        // Obtain an instance of the SystemInfo helper which will provide a hostname and current date
        InfoCollectionHelper infoCollectHelper = InfoCollectionHelper.getInstance();
        Heading heading = new Heading("Terminal Count Report - " + displayMonth + " " + year,
                infoCollectHelper.getHostName(), infoCollectHelper.getDateString());
        termCountReportPage.addHeading(heading);

        // Empty only when no participants were found and no counts were loaded.
        if (participantCounters.isEmpty() == false) {
            // Add the report for the combined "Total" counter
            generateReport(totalCounter, infoCollectHelper, year, month, displayMonth, termCountReportPage);
            // Add a separate report for each of the participants of whom an entry was found in the database
            for (Integer integer : participantCounters.keySet()) {
                int participantKey = integer;
                ParticipantTerminalCounter participantCounter = participantCounters.get(participantKey);
                generateReport(participantCounter, infoCollectHelper, year, month, displayMonth, termCountReportPage);
            }
        } else {
            // No terminals have been reported on. Inform the user of this
            termCountReportPage.addProperty(new Property("No terminals have been configured", null));
        }


        // Return the link to the Terminal Count Report page
        return new SectionPageLink("Terminal Count Report", termCountReportPage);
    }

    /**
     * A helper method to generate reports for the details supplied. Governs which sections should be included
     *
     * @param participantCounter        the object representing this participant/totals terminal counter object
     * @param infoCollectHelper         the SystemInfo helper object
     * @param year                      the year this report represents
     * @param month                     the month this report represents
     * @param displayMonth              the display name of the month this report represents
     * @param tbpReportPage             the collection page for the report
     * @throws XInfoCollection
     */
    private void generateReport(ParticipantTerminalCounter participantCounter, InfoCollectionHelper infoCollectHelper,
                                String year, String month, String displayMonth, InfoPage tbpReportPage) throws XInfoCollection {

        // Prepare the participant's name
        String participantName = participantCounter.getParticipantName();
        Integer participantId = participantCounter.getParticipantId();

        // The Total counter has a null id, so its titles show no ID part.
        String participantIdStr = participantCounter.getParticipantId() == null ? "" : "(ID " + participantId + ") ";

        // Create a new report for this participant (which will link to the tbp reports page)
        InfoPage termCountParticipantReportPage = new InfoPage(participantName + "'s " + participantIdStr +
                "Terminal Count Report - " + year + month);
        Heading participantHeading = new Heading(participantName + "'s " + participantIdStr +
                "Terminal Count Report - " + displayMonth + " " + year, infoCollectHelper.getHostName(),
                infoCollectHelper.getDateString());
        termCountParticipantReportPage.addHeading(participantHeading);

        // Add the totals section and, if there is tampered data, the validation section
        addReportCountSections(termCountParticipantReportPage, participantCounter);

        // Add the summary of report totals to the page for the participant, and to the tbp reports page.
        // Always generate the tbpReportSummary section, regardless if there were any requests
        // for the participant
        tbpReportPage.addSection(addSummaryOfTotals(participantCounter, termCountParticipantReportPage));
    }

    /**
     * A helper method wrapper
     *
     * @param reportPage                 the Section to populate
     * @param participantCounter         the object representing this participant/totals terminal counter object
     * @throws XInfoCollection
     */
    private void addReportCountSections(InfoPage reportPage, ParticipantTerminalCounter participantCounter) throws XInfoCollection {
        // Collect the terminal totals.
        reportPage.addSection(collectTotalTerminalCounts(participantCounter));

        // Check for the presence of tampered data
        Section validationSection = collectTamperedTerminalCounts(participantCounter);
        // Added only when tampered rows exist, because collectTamperedTerminalCounts always
        // returns a section.
        if (validationSection.numberOfChildItems() > 0) {
            reportPage.addSection(validationSection);
        }
    }

    /**
     * A helper method to collect the TerminalCounts
     *
     * @param participantCounter
     * @return a {@link belvidor.realtime.apps.systeminfo.infocollection.items.Section} the totalTerminalSection
     * @throws XInfoCollection
     */
    private Section collectTotalTerminalCounts(ParticipantTerminalCounter participantCounter)
            throws XInfoCollection {

        // Obtain the totals from the Counter
        TreeMap<Integer, Integer> totalCounts = participantCounter.getTotals();

        Section totalTerminalCount = new Section("Terminal Count Totals");

        // Collect the totals for this entire collection period
        Table table = populateCountsTable("Terminal Count Totals", totalCounts);
        // The table is null when there are no counts, so the section then holds only the zero
        // total.
        if (table != null) totalTerminalCount.addChildItem(table);

        // Calculate the totals
        long totalCount = 0;
        for (Integer typeCount : participantCounter.getTotals().values()) {
            // For example, 2147483647 plus 1 fits in a long but would wrap to a negative int.
            totalCount += typeCount;  // need to store in long to avoid overflowing Integer.MAX_VALUE
        }

        // Add in some summary information.
        Property totalTermCountProp = new Property("Total Terminal Count", String.valueOf(totalCount));
        totalTerminalCount.addProperty(totalTermCountProp);

        if (!participantCounter.getTampered().isEmpty()) {
            Property tamperedTermCountProp =
                    new Property("Tampered Terminal Results", String.valueOf(participantCounter.getTampered().size()));
            totalTerminalCount.addProperty(tamperedTermCountProp);
        }

        if (table != null) {
            // Hash the counts of the last row of the table, starting from the column with index = 1
            // (skipping the terminal type name)
            String hashValue = hashRowCounts(table, (table.getRecords().size() - 1), 1);

            // Add in a property with the hash value
            Property securityValueProp = new Property("Security Value", hashValue);
            totalTerminalCount.addProperty(securityValueProp);
        }

        return totalTerminalCount;
    }

    /**
     * A helper method in which all the values of a specific row are concatenated and the result used to
     * calculate a hash value
     *
     * @param table          The Table object
     * @param rowIndex       The index of the desired row
     * @param starting_column The column in the row to start (0=including row names, 1=not including row names)
     * @return a {@link java.lang.String} representing the hash value of the concatenated counts
     * @throws XInfoCollection
     */
    private String hashRowCounts(Table table, int rowIndex, int starting_column) throws XInfoCollection {
        // Created per call and disposed in finally, separate from the shared instance in
        // TerminalCount.
        SecurityManager securityManager = null;
        try {
            List<String[]> records = table.getRecords();
            String[] counts = records.get(rowIndex);          // The required row
            // Concatenate all its contents from the desired column
            StringBuffer sb = new StringBuffer();
            String concatenatedCounts = null;
            for (int i = starting_column; i < counts.length; i++) {
                sb.append(counts[i]);
            }
            concatenatedCounts = sb.toString();
            // Generate a PBE key that will be based on the report month
            securityManager = new SecurityManager();
            // Keyed on the report month, so the same counts give a different security value in
            // another month.
            Key key = SecurityManager.generatePBEKey(monthOfReport);
            return Base64.byteArrayToBase64(securityManager.hash(key, Transform.getData(concatenatedCounts),
                    SecurityManager.DigestAlgorithm.HMAC_SHA256));
        } catch (Exception e) {
            // The original exception is not passed on; only the table name appears in the message.
            throw new XInfoCollection("The report table " + table.getName() + " could not be validated.");
        } finally {
            if (securityManager != null)
                securityManager.dispose();      // release the SecurityManager resources
        }
    }

    /**
     * A helper method to simply create a table view of the given count object.
     *
     * @param name            the name to be given to this table
     * @param terminalCounts  the count object for which to create the table view of
     * @return the table view of the count object
     *
     */
    private Table populateCountsTable(String name, TreeMap<Integer, Integer> terminalCounts) {
        String[] row = null;
        ArrayList<String[]> records = new ArrayList<>();

        // If the table has no hits, return null, this will prevent it from being displayed
        if (terminalCounts.keySet().size() == 0) {
            // Returning null keeps an empty table off the page.
            return null;
        }

        // Prepare the columns
        String[] columnNames = {"Terminal Type", "Count"};

        // Go through each of the types of terminals and record the number of hits each type had
        // for the given date.
        for (Integer termId : terminalCounts.keySet()) {
            String termTypeStr = getMappedTerminalName(termId);
            row = new String[columnNames.length];
            row[0] = termTypeStr;
            row[1] = String.valueOf(terminalCounts.get(termId));
            records.add(row);
        }

        // Create a table to write these values to
        return new Table(name, columnNames, records);
    }

    private String getMappedTerminalName(int termType){
        String termTypeStr = terminalTypeMap.get(termType);
        // Is the term type found? If not, handle this accordingly
        if (termTypeStr == null){
            // Terminal types missing from term_type are still reported, under a placeholder name.
            termTypeStr = "Unknown terminal";
        }
        return termTypeStr;
    }

    /**
     * A helper method to collect the Tampered TerminalCounts
     *
     * @param participantCounter
     * @return a {@link belvidor.realtime.apps.systeminfo.infocollection.items.Section} the tamperedTerminalSection
     * @throws XInfoCollection
     */
    private Section collectTamperedTerminalCounts(ParticipantTerminalCounter participantCounter)
            throws XInfoCollection {
        ArrayList<TerminalCount> tampered = participantCounter.getTampered();

        // Add a tampered section - may contains tampered data
        Section tamperedTerminalCountRecords = new Section("Terminal Counts Validation");

        // Populate the tampered list
        // The list must not be added to the section if no terminals tampered
        ArrayList<String[]> tamperedList = new ArrayList<>();
        for (TerminalCount tamperedCount : tampered) {
            // Retrieve the name of the terminal type
            String termTypeStr = getMappedTerminalName(tamperedCount.getTerminalType());

            // store tampered result details
            String[] category = {tamperedCount.getDate(), termTypeStr,
                    String.valueOf(tamperedCount.getCount())};
            tamperedList.add(category);
        }

        // Populate the warning columns - dont show this table if you havent got any
        if(tamperedList.size() != 0){
            Table table = new Table("Tampered Terminal Counts", tamperedColumnNames, tamperedList);
            tamperedTerminalCountRecords.addChildItem(table);
        }

        return tamperedTerminalCountRecords;
    }

    /**
     * A helper method to collate summary information and present in the TermCount section of the report
     * The following summary information will be displayed:
     * 1. Participant name and link to their report.
     * 2. The total terminal count for the month.
     * 3. Report if any of the terminal counts could not be validated.
     *
     * @param participantCounter
     * @param reportPage        the report page on which to use the participant information to add the report link
     * @return  a {@link belvidor.realtime.apps.systeminfo.infocollection.items.Section} summaryOfParticipantTotals
     * @throws XInfoCollection
     */
    private Section addSummaryOfTotals(ParticipantTerminalCounter participantCounter, InfoPage reportPage)
            throws XInfoCollection {
        // "Unknown" is the name set in loadTerminalCounts for ids missing from the participant
        // list, so the warning depends on that exact text.
        String description = participantCounter.getParticipantName().equalsIgnoreCase("Unknown") ?
                " : The details of the participant with ID " + participantCounter.getParticipantId() +
                        " are unknown as the participant no longer exists. (Data may be inaccurate)" : "";
        Section summaryOfParticipantTotals = new Section(participantCounter.getParticipantName() + description);
        // Add the URL to this report for the Terminal Counts page
        SectionPageLink participantSectionTermCountReportLink = new SectionPageLink(participantCounter.getParticipantName() + " Terminal Count Report", reportPage);
        summaryOfParticipantTotals.addChildItem(participantSectionTermCountReportLink);

        // Calculate the total volume for count
        long totalCount = 0;
        for (Integer typeCount : participantCounter.getTotals().values()) {
            totalCount += typeCount;  // need to store in long to avoid overflowing Integer.MAX_VALUE
        }

        Property totalTerminalCountProp = new Property("Total Terminal Count", String.valueOf(totalCount));
        summaryOfParticipantTotals.addProperty(totalTerminalCountProp);

        // If some of the data has been tampered with or there is a possible security breach, flag it here
        if (!participantCounter.getTampered().isEmpty()) {
            Property tamperedResultsFound = new Property("Tampered results found", "");
            summaryOfParticipantTotals.addProperty(tamperedResultsFound);
        }

        return summaryOfParticipantTotals;
    }

    /**
     * Loads the terminal types from the db.
     *
     * @throws SQLException
     */
    private void loadTerminalTypes() throws SQLException {
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = JdbcManager.getDefaultConnection();

            // Retrieve all entries from the term_type table
            String qry = "SELECT id, name FROM term_type";

            stmt = cn.prepareCall(qry);
            rs = stmt.executeQuery();

            // Read all names found in the term_type table
            while (rs.next()) {
                // Later rows with the same id overwrite earlier ones in the map.
                Integer terminalId = rs.getInt(1);
                String terminalName = rs.getString(2);
                terminalTypeMap.put(terminalId, terminalName);
            }
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    private void loadParticipants() throws SQLException {
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = JdbcManager.getDefaultConnection();

            // Retrieve all entries from the TBP Participants table
            String qry = "{call tbp_participants_get()}";

            stmt = cn.prepareCall(qry);
            rs = stmt.executeQuery();

            // Read all names found in the TBP participants table
            while (rs.next()) {
                Integer participantId = rs.getInt(1);
                String participantName = rs.getString(2);

                // Every listed participant gets a counter even with no counts, so each still gets
                // a report page.
                participantCounters.put(participantId, new ParticipantTerminalCounter(participantId, participantName));
            }
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /**
     * Determines the period to be reported on.
     *
     * @throws XInfoCollection  if an invalid report period has been configured
     */
    private void initReportPeriod() throws XInfoCollection {

        DateTime now = new DateTime();
        reportCalendar = Calendar.getInstance();

        // Which month should be reported on?
        // Use the configured option.
        monthOfReport = getConfig().getOption(CFG_TERM_COUNT_REPORT_MONTH.getName());
        // A missing option, "Current", or the current yyyyMM value all select the current month.
        if (monthOfReport == null ||
                ConfigOptionValues.CURRENT.equalsIgnoreCase(monthOfReport) ||
                monthOfReport.equals(now.get(dateFormat))) {
            // calibrate calendar to now if "Current"
            monthOfReport = new DateTime(reportCalendar.getTime()).get(dateFormat);
        } else if (ConfigOptionValues.PREVIOUS.equalsIgnoreCase(monthOfReport)) {
            // one month before now if "Previous"
            reportCalendar.add(Calendar.MONTH, -1);
            monthOfReport = new DateTime(reportCalendar.getTime()).get(dateFormat);
        } else {
            // Otherwise the configured value is expected to be a YYYYMM month
            int month = Integer.parseInt(monthOfReport.substring(4));
            // Calendar months run 0 to 11, so a configured 1 to 12 is shifted down by one before
            // checking; "202413" fails here.
            if (month - 1 < reportCalendar.getActualMinimum(Calendar.MONTH) ||
                    month - 1 > reportCalendar.getActualMaximum(Calendar.MONTH)) {
                throw new XInfoCollection("The configured report month (" + monthOfReport
                        + ") does not contain a valid month value.");
            }

            try {
                // Also points reportCalendar at the configured month so the displayed month name
                // matches.
                Date reportDate = new DateTime(dateFormat, monthOfReport).toDate();
                reportCalendar.setTime(reportDate);
            } catch (ParseException e) {
                throw new XInfoCollection("The configured report month (" + monthOfReport + ") is not a valid " +
                        "YYYYMM value.", e);
            }
        }
    }

    /**
     * Loads the terminal counts for the given month, adding them to the participant
     * and total counters and recording any counts that fail validation.
     *
     * @param date   the month to read the counts for.
     * @throws XIllegalMethodParameter  if date is null.
     * @throws java.sql.SQLException    if an error occurs accessing the count data through JDBC
     */
    private void loadTerminalCounts(String date) throws XIllegalMethodParameter, SQLException, Exception {
        // Checked before any database resources are opened.
        if (date == null) {
            throw new XIllegalMethodParameter("date", "May not be null.");
        }

        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null; // To hold all term types for participant and the count per type
        String countDate = null;
        SecurityManager securityManager = null;
        try {
            // The SecurityManager created here is disposed in finally but not used; hashing goes
            // through TerminalCount's shared instance.
            securityManager = new SecurityManager();
            cn = JdbcManager.getDefaultConnection();

            // Run the stored procedure to extract all counts for the given date
            stmt = cn.prepareCall("{call cbp_get_term_counts_for_date(?)}");
            stmt.setString(1, date);

            rs = stmt.executeQuery();

            // Parse out the data as it arrives from the database
            while (rs.next()) {
                countDate = rs.getString(1);
                int participantId = rs.getInt(2);
                int termCount = rs.getInt(3);
                int terminalType = rs.getInt(4);
                String secureValue = rs.getString(5);

                // Create an instance of a terminal count from these values
                TerminalCount termCountInstance = new TerminalCount(participantId, terminalType,
                        termCount, countDate);

                // Add the new count to the correct participant - verify that the participant is present
                if (participantCounters.containsKey(participantId)) {
                    // Counts are added to the totals before validation, so tampered values still
                    // appear in every sum.
                    participantCounters.get(participantId).addCount(termCountInstance);
                } else {
                    // This should only happen if a participant has been deleted from the system
                    ParticipantTerminalCounter partcipantCounter = new ParticipantTerminalCounter(participantId, "Unknown");
                    partcipantCounter.addCount(termCountInstance);
                    participantCounters.put(participantId, partcipantCounter); // add to list
                }
                // Add to the total counter on-the-fly
                totalCounter.addCount(termCountInstance);
                // The calculated count values of the terminal counts will need to be validated
                // against what is found in the secureValue
                if (isTampered(termCountInstance, secureValue)) {
                    // The counter exists by now, because the else branch above has just added any
                    // missing participant.
                    participantCounters.get(participantId).getTampered().add(termCountInstance);
                    totalCounter.getTampered().add(termCountInstance);
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        } finally {
            // Release the SecurityManager resources
            if (securityManager != null)
                securityManager.dispose();
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /**
     * Checks to see whether a terminal count was tampered with. It is tampered with if a hash
     * of the count doesnt match the supplied hashed value
     *
     * @param termCount  the terminal count object whose value should be hashed
     * @param secureValue   the value that was originally generated and stored
     *
     *
     * @return  boolean to indicate if the count has been tampered with
     */
    private boolean isTampered(TerminalCount termCount, String secureValue) throws Exception {
        String newValue = termCount.getHashedCount();

        // A null secure value never matches, so a row without a stored hash is reported as
        // tampered.
        if (!newValue.equals(secureValue)) {
            return true;
        }
        return false;
    }

    /**
     * A simple class to hold in memory the terminal
     * counts associated with a participant's summary
     */
    static class ParticipantTerminalCounter {
        private Integer participantId;
        private String participantName;
        private TreeMap<Integer, Integer> totals;
        private ArrayList<TerminalCount> tampered;

        /**
         * Creates a new instance of the participant in-memory terminal count class
         *
         * @param participantId       id of participant (null for the combined totals counter)
         */
        ParticipantTerminalCounter(Integer participantId) {
            this.participantId = participantId;
            totals = new TreeMap<>();
            tampered = new ArrayList<>();
        }

        /**
         * The name is set only by this constructor; the one-argument form leaves it null, which
         * would break report titles and addSummaryOfTotals.
         */
        ParticipantTerminalCounter(Integer participantId, String participantCountName) {
            this(participantId);
            this.participantName = participantCountName;
        }

        private Integer getParticipantId() {
            return this.participantId;
        }

        private String getParticipantName() {
            return this.participantName;
        }

        private TreeMap<Integer, Integer> getTotals() {
            return this.totals;
        }

        private ArrayList<TerminalCount> getTampered() {
            return this.tampered;
        }

        /**
         * Adds the new count to the original count held by the counter that matches the same terminal type
         *
         * @param termCount  the object holding the new counts to be added
         */
        private void addCount(TerminalCount termCount) {
            // A repeated terminal type is summed into the existing total; the int sum can overflow
            // on very large counts.
            int newCount = termCount.getCount();   // use the new count as the basis for updating the existing value
            if (totals.containsKey(termCount.getTerminalType())) {
                int valueToUpdate = totals.get(termCount.getTerminalType());
                newCount += valueToUpdate;
            }
            // Place the updated count into the collection
            totals.put(termCount.getTerminalType(), newCount);
        }
    }

    public static class ConfigOptions {
        public static final String TERMINAL_COUNT_REPORT_MONTH =
                "TerminalCountReportMonth";
    }

    public static class ConfigOptionValues {
        public static final String CURRENT = "Current";
        public static final String PREVIOUS = "Previous";
    }
}
