/*
 * Loads the interchange names configured for an application from the database and keeps one live
 * interchange instance per name, reconciling a freshly loaded name set against the previous
 * configuration's instances on reload. createNewConfigData hands out an empty ConfigData, whose
 * loadConfiguration fills the name set and whose activateConfiguration then builds the instance
 * table; activate makes that data the one the lookups read. On reload, unchanged names are
 * resynced or recreated first, then added names are created, then removed instances are closed.
 * Per-interchange failures are collected as event records rather than thrown.
 */
package belvidor.realtime.sdk.node;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeInterchangeCouldNotStart;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.SSLCfgManager;
import belvidor.realtime.sdk.ipc.XPacketTooLarge;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 * Responsible for configuring the interchanges.
 */
class InterchangesConfigManager extends ConfigManager.AConfig
{
	//=========================================================================
	private static DummyEndpoint dummy_ep = new DummyEndpoint();

	/**
	 * Constructor
	 */
	public InterchangesConfigManager(String application_name, InterchangeProcessor ichg_processor)
	{
		// The same class is the key that activateConfiguration later uses to fetch the previous
		// ConfigData out of the old config set.
		super(ConfigData.class);

		this.application_name = application_name;
		this.ichg_processor = ichg_processor;
	}

	//=========================================================================
	public Hashtable getInterchanges()
	{
		// Dereferences config_data, so activate must have been called before any lookup.
		return (config_data.getInterchanges());
	}

	//=========================================================================
	public AInterchange getInterchange(String name)
	{
		return (config_data.getInterchange(name));
	}

	//=========================================================================
	public void activate(ConfigManager.AConfigData new_config_data)
	{
		// Swaps in the new data wholesale; instances reused during reconciliation are shared
		// between the old and new tables.
		this.config_data = (ConfigData) new_config_data;
	}

	//=========================================================================
	public ConfigManager.AConfigData createNewConfigData() throws Exception
	{
		// Each call starts from empty name and instance tables, so a reload never inherits state
		// from the running configuration except through activateConfiguration.
		return (new ConfigData(application_name, ichg_processor));
	}

	//=========================================================================
	protected void registerDependencies(ConfigManager manager)
	{
		manager.register(new SSLCfgManager());

		manager.register(new InterchangeActiveLinkConfigManager(this.application_name));
	}

	//=========================================================================
	private String application_name = null;
	private InterchangeProcessor ichg_processor = null;
	private ConfigData config_data = null;

	//=========================================================================
	static class DummyEndpoint implements IEndpoint
	{
		/**
		 * Every member ignores its input: close and both send overloads do nothing, the id is 0
		 * and the address is a fixed placeholder, so output produced during a resync is dropped.
		 */
		public void close()
		{
		}

		public int getId()
		{
			return 0;
		}

		public void send(String str) throws XPacketTooLarge
		{
		}

		public void send(byte[] data) throws XPacketTooLarge
		{
		}

		public String getRemoteAddress()
		{
			return "<undefined>";
		}
	}

	//=========================================================================
	/**
	 * Holds the configuration data.
	 */
	static class ConfigData extends ConfigManager.AConfigData
	{
		//=====================================================================
		public ConfigData(String application_name, InterchangeProcessor ichg_processor)
		{
			this.application_name = application_name;
			this.ichg_processor = ichg_processor;
		}

		//=====================================================================
		public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception
		{
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;
			String interchange_name = null;

			try
			{
				// Reads the names through the stored procedure for this application; JDBC
				// resources are committed on success and always released in the finally block.
				cn = JdbcManager.getDefaultConnection();

				stmt = cn.prepareCall("{call nodes_get(?)}");
				stmt.setString(1, application_name);

				rs = stmt.executeQuery();

				while (rs.next())
				{
					interchange_name = rs.getString(1);

					// The name is both key and value, so duplicate rows collapse to one entry; a
					// null name would make Hashtable.put throw NullPointerException.
					interchange_names.put(interchange_name, interchange_name);
				}

				JdbcManager.commit(cn, stmt, rs);
			}
			finally
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}

			// Checked after the connection is released, so a load that returns no rows fails the
			// whole configuration instead of activating an empty one.
			if (interchange_names.isEmpty() == true)
			{
				throw (new XNodeNoInterchangesConfigured());
			}
		}

		//====================================================================
		/**
		* Reconciles the interchanges against the previous configuration, if any.
		* Unchanged interchanges are resynced (or recreated when they do not
		* support resyncing), added interchanges are started and removed
		* interchanges are closed. Without a previous configuration all
		* configured interchanges are created.
		*
		* @param old_config - The configuration that will be deactivated.
		* @param new_config - The newly activated configuration.
		* @return           - List of event records generated.
		*/
		@SuppressWarnings("unchecked")
		public EventRecordBag activateConfiguration(ConfigManager.ConfigSet old_config, ConfigManager.ConfigSet new_config)
		{
			EventRecordBag er_bag = new EventRecordBag();

			if (old_config != null)
			{
				// The previous data is found by its class key; its instance table is what gets
				// compared against the new name set.
				ConfigData old_mgr = (ConfigData) old_config.getConfig(ConfigData.class);

				String interchange_name = null;
				AInterchange interchange = null;

				Hashtable current_interchanges = old_mgr.getInterchanges();
				Hashtable current_instances = old_mgr.getInterchanges();
				Hashtable added_interchanges = new Hashtable();
				Hashtable removed_interchanges = new Hashtable();
				Hashtable unchanged_interchanges = new Hashtable();

				// build unchanged and removed lists.
				Enumeration e = current_interchanges.keys();
				while (e.hasMoreElements() == true)
				{
					interchange_name = (String)e.nextElement();

					interchange = (AInterchange) current_instances.get(interchange_name);

					// A name still configured keeps its old instance for reuse; any other old name
					// is queued for closing.
					if (interchange_names.containsKey(interchange_name) == true)
					{
						unchanged_interchanges.put(interchange_name, interchange);
					}
					else
					{
						removed_interchanges.put(interchange_name, interchange);
					}
				}

				// build added list.
				e = interchange_names.keys();
				while (e.hasMoreElements() == true)
				{
					interchange_name = (String)e.nextElement();

					// Only the keys of the added table are read later, so the value is just a
					// marker.
					if (current_interchanges.containsKey(interchange_name) == false)
					{
						added_interchanges.put(interchange_name, "PlaceHolder");
					}
				}

				// we re-use instances that can.
				resyncUnchangedInterchanges(unchanged_interchanges, er_bag);

				// start any new ones.
				resyncAddedInterchanges(added_interchanges, er_bag);

				// stop obsolete ones.
				resyncRemovedInterchanges(removed_interchanges, er_bag);
			}
			else
			{
				// First activation: every configured name is created from scratch, and the names
				// that failed are gathered for one summary event.
				StringBuffer interchange_list = new StringBuffer();

				Enumeration interchanges_enum = interchange_names.elements();
				while (interchanges_enum.hasMoreElements() == true)
				{
					String interchange_name = (String)interchanges_enum.nextElement();

					try
					{
						// A failed creation records the exception and leaves the name out of
						// instances, which the size check below detects.
						AInterchange interchange = ichg_processor.createNewInterchange(interchange_name);

						instances.put(interchange_name, interchange);
					}
					catch (Exception e)
					{
						interchange_list.append(interchange_name);
						interchange_list.append("\r\n");

						er_bag.addEventRecord(EventRecorder.constructEventRecord(e));
					}
				}

				// Fires when at least one name produced no instance; for example, three names with
				// one failure give 2 < 3, so one summary event lists the failed name on a
				// CRLF-terminated line.
				if (instances.size() < interchange_names.size())
				{
					er_bag.addEventRecord(EventRecorder.constructEventRecord(new XNodeInterfaceAllFailedToStart(interchange_list.toString())));
				}
			}

			return (er_bag);
		}

		public Hashtable getInterchanges()
		{
			// Returns the live table itself, so callers see the entries reconciliation puts into
			// it.
			return (instances);
		}

		public AInterchange getInterchange(String name)
		{
			return ((AInterchange)instances.get(name));
		}

		//=========================================================================
		private String application_name = null;
		private InterchangeProcessor ichg_processor = null;
		private Hashtable interchange_names = new Hashtable();
		private Hashtable instances = new Hashtable();

		//=========================================================================
		private Hashtable getInterchangeNames()
		{
			return (interchange_names);
		}

		//=========================================================================
		@SuppressWarnings("unchecked")
		private final void resyncUnchangedInterchanges(Hashtable unchanged_interchanges, EventRecordBag er_bag)
		{
			String interchange_name = null;
			AInterchange interchange = null;

			Enumeration e = unchanged_interchanges.keys();
			while (e.hasMoreElements() == true)
			{
				interchange_name = (String)e.nextElement();

				// Values here are the old instances taken from the previous configuration's table.
				interchange = (AInterchange) unchanged_interchanges.get(interchange_name);

				if (interchange.supportsResyncCommand() == true)
				{
					try
					{
						// The resync runs against the shared dummy endpoint, and only on success
						// is the same instance carried into the new table.
						interchange.processResyncCommand(dummy_ep);

						instances.put(interchange_name, interchange);
					}
					catch (Throwable e2)
					{
						// On any Throwable the instance is closed and the name dropped, so the new
						// table has no entry for it; at the next reload the name, if still
						// configured, is absent from the old instances and is created as an added
						// interchange.
						er_bag.addEventRecord(EventRecorder.constructEventRecord(e2));

						try
						{
							interchange.close();
						}
						catch (Exception e3)
						{
							er_bag.addEventRecord(EventRecorder.constructEventRecord(e3));
						}

						// Keeps the name set in line with instances, which has no entry for this
						// name.
						interchange_names.remove(interchange_name);
					}
				}
				else
				{
					try
					{
						// Interchanges that cannot resync are closed before their replacement is
						// created under the same name.
						interchange.close();
					}
					catch (Exception e2)
					{
						er_bag.addEventRecord(EventRecorder.constructEventRecord(e2));
					}

					try
					{
						// Close failures are only recorded, so creation is still attempted even if
						// the old instance did not close cleanly.
						interchange = ichg_processor.createNewInterchange(interchange_name);

						instances.put(interchange_name, interchange);
					}
					catch (Exception e2)
					{
						interchange_names.remove(interchange_name);

						// A failed replacement is reported with application, exception and
						// interchange contexts, and the name leaves the name set.
						er_bag.addEventRecord(new NodeInterchangeCouldNotStart(
							new AContext[]{new ApplicationContext(application_name),
									new ExceptionContext(e2),
									new InterchangeContext(interchange_name)}));
					}
				}
			}
		}

		//=========================================================================
		@SuppressWarnings("unchecked")
		private final void resyncAddedInterchanges(Hashtable added_interchanges, EventRecordBag er_bag)
		{
			String interchange_name = null;
			AInterchange interchange = null;

			Enumeration e = added_interchanges.keys();
			while (e.hasMoreElements() == true)
			{
				interchange_name = (String)e.nextElement();

				try
				{
					// Added names get brand-new instances; a failure drops the name and records
					// the same could-not-start event as a failed recreation.
					interchange = ichg_processor.createNewInterchange(interchange_name);

					instances.put(interchange_name, interchange);
				}
				catch (Exception e2)
				{
					interchange_names.remove(interchange_name);

					er_bag.addEventRecord(new NodeInterchangeCouldNotStart(
						new AContext[]{new ApplicationContext(application_name),
								new ExceptionContext(e2),
								new InterchangeContext(interchange_name)}));
				}
			}
		}

		//=========================================================================
		@SuppressWarnings("unchecked")
		private final void resyncRemovedInterchanges(Hashtable removed_interchanges, EventRecordBag er_bag)
		{
			String interchange_name = null;
			AInterchange interchange = null;

			Enumeration e = removed_interchanges.keys();
			while (e.hasMoreElements() == true)
			{
				interchange_name = (String)e.nextElement();

				interchange = (AInterchange) removed_interchanges.get(interchange_name);

				// Removed entries come from the old instance table; each is closed, and close
				// failures are recorded without stopping the loop.
				if (interchange != null)
				{
					try
					{
						interchange.close();
					}
					catch (Exception e2)
					{
						er_bag.addEventRecord(EventRecorder.constructEventRecord(e2));
					}
				}
			}
		}
	}
}
