package belvidor.realtime.apps.tranmgr.tbp;

import java.security.Key;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import belvidor.realtime.apps.tranmgr.Config;
import belvidor.realtime.apps.tranmgr.EncryptionManager;
import belvidor.realtime.apps.tranmgr.tranprofile.TranMatchResult;
import belvidor.realtime.apps.tranmgr.tranprofile.TranProfile;
import belvidor.realtime.apps.tranmgr.tranprofile.TranProfileManager;
import belvidor.realtime.apps.tranmgr.tranprofile.TransactionData;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidExceptionCategoryConfigError;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidTranCountError;
import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Base64;

/**
 * Manages the caching of {@link TransactionCount} instances and updating the
 * instances when transactions are eligible for tran counting.
 * <p>
 * Counts are cached by date, loaded from the database on configuration and
 * updated in memory as transactions are counted. A scheduled task periodically
 * persists counts that have changed. Persisted counts are signed with an
 * HMAC-SHA256 digest, which is verified when the counts are loaded again.
 * 
 * <h4>Reconfiguration</h4>
 * 
 * <p>
 * Upon reconfiguration, the counts held by the previous configuration are
 * merged with the newly loaded counts, such that the in-memory counts take
 * precedence over loaded counts for the same tran count key. Counts for which
 * no persisted count is retrieved on reconfiguration are retained.
 * 
 * <h4>Stored procedures</h4>
 * 
 * <ul>
 * <li>tbp_get_exception_categories
 * <li>tbp_get_tran_counts
 * <li>tbp_update_tran_count
 * </ul>
 * 
 */
@SuppressWarnings("serial")
public class TransactionCountManager extends ConfigManager.AConfig {
    private ConfigData configData = null;
    
    public TransactionCountManager() {
        super(ConfigData.class);
    }
    
    @Override
    public void activate(ConfigManager.AConfigData newConfigData) {
        // Later countTransaction calls use this data; nothing here stops the task of the previous
        // data, which is done in activateConfiguration.
        this.configData = (ConfigData) newConfigData;
    }

    @Override
    public ConfigManager.AConfigData createNewConfigData() throws Exception {
        return new ConfigData();
    }
    
    /**
     * Delegates this to the current configuration data instance.
     * @param tranData
     */
    public void countTransaction(TransactionData tranData) {
        configData.countTransaction(tranData);
    }
    
    @Override
    public void registerDependencies(ConfigManager manager) {
        // The encryption and profile managers are registered so their data is in the same
        // ConfigSet, which the loaders read by key.
        manager.register(new EncryptionManager());
        manager.register(new TranProfileManager());
    }

    /** Holds all configured data for {@link TransactionCountManager}. */
    public static class ConfigData extends ConfigManager.AConfigData {
        /**
         * Pattern for formatting the {@link TransactionCount#getDate()} date
         * format.
         */
        static final String KEY_DATE_FORMAT_PATTERN = "yyyyMMdd";
        /** The formatter by which to format the transaction count date. */
        private static final ThreadLocal<DateFormat> DATE_FORMATTER = new ThreadLocal<DateFormat>();
        /** No transaction type is set. */
        static final String NO_TRAN_TYPE = "NA";

        /** Exception categories in descending order of priority. */
        protected TreeSet<ExceptionCategory> exceptionCategories;
        /**
         * Transaction Categories configured for specific Participants (by ID).
         */
        protected Map<Integer, Map<String, ExceptionCategory>> exceptionCategoryOverrides;

        /**
         * Map of {@link TransactionCount} instances identified by date. Persisted
         * counts are loaded, and unpersisted counts maintained.
         */
        protected ConcurrentSkipListMap<String, ConcurrentHashMap<String, TransactionCount>> tranCounts;

        /** The scheduled executor service to flush the counts to the database. */
        protected ScheduledExecutorService scheduledExecutor;
        /** The scheduled task responsible for persisting tran counts. */
        protected ScheduledFuture<?> persistenceTask;

        /** Constructor. */
        public ConfigData() {
            exceptionCategories = new TreeSet<>();
            exceptionCategoryOverrides = new HashMap<>();
            tranCounts = new ConcurrentSkipListMap<>();
            // Each configuration owns one executor; activateConfiguration shuts down the executor
            // of the previous configuration.
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
            persistenceTask = null;
        }

        @Override
        public void loadConfiguration(ConfigManager.ConfigSet currentConfig, ConfigManager.ConfigSet newConfig)
                throws Exception {
            // Categories are loaded before counts; both use the encryption data from the new set,
            // not the active one.
            loadExceptionCategories(newConfig);
            loadTransactionCounts(newConfig);
        }

        /**
         * Loads exception categories configuration.
         * 
         * @param newConfig
         *            the new configuration set
         * @throws Exception
         *             if an error occurs
         */
        void loadExceptionCategories(ConfigManager.ConfigSet newConfig) throws Exception {
            final TranProfileManager.ConfigData newTranProfileCfg = (TranProfileManager.ConfigData) newConfig
                    .getConfig(Config.tran_profile_mgr.getKey());
            final EncryptionManager.ConfigData newEncryptionManagerCfg = (EncryptionManager.ConfigData) newConfig
                    .getConfig(Config.encryption_manager.getKey());
            // init storage
            Connection cn = null;

            CallableStatement stmt = null;
            ResultSet rs = null;

            try {
                // get categories
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall("{CALL tbp_get_exception_categories()}");
                rs = stmt.executeQuery();
                while (rs.next()) {
                    // get category details
                    int priority = rs.getInt(1);
                    // getInt returns 0 for SQL NULL, so wasNull is checked to tell a global
                    // category from participant 0.
                    Integer participantId = rs.getInt(2);
                    if (rs.wasNull()) {
                        participantId = null;
                    }
                    String category = rs.getString(3);
                    String profile = rs.getString(4);
                    String description = rs.getString(5);

                    String secureValue = rs.getString(6);

                    // The key password is participant ID (empty when global), category and profile
                    // name with no separator. Changing any of these in the database makes the
                    // stored value match neither hash.
                    String password = (participantId == null ? "" : participantId.toString()) + category + profile;
                    Key key = SecurityManager.generatePBEKey(password);

                    String enabledHash = Base64.byteArrayToBase64(
                            newEncryptionManagerCfg.getKeyedHash(key, ExceptionCategory.Status.ENABLED));

                    String disabledHash = Base64.byteArrayToBase64(
                            newEncryptionManagerCfg.getKeyedHash(key, ExceptionCategory.Status.DISABLED));

                    // check that the secureValue matches either the enabled or the disabled hash
                    if (!secureValue.equals(disabledHash) && !secureValue.equals(enabledHash)) {
                        EventRecorder.recordEvent(new TranmgrInvalidExceptionCategoryConfigError(
                                new AContext[] { new ApplicationContext("Transaction Manager") },
                                new Object[] {category, "" + participantId}));
                    }

                    // resolve the transaction profile
                    TranProfile tranProfile = newTranProfileCfg.getPrivate(profile);
                    // A missing profile stops the whole load, unlike a bad secure value.
                    if (tranProfile == null) {
                        throw new XSoftwareFailure("Failed to load the transaction profile for exception category: "
                                + category);
                    }

                    // set to collection
                    ExceptionCategory exceptionCategory = new ExceptionCategory(priority, participantId, category,
                            tranProfile, description, secureValue, secureValue.equals(enabledHash));
                    if (participantId == null) {
                        // global category; participant specific ones are kept as overrides
                        exceptionCategories.add(exceptionCategory);
                    } else {
                        Map<String, ExceptionCategory> overrides = exceptionCategoryOverrides.get(participantId);
                        if (overrides == null) {
                            overrides = new HashMap<>();
                            exceptionCategoryOverrides.put(participantId, overrides);
                        }
                        // A later row with the same participant and category replaces the earlier
                        // override.
                        overrides.put(category, exceptionCategory);
                    }
                }

                // commit changes
                JdbcManager.commit(cn, stmt, rs);
            } finally {
                JdbcManager.cleanup(cn, stmt, rs);
            }

        }

        /**
         * Loads transaction counts by date from the database. Each count is
         * verified against its stored hash; counts that fail verification are
         * reported and not loaded.
         * 
         * @param newConfig
         *            the configuration set
         * @throws Exception
         *             if an error occurs
         */
        void loadTransactionCounts(ConfigManager.ConfigSet newConfig) throws Exception {
            final EncryptionManager.ConfigData newEncryptionManagerCfg = (EncryptionManager.ConfigData) newConfig
                    .getConfig(Config.encryption_manager.getKey());

            Connection cn = null;

            CallableStatement stmt = null;
            ResultSet rs = null;

            try {

                // get counts
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall("{CALL tbp_get_tran_counts()}");
                rs = stmt.executeQuery();

                ConcurrentHashMap<String, TransactionCount> currentCounts = null;
                while (rs.next()) {
                    // get details
                    String countDate = rs.getString(1);
                    // Loaded rows go into this configuration's map. In-memory counts from the old
                    // configuration are merged over them later.
                    if (!tranCounts.containsKey(countDate)) {
                        currentCounts = new ConcurrentHashMap<>();
                        tranCounts.put(countDate, currentCounts);
                    } else {
                        currentCounts = tranCounts.get(countDate);
                    }

                    int messageType = rs.getInt(2);
                    String tranType = rs.getString(3);
                    String category = rs.getString(4);
                    // SQL NULL is read as 0 by getInt, so wasNull restores the null participant.
                    Integer participantId = rs.getInt(5);
                    if (rs.wasNull()) {
                        participantId = null;
                    }
                    int count = rs.getInt(6);
                    String secureValue = rs.getString(7);

                    TransactionCount tranCount = new TransactionCount(countDate, participantId, category, messageType,
                            tranType, count);
                    // Marked persisted so the persistor does not write back a value that came from
                    // the database.
                    tranCount.setPersisted(true);

                    // generate the new secured value and compare with stored
                    String newSecureValue = tranCount.getHashedCount(newEncryptionManagerCfg.getSecurityManager(), count);
                    // A row whose hash does not match is recorded and dropped, so counting for
                    // that key starts again at zero for that date.
                    if (secureValue.equals(newSecureValue)) {
                        currentCounts.put(tranCount.getKey(), tranCount);
                    } else {
                        EventRecorder.recordEvent(new TranmgrInvalidTranCountError(
                                new AContext[] { new ApplicationContext("Transaction Manager") },
                                new Object[] {countDate, category, "" +  messageType, tranType, "" + participantId}));
                    }
                }

                // commit changes
                JdbcManager.commit(cn, stmt, rs);
            } finally {
                JdbcManager.cleanup(cn, stmt, rs);
            }
        }

        @Override
        public EventRecordBag activateConfiguration(ConfigManager.ConfigSet oldConfig,
                ConfigManager.ConfigSet newConfig) {
            // carry over the counts held by the old configuration
            final ConcurrentSkipListMap<String, ConcurrentHashMap<String, TransactionCount>> oldTranCounts;
            if (oldConfig != null) {
                final Object tranCountMgrKey = Config.tran_count_mgr.getKey();
                final ConfigData oldConfigData = (ConfigData) oldConfig.getConfig(tranCountMgrKey);

                oldTranCounts = oldConfigData.tranCounts;

                // shutdown executors
                if (oldConfigData.persistenceTask != null) {
                    // The old task is cancelled with interruption and its executor is stopped
                    // before the new task starts, so two persistors do not write the same counters
                    // at once.
                    oldConfigData.persistenceTask.cancel(true);
                }
                oldConfigData.scheduledExecutor.shutdownNow();
            } else {
                oldTranCounts = new ConcurrentSkipListMap<>();
            }
            
            // Old maps win: putAll replaces loaded counts with the same key, and whole dates with
            // no loaded rows are taken over as they are. The old configuration's objects are
            // shared, not copied, so a thread still counting through them keeps updating the same
            // counters.
            for (String countDate : oldTranCounts.keySet()) {
                ConcurrentHashMap<String, TransactionCount> oldCounts = oldTranCounts.get(countDate);
                if (tranCounts.containsKey(countDate)) {
                    tranCounts.get(countDate).putAll(oldCounts);
                } else {
                    tranCounts.put(countDate, oldCounts);
                }
            }
            // Keeps only the newest two dates, such as 20240102 and 20240103, after merging.
            this.removeOldTranCounts();

            // schedule periodic persistence of the counts
            this.persistenceTask = this.scheduledExecutor.scheduleAtFixedRate(new TranCountPersistor(),
                    SystemProperties.getTranMgrTranCountPersistInterval(),
                    SystemProperties.getTranMgrTranCountPersistInterval(), TimeUnit.MILLISECONDS);

            return null;
        }

        /**
         * Logs a transaction for tran counting. Firstly, the transaction is checked
         * for eligibility and if eligible, is evaluated for being a member of an
         * enabled exception category and is then counted under that category.
         * Transactions not matching any category configured are considered billable and
         * are also counted.
         * 
         * @param tranData
         *            the {@link TransactionData} instance to be counted
         */
        public void countTransaction(TransactionData tranData) {
            if (isEligibleForCount(tranData)) {
                // get the transaction information
                String currentDay = getDateFormatInstance().format(new Date());

                // get the transaction type from the message
                ConcurrentHashMap<String, TransactionCount> currentCounts = getTransactionCounts(currentDay);
                Integer participantId = getParticipantId(tranData);
                String category = matches(tranData);
                int messageType = getMessageType(tranData);
                String tranType = getTransactionType(tranData);

                String tranCountKey = TransactionCount.getKey(participantId, category, messageType, tranType);
                TransactionCount tranCount = currentCounts.get(tranCountKey);
                // Double-checked creation: putIfAbsent is not used, so the second lookup under the
                // lock stops two threads from creating separate counters and losing increments.
                if (tranCount == null) {
                    // not present yet, create it and add it to the map
                    synchronized (currentCounts) {
                        tranCount = currentCounts.get(tranCountKey);
                        if (tranCount == null) {
                            tranCount = new TransactionCount(currentDay, participantId, category, messageType, tranType, 0);
                            currentCounts.put(tranCount.getKey(), tranCount);
                        }
                    }
                }
                
                // update the count
                tranCount.updateCount(1);
            }
        }

        /**
         * Gets the map of transaction counts relating to the supplied date.
         *
         * @param date see {@link TransactionCount#getDate()} (format = {@link #KEY_DATE_FORMAT_PATTERN}).
         * @return the current transaction counts
         */
        ConcurrentHashMap<String, TransactionCount> getTransactionCounts(String date) {
            // see if its already in the map
            ConcurrentHashMap<String, TransactionCount> currentCounts = tranCounts.get(date);
            
            if (currentCounts != null) {
                return currentCounts;
            }
            
            // nope. acquire the lock to create it and ensure only one thread does it
            synchronized (this) {
                currentCounts = tranCounts.get(date);
                if (currentCounts == null) {
                    currentCounts = new ConcurrentHashMap<>();
                    tranCounts.put(date, currentCounts);
                    
                    // remove the older maps
                    this.removeOldTranCounts();
                }
                return currentCounts; 
            }
        }
        
        /**
         * Removes all but the two most recent entries from {@link #tranCounts}.
         */
        void removeOldTranCounts() {
            // Keeps the newest key and the one just below it. Keys are yyyyMMdd strings, so string
            // order is date order. With one or no date nothing is removed.
            String mostRecentDay = tranCounts.isEmpty() ? null : tranCounts.lastKey();
            if (mostRecentDay != null) {
                String previousDay = tranCounts.lowerKey(mostRecentDay);
                if (previousDay != null) {
                    String date = tranCounts.firstKey();
                    // Removes from the front until the previous day is first. The loop ends
                    // because previousDay is present in the map.
                    while (!date.equals(previousDay)) {
                        tranCounts.remove(date);
                        date = tranCounts.firstKey();
                    }
                }
            }
        }

        /**
         * Returns the message type to count transactions by.
         *
         * @param tranData supplies the transaction data to use.
         * @return message type
         */
        int getMessageType(TransactionData tranData) {
            if (tranData != null && tranData.getTransactionProxy() != null) {
                // Counts by the original message type, so a request and its repeat fall into the
                // same counter.
                return Iso8583.MsgType.getOriginalMsgType(tranData.getTransactionProxy().getMsgType());
            }
            throw new XInvalidInput("Message type is not set in transaction data.");
        }
        
        /**
         * Returns the tran type to count transactions by. If the transaction has no type
         * set, {@link #NO_TRAN_TYPE} is returned.
         *
         * @param tranData supplies the transaction data to use.
         * @return tran type
         */
        String getTransactionType(TransactionData tranData) {
            if (tranData != null && tranData.getTransactionProxy() != null) {
                String tranType = tranData.getTransactionProxy().getTranType();
                // An empty or null tran type is stored as NA, so such transactions share one
                // counter.
                if (tranType == null || "".equals(tranType)) {
                    return NO_TRAN_TYPE;
                }
                return tranType;
            }
            throw new XInvalidInput("Transaction type is not set in transaction data.");
        }

        /**
         * Returns the participant ID to count transactions by.
         *
         * @param tranData supplies the transaction data to use.
         * @return participant ID
         */
        Integer getParticipantId(TransactionData tranData) {
            if (tranData != null && tranData.getTransactionProxy() != null) {
                return tranData.getTransactionProxy().getParticipantId();
            }
            throw new XInvalidInput("Transaction type is not set in transaction data.");
        }

        /**
         * Persists a {@link TransactionCount} instance. The tran count is assumed non-{@code null} and
         * is not checked. The value for {@link TransactionCount#isPersisted()} is set to
         * {@code true} and then reset to {@code false} if an exception is thrown during
         * database updates.
         * 
         * @param tranCount
         *            the tran count to persist.
         * @throws Exception
         *             if any error occurs
         */
        void persistTranCount(TransactionCount tranCount) throws Exception {
            // Marked persisted before the count is read. An increment arriving after this resets
            // the flag, so it is written on the next run.
            tranCount.setPersisted(true);
            // The same sample is written and hashed, so the stored value and its digest always
            // agree.
            int tranCountSample = tranCount.getCount();
            // Uses the security manager of the active encryption configuration; a count hashed
            // under one configuration may fail the check after the key changes.
            String hashedCount = tranCount.getHashedCount(Config.encryption_manager.getSecurityManager(), tranCountSample);
  
            Connection cn = null;
            CallableStatement stmt = null;
            try {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall("{CALL tbp_update_tran_count(?, ?, ?, ?, ?, ?, ?)}");
                int index = 1;
                Integer participantId = tranCount.getParticipantId();
                if (participantId == null) {
                    stmt.setNull(index++, Types.INTEGER);
                } else {
                    stmt.setInt(index++, participantId.intValue());
                }
                stmt.setString(index++, tranCount.getCategory());
                stmt.setString(index++, tranCount.getDate());
                stmt.setInt(index++, tranCount.getMessageType());
                stmt.setString(index++, tranCount.getTranType());
                stmt.setInt(index++, tranCountSample);
                stmt.setString(index++, hashedCount);
                stmt.executeUpdate();
                JdbcManager.commit(cn, stmt);
            } catch (Exception e) {
                tranCount.setPersisted(false);
                throw e;
            } finally {
                JdbcManager.cleanup(cn, stmt);
            }
        }

        /**
         * Checks if {@link TransactionData} matches a configured {@link ExceptionCategory}.
         * Categories are evaluated in priority order; a participant specific override,
         * if present, decides whether the category is enabled and which profile is used.
         * Disabled categories are skipped.
         * 
         * @param tranData
         *            the {@link TransactionData} instance to be checked
         * @return the name of the first {@link ExceptionCategory} matched by the
         *         {@link TransactionData} or
         *         {@link ExceptionCategory#NOT_AN_EXCEPTION_CATEGORY} if no match.
         */
        String matches(TransactionData tranData) {
            // Only global categories are visited, in priority order. An override can disable a
            // global category or change its profile for one participant. An override with no
            // global category of the same name is never used.
            for (ExceptionCategory exceptionCategory : this.exceptionCategories) {
                String category = exceptionCategory.getCategory();
                Integer participantId = getParticipantId(tranData);
                ExceptionCategory override = getExceptionCategoryOverride(participantId, category);
                TranProfile profile = null;
                if (override != null) {
                    profile = override.isEnabled() ? override.getTranProfile() : null;
                } else {
                    profile = exceptionCategory.isEnabled() ? exceptionCategory.getTranProfile() : null;
                }

                if (profile != null) {
                    TranMatchResult tranMatchResult = profile.matches(tranData);
                    if (tranMatchResult.isMatch()) {
                        // The global category's name is returned even when an override's profile
                        // matched.
                        return exceptionCategory.getCategory();
                    }
                }
            }
            return ExceptionCategory.NOT_AN_EXCEPTION_CATEGORY;
        }

        /**
         * Looks for an {@link ExceptionCategory} created for the specific
         * participant ID supplied with the indicated category. If none can be
         * found, or the participant ID is <code>null</code>, this method returns
         * <code>null</code>.
         * 
         * @param participantId
         *            the Participant ID to look up
         * @param category
         *            an exception category
         * @return the overriding exception category that matches, or
         *         <code>null</code>
         */
        ExceptionCategory getExceptionCategoryOverride(Integer participantId, String category) {
            if (participantId == null) {
                return null;
            }
            if (this.exceptionCategoryOverrides.containsKey(participantId)) {
                Map<String, ExceptionCategory> overrides = this.exceptionCategoryOverrides.get(participantId);
                return overrides.get(category);
            }
            return null;
        }

        /**
         * Indicates whether the {@link TransactionData} instance is eligible for tran counting.
         * 
         * @param tranData
         *            the {@link TransactionData} instance to be checked for eligibility.
         * @return <code>true</code> if the transaction data is eligible for tran
         *         counting, <code>false</code> if not
         */
        boolean isEligibleForCount(TransactionData tranData) {
            if (tranData.getTransactionProxy() == null) {
                return false;
            }
            int state = tranData.getTransactionProxy().getState();
            int originalState = tranData.getTransactionProxy().getOriginalState();

            // count only when the state has just moved to 98 or above
            if (state >= 98 && originalState < 98) {
                return true;
            }
            return false;
        }

        /**
         * Returns thread-safe date format instance. For TBP, only
         * <code>yyyyMMdd</code> formatting is used. No adjustment is done for the
         * timezone.
         * 
         * @return the thread-safe date format instance
         */
        static DateFormat getDateFormatInstance() {
            if (DATE_FORMATTER.get() == null) {
                DATE_FORMATTER.set(new SimpleDateFormat(KEY_DATE_FORMAT_PATTERN));
            }
            return DATE_FORMATTER.get();
        }
        
        /**
         * A scheduled task that iterates over and persists unpersisted tran counts.
         */
        public class TranCountPersistor implements Runnable {
            @Override
            public void run() {
                Iterator<ConcurrentHashMap<String, TransactionCount>> tranCountsIterator = tranCounts.values().iterator();
                
                // Thread.interrupted clears the flag, so the inner check for the same interruption
                // may not see it. A cancelled task can still finish the current day's map.
                while (tranCountsIterator.hasNext() && !Thread.interrupted()) {
                    ConcurrentHashMap<String, TransactionCount> tranCounts = tranCountsIterator.next();
                    for (TransactionCount tranCount : tranCounts.values()) {
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        try {
                            if (!tranCount.isPersisted()) {
                                persistTranCount(tranCount);
                            }
                        } catch (Exception e) {
                            EventRecorder.recordEvent(e);
                        }
                    }
                }
            }
        }
    }
}
