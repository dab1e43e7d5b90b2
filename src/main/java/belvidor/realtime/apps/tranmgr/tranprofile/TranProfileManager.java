package belvidor.realtime.apps.tranmgr.tranprofile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 * Loads tran profiles from the database on application startup. 
 * It provides methods to retrieve a tran profile later on.
 */
public class TranProfileManager extends ConfigManager.AConfig {
	/**
	 * Creates a new instance of this tran profile manager class.
	 */
	public TranProfileManager() {
		super(ConfigData.class);
	}

	// ---------------------------------------------------------------------------
	// GET METHODS
	// ---------------------------------------------------------------------------
	/**
	 * Gets the tran profile pertaining to the given profile name.
	 */
	public TranProfile get(String transactionProfile) {
		return configData.get(transactionProfile);
	}

	// ------------------------------------------------------------------------
	// INSTANCE METHODS
	// ------------------------------------------------------------------------
	@Override
	public void activate(ConfigManager.AConfigData newConfigData) {
		configData = (ConfigData) newConfigData;
		// Only the public profiles are registered; the private set is reachable only through
		// ConfigData.getPrivate.
		CollectionRegistry.getInstance().registerCollection("TranProfileManager.transactionProfiles", configData.transactionProfiles);
	}

	@Override
	public ConfigManager.AConfigData createNewConfigData() {
		return new ConfigData();
	}

	// ------------------------------------------------------------------------
	// DATA MEMBERS
	// ------------------------------------------------------------------------
	private ConfigData configData = null;
	
	// --------------------------------------------------------------------------
	// CLASS DATA
	// --------------------------------------------------------------------------
	public static class ConfigData extends ConfigManager.AConfigData {
		/**
		 * Loads the configuration and places the resulting data into the given
		 * ConfigSet object.
		 */
		@Override
		public void loadConfiguration(ConfigManager.ConfigSet currentConfig, ConfigManager.ConfigSet newConfig) throws Exception {
			transactionProfiles.clear();
			privateTransactionProfiles.clear();

			// The public and private sets are loaded separately from their own tables, so names in
			// one set never resolve filters in the other.
			loadTranProfiles(transactionProfiles, false);
			loadTranProfiles(privateTransactionProfiles, true);
		}

		/**
		 * Loads all tran profiles from the database into the given collection.
		 * 
		 * @throws XTmTranProfileConfigError
		 * @throws SQLException
		 */
		private void loadTranProfiles(CaselessHashtable tranProfiles, boolean loadPrivate) throws SQLException, XTmTranProfileConfigError {
			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try {
				/*
				 * Start a transaction
				 */
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.createStatement();
				
				String tableName = null;
				if (!loadPrivate) {
					tableName = "tran_profiles";
				} else {
					tableName = "tm_tran_profiles";
				}
				
				/*
				 * Load the tran profiles at the root.
				 */
				rs = stmt.executeQuery("SELECT profile FROM " + tableName);

				while (rs.next()) {
					String profileName = rs.getString(1);
					TranProfile transactionProfile = new TranProfile(profileName);
					// The map is caseless, so profile names differing only in case collapse into
					// one entry and the later row wins.
					tranProfiles.put(profileName, transactionProfile);
				}

				/*
				 * Commit the transaction
				 */
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}

			/*
			 * Load all filters for this profile.
			 */
			loadTranProfileFilters(tranProfiles, loadPrivate);
		}

		/**
		 * Load all tran positive identification filters from the database into
		 * the given collection.
		 * 
		 * @throws XTmTranProfileConfigError
		 * @throws SQLException
		 *           If there was an SQL related error while either committing or
		 *           rolling back or if the filter could not be committed.
		 */
		private void loadTranProfileFilters(CaselessHashtable tranProfiles, boolean loadPrivate) throws SQLException,
				XTmTranProfileConfigError {
			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;
			// Filters are keyed by filter name alone across all profiles; two profiles sharing a
			// filter name leave only the later filter able to receive rules, although both are
			// attached to their profiles.
			CaselessHashtable tranProfileFilters = new CaselessHashtable();

			try {
				/*
				 * Start a transaction.
				 */
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.createStatement();
				
				String tableName = null;
				if (!loadPrivate) {
					tableName = "tran_profile_filters";
				} else {
					tableName = "tm_tran_profile_filters";
				}

				/*
				 * Load all profile filters.
				 */
				rs = stmt.executeQuery("SELECT profile, profile_filter FROM " + tableName);
				while (rs.next()) {
					String profileName = rs.getString(1);
					String filterName = rs.getString(2);
					TranProfile tranProfile = (TranProfile) tranProfiles.get(profileName);

					/*
					 * Filters whose profile is unknown are skipped.
					 */
					if (tranProfile != null) {
						TranProfileFilter tranProfileFilter = new TranProfileFilter(tranProfile, filterName);

						tranProfileFilters.put(filterName, tranProfileFilter);
						tranProfile.addProfileFilter(tranProfileFilter);
					}
				}

				/*
				 * Commit the transaction.
				 */
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}

			/*
			 * For each filter for the profiles loaded, we need to load the rules
			 * that define the filter.
			 */
			loadTranProfileFilterRules(tranProfileFilters, loadPrivate);
		}

		/**
		 * Load all tran positive identification filter rules from the database
		 * into the filter objects.
		 * 
		 * @throws XTmTranProfileConfigError
		 * @throws SQLException
		 *           If there was an SQL related error while either committing or
		 *           rolling back or if the filter could not be committed.
		 */
		private void loadTranProfileFilterRules(CaselessHashtable tranProfileFilters, boolean loadPrivate)
				throws XTmTranProfileConfigError, SQLException {
			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;

			/*
			 * Iterate through all the filter rules and load the ones that
			 * pertain to the filters in the given collection.
			 */
			try {
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.createStatement();
				
				String tableName = null;
				if (!loadPrivate) {
					tableName = "tran_profile_filter_rules";
				} else {
					tableName = "tm_tran_prfl_filter_rules";
				}

				rs = stmt.executeQuery("SELECT profile_filter, plugin, plugin_params, exclude FROM " + tableName);

				while (rs.next()) {
					String filterName = rs.getString(1);
					String pluginName = rs.getString(2);
					String pluginParams = rs.getString(3);
					// Only the value 1 means inverse matching; any other value, including 0, means
					// normal matching.
					boolean exclude = (rs.getInt(4) == 1);

					/*
					 * Get the tranProfileFilter
					 */
					TranProfileFilter tranProfileFilter = (TranProfileFilter) tranProfileFilters.get(filterName);

					try {
						// Rules whose filter is unknown are silently ignored.
						if (tranProfileFilter != null) {
							/*
							 * Instantiate and add the TranProfileFilterRule to the
							 * TranProfileFilter
							 */
							TranProfileFilterRule tranProfileFilterRule = new TranProfileFilterRule(tranProfileFilter,
									pluginName, pluginParams, exclude);

							tranProfileFilter.addProfileFilterRule(tranProfileFilterRule);
						}
					}
					/*
					 * Constructing a tran profile filter rule can cause a variety
					 * of exceptions so we catch them all here and report them as
					 * a configuration error.
					 */
					catch (Exception e) {
						throw new XTmTranProfileConfigError("An exception occurred while loading a rule for filter '"
								+ filterName + "' (Rule plug-in: " + pluginName + ", Plug-in parameters: " + pluginParams
								+ ")", e);
					}
				}

				/*
				 * Commit the transaction
				 */
				JdbcManager.commit(cn, stmt, rs);
			}

			finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}

		/**
		 * Gets the tran profile pertaining to the given <code>profileName</code>.
		 */
		public TranProfile get(String transactionProfile) {
			return (TranProfile) transactionProfiles.get(transactionProfile);
		}

		/**
		 * Gets the private tran profile pertaining to the given
		 * <code>profileName</code>.
		 */
		public TranProfile getPrivate(String transactionProfile) {
			return (TranProfile) privateTransactionProfiles.get(transactionProfile);
		}
		
		// ----------------------------------------------------------------
		// DATA MEMBERS
		// ----------------------------------------------------------------
		private CaselessHashtable transactionProfiles = new CaselessHashtable();
		private CaselessHashtable privateTransactionProfiles = new CaselessHashtable();
	}
	
}
