package belvidor.realtime.apps.servicemgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import belvidor.realtime.reserved.services.AStarterStrategy;
import belvidor.realtime.reserved.services.ApplicationStarterFactory;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.ServiceMgrServiceCommandSent;
import belvidor.realtime.sdk.eventrecorder.events.ServiceMgrServiceStarted;
import belvidor.realtime.sdk.eventrecorder.events.ServiceMgrServiceStopped;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CommandUtil;

public class ServiceMBeanImpl implements ServiceMBean
{
	// ---------------------------------------------------------------------------
	/**
	 * Constructor
	 * 
	 * @param name
	 *            – Name of the task.
	 */
	// ---------------------------------------------------------------------------
	public ServiceMBeanImpl(String name) throws Exception
	{
		m_task_name = name;
		// The attributes are loaded before registration, so the first JMX read already sees
		// database values. A missing row leaves the fields null.
		refresh();

		// Get the platform MBeanServer
		MBeanServer m_bean_server = ManagementFactory.getPlatformMBeanServer();

		// Unique identification of MBeans
		Hashtable<String, String> bean_properties = new Hashtable<String, String>();
		bean_properties.put("name", name);
		bean_properties.put("type", "Process");
		bean_properties.put("subtype", "Process");

		// The key properties name, type and subtype make up the unique name of this bean within
		// the platform server's default domain.
		ObjectName object_name = new ObjectName(m_bean_server.getDefaultDomain(), bean_properties);

		// create an instance of standard mbean
		StandardMBean standard_MBean = new StandardMBean(this, ServiceMBean.class)
		{
			// These texts appear as attribute descriptions in JMX consoles. Any attribute not
			// listed here falls back to the StandardMBean default.
			protected String getDescription(MBeanAttributeInfo mbean_attr_info)
			{
				String attribute_name = mbean_attr_info.getName();

				if ("host".equalsIgnoreCase(attribute_name))
					return "The hostname or IP address of the machine that this application is installed on.";

				else if ("commandPort".equalsIgnoreCase(attribute_name))
					return "The UDP/IP command port of this application.";

				else if ("state".equalsIgnoreCase(attribute_name))
					return "The state of the service.";

				else if ("applicationState".equalsIgnoreCase(attribute_name))
					return "The state of the application.";

				else if ("downtimeInSecs".equalsIgnoreCase(attribute_name))
					return "The number of seconds that an application has been down.";

				else if ("percentageUptime".equalsIgnoreCase(attribute_name))
					return "The percentage of time that an application has been running each day. The value in this column is reset each day, at midnight, to 100.";

				else if ("lastChecked".equalsIgnoreCase(attribute_name))
					return "The time when Transaction Manager last checked the status of this task.";

				else if ("lastStartDate".equalsIgnoreCase(attribute_name))
					return "The date and time that the application was last started. When this application starts up, this column will be set to the current system date and time.";

				else if ("version".equalsIgnoreCase(attribute_name))
					return "The Application version.";

				else if ("lastCommandResult".equalsIgnoreCase(attribute_name))
					return "The outcome of the last command sent to the Application.";

				else if ("taskName".equalsIgnoreCase(attribute_name))
					return "The name of the application. This is also the name which is used for the service.";

				else if ("taskType".equalsIgnoreCase(attribute_name))
					return "The application type.";

				else if ("instanceHandle".equalsIgnoreCase(attribute_name))
					return "Process Id of the Process";

				return super.getDescription(mbean_attr_info);
			}
		};

		// register the mbean if not already registered
		if (m_bean_server.isRegistered(object_name))
			m_bean_server.unregisterMBean(object_name);

		m_bean_server.registerMBean(standard_MBean, object_name);
	}

	// ---------------------------------------------------------------------------
	/**
	 * Start task.
	 * 
	 */
	// ---------------------------------------------------------------------------
	@Override
	public void start()
	{
		try
		{
			AStarterStrategy starter_strategy = ApplicationStarterFactory
					.getServiceStarterStrategy(m_task_name, false);
			// The strategy is looked up on every call, not cached, so each command uses the
			// current service configuration.
			starter_strategy.start();

			// The started event is recorded only if start() returned without throwing. A failure
			// is recorded as the exception instead.
			EventRecorder.recordEvent(new ServiceMgrServiceStarted(new String[] { m_task_name }));
		} catch (Exception e)
		{
			EventRecorder.recordEvent(e);
		} finally
		{
			// Attributes are reloaded whether or not the start succeeded, so the bean reflects the
			// stored task state afterwards.
			refresh();
		}
	}

	// ---------------------------------------------------------------------------
	/**
	 * Stop task.
	 * 
	 */
	// ---------------------------------------------------------------------------
	public void stop()
	{
		try
		{
			AStarterStrategy starter_strategy = ApplicationStarterFactory
					.getServiceStarterStrategy(m_task_name, false);
			starter_strategy.stop();

			EventRecorder.recordEvent(new ServiceMgrServiceStopped(new String[] { m_task_name }));
		} catch (Exception e)
		{
			EventRecorder.recordEvent(e);
		} finally
		{
			refresh();
		}
	}

	// ---------------------------------------------------------------------------
	/**
	 * Resync task..
	 */
	// ---------------------------------------------------------------------------
	@Override
	public void sync()
	{
		try
		{
			new CommandUtil().sendCommand(m_task_name, "RESYNC");

			refresh();

			// record an event
			EventRecorder.recordEvent(new ServiceMgrServiceCommandSent(new String[] { "RESYNC", m_task_name }));
		} catch (Exception e)
		{
			EventRecorder.recordEvent(e);
		}
	}

	// ---------------------------------------------------------------------------
	/**
	 * Turn on tracing for task.
	 */
	// ---------------------------------------------------------------------------
	public void traceOn()
	{
		try
		{
			// Interchange tasks take the TRACE_ALL_* form of each trace command; every other type,
			// including a still-null type, takes the plain form.
			if (m_task_type == TaskType.INTERCHANGE)
			{
				new CommandUtil().sendCommand(m_task_name, "TRACE_ALL_ON");
				EventRecorder
						.recordEvent(new ServiceMgrServiceCommandSent(new String[] { "TRACE_ALL_ON", m_task_name }));
			}
			else
			{
				new CommandUtil().sendCommand(m_task_name, "TRACE_ON");
				EventRecorder.recordEvent(new ServiceMgrServiceCommandSent(new String[] { "TRACE_ON", m_task_name }));
			}
		} catch (Exception e)
		{
			EventRecorder.recordEvent(e);
		}
	}

	// ---------------------------------------------------------------------------
	/**
	 * Turn off tracing for task.
	 */
	// ---------------------------------------------------------------------------
	public void traceOff()
	{
		try
		{
			if (m_task_type == TaskType.INTERCHANGE)
			{
				new CommandUtil().sendCommand(m_task_name, "TRACE_ALL_OFF");
				EventRecorder
						.recordEvent(new ServiceMgrServiceCommandSent(new String[] { "TRACE_ALL_OFF", m_task_name }));
			}
			else
			{
				new CommandUtil().sendCommand(m_task_name, "TRACE_OFF");
				EventRecorder.recordEvent(new ServiceMgrServiceCommandSent(new String[] { "TRACE_OFF", m_task_name }));
			}
		} catch (Exception e)
		{
			EventRecorder.recordEvent(e);
		}
	}

	// ---------------------------------------------------------------------------
	/**
	 * Clear tracing for task.
	 */
	// ---------------------------------------------------------------------------
	public void traceClear()
	{
		try
		{
			if (m_task_type == TaskType.INTERCHANGE)
			{
				new CommandUtil().sendCommand(m_task_name, "TRACE_ALL_CLEAR");
				EventRecorder.recordEvent(
						new ServiceMgrServiceCommandSent(new String[] { "TRACE_ALL_CLEAR", m_task_name }));
			}
			else
			{
				new CommandUtil().sendCommand(m_task_name, "TRACE_CLEAR");
				EventRecorder
						.recordEvent(new ServiceMgrServiceCommandSent(new String[] { "TRACE_CLEAR", m_task_name }));
			}
		} catch (Exception e)
		{
			EventRecorder.recordEvent(e);
		}
	}

	// ---------------------------------------------------------------------------
	/**
	 * Get the version for task.
	 */
	// ---------------------------------------------------------------------------
	@Override
	public String getVersion()
	{
		try
		{
			// The task returns version fields separated by semicolons, and these are shown one per
			// line. On failure, the last successfully fetched version, or null, is returned.
			m_version = new CommandUtil().sendCommand(m_task_name, "VERSION_?").replace(";", "\n");
			System.out.println(m_version);
			EventRecorder
					.recordEvent(new ServiceMgrServiceCommandSent(new String[] { "VERSION_?", m_task_name }));
		} catch (Exception e)
		{
			EventRecorder.recordEvent(e);
		}

		return m_version;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Does nothing; the version is always queried from the task.
	 * 
	 * @param version
	 *            – ignored.
	 */
	// ---------------------------------------------------------------------------
	public void setVersion(String version)
	{
		// dont use
	}

	// ---------------------------------------------------------------------------
	/**
	 * Returns the name of the task.
	 * 
	 * @return the name of the task.
	 */
	// ---------------------------------------------------------------------------
	@Override
	public String getTaskName()
	{
		refresh("getTaskName");
		return m_task_name;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Set the name of the task.
	 * 
	 * @param task_name
	 *            – the name of the task.
	 */
	// ---------------------------------------------------------------------------
	public void setTaskName(String task_name)
	{
		m_task_name = task_name;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Returns the type of the task.
	 * 
	 * @return the type of the task.
	 */
	// ---------------------------------------------------------------------------
	@Override
	public String getTaskType()
	{
		refresh("getTaskType");
		return m_task_type.name();
	}

	// ---------------------------------------------------------------------------
	/**
	 * Set the type of the task.
	 * 
	 * @param task_type
	 *            – the type of the task.
	 */
	// ---------------------------------------------------------------------------
	public void setTaskType(String task_type)
	{
		// The argument is an ordinal in decimal text, such as "2" for INTERCHANGE, and not the
		// type name.
		m_task_type = TaskType.values()[Integer.parseInt(task_type)];
	}

	// ---------------------------------------------------------------------------
	/**
	 * Returns the Host of the task.
	 * 
	 * @return the host of the task.
	 */
	// ---------------------------------------------------------------------------
	@Override
	public String getHost()
	{
		refresh("getHost");
		return m_host;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Set the host of the task.
	 * 
	 * @param host
	 *            – the host of the task.
	 */
	// ---------------------------------------------------------------------------
	public void setHost(String host)
	{
		m_host = host;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Returns the commandport of the task.
	 * 
	 * @return the commandport of the task.
	 */
	// ---------------------------------------------------------------------------
	@Override
	public String getCommandPort()
	{
		refresh("getCommandPort");
		return m_command_port;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Set the command port of the task.
	 * 
	 * @param command_port
	 *            – the task's command port.
	 */
	// ---------------------------------------------------------------------------
	public void setCommandPort(String command_port)
	{
		m_command_port = command_port;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Returns the state of the task.
	 * 
	 * @return the state of the task.
	 */
	// ---------------------------------------------------------------------------
	@Override
	public String getState()
	{
		if (Shell.isWindows())
		{
			try
			{
				String response = runCommand("sc", "query", m_task_name);
				String parts[] = response.split("\n");

				for (String part : parts)
				{
					if (part.contains("STATE"))
						return part.split(":")[1].trim().substring(3).trim();
				}

				// If no line mentions STATE, the raw sc output is returned unchanged, so callers
				// can receive multi-line text.
				return response;
			} catch (Exception e)
			{
				return "Unable to get service state";
			}
		}

		// Non-Windows hosts run one init-style script per task under the services directory of the
		// Belvidor directory (/opt/Belvidor/services where none is set), named after the
		// lower-cased task name.
		try
		{
			String belvidor_dir = Shell.getBelvidorDirectory();
			File services_dir = new File(belvidor_dir == null ? "/opt/Belvidor" : belvidor_dir, "services");
			File service_script = new File(services_dir, m_task_name.toLowerCase());
			// A task name holding a path separator or ".." would resolve outside the services
			// directory, so only a script whose parent is exactly that directory is run.
			if (!services_dir.equals(service_script.getParentFile()))
				return "Unable to get service state";

			String response = runCommand(service_script.getPath(), "STATUS");

			// Any status output that lacks "is running." is reported as STOPPED, including output
			// from a script that failed or does not exist.
			return response.contains("is running.") ? "RUNNING" : "STOPPED";

		} catch (Exception e)
		{
			return "Unable to get service state";
		}

	}

	// ---------------------------------------------------------------------------
	/**
	 * Runs a program with the given arguments and returns its output.
	 */
	// ---------------------------------------------------------------------------
	private static String runCommand(String... command) throws Exception
	{
		// Stderr is merged into stdout so one reader drains everything. Reading both streams
		// separately could block the child process once an unread pipe fills.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		StringBuilder output = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
				output.append(line).append('\n');
		} finally
		{
			reader.close();
		}
		// This waits only after the output has been read to end of stream. Waiting first could
		// deadlock if the child fills its output pipe.
		process.waitFor();
		return output.toString();
	}

	// ---------------------------------------------------------------------------
	/**
	 * Does nothing; the state is always queried from the service.
	 * 
	 * @param state
	 *            – ignored.
	 */
	// ---------------------------------------------------------------------------
	public void setState(String state)
	{
		// dont use
	}

	// ---------------------------------------------------------------------------
	/**
	 * Returns the applicationState of the task.
	 * 
	 * @return the applicationState of the task.
	 */
	// ---------------------------------------------------------------------------
	@Override
	public String getApplicationState()
	{
		// This registers under the name "getState" even though getState() itself never calls
		// refresh.
		refresh("getState");
		return m_state.name();
	}

	// ---------------------------------------------------------------------------
	/**
	 * Set the applicationState of the task.
	 * 
	 * @param applicationState
	 *            – the applicationState of the task.
	 */
	// ---------------------------------------------------------------------------
	public void setApplicationState(String applicationState)
	{
		// The argument is an ordinal, such as "4" for OK. Non-numeric or out-of-range text throws.
		m_state = State.values()[Integer.parseInt(applicationState)];
	}

	// ---------------------------------------------------------------------------
	/**
	 * Returns the downtimeInSecs of the task.
	 * 
	 * @return the downtimeInSecs of the task.
	 */
	// ---------------------------------------------------------------------------
	@Override
	public String getDowntimeInSecs()
	{
		refresh("getDowntimeInSecs");
		return m_downtime_in_secs;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Set the downtimeInSecs of the task.
	 * 
	 * @param downtimeInSecs
	 *            – the downtimeInSecs of the task.
	 */
	// ---------------------------------------------------------------------------
	public void setDowntimeInSecs(String downtimeInSecs)
	{
		m_downtime_in_secs = downtimeInSecs;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Returns the percentageUptime of the task.
	 * 
	 * @return the percentageUptime of the task.
	 */
	// ---------------------------------------------------------------------------
	@Override
	public String getPercentageUptime()
	{
		refresh("getPercentageUptime");
		return m_percentage_uptime;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Set the percentageUptime of the task.
	 * 
	 * @param percentageUptime
	 *            – the percentageUptime of the task.
	 */
	// ---------------------------------------------------------------------------
	public void setPercentageUptime(String percentageUptime)
	{
		m_percentage_uptime = percentageUptime;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Returns the lastChecked of the task.
	 * 
	 * @return the lastChecked of the task.
	 */
	// ---------------------------------------------------------------------------
	@Override
	public String getLastChecked()
	{
		refresh("getLastChecked");
		return m_last_checked;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Set the lastChecked of the task.
	 * 
	 * @param lastChecked
	 *            – the lastChecked of the task.
	 */
	// ---------------------------------------------------------------------------
	public void setLastChecked(String lastChecked)
	{
		m_last_checked = lastChecked;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Returns the lastStartDate of the task.
	 * 
	 * @return the lastStartDate of the task.
	 */
	// ---------------------------------------------------------------------------
	@Override
	public String getLastStartDate()
	{
		refresh("getLastStartDate");
		return m_last_start_date;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Set the lastStartDate of the task.
	 * 
	 * @param lastStartDate
	 *            – the lastStartDate of the task.
	 */
	// ---------------------------------------------------------------------------
	public void setLastStartDate(String lastStartDate)
	{
		m_last_start_date = lastStartDate;
	}

	// ---------------------------------------------------------------------------
	/**
	 * Refresh MBean attributes once nine distinct getters have read the
	 * cached data.
	 * 
	 * @param methodName
	 *            – name of the calling getter.
	 */
	// ---------------------------------------------------------------------------
	public void refresh(String methodName)
	{
		// Each distinct getter records its name after reading. Once nine different names are
		// recorded, the next getter call reloads from the tasks table before reading. Repeated
		// calls to one getter do not add to the count, so a single attribute polled alone keeps
		// returning cached values.
		if(m_used_latest_data.size() == 9)
			refresh();
		
		// Keying the map by method name keeps its size at the number of distinct getters, not the
		// number of calls.
		m_used_latest_data.put(methodName, methodName);
	}

	// ---------------------------------------------------------------------------
	/**
	 * Refresh MBean objects.
	 */
	// ---------------------------------------------------------------------------
	private void refresh()
	{
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String sql;

		// Only the first matching row is used. If no row matches, every cached field keeps its
		// previous value, which is null before the first successful load.
		sql = "select task_name,task_type,host,command_port,state,heartbeat,additional_info,downtime_in_secs,percentage_uptime,last_checked,uptime_start_of_day,last_start_date from tasks where task_name = ? ";

		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall(sql);
			stmt.setString(1, m_task_name);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				m_host = rs.getString("host");
				// task_type and state are stored as ordinals into the enums below. A value outside
				// their range throws an unchecked exception that the SQLException handler does not
				// catch. A null value also throws (NumberFormatException). Reordering either enum
				// changes how stored numbers are read.
				m_task_type = TaskType.values()[Integer.parseInt(rs.getString("task_type"))];
				m_command_port = rs.getString("command_port");
				this.setApplicationState(rs.getString("state"));
				m_downtime_in_secs = rs.getString("downtime_in_secs");
				m_percentage_uptime = rs.getString("percentage_uptime");
				m_last_checked = rs.getString("last_checked");
				m_last_start_date = rs.getString("last_start_date");
			}

			// The commit runs even on a read-only query, leaving the pooled connection without an
			// open transaction before it is cleaned up.
			JdbcManager.commit(cn, stmt, rs);
		} catch (SQLException sqle)
		{
			EventRecorder.recordEvent(sqle);
		} finally
		{
			try
			{
				JdbcManager.cleanup(cn, stmt, rs);
			} catch (SQLException sqle)
			{
				EventRecorder.recordEvent(sqle);
			}
		}
		// The usage record is cleared even when the query failed. The nine-getter count therefore
		// restarts, and stale values are served until the next reload.
		m_used_latest_data.clear();
	}

	/**
	 * Task state
	 */
	private enum State
	{
		/**
		 * Order matters: the ordinal stored in tasks.state indexes this list.
		 */
		NOT_SUPPORTED, DOWN, CRITICAL, SUSPECT, OK
	};

	/**
	 * Task Type
	 */
	private enum TaskType
	{
		/**
		 * Order matters: the ordinal stored in tasks.task_type indexes this list.
		 */
		TRANSACTION_MANAGER, LEGACY_NODE, INTERCHANGE, TERMINAL_DRIVER, OTHER
	};

	private String m_task_name = null;
	private TaskType m_task_type = null;
	private String m_host = null;
	private String m_command_port = null;
	private State m_state = null;
	private String m_downtime_in_secs = null;
	private String m_percentage_uptime = null;
	private String m_last_checked = null;
	private String m_last_start_date = null;
	private String m_version = null;
	private HashMap<String,String> m_used_latest_data = new HashMap<String,String>();

}
