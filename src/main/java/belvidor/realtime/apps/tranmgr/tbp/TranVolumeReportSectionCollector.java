/*
 * Builds a monthly transaction-volume report for the system-info framework. It reads the report
 * month from configuration and loads participants, exception categories and per-day transaction
 * counts through stored procedures. It folds the counts into one counter per participant, plus a
 * global counter and a counter for rows with no participant id. Each counter is rendered as a page
 * of sections, tables and properties, with HMAC "Security Value" properties and a list of counts
 * whose stored secure value no longer matches a fresh hash. collect drives everything:
 * initReportPeriod must run first because the loaders, missing-date listing and row hashing all
 * read the period fields it sets.
 */
package belvidor.realtime.apps.tranmgr.tbp;

import java.security.Key;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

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
import belvidor.realtime.apps.tranmgr.tranprofile.TranProfile;
import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * A section collector for the Transaction Volume Reporting plug-in. Builds a report of the transaction counts
 * stored for the configured report month, per participant.
 */
public class TranVolumeReportSectionCollector extends ASectionCollector {
    /**
     * Keywords accepted for the report-month option besides an explicit yyyyMM value;
     * initReportPeriod compares them case-insensitively.
     */
    public static class ConfigOptionValues {
        public static final String CURRENT = "Current";
        public static final String PREVIOUS = "Previous";
    }

    /**
     * Key under which initReportPeriod reads the report month from the collector's config.
     */
    public static class ConfigOptions {
        public static final String TRANSACTION_VOLUME_REPORT_MONTH = "VolumeBasedPricingReportMonth";
    }

    /**
     * Headers for the tampered-counts table; the order matches the four-element rows built in
     * collectTamperedTranCounts (date, message type, transaction type, category).
     */
    private static final String[] tamperedColumnNames = { "Date", "Message Type", "Transaction Type", "Category" };
    /**
     * Single header for the missing-dates table, whose one-element rows come from
     * populateMissingDates.
     */
    private static final String[] datesColumnNames = { "Date" };

    /**
     * Declared as a STRING option with default "Current", so an unset option reports on the
     * current month; getConfigOptions exposes it to the plug-in.
     */
    public static final ASystemInfoPlugIn.ConfigOption CFG_TRAN_VOLUME_REPORT_MONTH = new ASystemInfoPlugIn.ConfigOption(
            ConfigOptions.TRANSACTION_VOLUME_REPORT_MONTH, ASystemInfoPlugIn.EOptionValueType.STRING,
            ConfigOptionValues.CURRENT);

    /**
     * initReportPeriod sets this to false when the configured month lies after the current month,
     * and collect then skips all database loading. On a first run in that state globalCounter is
     * still null and participantCounters is empty, so the page gets only its heading.
     */
    boolean shouldPopulateTables = true;

    /**
     * Calendar positioned inside the report month; collect takes the month display name from it,
     * and initReportPeriod takes the first and last day numbers from it.
     */
    private Calendar reportCalendar = null;
    /**
     * Report month as yyyyMM. It prefixes every yyyyMMdd date string built here and is also the
     * password from which hashRowCounts derives its key, so security values differ from month to
     * month.
     */
    private String monthOfReport = null;
    /**
     * Length of the report month, used by populateMissingDates to enumerate every day of that
     * month.
     */
    private int daysInMonth = 0;
    /**
     * First day of the report period as yyyyMMdd; passed as the first argument of the
     * count-loading procedure.
     */
    private String fromDate = null;
    /**
     * Last day of the report period as yyyyMMdd; it is not assigned when the month is in the
     * future, and table loading is skipped in that case.
     */
    private String toDate = null;
    /**
     * Counters keyed by participant id in decimal string form. TreeMap orders them as strings, so
     * for example "10" precedes "9", and that is the order in which collect emits the participant
     * summaries.
     */
    private TreeMap<String, ParticipantTotalCounter> participantCounters = new TreeMap<String, ParticipantTotalCounter>();
    /**
     * Every loaded count is also added to this counter (see loadTransactionCounts), so its tables
     * aggregate all participants and the no-id rows. Category rows without a participant id are
     * stored in its exceptionCategories map.
     */
    private ParticipantTotalCounter globalCounter = null; // used to cope with exception categories defined to match all
                                                          // participants with
                                                          // participantId field set to null
    private ParticipantTotalCounter nullParticipantCounter = null; // used to contain counts that were received with no
                                                                  // participant Id

    @Override
    public Section collect() throws XInfoCollection {
        // Must precede everything else. It may also move the report to the previous month on the
        // first day of the current month, which is why year and month are read only after it
        // returns.
        initReportPeriod();
        // monthOfReport is yyyyMM, so the first four characters are the year and the remainder the
        // two-digit month.
        String year = monthOfReport.substring(0, 4);
        String month = monthOfReport.substring(4);
        // Localised full month name, used only in headings.
        String displayMonth = reportCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG,
                Locale.getDefault());

        if (shouldPopulateTables) {
            try {
                // Counter state is rebuilt on each populated call, so repeated collects do not add
                // counts onto the previous run. globalCounter must exist before loading because
                // both loadExceptionCategories and loadTransactionCounts write into it.
                globalCounter = new ParticipantTotalCounter(null, "Global");
                participantCounters.clear();
                nullParticipantCounter = null;
                // The order matters. Participant-specific category rows are looked up in
                // participantCounters, so participants must be loaded first. Counters created
                // during count loading copy the global categories at that moment, so categories
                // must be loaded before counts.
                loadParticipants();
                loadExceptionCategories();
                loadTransactionCounts(fromDate, toDate);
            } catch (Exception e) {
                // Any failure from the three loaders is wrapped with the cause attached, so the
                // caller sees one collector-level exception.
                throw new XInfoCollection("The TranVolumeReportSectionCollector could not be initiated.", e);
            }
        }
        // Top-level page; in the participant case it holds only summary sections, each linking to
        // a detail page built by generateReport.
        InfoPage tbpReportPage = new InfoPage("Transaction Based Pricing Volume Report - " + year + month);

        InfoCollectionHelper infoCollectHelper = InfoCollectionHelper.getInstance();
        // add the heading to each page
        Heading heading = new Heading("Transaction Based Pricing (TBP) Volume Report - " + displayMonth + " " + year,
                infoCollectHelper.getHostName(), infoCollectHelper.getDateString());
        // The heading carries the host name and collection time supplied by InfoCollectionHelper.
        tbpReportPage.addHeading(heading);

        // With participants present, summaries go on the top page in this order: the global
        // counter first, then each participant in key order, then the no-id counter when one was
        // created.
        if (!participantCounters.isEmpty()) {
            generateReport(globalCounter, infoCollectHelper, year, month, displayMonth, tbpReportPage);

            for (String participantKey : participantCounters.keySet()) {
                ParticipantTotalCounter participantCounter = participantCounters.get(participantKey);
                generateReport(participantCounter, infoCollectHelper, year, month, displayMonth, tbpReportPage);
            }
            // the null participant counter should only be generated if there were transaction counts without a
            // participant id.
            if (nullParticipantCounter != null) {
                generateReport(nullParticipantCounter, infoCollectHelper, year, month, displayMonth, tbpReportPage);
            }
        } else if (globalCounter != null) {
            // With no participants, the global counter's five detail sections are placed directly
            // on the top page, and no summary or detail page is made.
            addReportCountSections(tbpReportPage, globalCounter); // i.e. no participants exist yet so output the
                                                                  // globalCounters...
        }
        // The link to the top page is the only item this collector returns to its parent report.
        SectionPageLink sectionTbpReportLink = new SectionPageLink("Transaction Based Pricing (TBP) Volume Report",
                tbpReportPage);

        return sectionTbpReportLink;
    }

    /**
     * Builds one counter's detail page and appends that counter's summary section to the top page.
     * The detail sections must be built before the summary, because building them stores the
     * exception total that addSummaryOfTotals reads.
     */
    private void generateReport(ParticipantTotalCounter participantCounter, InfoCollectionHelper infoCollectHelper,
            String year, String month, String displayMonth, InfoPage tbpReportPage) throws XInfoCollection {

        String participantName = participantCounter.getParticipantName();
        Integer participantId = participantCounter.getParticipantId();
        // Null-id counters (the global and non-participant ones) get no id text, so a title reads
        // "Global's Transaction Based Pricing Volume Report - ..." followed by the year and month.
        String participantIdStr = (participantCounter.getParticipantId() == null) ? "" : "(ID " + participantId
                + ") ";
        InfoPage tbpParticipantReportPage = new InfoPage(participantName + "'s " + participantIdStr
                + "Transaction Based Pricing Volume Report - " + year + month);

        Heading participantHeading = new Heading(participantName + "'s " + participantIdStr
                + "Transaction Based Pricing (TBP) Volume Report - " + displayMonth + " " + year,
                infoCollectHelper.getHostName(), infoCollectHelper.getDateString());

        tbpParticipantReportPage.addHeading(participantHeading);

        addReportCountSections(tbpParticipantReportPage, participantCounter);

        tbpReportPage.addSection(addSummaryOfTotals(participantCounter, tbpParticipantReportPage));
    }

    /**
     * Adds the five detail sections in fixed order. collectExceptionTranCounts also records the
     * counter's total exception count as a side effect.
     */
    private void addReportCountSections(InfoPage reportPage, ParticipantTotalCounter participantCounter)
            throws XInfoCollection {

        reportPage.addSection(collectTotalTranCounts(participantCounter));
        reportPage.addSection(collectExceptionTranCounts(participantCounter));
        reportPage.addSection(collectBillableTranCounts(participantCounter));
        reportPage.addSection(collectExceptionCategories(participantCounter));
        reportPage.addSection(collectTamperedTranCounts(participantCounter));
    }

    private Section addSummaryOfTotals(ParticipantTotalCounter participantCounter, InfoPage reportPage)
            throws XInfoCollection {

        // "Unknown" is the name loadTransactionCounts gives to counters for ids that the
        // participant procedure did not return, so those summaries get an explanatory suffix
        // naming the id.
        String description = (participantCounter.getParticipantName().equalsIgnoreCase("Unknown") == true) ? " : The details of the participant with ID "
                + participantCounter.getParticipantId()
                + " are unknown as the participant no longer exists. (Data may be inaccurate)"
                : "";

        Section summaryOfParticipantTotals = new Section(participantCounter.getParticipantName() + description);

        // The summary section links to the counter's detail page, so the top page acts as an
        // index.
        SectionPageLink participantSectionTbpReportLink = new SectionPageLink(participantCounter.getParticipantName()
                + " Transaction Based Pricing (TBP) Volume Report", reportPage);
        summaryOfParticipantTotals.addChildItem(participantSectionTbpReportLink);

        // Recomputed from the counter's maps rather than read from the detail table, so it is also
        // correct when the totals map is empty (0).
        long totalCount = calculateTranCountTotals(participantCounter.getTotals());

        Property totalTranCountProp = new Property("Total Transaction Count", String.valueOf(totalCount));
        summaryOfParticipantTotals.addProperty(totalTranCountProp);

        // Reads the value stored by collectExceptionTranCounts during addReportCountSections; on a
        // fresh counter it would still be 0.
        long exceptionCount = participantCounter.getParticipantTotalExceptionCount();

        Property totalExceptionCountProp = new Property("Total Exception Transaction Count",
                String.valueOf(exceptionCount));
        summaryOfParticipantTotals.addProperty(totalExceptionCountProp);

        // Billable total, summed from the billables map in the same way as the overall total.
        long totalBillableCount = calculateTranCountTotals(participantCounter.getBillables());

        Property totalBillableTranCountProp = new Property("Total Billable Transaction Count",
                String.valueOf(totalBillableCount));
        summaryOfParticipantTotals.addProperty(totalBillableTranCountProp);

        return summaryOfParticipantTotals;
    }

    /**
     * Retrieves the config options accepted by this collector
     * 
     * @return config
     */
    @Override
    protected ArrayList<ASystemInfoPlugIn.ConfigOption> getConfigOptions() {
        // A new list is built on every call and holds this collector's single option.
        ArrayList<ASystemInfoPlugIn.ConfigOption> configOptions = new ArrayList<ASystemInfoPlugIn.ConfigOption>();

        configOptions.add(CFG_TRAN_VOLUME_REPORT_MONTH);

        return configOptions;
    }

    /*
     * Builds a section containing total transaction counts
     */
    private Section collectTotalTranCounts(ParticipantTotalCounter participantCounter) throws XInfoCollection {
        // Totals map keyed by transaction type, then by rendered message type, holding summed
        // counts.
        TreeMap<String, TreeMap<String, Integer>> totalCounts = participantCounter.getTotals();

        Section totalTransactionCount = new Section("Transaction Count Totals");

        // populateCountsTable returns null for an empty map. The section then gets only a zero
        // total property and no security value.
        Table table = populateCountsTable("Transaction Count Totals", totalCounts);

        if (table != null) {
            totalTransactionCount.addChildItem(table);
        }

        long totalCount = calculateTranCountTotals(totalCounts);

        Property totalTranCountProp = new Property("Total Transaction Count", String.valueOf(totalCount));
        totalTransactionCount.addProperty(totalTranCountProp);

        if (table != null) {
            // The last record is the "Totals" row appended by populateCountsTable, and starting at
            // column 1 skips its label. The hash therefore covers only the column totals; a totals
            // row of Totals, 5, 3 hashes the text "53".
            String hashValue = hashRowCounts(table, table.getRecords().size() - 1, 1);
            Property securityValueProp = new Property("Security Value", hashValue);
            totalTransactionCount.addProperty(securityValueProp);
        }

        return totalTransactionCount;
    }

    /*
     * Builds a section containing the configured exception categories. Note this method actually collects the config of
     * the exception categories and not any transaction data.
     */
    private Section collectExceptionCategories(ParticipantTotalCounter participantCounter) throws XInfoCollection {
        // By this point the map holds the global categories merged with the participant's own, the
        // participant's entries taking precedence for the same name.
        TreeMap<String, ExceptionCategory> exceptionCategories = participantCounter.getExceptionCategories();

        Section exceptionCatergoryConfig = new Section("Exception Category Configuration");
        Table table = null;
        try {
            // Failures from building the category table are rethrown with the cause attached.
            table = populateExceptionCategoryTable("Exception Categories", exceptionCategories);
        } catch (Exception e) {
            throw new XInfoCollection("A table containing the Transaction Volume Reporting exception category "
                    + "configuration could not be created. Please see the causal exception for more information.", e);
        }

        // A null table means the counter has no categories, and the section is left empty.
        if (table != null) {
            exceptionCatergoryConfig.addChildItem(table);
        }

        return exceptionCatergoryConfig;
    }

    /*
     * Builds a section containing the counts per exception category and checksum per category
     */
    private Section collectExceptionTranCounts(ParticipantTotalCounter participantCounter) throws XInfoCollection {
        // Exception counts nested as category, then transaction type, then message type, each
        // holding a count.
        TreeMap<String, TreeMap<String, TreeMap<String, Integer>>> exceptions = participantCounter.getExceptions();
        TreeMap<String, ExceptionCategory> exceptionCategories = participantCounter.getExceptionCategories();

        Section exceptionCounts = new Section("Exception Transaction Totals");
        String category = null;
        Section exceptionSection = null;

        TreeMap<String, TreeMap<String, Integer>> currentCountTable = null;
        // Accumulated across categories; with two categories totalling 4 and 6 it ends at 10.
        long grandTotalExceptionCount = 0;

        // Generate a sub-section for each exception category
        for (Iterator<String> categories = exceptions.keySet().iterator(); categories.hasNext();) { // loop through the
                                                                                                    // exceptions
                                                                                                    // map
            category = categories.next();
            // The sub-section is titled by the raw category name; the description only names the
            // table inside it.
            exceptionSection = new Section(category);

            currentCountTable = exceptions.get(category);
            // A category with counts but no configuration entry in this counter uses its name as
            // the description.
            ExceptionCategory exceptionCategory = exceptionCategories.get(category);

            String description = (exceptionCategory == null) ? category : exceptionCategory.getDescription();
            Table table = populateCountsTable(description, currentCountTable);

            if (table != null) {
                exceptionSection.addChildItem(table);
            }

            // Total for this category alone, summed over all transaction and message types.
            long currentExceptionTotal = calculateTranCountTotals(currentCountTable);
            grandTotalExceptionCount += currentExceptionTotal;
            Property totalTranCountProp = new Property("Total " + category + " Transaction Count",
                    String.valueOf(currentExceptionTotal));
            exceptionSection.addProperty(totalTranCountProp);

            if (table != null) {
                // Same scheme as the totals section: the hash covers this category's column-totals
                // row, with a key derived from monthOfReport.
                String hashValue = hashRowCounts(table, table.getRecords().size() - 1, 1);
                Property securityValueProp = new Property("Security Value", hashValue);
                exceptionSection.addProperty(securityValueProp);
            }

            exceptionCounts.addSection(exceptionSection);
        }

        Property totalNrExceptionsProp = new Property("Total Exception Transaction Count",
                String.valueOf(grandTotalExceptionCount));
        exceptionCounts.addProperty(totalNrExceptionsProp);

        // Stored on the counter so that addSummaryOfTotals can show it without summing the nested
        // maps again.
        participantCounter.setParticipantTotalExceptionCount(grandTotalExceptionCount);
        return exceptionCounts;
    }

    /*
     * Builds a section containing the billable transaction counts and their checksum
     */
    private Section collectBillableTranCounts(ParticipantTotalCounter participantCounter) throws XInfoCollection {
        // Only counts whose category was exactly "Billable" reach this map (see addTranCount).
        TreeMap<String, TreeMap<String, Integer>> billables = participantCounter.getBillables();

        Section billableTransactionCount = new Section("Billable Transaction Count Totals");

        // Null for an empty map, in which case the section shows a zero total and no security
        // value.
        Table table = populateCountsTable("Billable Transaction Totals", billables);

        if (table != null) {
            billableTransactionCount.addChildItem(table);
        }

        long totalCount = calculateTranCountTotals(billables);

        Property totalTranCountProp = new Property("Total Billable Transaction Count", String.valueOf(totalCount));
        billableTransactionCount.addProperty(totalTranCountProp);

        if (table != null) {
            // Hashes the billable column-totals row, as in the other count sections.
            String hashValue = hashRowCounts(table, table.getRecords().size() - 1, 1);
            Property securityValueProp = new Property("Security Value", hashValue);
            billableTransactionCount.addProperty(securityValueProp);
        }

        return billableTransactionCount;
    }

    /*
     * Builds a section containing potentially tampered counts and the dates without counts
     */
    private Section collectTamperedTranCounts(ParticipantTotalCounter participantCounter) throws XInfoCollection {
        // Tampered counts and the set of days that had data, both filled by addTranCount.
        TreeSet<TransactionCount> tampered = participantCounter.getTampered();
        TreeSet<String> dates = participantCounter.getDates();

        Section tamperedTranCategories = new Section("Transaction Volume Validation");

        ArrayList<String[]> tamperedList = new ArrayList<String[]>();

        Iterator<TransactionCount> tamperedCounts = tampered.iterator();

        while (tamperedCounts.hasNext()) {
            TransactionCount tamperedCount = tamperedCounts.next();
            // The message type is rendered with the same Iso8583Post.MsgType.toString call that
            // addCount uses for its column keys, so both tables show the same form.
            String[] category = { tamperedCount.getDate(),
                    Iso8583Post.MsgType.toString(tamperedCount.getMessageType()), tamperedCount.getTranType(),
                    tamperedCount.getCategory() };
            tamperedList.add(category);
        }

        // The tampered table is added only when at least one count failed its check, so an
        // untouched month shows no such table.
        if (tamperedList.size() != 0) {
            Table table = new Table("Tampered Transaction Totals", tamperedColumnNames, tamperedList);
            tamperedTranCategories.addChildItem(table);
        }

        // Lists every day from 1 to daysInMonth that had no count row. For a current-month report,
        // days not yet loaded therefore also appear.
        ArrayList<String[]> missingDates = populateMissingDates(dates);
        if (missingDates.size() != 0) {
            Table missingDatesTable = new Table("Dates with no counts available", datesColumnNames, missingDates);
            tamperedTranCategories.addChildItem(missingDatesTable);
        }
        return tamperedTranCategories;
    }

    /**
     * Adds a transaction count to the given participant counter and records it as tampered if its secure value does
     * not match.
     * 
     * @throws Exception
     */
    public void addTranCount(ParticipantTotalCounter participantCounter, TransactionCount tranCount,
            SecurityManager securityManager, String secureValue) throws Exception {

        // Each count is added to the TOTAL map and then to exactly one of BILLABLE or EXCEPTION.
        String reportDate = tranCount.getDate();
        TreeMap<String, TreeMap<String, Integer>> exceptionTranCounts = null;

        participantCounter.addCount(EParticipantCounterType.TOTAL, tranCount);

        // Only the exact, case-sensitive category "Billable" is billable. Any other category is
        // filed under its own name in the exception maps.
        if ("Billable".equals(tranCount.getCategory())) {
            participantCounter.addCount(EParticipantCounterType.BILLABLE, tranCount);
        } else {
            participantCounter.addCount(EParticipantCounterType.EXCEPTION, tranCount);
        }
        // if tampered, then add to another collection
        if (isTampered(securityManager, tranCount, secureValue)) {
            participantCounter.getTampered().add(tranCount);
        }

        // Records which days had data, for populateMissingDates.
        if (!participantCounter.getDates().contains(reportDate)) {
            participantCounter.getDates().add(reportDate);
        }
    }

    /**
     * Reads every count row for the period and distributes it to counters. Needs globalCounter and
     * the category maps to be loaded already.
     */
    private void loadTransactionCounts(String fromDate, String toDate) throws XIllegalMethodParameter, SQLException,
            Exception {

        if (fromDate == null) {
            throw new XIllegalMethodParameter("fromDate", "May not be null.");
        }

        if (toDate == null) {
            throw new XIllegalMethodParameter("toDate", "May not be null.");
        }

        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        String reportDate = null;
        SecurityManager securityManager = null;
        try {
            // One SecurityManager serves every row's tamper check; it is disposed in the finally
            // block.
            securityManager = new SecurityManager();
            cn = JdbcManager.getDefaultConnection();
            // Result columns are read by position: 1 date, 2 message type, 3 transaction type, 4
            // category, 5 nullable participant id, 6 count, 7 stored secure value.
            stmt = cn.prepareCall("{call tbp_get_tran_counts_for_period(?,?)}");
            stmt.setString(1, fromDate);
            stmt.setString(2, toDate);
            rs = stmt.executeQuery();

            while (rs.next()) {
                reportDate = rs.getString(1);
                int msgType = rs.getInt(2);
                String tranType = rs.getString(3);
                String category = rs.getString(4);
                // getInt returns 0 for SQL NULL, so wasNull is what separates a missing id from
                // participant 0.
                Integer participantId = rs.getInt(5);
                if (rs.wasNull()) {
                    participantId = null;
                }
                int count = rs.getInt(6);
                String secureValue = rs.getString(7);

                TransactionCount tranCount = new TransactionCount(reportDate, participantId, category, msgType,
                        tranType, count);

                if (participantId != null) {
                    String participantIdStr = participantId.toString();
                    // Counts for an id absent from the participant list get a counter named
                    // "Unknown", seeded with a copy of the global categories as they stand at this
                    // point.
                    if (!participantCounters.containsKey(participantIdStr)) {
                        participantCounters.put(participantIdStr, new ParticipantTotalCounter(participantId, "Unknown"));

                        ParticipantTotalCounter participantCounter = participantCounters.get(participantIdStr);
                        TreeMap<String, ExceptionCategory> exceptionCategories = participantCounter
                                .getExceptionCategories();
                        exceptionCategories.putAll(globalCounter.getExceptionCategories());
                    }

                    ParticipantTotalCounter participantCounter = participantCounters.get(participantIdStr);
                    // The row goes into its participant's counter here and into the global counter
                    // below, so the global counter holds the grand total.
                    addTranCount(participantCounter, tranCount, securityManager, secureValue);

                } else {

                    // The no-id counter is created lazily, so collect reports it only when at
                    // least one such row exists. It is seeded with the global categories like an
                    // unknown participant.
                    if (nullParticipantCounter == null) {
                        nullParticipantCounter = new ParticipantTotalCounter(null, "Non-Participant Count");
                        TreeMap<String, ExceptionCategory> globalExceptionCategories = globalCounter
                                .getExceptionCategories();
                        TreeMap<String, ExceptionCategory> exceptionCategories = nullParticipantCounter
                                .getExceptionCategories();
                        exceptionCategories.putAll(globalExceptionCategories);
                    }

                    addTranCount(nullParticipantCounter, tranCount, securityManager, secureValue);
                }
                // Every row, whatever its participant, is also added to the global counter.
                addTranCount(globalCounter, tranCount, securityManager, secureValue);
            }
            // Commits the read before the finally block releases the connection, statement and
            // result set.
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            // Disposal and cleanup run whether loading succeeds or throws.
            if (securityManager != null) {
                securityManager.dispose();
            }
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /*
     * Add all participants to the Map of Counters
     */
    private void loadParticipants() throws SQLException {
        // Creates one counter per row of the participant procedure: column 1 is the id and column
        // 2 the display name.
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try {
            cn = JdbcManager.getDefaultConnection();

            stmt = cn.prepareCall("{call tbp_participants_get()}");

            rs = stmt.executeQuery();

            while (rs.next()) {
                Integer participantId = rs.getInt(1);
                if (rs.wasNull()) {
                    participantId = null;
                }
                String participantName = rs.getString(2);
                // Keys are the id's decimal string, matching the keys used in
                // loadTransactionCounts and loadExceptionCategories. A repeated id replaces the
                // earlier counter.
                participantCounters.put(participantId.toString(),
                        new ParticipantTotalCounter(participantId, participantName));
            }

            // Commit precedes cleanup, as in the other loaders.
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /*
     * Load the configured exception categories into the counters and determine whether each one is enabled
     */
    private void loadExceptionCategories() throws Exception {
        // Reads category rows and decides each one's enabled state from its stored secure value,
        // then merges the global categories into each participant's map.
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        SecurityManager securityManager = null;
        boolean state = false;

        try {
            securityManager = new SecurityManager();

            cn = JdbcManager.getDefaultConnection();

            stmt = cn.prepareCall("{call tbp_get_exception_categories()}");

            rs = stmt.executeQuery();

            while (rs.next()) {
                // Columns: 1 priority, 2 nullable participant id, 3 category name, 4 transaction
                // profile text, 5 description, 6 stored secure value.
                int priority = rs.getInt(1);
                Integer participantId = rs.getInt(2);
                if (rs.wasNull()) {
                    participantId = null;
                }
                String category = rs.getString(3);
                TranProfile tranProfile = new TranProfile(rs.getString(4));
                String description = rs.getString(5);
                String secureValue = rs.getString(6);

                // The key password joins the id string (empty for global rows), the category name
                // and the profile name. Each category row therefore has its own key, and a stored
                // value copied to another row will not match.
                String password = ((participantId == null) ? "" : participantId.toString()) + category
                        + tranProfile.getProfileName();
                Key key = SecurityManager.generatePBEKey(password);
                // HMAC_SHA256 of the ENABLED status under the row's key, Base64-encoded for
                // comparison with the stored text.
                String enabledHash = Base64.byteArrayToBase64(securityManager.hash(key,
                        ExceptionCategory.Status.ENABLED,
                        SecurityManager.DigestAlgorithm.HMAC_SHA256));
                String disabledHash = Base64.byteArrayToBase64(securityManager.hash(key,
                        ExceptionCategory.Status.DISABLED,
                        SecurityManager.DigestAlgorithm.HMAC_SHA256));

                // Reset for each row. Only an exact match with the enabled hash yields true; any
                // other stored value, including the disabled hash, leaves the category disabled.
                state = false;
                if (secureValue.equals(enabledHash)) {
                    state = true;
                }

                // Participant-specific rows go into that participant's own map, which requires
                // loadParticipants to have created the counter.
                if (participantId != null) {
                    ParticipantTotalCounter participantCounter = participantCounters.get(participantId.toString());
                    TreeMap<String, ExceptionCategory> exceptionCategory = participantCounter
                            .getExceptionCategories();
                    exceptionCategory.put(
                            category,
                            new ExceptionCategory(priority, participantId, category, tranProfile, description,
                                    secureValue, state));
                } else {
                    // Rows without a participant id are global. A later row with the same category
                    // name overwrites the earlier one in this map.
                    globalCounter.exceptionCategories.put(
                            category,
                            new ExceptionCategory(priority, participantId, category, tranProfile, description,
                                    secureValue, state));
                }
            }
            JdbcManager.commit(cn, stmt, rs);
            // the set of exception categories configured for a participant are a combination of the globally applicable
            // exception categories
            // and those configured for a participant. In the case where the exception category is the same, the
            // participant one should be considered and not the global one...
            for (String participantId : participantCounters.keySet()) {
                ParticipantTotalCounter participantCounter = participantCounters.get(participantId);
                TreeMap<String, ExceptionCategory> participantExceptionCategories = participantCounter
                        .getExceptionCategories();
                TreeMap<String, ExceptionCategory> tempExceptionCategories = new TreeMap<String, ExceptionCategory>();

                tempExceptionCategories.putAll(globalCounter.getExceptionCategories());
                tempExceptionCategories.putAll(participantExceptionCategories);
                // The existing map is cleared and refilled rather than replaced, so the counter
                // keeps the same map object that its getter returns.
                participantExceptionCategories.clear();
                participantExceptionCategories.putAll(tempExceptionCategories);

            }
        } finally {
            // Only JDBC resources are released here.
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /*
     * With the given security manager (to prevent it being created multiple times) the security manager will hash the
     * tran count sample and compare this new value with the one stored in the database. It will then determine if the
     * values differ, i.e. the transaction count data has been tampered with.
     */
    private boolean isTampered(SecurityManager securityManager, TransactionCount tranCount, String secureValue)
            throws Exception {
        // True on any mismatch between the freshly computed value and the stored text, including a
        // null stored value, since equals(null) is false.
        int tranCountSample = tranCount.getCount();
        String newValue = tranCount.getHashedCount(securityManager, tranCountSample);
        return !newValue.equals(secureValue); // if they are different, then the transaction count has been tampered
                                              // with.
    }

    /*
     * Given a name and a two-level TreeMap containing transaction counts, where the keys per data correspond to the following categories: First-level: comprised of the set of transaction types, sorted Second-levels: set
     * of message types containing transaction counts, sorted by message type Populate a Table data structure and returns
     * it as an object.
     */
    private Table populateCountsTable(String name, TreeMap<String, TreeMap<String, Integer>> transactionCounts) {

        // Turns a transaction type to message type to count map into table rows, or returns null
        // for an empty map. Example: A with m1 2, and B with m1 1 and m2 3, gives columns
        // Transaction Type, m1, m2, rows A 2 0 and B 1 3, and a last row Totals 3 3.
        String tranType = null;
        String msgType = null;
        int count = 0;
        Integer tranCount = null;
        String[] row = null;
        TreeMap<String, Integer> map = null;
        ArrayList<String[]> records = new ArrayList<String[]>();
        if (transactionCounts.keySet().size() == 0) {
            return null;
        }
        // Columns are the sorted union of message types across all transaction types, so every row
        // has the same width.
        String[] columnNames = populateColumnNames(transactionCounts);
        // Index 0 stays unused because column 0 holds the row label.
        int[] totals = new int[columnNames.length];

        for (int i = 0; i < totals.length; i++) {
            totals[i] = 0;
        }

        // for each transaction counter map. construct a row from the map
        for (Iterator<String> e = transactionCounts.keySet().iterator(); e.hasNext();) {
            tranType = e.next();
            map = transactionCounts.get(tranType);
            row = new String[columnNames.length];

            row[0] = tranType;

            for (int i = 1; i < columnNames.length; i++) {
                msgType = columnNames[i];
                tranCount = map.get(msgType);
                // A message type that this transaction type lacks is shown as 0 and adds nothing
                // to the column total.
                if (tranCount == null) {
                    count = 0;
                } else {
                    count = tranCount.intValue();
                }
                row[i] = String.valueOf(count);
                totals[i] += count;
            }
            records.add(row);
        }

        String[] totalsRow = new String[columnNames.length];
        // The totals row is appended last; callers of hashRowCounts rely on it being at index
        // size()-1.
        totalsRow[0] = "Totals";
        for (int i = 1; i < columnNames.length; i++) {
            totalsRow[i] = String.valueOf(totals[i]);
        }
        records.add(totalsRow);
        return new Table(name, columnNames, records);
    }

    /*
     * Given a name and a TreeMap containing exceptionCategory objects, populate a table showing the exception category's
     * priority, category name and state.
     */
    private Table populateExceptionCategoryTable(String name,
            TreeMap<String, ExceptionCategory> exceptionCategories) throws Exception {
        // Returns null for an empty map, so the caller adds no table.
        if (exceptionCategories.keySet().size() == 0) {
            return null;
        }

        String[] columnNames = { "Priority", "Category", "State" };

        String[] row = null;
        ArrayList<String[]> records = new ArrayList<String[]>();
        SecurityManager securityManager = null;

        try {
            securityManager = new SecurityManager();

            // Rows follow ExceptionCategory's natural ordering rather than category-name order.
            TreeSet<ExceptionCategory> exceptionCatSet = new TreeSet<ExceptionCategory>(exceptionCategories.values());

            int priorityCount = 0;
            for (Iterator<ExceptionCategory> categories = exceptionCatSet.iterator(); categories.hasNext();) {
                ExceptionCategory exceptionCategory = categories.next();
                String category = exceptionCategory.getCategory();
                String secureValue = exceptionCategory.getSecureValue();
                String tranType = exceptionCategory.getTranProfileName();
                Integer participantId = exceptionCategory.getParticipantId();
                boolean enabled = exceptionCategory.isEnabled();
                String state = enabled ? "Enabled" : "Disabled";

                row = new String[columnNames.length];

                // The Priority column shows the 1-based position in that ordering, not the
                // priority value read from the database.
                priorityCount++;
                row[0] = Integer.toString(priorityCount);
                row[1] = category;
                row[2] = state;

                records.add(row);
            }
        } finally {
            if (securityManager != null) {
                securityManager.dispose();
                securityManager = null;
            }
        }
        return new Table(name, columnNames, records);
    }

    /*
     * Return the total of the transaction counts for set of counts categorised into the message type and transaction
     * profile.
     */
    private long calculateTranCountTotals(TreeMap<String, TreeMap<String, Integer>> transactionCounts) {
        // Summed into a long. A null or empty map yields 0, and so does a map whose inner maps are
        // all empty.
        long total = 0;

        // if nothing was passed back or the set is empty, return a total of 0
        if ((transactionCounts == null) || (transactionCounts.size() == 0)) {
            return 0;
        }
        for (Iterator<TreeMap<String, Integer>> tranCountsIterator = transactionCounts.values().iterator(); tranCountsIterator
                .hasNext();) {
            TreeMap<String, Integer> tranCounts = tranCountsIterator.next();

            for (Iterator<Integer> valuesIterator = tranCounts.values().iterator(); valuesIterator.hasNext();) {
                Integer count = valuesIterator.next();
                total += count.longValue();
            }

        }
        return total;
    }

    /*
     * Build a string array containing transaction types and the message types it constitutes 'Transaction type'
     * (msgtype1, msgtype2, ...msgtypen)
     */
    private String[] populateColumnNames(TreeMap<String, TreeMap<String, Integer>> transactionCounts) {
        // Collects every message type seen under any transaction type into one lexicographically
        // sorted set, then puts "Transaction Type" in front as the label column.
        String tranType = null;
        String msgType = null;

        TreeMap<String, Integer> map = null;
        TreeSet<String> messageTypes = new TreeSet<String>();

        // iterate through the set of all transaction types
        for (Iterator<String> e = transactionCounts.keySet().iterator(); e.hasNext();) {
            tranType = e.next();
            // get the message type list per transaction type
            map = transactionCounts.get(tranType);
            // iterate through the the set of message types for each transaction type
            for (Iterator<String> e2 = map.keySet().iterator(); e2.hasNext();) {
                msgType = e2.next();
                // find out if the message type has already been added to the ordered set of message types for this
                // profile.
                // If not, add it
                if (!messageTypes.contains(msgType)) {
                    messageTypes.add(msgType);
                }
            }
        }
        // Example: inner keys m2, m1 and m1 produce Transaction Type, m1, m2.
        String[] msgTypes = messageTypes.toArray(new String[messageTypes.size()]);
        String[] columnNames = new String[msgTypes.length + 1];

        columnNames[0] = "Transaction Type";
        System.arraycopy(msgTypes, 0, columnNames, 1, msgTypes.length);
        return columnNames;
    }

    /**
     * Per-counter accumulation: totals, billables and exceptions maps, the configured categories,
     * tampered counts, the days seen, and the exception total stored during rendering.
     */
    static class ParticipantTotalCounter {
        private Integer participantId;
        private String participantName;
        private long totalExceptionCount;
        private TreeMap<String, TreeMap<String, Integer>> totals;
        private TreeMap<String, TreeMap<String, Integer>> billables;
        /**
         * Category name, then transaction type, then rendered message type, holding a count.
         */
        private TreeMap<String, TreeMap<String, TreeMap<String, Integer>>> exceptions; // keyed by exception category

        /**
         * Category name to configuration; filled by loadExceptionCategories and the seeding in
         * loadTransactionCounts.
         */
        private TreeMap<String, ExceptionCategory> exceptionCategories;

        /**
         * Counts whose stored secure value failed the check in isTampered.
         */
        private TreeSet<TransactionCount> tampered;
        private TreeSet<String> dates = new TreeSet<String>();

        /**
         * All maps and sets start empty, so rendering an untouched counter yields zero totals and
         * null tables.
         */
        ParticipantTotalCounter(Integer participantId) {
            this.participantId = participantId;
            totals = new TreeMap<String, TreeMap<String, Integer>>();
            billables = new TreeMap<String, TreeMap<String, Integer>>();
            exceptionCategories = new TreeMap<String, ExceptionCategory>();
            exceptions = new TreeMap<String, TreeMap<String, TreeMap<String, Integer>>>();
            tampered = new TreeSet<TransactionCount>();
            dates = new TreeSet<String>();
        }

        /**
         * Only this constructor is called in the shown code, so participantName is always set.
         */
        ParticipantTotalCounter(Integer participantId, String participantCountName) {
            this(participantId);
            this.participantName = participantCountName;
        }

        private void setParticipantTotalExceptionCount(long totalExceptionCount) {
            this.totalExceptionCount = totalExceptionCount;
        }

        private TreeMap<String, TreeMap<String, Integer>> getBillables() {
            return billables;
        }

        /**
         * Get-or-create: inserts an empty inner map for a new transaction type and returns the map
         * stored in billables, so the caller's edits land in the counter.
         */
        private TreeMap<String, Integer> getBillablesPerTranType(String tranType) {
            if (billables.get(tranType) == null) {
                TreeMap<String, Integer> billablesPerTranType = new TreeMap<String, Integer>();
                this.billables.put(tranType, billablesPerTranType);
            }
            return billables.get(tranType);
        }

        private TreeMap<String, TreeMap<String, TreeMap<String, Integer>>> getExceptions() {
            return exceptions;
        }

        private TreeMap<String, ExceptionCategory> getExceptionCategories() {
            return exceptionCategories;
        }

        /**
         * Get-or-create for a category's transaction-type map, following the same pattern as the
         * totals and billables helpers.
         */
        private TreeMap<String, TreeMap<String, Integer>> getExceptionsPerCategory(String category) {
            if (exceptions.get(category) == null) {
                TreeMap<String, TreeMap<String, Integer>> exceptionsPerCategory = new TreeMap<String, TreeMap<String, Integer>>();
                this.exceptions.put(category, exceptionsPerCategory);
            }
            return exceptions.get(category);
        }

        /**
         * Get-or-create inside the given category map rather than a field, so it must receive the
         * map returned by getExceptionsPerCategory.
         */
        private TreeMap<String, Integer> getExceptionsPerTranType(String tranType,
                TreeMap<String, TreeMap<String, Integer>> categoryExceptions) {
            if (categoryExceptions.get(tranType) == null) {
                TreeMap<String, Integer> exceptionsPerCategory = new TreeMap<String, Integer>();
                categoryExceptions.put(tranType, exceptionsPerCategory);
            }
            return categoryExceptions.get(tranType);
        }

        private Integer getParticipantId() {
            return participantId;
        }

        private String getParticipantName() {
            return participantName;
        }

        private TreeMap<String, TreeMap<String, Integer>> getTotals() {
            return totals;
        }

        /**
         * Get-or-create for the totals map; the returned inner map is live, so addCount's put
         * updates the counter directly.
         */
        private TreeMap<String, Integer> getTotalsPerTranType(String tranType) {
            if (totals.get(tranType) == null) {
                TreeMap<String, Integer> totalsPerTranType = new TreeMap<String, Integer>();
                this.totals.put(tranType, totalsPerTranType);
            }
            return totals.get(tranType);
        }

        private TreeSet<TransactionCount> getTampered() {
            return tampered;
        }

        private TreeSet<String> getDates() {
            return dates;
        }

        private long getParticipantTotalExceptionCount() {
            return totalExceptionCount;
        }

        private void putBillableTranTypeCount(String tranType, TreeMap<String, Integer> billablesPerTranType) {
            this.billables.put(tranType, billablesPerTranType);
        }

        private void putTotalTranTypeCount(String tranType, TreeMap<String, Integer> totalsPerTranType) {
            this.totals.put(tranType, totalsPerTranType);
        }

        private void addExceptionCategory(String category, TreeMap<String, TreeMap<String, Integer>> exceptionCount) {
            this.exceptions.put(category, exceptionCount);
        }

        private void putExceptionTranTypeCount(String category,
                TreeMap<String, TreeMap<String, Integer>> exceptionCount) {
            this.exceptions.put(category, exceptionCount);
        }

        private boolean isNull(Object obj) {
            return (obj == null);
        }

        /**
         * Chooses the target map by counter type, then adds the count into the cell for the
         * rendered message type. Example: a cell holding 5 and an incoming count of 3 becomes 8,
         * while a missing cell simply receives 3.
         */
        private void addCount(EParticipantCounterType totalCounterType, TransactionCount tranCount) {
            int newCount = tranCount.getCount();

            String tranType = tranCount.getTranType();
            TreeMap<String, Integer> countsPerTranType = null;

            if (EParticipantCounterType.BILLABLE == totalCounterType) {
                countsPerTranType = this.getBillablesPerTranType(tranType); // get or create
                this.putBillableTranTypeCount(tranType, countsPerTranType); // this is using a map, so fine to put
                                                                            // same item twice
            } else if (EParticipantCounterType.TOTAL == totalCounterType) {
                countsPerTranType = this.getTotalsPerTranType(tranType); // get or create
                this.putTotalTranTypeCount(tranType, countsPerTranType); // this is using a map, so fine to put same
                                                                         // item twice
            } else if (EParticipantCounterType.EXCEPTION == totalCounterType) {
                String tranCountCategory = tranCount.getCategory();
                TreeMap<String, TreeMap<String, Integer>> participantExceptionTranCounts = this
                        .getExceptionsPerCategory(tranCountCategory); // get or create per category
                countsPerTranType = this.getExceptionsPerTranType(tranType, participantExceptionTranCounts); // get or
                                                                                                             // create
                                                                                                             // per
                                                                                                             // tranType
                this.putExceptionTranTypeCount(tranCountCategory, participantExceptionTranCounts); // this is using a
                                                                                                   // map, so fine
                                                                                                   // to put same item
                                                                                                   // twice
            }

            // The message type is rendered to the string form that becomes a column header in
            // populateCountsTable.
            String msgTypeHex = Iso8583Post.MsgType.toString(tranCount.getMessageType());

            Integer currentCount = countsPerTranType.get(msgTypeHex);

            if (currentCount != null) {
                newCount += currentCount.intValue();
            }
            countsPerTranType.put(msgTypeHex, newCount);
        }
    }

    /**
     * Selects which of the counter's three maps addCount updates.
     */
    enum EParticipantCounterType {
        BILLABLE, TOTAL, EXCEPTION;
    }

    // Computes a security value for a row of a report table by hashing the concatenated counts of the row with a key
    // derived from the report month.
    private String hashRowCounts(Table table, int rowIndex, int starting_column) throws XInfoCollection {
        // Concatenates the row's cells from starting_column with no separator and hashes them with
        // HMAC_SHA256 under a key derived from monthOfReport. The same totals in the same month
        // always give the same Base64 value.
        SecurityManager securityManager = null;
        try {
            List<String[]> records = table.getRecords();
            String[] counts = records.get(rowIndex);
            StringBuffer sb = new StringBuffer();
            String concatenatedCounts = null;
            for (int i = starting_column; i < counts.length; i++) {
                sb.append(counts[i]);
            }
            concatenatedCounts = sb.toString();
            securityManager = new SecurityManager();
            String password = monthOfReport;
            Key key = SecurityManager.generatePBEKey(password);
            return Base64.byteArrayToBase64(securityManager.hash(key, Transform.getData(concatenatedCounts),
                    SecurityManager.DigestAlgorithm.HMAC_SHA256));
        } catch (Exception e) {
            // Any failure in reading the row, deriving the key or hashing becomes an
            // XInfoCollection naming the table.
            throw new XInfoCollection("The report table " + table.getName() + " could not be validated.");
        } finally {
            // Disposed whether hashing succeeds or fails.
            if (securityManager != null) {
                securityManager.dispose();
            }
        }
    }

    // uses the reporting period (monthOfReport) determined at initialisation and compares to the list of dates for
    // which
    // transactions were found to be stored for the report period specified.
    private ArrayList<String[]> populateMissingDates(TreeSet<String> dates) {
        // Example: for a 30-day month it checks monthOfReport followed by the day numbers 01 to
        // 30, each resized to two characters with '0', and returns those absent from dates in
        // ascending order.
        ArrayList<String[]> missingDates = new ArrayList<String[]>();
        String date = null;
        int i;
        for (i = 1; i <= daysInMonth; i++) {
            date = monthOfReport + Pack.resize(String.valueOf(i), 2, '0', false);
            if (!dates.contains(date)) {
                missingDates.add(new String[] { date });
            }
        }
        return missingDates;
    }

    /**
     * Resolves the option to a yyyyMM month, positions reportCalendar in it, and sets fromDate,
     * toDate, daysInMonth and possibly shouldPopulateTables.
     */
    private void initReportPeriod() throws XInfoCollection {

        DateTime now = new DateTime();
        reportCalendar = Calendar.getInstance();

        monthOfReport = getConfig().getOption(CFG_TRAN_VOLUME_REPORT_MONTH.getName());

        // Null, "Current" in any case, or the literal current yyyyMM all select the current month,
        // with reportCalendar left at now.
        if ((monthOfReport == null) || (ConfigOptionValues.CURRENT.equalsIgnoreCase(monthOfReport))
                || (monthOfReport.equals(now.get("yyyyMM")))) {
            monthOfReport = new DateTime(reportCalendar.getTime()).get("yyyyMM");
        } else if (ConfigOptionValues.PREVIOUS.equalsIgnoreCase(monthOfReport)) {
            // Calendar arithmetic handles the year boundary, so January moves to December of the
            // previous year.
            reportCalendar.add(Calendar.MONTH, -1);
            monthOfReport = new DateTime(reportCalendar.getTime()).get("yyyyMM");
        } else {
            // An explicit value is taken as yyyyMM. Its month digits minus one must fall within
            // Calendar's month range (0 to 11), so a month of 13 is rejected here.
            int month = Integer.parseInt(monthOfReport.substring(4));
            if (((month - 1) < reportCalendar.getActualMinimum(Calendar.MONTH))
                    || ((month - 1) > reportCalendar.getActualMaximum(Calendar.MONTH))) {
                throw new XInfoCollection("The configured report month (" + monthOfReport
                        + ") does not contain a valid month value.");
            }
            Date reportDate;
            try {
                // Parsed as yyyyMM, which places reportCalendar inside the configured month; a
                // parse failure is rethrown with its cause.
                reportDate = new DateTime("yyyyMM", monthOfReport).toDate();
                reportCalendar.setTime(reportDate);
            } catch (ParseException e) {
                throw new XInfoCollection("The configured report month (" + monthOfReport
                        + ") is not a valid YYYYMM value.", e);
            }
        }
        // at this point, reportCalendar should be initialised to the month for which we wish to calculate a TBP volume
        // report and monthOfReport should be in YYYYMM format.
        fromDate = monthOfReport + Pack.resize(String.valueOf(reportCalendar.getActualMinimum(Calendar.DAY_OF_MONTH)), 2,
                '0', false);

        // For the current month the period ends on the previous day, read from reportCalendar,
        // which still holds now on this branch.
        if (monthOfReport.equals(now.get("yyyyMM"))) {
            int today = reportCalendar.get(Calendar.DAY_OF_MONTH);
            if (today > 1) {
                toDate = monthOfReport + Pack.resize(String.valueOf(today - 1), 2, '0', false);
            } else { // on the first day of the month we do not have any total counts yet, so the first order of
                     // business is to get the
                // total counts from the last month.
                reportCalendar.add(Calendar.MONTH, -1); // adjust the months and recalculate the from and to dates
                monthOfReport = new DateTime(reportCalendar.getTime()).get("yyyyMM");
                fromDate = monthOfReport
                        + Pack.resize(String.valueOf(reportCalendar.getActualMinimum(Calendar.DAY_OF_MONTH)), 2, '0',
                                false);
                toDate = monthOfReport
                        + Pack.resize(String.valueOf(reportCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)), 2, '0',
                                false);
            }
        } else if (monthOfReport.compareTo(now.get("yyyyMM")) > 0) { // if the month of report is later than this month
                                                                     // YYYYMM then don't do anything
            shouldPopulateTables = false;
        } else { // then we must be looking at a previous month to this one, pick the entire month
            // Past months cover every day of the month.
            toDate = monthOfReport + Pack.resize(String.valueOf(reportCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)),
                    2, '0', false);
        }
        // Read after any month adjustment, so it matches the month that monthOfReport finally
        // names.
        daysInMonth = reportCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
