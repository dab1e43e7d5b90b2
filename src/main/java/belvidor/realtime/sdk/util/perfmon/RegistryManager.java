/*
 * Manages Windows performance counter registration for a named component. install reads the
 * component's stored counter range and MD5/SHA digests under its Services Performance key, and
 * returns the existing first counter when the digests match and the range is complete. Otherwise,
 * holding a named cross-process mutex, it uninstalls the old definitions and installs new ones.
 * Installation writes registry values, generates a C-style symbol header and an INI definitions
 * file in the bin directory, loads the INI through RegistryKey.loadPerfmonCounters, and stores the
 * new digests. Uninstall reverses this, and failures surface as the unchecked RegistryError or
 * IOError nested types.
 */
package belvidor.realtime.sdk.util.perfmon;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.PerfmonCountersNotInstalled;
import belvidor.realtime.sdk.eventrecorder.events.PerfmonFailedToInstallCounters;
import belvidor.realtime.sdk.eventrecorder.events.PerfmonFailedToUninstallCounters;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Compare;
import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;
import belvidor.realtime.sdk.util.win32.RegistryKeyDeleteException;
import belvidor.realtime.sdk.util.win32.Win32Mutex;

/** Installs and uninstalls the performance counter definitions in the registry. */
public class RegistryManager
{
	// ======================================================================
	// Registry keys and constant values

	public static final String PERF_INFO_REG_KEY	= "PostRTFWPerf";
	/**
	 * Holds the same string as COMPONENT_SYNC_KEY, so both names refer to an identically named
	 * registry value.
	 */
	public static final String GLOBAL_SYNC_KEY		= "SyncNotification";
	public static final String DEFAULT_MAP_KEY		= "DefaultPerformanceMap";

	public static final String COMPONENT_KEY			= "ComponentName";
	public static final String COMPONENT_SYNC_KEY		= "SyncNotification";
	public static final String MAP_NAME_KEY				= "PerformanceMapName";

	public static final String LIBRARAY_NAME_KEY = "Library";
	public static final String LIBRARY_OPEN_KEY		= "Open";
	public static final String LIBRARY_CLOSE_KEY	= "Close";
	public static final String LIBRARY_COLLECT_KEY	= "Collect";

	public static final String COLLECTION_DISABLE_KEY = "Disable Performance Counters";

	public static final String LIBRARY_NAME			= "post_perf_fw.dll";
	public static final String LIBRARY_OPEN_DATA	= "Open";
	public static final String LIBRARY_CLOSE_DATA	= "Close";
	public static final String LIBRARY_COLLECT_DATA	= "Collect";

	/**
	 * Only COLLECTION_DISABLE_OFF is written in this class, by registerComponent, as the
	 * component's collection-disable value.
	 */
	public static final byte[] COLLECTION_DISABLE_ON = { 0, 0, 0, 0, 0, 0, 0, 1 };
	public static final byte[] COLLECTION_DISABLE_OFF = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Resolved once, at class initialisation, and ends in a backslash so uninstall can append file
	 * names directly; TextOutputFile joins it with Shell.joinPaths instead.
	 */
	private static final String BIN_DIR = Shell.getBelvidorDirectory() + "\\realtime\\bin\\";

	private static final String REG_MUTEX_NAME = "Belvidor Performance Framework: ApplicationInstallation";

	// ======================================================================

	/** Removes the counter definitions for the given component name from all languages. */
	public static boolean uninstall(
		String component_name)
	{
		// Unloading is attempted first, and its failure is swallowed so the Performance subkey,
		// component entry and files are still removed.
		try
		{
			// The language code is passed but uninstallLanguage does not use it; the unload is
			// keyed only by component name.
			uninstallLanguage(component_name, "009");
		}
		catch (RegistryError ex)
		{
			// Ignored, the registry entries below are removed regardless.
		}

		try
		{
			// Opens the component's own service key so its Performance subkey can be deleted; the
			// same Performance path is the one install reads the counter range from.
			RegistryKey app_service = new RegistryKey(2, "SYSTEM\\CurrentControlSet\\Services\\"+component_name, 2);
			app_service.deleteSubKey("Performance");

			// Remove the consolidating registry entry...
			deregisterComponent(component_name);
			
			// Clean up the symbol and ini files...
			File ini_file = new File(BIN_DIR + component_name.trim().replace(" ", "_") + "_perfdefns.ini");
			// Names must be derived exactly as in createSymbolAndInitializationFiles (trim, then
			// spaces to underscores), e.g. " My App " gives My_App_perfdefns.ini and
			// My_App_offsets.h, or the generated files are left behind.
			File symbol_file = new File(BIN_DIR + component_name.trim().replace(" ", "_") + "_offsets.h");
			
			// File.delete reports a missing file by returning false rather than throwing, and the
			// results are ignored, so absent files do not fail the uninstall.
			ini_file.delete();
			symbol_file.delete();

			return true;
		}
		catch (RegistryException ex)
		{
			// Any registry failure after the unload is wrapped as an event record and rethrown, so
			// this method returns only true or throws.
			AEventRecord event_record = new PerfmonFailedToUninstallCounters(new AContext[] { new ExceptionContext(ex) } );
			throw new RegistryError(event_record);
		}
	}

	/** Unloads the counter definitions for the given component name; the language code is currently not used. */
	static boolean uninstallLanguage(String component_name, String lang_code)
	{
		try
		{
			RegistryKey.unloadPerfmonCounters(component_name, false);
			
			return true;
		}
		catch (RegistryException ex)
		{
			// The failure is recorded here before throwing; uninstall then discards the resulting
			// RegistryError, leaving this record as the only trace of it.
			EventRecorder.recordEvent(new PerfmonFailedToUninstallCounters( new AContext[] { new ExceptionContext(ex) } ));
			throw new RegistryError(ex);
		}
	}

	/** Installs the counter definitions for the current counters. */
	static long install(byte[] md5_hash, byte[] sha_hash, String component_name, ALanguageResources lang_resources, ObjectID[] counter_list)
	{
		// -1 is the "not present" default passed to getIntValue for each range value read below.
		int first_counter = -1;
		int last_counter = -1;
		int first_help = -1;
		int last_help = -1;

		boolean should_uninstall = false;
		
		// Set only when all four range values were read; with any one at -1 the old definitions
		// are not uninstalled before installing.
		boolean all_range_values_present = false;

		try
		{
			RegistryKey app_perf = null;
			try
			{
				app_perf = new RegistryKey(2, "SYSTEM\\CurrentControlSet\\Services\\"+component_name+"\\Performance", 1);

				// A missing Performance key makes the constructor above throw, which skips these
				// reads and falls through to a fresh install in the catch below.
				first_counter = app_perf.getIntValue("First Counter", -1);
				last_counter = app_perf.getIntValue("Last Counter", -1);
				first_help = app_perf.getIntValue("First Help", -1);
				last_help = app_perf.getIntValue("Last Help", -1);

				all_range_values_present
					= first_counter != -1 && last_counter != -1
					&& first_help != -1 && last_help != -1;

				// When configured to skip, no install happens: an existing First Counter is
				// returned, and a missing one raises PerfmonCountersNotInstalled.
				if (SystemProperties.shouldSkipPerfMonCounterInstall())
				{
					try
					{
						PerfMonDebugFile.getInstance().writeLine("Configured to skip install, skipping");
						if (first_counter == -1)
						{
							AEventRecord event_record = new PerfmonCountersNotInstalled();
							throw new RegistryError(event_record);
						}
						else
						{
							return app_perf.getIntValue("First Counter");
						}
					}
					catch (RegistryException ex)
					{
						throw new RegistryError(ex);
					}
				}

				// If all of the range values are already present,
				// we should uninstall the previous definitions before installing
				// the new.
				if (all_range_values_present)
					should_uninstall = true;

				// The null default means a component installed without digests never matches, so
				// it is always reinstalled.
				byte[] current_md5_hash = app_perf.getBinaryValue("MD5 Digest", null);
				byte[] current_sha_hash = app_perf.getBinaryValue("SHA Digest", null);
	
				// The early return needs both digests equal and a complete range; with matching
				// digests but a missing Last Help, for example, the counters are reinstalled.
				if (Compare.isEqualData(md5_hash, current_md5_hash)
				&&	Compare.isEqualData(sha_hash, current_sha_hash)
				&&	all_range_values_present)
				{
					try
					{
						PerfMonDebugFile.getInstance().writeLine("No changes detected, skipping install");
						should_uninstall = false;
						return app_perf.getIntValue("First Counter");
					}
					catch (RegistryException ex)
					{
						throw new RegistryError(ex);
					}
				}

				app_perf.close();
			}
			catch (RegistryException ex)
			{
				// The key is closed here because the constructor or a read may have failed after
				// it was opened.
				if (app_perf != null)
					app_perf.close();

				// With skipping configured, an unreadable key means the counters were never
				// installed, and nothing is installed now either.
				if (SystemProperties.shouldSkipPerfMonCounterInstall())
				{
					AEventRecord event_record = new PerfmonCountersNotInstalled();
					throw new RegistryError(event_record);
				}
			}

			// Serialize the rest of this install with the global application mutex
			try
			{
				// Acquired before the uninstall and install so that installs from different
				// processes do not interleave registry and file writes; release in the finally
				// runs on both return and exception.
				reg_mutex.acquire();

				if (should_uninstall)
				{
					PerfMonDebugFile.getInstance().writeLine("---------------[ Uninstall ]--------------------");
					// uninstall deletes the Performance subkey and component entry, which
					// installCounters then recreates through registerComponent.
					uninstall(component_name);
				}

				PerfMonDebugFile.getInstance().writeLine("---------------[ Install ]--------------------");
				// The returned value is read back from the registry after loading, so it reflects
				// the number assigned by the load, or -1 if none was stored.
				first_counter = installCounters(md5_hash, sha_hash, component_name, lang_resources, counter_list);

				return first_counter;
			}
			finally
			{
				reg_mutex.release();
			}
		}
		catch (RegistryException ex)
		{
			// RegistryExceptions from the mutex-protected section end up here and are reported as
			// PerfmonFailedToInstallCounters.
			AEventRecord event_record = new PerfmonFailedToInstallCounters(new AContext[] { new ExceptionContext(ex) } );
			
			throw new RegistryError(event_record);
		}
	}

	/** Helper function that actually carries out installing the counters. */
	private static int installCounters(byte[] md5_hash, byte[] sha_hash, String component_name, ALanguageResources lang_resources, ObjectID[] counter_list)
		throws RegistryException
	{
		// Make sure the Perf extension has been set up...
		registerComponent(component_name);

		// registerComponent must run before the load below, because it writes the library values
		// into the Performance key that the load works with.
		PerfMonDebugFile.getInstance().writeLine("Creating symbol and init files...");

		// Create the new ini and symbol files...
		Hashtable files = new Hashtable();

		// Fills files with the "Symbol" and "Init" entries; the "Init" entry is required by the
		// load call below.
		createSymbolAndInitializationFiles(component_name, counter_list, lang_resources, files);

		// Now load the counters with the ini file...
		PerfMonDebugFile.getInstance().writeLine("Loading the counters...");

		try
		{
			// The canonical path of the generated INI file is handed to the loader; the symbol
			// file is found through the symbolfile entry written into the INI header.
			RegistryKey.loadPerfmonCounters(
				((TextOutputFile)files.get("Init")).getFile().getCanonicalPath(), false);
		}
		catch (RegistryException re)
		{
			// Rethrown unchanged so install can wrap it as an install failure; only the
			// IOException from getCanonicalPath becomes an IOError.
			throw re;
		}
		catch (IOException ioe)
		{
			throw new IOError(ioe);
		}

		// The digests stored here are what install compares against on the next call to decide
		// whether to skip.
		RegistryKey app_perf = new RegistryKey(2, "SYSTEM\\CurrentControlSet\\Services\\"+component_name+"\\Performance", 2);

		// Load MD5 & SHA hashes...
		PerfMonDebugFile.getInstance().writeLine("Writing the hashes...");
		app_perf.setValue("MD5 Digest", md5_hash);
		app_perf.setValue("SHA Digest", sha_hash);

		PerfMonDebugFile.getInstance().writeLine("Deleting the library keys...");
		// Removes the four library values that registerComponent wrote into this key before the
		// load.
		app_perf.deleteValue(LIBRARAY_NAME_KEY);
		app_perf.deleteValue(LIBRARY_OPEN_KEY);
		app_perf.deleteValue(LIBRARY_CLOSE_KEY);
		app_perf.deleteValue(LIBRARY_COLLECT_KEY);

		// Return the first counter number as stored in the registry.
		PerfMonDebugFile.getInstance().writeLine("Returning First Counter.");
		// -1 is returned if the load left no First Counter value.
		int first_counter = app_perf.getIntValue("First Counter", -1);
		
		app_perf.close();
		
		return first_counter;
	}

	/**
	 * Writes both files into BIN_DIR and, only when both are written without error, puts them into
	 * files under "Symbol" and "Init".
	 */
	private static void createSymbolAndInitializationFiles(String component_name, ObjectID[] counter_list, ALanguageResources lang_resources, Hashtable files)
	{
		// Symbol file first, because its name gets sent to the Init writer...
		TextOutputFile symbol_file = null;

		try
		{
			// The file is opened in overwrite mode (see TextOutputFile). If an older file still
			// exists in the bin directory, its content is replaced by the new content.
			symbol_file = new TextOutputFile(component_name.trim().replace(" ", "_")+"_offsets.h");

			// The symbol file is fully written and closed in the finally before the INI file is
			// started, since the INI header refers to it by name.
			writeSymbolFileHeader(component_name, symbol_file);
			// This call sorts counter_list in place, so the INI writers below see the same sorted
			// order.
			writeSymbolFileIndexesAndCounters(counter_list, symbol_file);
		}
		catch (IOException e) { throw new IOError(e); }
		finally
		{
			if (symbol_file != null)
			{
				try { symbol_file.close(); }
				catch (IOException ioe) { throw new IOError(ioe); }
			}
		}

		TextOutputFile ini_file = null;
		try
		{
			ini_file = new TextOutputFile(component_name.trim().replace(" ", "_")+"_perfdefns.ini");

			// Only the bare file name is written, e.g. My_App_offsets.h, not its directory;
			// getFile still works after the writer is closed.
			writeINIFileHeader(component_name, ini_file, symbol_file.getFile().getName());
			writeINIFileObjectsAndLanguages(counter_list, lang_resources, ini_file);
			writeINIFileCountersAndHelp(counter_list, lang_resources, ini_file);

			// Hand the written files back to the caller.
			files.put("Symbol", symbol_file);
			// files receives the entries only after both files were written; on an IOException the
			// caller gets an IOError and no entries.
			files.put("Init", ini_file);
		}
		catch (IOException e) { throw new IOError(e); }
		finally
		{
			if (ini_file != null)
			{
				try { ini_file.close(); }
				catch (IOException ioe) { throw new IOError(ioe); }
			}
		}
	}

	private static void writeINIFileCountersAndHelp(ObjectID[] counter_list, ALanguageResources lang_resources, TextOutputFile ini_file)
		throws IOException
	{
		// Each counter gets a NAME and a HELP line keyed like the symbol names, e.g. id "prfobj
		// disk io" with language code 009 becomes DISK_IO_OBJECT_009_NAME and
		// DISK_IO_OBJECT_009_HELP, while "bytes read" becomes BYTES_READ_009_NAME.
		ini_file.writeLine("[text]");

		String language_code = lang_resources.getLanguageCode();
		LanguageResource lang_resource = null;
		for (int i = 0; i < counter_list.length; i++)
		{
			String object_id_str = counter_list[i].getIdStr().toUpperCase().trim();
			String counter = object_id_str.replace(" ", "_");

			if (counter.startsWith("PRFOBJ"))
			{
				// replace removes every occurrence of PRFOBJ_, not only the prefix, before _OBJECT
				// is appended.
				counter = counter.replace("PRFOBJ_", "");
				counter = counter+"_OBJECT";
			}

			// The resource is looked up by the ObjectID itself, not by the derived key.
			lang_resource = lang_resources.getResource(counter_list[i]);
			String counter_name = lang_resource.getName();
			String help_desc = lang_resource.getHelp();

			String counter_text = counter+"_"+language_code+"_NAME="+counter_name;
			String help_text = counter+"_"+language_code+"_HELP="+help_desc;

			ini_file.writeLine(counter_text);
			ini_file.writeLine(help_text);
			ini_file.writeLine("");
		}
	}

	/**
	 * Lists only object entries (ids starting with PRFOBJ), each with an empty value after '=',
	 * then a single [languages] line mapping the code to its name from Language.getLanguageName.
	 */
	private static void writeINIFileObjectsAndLanguages(ObjectID[] counter_list, ALanguageResources lang_resources, TextOutputFile ini_file)
		throws IOException
	{
		ini_file.writeLine("[objects]");
		String language_code = lang_resources.getLanguageCode();
		String language = Language.getLanguageName(language_code);

		for (int i = 0; i < counter_list.length; i++)
		{
			String object_id_str = counter_list[i].getIdStr().toUpperCase().trim();
			String counter = object_id_str.replace(" ", "_");

			if (counter.startsWith("PRFOBJ"))
			{
				counter = counter.replace("PRFOBJ_", "");
				counter = counter+"_OBJECT";

				counter = counter+"_"+language_code+"_NAME=";

				ini_file.writeLine(counter);
			}
		}

		ini_file.writeLine("");

		ini_file.writeLine("[languages]");
		ini_file.writeLine(""+language_code+"="+language+"");
		ini_file.writeLine("");
	}

	private static void writeSymbolFileIndexesAndCounters(ObjectID[] counter_list, TextOutputFile symbol_file)
		throws IOException
	{
		// The pass below relies on this order putting each object before its counters and the
		// first object at relative index 0.
		Arrays.sort(counter_list); // Make sure things are sorted by their offset values!

		String last_object = null;
		String last_counter = null;
		for (int i = 0; i < counter_list.length; i++)
		{
			long index = counter_list[i].getRelativeIndex();
			String object_id_str = counter_list[i].getIdStr().toUpperCase().trim();
			String counter = object_id_str.replace(" ", "_");

			if (counter.startsWith("PRFOBJ"))
			{
				counter = counter.replace("PRFOBJ_", "");
				counter = counter+"_OBJECT";

				// Each object after the first closes the previous object's group. For example,
				// sorted ids PRFOBJ_A(0), CTR1(2), PRFOBJ_B(4), CTR2(6) produce
				// LAST_A_OBJECT_COUNTER_OFFSET CTR1 before B_OBJECT.
				if (index > 0) // That's because objects are sorted to be first!
				{
					symbol_file.writeLine("");
					// The LAST define names the previous symbol rather than a number.
					symbol_file.writeLine("#define LAST_"+last_object+"_COUNTER_OFFSET   "+last_counter);
					symbol_file.writeLine("");
				}
				last_object = counter;
			}
			// Every entry, object or counter, gets a define with its relative index.
			symbol_file.writeLine("#define "+counter+"          "+index);

			last_counter = counter;
		}

		symbol_file.writeLine("");
		// Closes the final object's group, which the loop leaves open.
		symbol_file.writeLine("#define LAST_"+last_object+"_COUNTER_OFFSET   "+last_counter);
		symbol_file.writeLine("");
		// Matches the #ifndef guard written by writeSymbolFileHeader.
		symbol_file.writeLine("#endif");
	}

	private static void writeINIFileHeader(String component_name, TextOutputFile ini_file, String symbol_filename)
		throws IOException
	{
		// drivername uses the untrimmed component name; the registry paths use the same untrimmed
		// name.
		ini_file.writeLine("// "+component_name+" initialization file");
		ini_file.writeLine("");
		ini_file.writeLine("[info]");

		ini_file.writeLine("drivername="+component_name);
		ini_file.writeLine("symbolfile="+symbol_filename);
		ini_file.writeLine("trusted=");

		ini_file.writeLine("");
	}

	private static void writeSymbolFileHeader(String component_name, TextOutputFile symbol_file)
		throws IOException
	{
		// The guard is built like the file names but upper-cased and wrapped, e.g. " My App "
		// gives _MY_APP_H.
		String symbol_file_header = component_name.toUpperCase();
		symbol_file_header = symbol_file_header.trim();
		symbol_file_header = symbol_file_header.replace(" ", "_");
		symbol_file_header = "_"+symbol_file_header+"_H";

		symbol_file.writeLine("#ifndef "+symbol_file_header);
		symbol_file.writeLine("#define "+symbol_file_header);
		symbol_file.writeLine("");

		symbol_file.writeLine("// Symbol file that defines constant values for the objects");
		symbol_file.writeLine("// and counters that the provider provides. The counters should be");
		symbol_file.writeLine("// grouped by object.");
		symbol_file.writeLine("");
	}

	/** Stores the performance map name of this component in the registry. */
	static void updateMapName(String component_name, String map_name)
	{
		PerfMonDebugFile.getInstance().writeLine("Updating ["+component_name+"] map: "+map_name);

		RegistryKey perf_ext;
		try
		{
			// Writes under the same Components subkey that registerComponent creates and that
			// deregisterComponent deletes.
			perf_ext = new RegistryKey(2, "SYSTEM\\CurrentControlSet\\Services\\"+PERF_INFO_REG_KEY+"\\Components\\"+component_name, 4);
			perf_ext.setValue(MAP_NAME_KEY, map_name);
			perf_ext.close();
		}
		catch (RegistryException ex)
		{
			throw new RegistryError(ex);
		}
	}

	static void storeDefaultMap(String component_name, byte[] default_map)
	{
		PerfMonDebugFile.getInstance().writeLine("Updating ["+component_name+"] empty map");

		RegistryKey perf_ext;
		try
		{
			// The map bytes are stored as given under DefaultPerformanceMap.
			perf_ext = new RegistryKey(2, "SYSTEM\\CurrentControlSet\\Services\\"+PERF_INFO_REG_KEY+"\\Components\\"+component_name, 4);
			perf_ext.setValue(DEFAULT_MAP_KEY, default_map);
			perf_ext.close();
		}
		catch (RegistryException ex)
		{
			throw new RegistryError(ex);
		}
	}

	/** Sets up a component entry and the performance library entries in the registry. */
	private static void registerComponent(String component_name)
		throws RegistryException
	{
		PerfMonDebugFile.getInstance().writeLine("Registering ["+component_name+"]");

		// The Components key is opened and closed with no changes before its per-component subkey
		// is opened.
		RegistryKey perf_cmp = new RegistryKey(2, "SYSTEM\\CurrentControlSet\\Services\\"+PERF_INFO_REG_KEY+"\\Components", 4);
		perf_cmp.close();

		RegistryKey perf_ext = new RegistryKey(2, "SYSTEM\\CurrentControlSet\\Services\\"+PERF_INFO_REG_KEY+"\\Components\\"+component_name, 4);
		// The subkey's ComponentName value repeats the component name it is keyed by.
		perf_ext.setValue(COMPONENT_KEY, component_name);
		perf_ext.close();

		RegistryKey app_perf = new RegistryKey(2, "SYSTEM\\CurrentControlSet\\Services\\"+component_name+"\\Performance", 4);
		app_perf.setValue(LIBRARAY_NAME_KEY, LIBRARY_NAME);
		app_perf.setValue(LIBRARY_OPEN_KEY, LIBRARY_OPEN_DATA);
		app_perf.setValue(LIBRARY_CLOSE_KEY, LIBRARY_CLOSE_DATA);
		app_perf.setValue(LIBRARY_COLLECT_KEY, LIBRARY_COLLECT_DATA);
		// COLLECTION_DISABLE_OFF is written as an 8-byte binary value of zeros, so the counters are collected.
		app_perf.setValue(COLLECTION_DISABLE_KEY, COLLECTION_DISABLE_OFF);
		app_perf.close();

		// The same four library values are also written under the PostRTFWPerf service's own
		// Performance key, independent of the component.
		RegistryKey perf_perf = new RegistryKey(2, "SYSTEM\\CurrentControlSet\\Services\\"+PERF_INFO_REG_KEY+"\\Performance", 4);
		perf_perf.setValue(LIBRARAY_NAME_KEY, LIBRARY_NAME);
		perf_perf.setValue(LIBRARY_OPEN_KEY, LIBRARY_OPEN_DATA);
		perf_perf.setValue(LIBRARY_CLOSE_KEY, LIBRARY_CLOSE_DATA);
		perf_perf.setValue(LIBRARY_COLLECT_KEY, LIBRARY_COLLECT_DATA);
		perf_perf.close();
	}

	/** Removes the component entry from the registry. */
	private static void deregisterComponent(String component_name)
		throws RegistryException
	{
		try
		{
			RegistryKey perf_ext = new RegistryKey(2, "SYSTEM\\CurrentControlSet\\Services\\"+PERF_INFO_REG_KEY+"\\Components", 4);
			// A failed delete of the component subkey is ignored, so uninstalling an unregistered
			// component still succeeds; other registry failures propagate.
			try  { perf_ext.deleteSubKey(component_name); }
			catch (RegistryKeyDeleteException ignore) { }
			perf_ext.close();
		}
		catch (RegistryException ex)
		{
			throw ex;
		}
	}

	// -----------------------------------------------------------------------
	// All of the installations for all the applications must be serialized...

	private static Win32Mutex reg_mutex = new Win32Mutex(REG_MUTEX_NAME); // mutex with a well-known name, shared between processes

	// -----------------------------------------------------------------------
	// Exceptions...

	/**
	 * A class that can be thrown when an unrecoverable assertion fails.
	 */
	@Deprecated
	public static class AssertionFailure extends RuntimeException
	{
		/** Initialise a {@link AssertionFailure} with the available details of the problem. */
		public AssertionFailure(
			String reason)
		{
			super(reason);
		}
	}

	public static class RegistryError extends XSoftwareFailure
	{
		public RegistryError(RegistryException e)
		{
			// The message and cause come from the RegistryException; the other constructor carries
			// an event record instead.
			super(e.getMessage());
			super.initCause(e);
		}

		public RegistryError(AEventRecord event_record)
		{
			super();
			setEventRecord(event_record);
		}
		
		public String getTypeOfFailure()
		{
			// Returns the bracketed class name, e.g.
			// [belvidor.realtime.sdk.util.perfmon.RegistryManager$RegistryError].
			return "["+getClass().getName()+"]";
		}
	}

	public static class IOError extends RuntimeException
	{
		public IOError(IOException e)
		{
			// Unchecked, so file errors pass through install without a throws clause, keeping the
			// IOException as cause.
			super(e.getMessage());
			super.initCause(e);
		}
	}

	private static class TextOutputFile
	{
		private File text_output_file = null;
		private BufferedWriter file_writer = null;

		public TextOutputFile(String filename) throws IOException
		{
			String text_output_dir = BIN_DIR;

			// Every generated file lands in BIN_DIR, the directory uninstall deletes them from.
			text_output_file = new File(Shell.joinPaths(text_output_dir, filename));
			// Overwrite mode means an existing file is replaced rather than extended.
			file_writer = new BufferedWriter(new FileWriter(text_output_file, false));
		}

		public void writeLine(String line) throws IOException
		{
			file_writer.write(line);
			file_writer.newLine();
		}

		public File getFile()
		{
			return text_output_file;
		}

		public void close() throws IOException
		{
			// Guards against a writer that was never created if the FileWriter constructor threw.
			if (file_writer != null)
			{
				file_writer.close();
			}
		}
	}
}
