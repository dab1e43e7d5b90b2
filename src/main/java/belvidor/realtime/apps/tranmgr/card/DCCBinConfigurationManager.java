/*
 * Resolves card numbers to DCC BIN entries, limited to the BIN lists of a named group. A
 * ConfigData first reads every DCC BIN through tm_dcc_bins_get into a DCCBinTree. It then reads
 * the groups, mapping each group name to its participant and its BIN lists, and rejects any list
 * owned by a different participant than its group. getBin turns a group name into its lists and
 * searches the tree only within them. The participant configuration is registered as a dependency
 * because the ownership check reads participant names from the configuration set being loaded.
 */
package belvidor.realtime.apps.tranmgr.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

import belvidor.realtime.apps.tranmgr.Config;
import belvidor.realtime.sdk.card.XBinIncorrectlyFormatted;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.WorkloadGovernor;
import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * DCCBinConfigurationManager holds the DCC BIN tree and the DCC BIN list groups.
 */
public class DCCBinConfigurationManager
    extends    ConfigManager.AConfig
{
    private ConfigData configData = null;

    //------------------------------
    //  constructors
    //------------------------------
    public DCCBinConfigurationManager ()
    {
        super (ConfigData.class);
    }

    /**
     * @see ConfigManager.AConfig#activate(ConfigManager.AConfigData)
     */
    public void activate (ConfigManager.AConfigData new_config_data)
    {
        // The snapshot is swapped with a single reference assignment; lookups before the first
        // activate fail on the null configData.
        configData = (ConfigData)new_config_data;
    }

    /**
     * @see ConfigManager.AConfig#createNewConfigData()
     */
    public ConfigManager.AConfigData createNewConfigData() throws Exception
    {
        return new ConfigData();
    }

    //------------------------------
    //  methods
    //------------------------------
    @Override
    protected void registerDependencies (ConfigManager manager)
    {
        // We need the participant configuration for declaring names of
        // participants in our error messages
        manager.register(new ParticipantCfgManager());
    }

    public DCCBin getBin (String pan, String binListGroup)
    {
        // A null group is rejected here; an unknown group throws XInvalidInput inside ConfigData.
        Parameters.requireNonNull (binListGroup, "binListGroup");
        return this.configData.getBin(pan, binListGroup);
    }

    //  CLASS DCCBinListGroupContainer
    //
    static class DCCBinListGroupContainer
    {
        /**
         * Keys and values are both the list name, so the table acts as a set of list names that
         * the nodes test with containsKey.
         */
        CaselessHashtable binLists;
        /**
         * Null when the group row has no participant ID.
         */
        Integer participantId;

        public DCCBinListGroupContainer (CaselessHashtable binLists, Integer participantId)
        {
            this.binLists      = binLists;
            this.participantId = participantId;
        }
        private void addBinList(String listName)
        {
            // Putting a name that is already present only overwrites it, so repeated rows do not
            // duplicate a list.
            binLists.put(listName, listName);
        }
    }

    //  CLASS ConfigData
    //
    public static class ConfigData
        extends    ConfigManager.AConfigData
    {
        private DCCBinTree dccBinTree;

        /**
         * Group name to DCCBinListGroupContainer; rebuilt on every load.
         */
        private CaselessHashtable dccBinListGroups;

        /**
         * @see ConfigManager.AConfigData#loadConfiguration(ConfigManager.ConfigSet, ConfigManager.ConfigSet)
         */
        @Override
        public void loadConfiguration (ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception
        {
            // The tree is loaded before the groups, and an exception from either propagates out of
            // loadConfiguration.
            loadBinTree ();
            loadBinListGroups (new_config);
        }

        //
        // This method will load the bin list group information from the db.
        // This requires participant information...
        //

        public void loadBinListGroups (ConfigManager.ConfigSet newConfig) throws SQLException, XTmDCCBinListGroupBinListConfigError
        {
            // We need the new configuration object to ensure all BIN lists are valid
            Object participantCfgMgrKey = Config.participant_config_manager.getKey();
            // Participant names come from the configuration set being loaded, not from the active
            // one.
            ParticipantCfgManager.ConfigData participantsConfigData = (ParticipantCfgManager.ConfigData)newConfig.getConfig(participantCfgMgrKey);

            Connection cn  = null;
            ResultSet  rs = null;
            Statement  stmt = null;
            String     query = null;

            // A new table is created before the query, so earlier groups never carry over.
            dccBinListGroups = new CaselessHashtable ();
            try
            {
                cn = JdbcManager.getRealtimeConnection ();
                stmt = cn.createStatement();

                // The outer joins keep groups with no mapped lists (list name null) and mapped
                // lists with no row in tm_dcc_bin_lists (list participant null).
                query = "SELECT a.participant_id, a.bin_list_group_name, b.bin_list_name, c.participant_id FROM tm_dcc_bin_list_groups a LEFT OUTER JOIN tm_dcc_bin_list_group_map b ON a.bin_list_group_name = b.bin_list_group_name LEFT OUTER JOIN tm_dcc_bin_lists c ON b.bin_list_name = c.bin_list_name ORDER BY a.participant_id, a.bin_list_group_name, b.bin_list_name";

                rs = stmt.executeQuery (query);
                Integer binListGroupParticipantId;
                Integer binListParticipantId;
                String  binListGroupName;
                String  binListName;

                while (rs.next())
                {
                    binListGroupParticipantId = rs.getInt (1);
                    // getInt returns 0 for SQL NULL, so wasNull restores null to keep a missing
                    // participant distinct from participant 0 in the comparison below.
                    if (rs.wasNull() ) { binListGroupParticipantId = null; }
                    binListGroupName = rs.getString(2);
                    binListName = rs.getString(3);
                    binListParticipantId = rs.getInt(4);
                    if (rs.wasNull() ) {binListParticipantId = null; }

                    // The first row of a group creates its container with that row's participant
                    // ID; later rows of the same group reuse it.
                    DCCBinListGroupContainer groupLists = (DCCBinListGroupContainer)dccBinListGroups.get(binListGroupName);

                    if (groupLists == null)
                    {
                        groupLists = new DCCBinListGroupContainer(new CaselessHashtable(), binListGroupParticipantId);
                        dccBinListGroups.put(binListGroupName, groupLists);
                    }

                    //Exclude BIN lists which are not in any group (i.e. is this field null?)
                    if (binListName != null)
                    {
                        // Make sure the participant ID for this group's BIN list matches the group's participant ID. If
                        // this isn't the case, then it means that a member of one participant is trying to use a BIN list
                        // of another participant
                        if (!Objects.equals(binListParticipantId, binListGroupParticipantId))
                        {
                            // Objects.equals treats two nulls as equal, so a pair with no
                            // participant on either side passes, while a null on one side only
                            // fails. For example, a group of participant 7 that uses a list of
                            // participant 9 throws here and ends the load.
                            throw new XTmDCCBinListGroupBinListConfigError (binListName,
                                                                            binListGroupName,
                                                                            participantsConfigData.getParticipantName(binListParticipantId),
                                                                            participantsConfigData.getParticipantName(binListGroupParticipantId));
                        }

                        groupLists.addBinList(binListName);
                    }
                }

                JdbcManager.commit (cn, stmt, rs);
            }
            finally
            {
                // Runs on success and on any exception, including the configuration error above.
                JdbcManager.cleanup (cn, stmt, rs);
            }
        }

        public void loadBinTree () throws SQLException, XBinIncorrectlyFormatted
        {
            Connection cn = null;
            CallableStatement stmt = null;
            ResultSet rs = null;

            // Built before the query, so an empty procedure result leaves an empty tree, and the
            // groups are still loaded afterwards.
            dccBinTree = new DCCBinTree ();
            DCCBin dccBin = null;

            try
            {
                cn = JdbcManager.getRealtimeConnection ();
                stmt = cn.prepareCall("{call tm_dcc_bins_get}");

                // The early return still runs the finally cleanup.
                if (!stmt.execute()) { return; } // nothing to do!

                // parse the table containing bin info
                rs = stmt.getResultSet();

                // throttle the loading ourselves when governed loading is enabled
                boolean governed_bintree_loading = SystemProperties.getAsBoolean("belvidor.tranmgr.governed_bintree_loading", true);
                WorkloadGovernor governor = null;
                // Governed loading is on by default; timeCheck after each row lets the governor
                // pace the load.
                if (governed_bintree_loading) { governor = new WorkloadGovernor(SystemProperties.getAppBackgrProcessingThrottle(), App.getQueue(), SystemProperties.getAppLowQueueThreshold()); }

                String bin = null;
                int pan_length = 0;
                String currency = null;
                String binListName = null;
                while (rs.next())
                {
                    // The column order differs from the currency procedure: list name first, then
                    // BIN, PAN length and currency.
                    binListName = rs.getString(1);
                    bin = rs.getString(2);
                    pan_length = rs.getInt(3);
                    currency = rs.getString(4);

                    // An exception from the constructor ends the whole load; the finally block
                    // still releases the JDBC resources.
                    dccBin = new DCCBin (bin, pan_length, currency, binListName);
                    // Entries equal by list name, BIN and PAN length are kept once and not counted
                    // again.
                    this.dccBinTree.insert(dccBin);
                    if (governed_bintree_loading) { governor.timeCheck(); }
                }

                JdbcManager.commit(cn, stmt, rs);
            }
            finally
            {
                JdbcManager.cleanup(cn, stmt, rs);
            }
        }

        public DCCBin getBin (String pan, String binListGroup)
        {
            // Get the bin lists of this group
            CaselessHashtable binLists = this.getBinListsInGroup(binListGroup);

            // A group with no lists returns null without walking the tree, whereas an unknown
            // group throws.
            if (binLists.isEmpty()) { return null; }

            // Only candidates in this group's lists count. E.g. if group G holds list A only, a
            // BIN 4512 in list B is ignored even though it is the longer prefix, and a BIN 45 in
            // list A is returned.
            return dccBinTree.getBinMatch(pan, binLists);
        }

        private CaselessHashtable getBinListsInGroup(String binListGroup)
        {
            // An unknown group name throws XInvalidInput instead of returning null.
            DCCBinListGroupContainer binListGroupContainer = (DCCBinListGroupContainer)this.dccBinListGroups.get(binListGroup);
            if (binListGroupContainer == null)
            {
                throw new XInvalidInput("Unknown BIN list group: " + binListGroup);
            }

            return binListGroupContainer.binLists;
        }

        public Integer getParticipantIdForBinListGroup (String binListGroupName) throws XInvalidInput
        {
            DCCBinListGroupContainer binListGroupContainer = (DCCBinListGroupContainer)this.dccBinListGroups.get(binListGroupName);
            if (binListGroupContainer != null)
            {
                // May be null when the group row had no participant ID.
                return binListGroupContainer.participantId;
            }
            
            throw new XInvalidInput("Unknown BIN list group: " + binListGroupName);
        }
        
    }
}
