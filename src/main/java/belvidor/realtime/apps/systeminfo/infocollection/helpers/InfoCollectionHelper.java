package belvidor.realtime.apps.systeminfo.infocollection.helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import belvidor.realtime.apps.systeminfo.enums.ERealtimeAppInstallType;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.DateTime;

public class InfoCollectionHelper {
	private static InfoCollectionHelper instance = null;

	/**
	 * Class constructor
	 */
	protected InfoCollectionHelper() {
	}

	public String getHostName() {
		try {
			// The name is upper-cased so callers always see one casing; on lookup failure the
			// fixed fallback is returned in lower case.
			return InetAddress.getLocalHost().getHostName().toUpperCase();
		} catch (UnknownHostException e) {
		}
		return "localhost";
	}

	public String getDateString() {
		DateTime dt = new DateTime();

		// Quoted 'h' is a literal letter, so a time of 14:05:09 on 3 March 2024 renders like
		// "14h05:09 Mar 03 2024".
		return dt.get("HH'h'mm:ss MMM dd yyyy");
	}

	/**
	 * Queries the application registry and returns the realtime installation type associated
	 * with this system.
	 * 
	 * @throws XInfoCollection
	 */
	public ERealtimeAppInstallType getRealtimeInstallationType() throws XInfoCollection {
		// Every failure, including the XInfoCollection thrown inside, is rewrapped below, so
		// callers always get the "Unable to determine" message with the inner reason appended.
		try {

			ApplicationRegistry app_registry = Shell.getApplicationRegistry();
			ApplicationRegistry.ApplicationDefn app_defn = app_registry
					.getApplicationDefn("Realtime Framework");
			if (app_defn == null) {
				throw new XInfoCollection("Realtime Framework application "
						+ "information cannot be located in the application registry.");
			}

			String install_type = app_defn.getInstallType();
			if (install_type == null) {
				throw new XInfoCollection("Realtime Framework installation "
						+ "type information cannot be located in the application "
						+ "registry.");
			}

			// Matching ignores case, so a registry value differing only in case from an enum name
			// still maps to that constant.
			if (install_type.equalsIgnoreCase(ERealtimeAppInstallType.PRINCIPAL_SERVER.toString())) {
				return ERealtimeAppInstallType.PRINCIPAL_SERVER;
			} else if (install_type.equalsIgnoreCase(ERealtimeAppInstallType.AUXILIARY_SERVER
					.toString())) {
				return ERealtimeAppInstallType.AUXILIARY_SERVER;
			} else if (install_type.equalsIgnoreCase(ERealtimeAppInstallType.CONSOLE_CLIENT
					.toString())) {
				return ERealtimeAppInstallType.CONSOLE_CLIENT;
			} else {
				throw new XInfoCollection("Unrecognized Realtime Framework "
						+ "installation type (" + install_type + ").");
			}

		} catch (Throwable e) {
			throw new XInfoCollection("Unable to determine Realtime Framework "
					+ "installation type. Reason: " + e.getMessage(), e);
		}
	}

	/**
	 * Queries the application registry and returns the type of database server associated with
	 * this system.
	 * 
	 * @throws XInfoCollection
	 */
	public ApplicationRegistry.EDatabaseServerType getRealtimeDatabaseServerType()
			throws XInfoCollection {
		// Same lookup as the installation type; any failure is rewrapped with the original as
		// cause.
		try {

			ApplicationRegistry app_registry = Shell.getApplicationRegistry();
			ApplicationRegistry.ApplicationDefn app_defn = app_registry
					.getApplicationDefn("Realtime Framework");
			if (app_defn == null) {
				throw new XInfoCollection("Realtime Framework application "
						+ "information cannot be located in the application registry.");
			}

			// Returned as stored in the registry with no validation, so null is passed through if
			// the registry holds none.
			return app_defn.getDatabaseServerType();

		} catch (Throwable e) {
			throw new XInfoCollection("Unable to determine Database Server type. Reason: "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Lazy creation is not synchronized, so concurrent first calls may each build an instance; the
	 * class holds no state, so any of them serves.
	 */
	public static InfoCollectionHelper getInstance() {
		if (instance == null) {
			instance = new InfoCollectionHelper();
		}

		return instance;
	}

	/**
	 * Consumes a stream throughout the lifetime of a process and stores the output.
	 */
	public static class ProcessStreamConsumer extends Thread {
		private InputStream process_stream;
		private ArrayList<String> consumed_output_lines;
		private IOException io_exception;
		private boolean is_consumption_complete;
		/**
		 * Guards the three result fields, which are written by the consumer thread and read by
		 * callers on other threads.
		 */
		private Object consumption_mutex = new Object();

		/**
		 * Constructor method.
		 * 
		 * @param std_or_err_stream
		 *            the InputStream of a process for its standard output or error.
		 */
		public ProcessStreamConsumer(InputStream std_or_err_stream) {
			this.process_stream = std_or_err_stream;
			this.consumed_output_lines = null;
			this.io_exception = null;
			this.is_consumption_complete = false;
			this.consumption_mutex = new Object();

			// Identity hash makes the thread name distinct per consumer for telling them apart in
			// thread dumps.
			super.setName("ProcessStreamConsumer" + System.identityHashCode(this));
		}

		/**
		 * Consumes the process stream and stores the output.
		 */
		public void run() {
			// Results are gathered locally and published in one locked step, so readers never see
			// a partly filled list.
			ArrayList<String> temp_output_lines = new ArrayList<String>();
			IOException temp_io_exception = null;

			try {
				BufferedReader instream_reader = new BufferedReader(new InputStreamReader(
						this.process_stream));
				String line = null;
				while ((line = instream_reader.readLine()) != null) {
					temp_output_lines.add(line);
				}
			} catch (IOException e) {
				temp_io_exception = e;
			} finally {
				synchronized (this.consumption_mutex) {
					this.consumed_output_lines = temp_output_lines;
					this.io_exception = temp_io_exception;
					this.is_consumption_complete = true;
				}
			}
		}

		/**
		 * Determines whether the consumption of the process stream has completed.
		 * 
		 * @return true if the consumption of the process stream has completed; false otherwise.
		 */
		public boolean isComplete() {
			synchronized (this.consumption_mutex) {
				return this.is_consumption_complete;
			}
		}

		/**
		 * Returns a java.io.IOException object if one was thrown while consuming the process
		 * output.
		 * 
		 * @return a java.io.IOException object if one was thrown while consuming the process
		 *         output; null otherwise.
		 */
		public IOException getIOException() {
			// Until completion the stored fields are not yet published, so null is returned rather
			// than a stale value.
			if (!this.isComplete()) {
				return null;
			}
			return this.io_exception;
		}

		/**
		 * Returns a list of process output lines.
		 * 
		 * @return a list of process output lines.
		 */
		public ArrayList<String> getOutputLines() {
			if (!this.isComplete()) {
				return null;
			}
			return this.consumed_output_lines;
		}

		/**
		 * Returns a concatenation of the process output lines compiled into a single string.
		 * 
		 * @return a concatenation of the process output lines compiled into a single string.
		 */
		public String getOutput() {
			// Null means "not finished", distinct from an empty string for a stream that closed
			// with no output.
			if (!this.isComplete()) {
				return null;
			}

			StringBuffer output_str_buf = new StringBuffer();
			String line_sep = System.getProperty("line.separator");
			for (int i = 0; i < this.consumed_output_lines.size(); i++) {
				// Each line, including the last, is followed by the platform separator.
				output_str_buf.append(this.consumed_output_lines.get(i) + line_sep);
			}
			return output_str_buf.toString();
		}
	}

}
