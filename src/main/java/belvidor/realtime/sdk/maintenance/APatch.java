package belvidor.realtime.sdk.maintenance;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.SimpleVersion;
import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Base class for numbered patch checks; subclasses are found by name as "Patch" plus a three-digit
 * number in a package and report what they maintain through a PatchStatus.
 */
public abstract class APatch {

	// CONSTANTS

	/** The package prefix for APatches */
	private static final String PACKAGE_PREFIX = "belvidor.realtime.sdk.maintenance";
	/** The prefix for names of APatch implementation */
	private static final String PATCH_PREFIX = "Patch";

	/** The maximum number of patch numbers that can be supplied */
	private static final int MAX_PATCH_NUM = 998;

	/**
	 * Width a check item is padded to with underscores before its result word is appended.
	 */
	public static final int FILENAME_PAD = 60;
	/**
	 * Total report line width that headers and wrapped descriptions are fitted into.
	 */
	public static final int MAX_COLUMNS = 78;

	/**
	 * The number of spaces with which to indent a line when printing an APatch's
	 * version
	 */
	public static final String VERSION_LEFT_INDENT = Pack.resize("", 3, ' ', true);
	/** The number of spaces with which to indent the body of an APatch's status */
	public static final String CHECK_LEFT_INDENT = VERSION_LEFT_INDENT + Pack.resize("", 2, ' ', true);

	// ATTRIBUTES

	/** A list of all registered APatches mapped to their defining packages */
	private static Hashtable package_patches = new Hashtable();
	
	/**
	 * Filled by registerPatches(package, application) and never cleared, so mismatches from
	 * earlier registrations of any package are reported by every later validation.
	 */
	private static List<String> mismatched_patches = new ArrayList<String>();

	/**
	 * Hashtable of environment string values Key = The marker, value = The value of
	 * this environment string
	 */
	private static Hashtable env_string_values = new Hashtable();

	// INITIALIZATION CODE

	/** Initialize any resources used by the APatch class */
	static {
		// -- Initialize environment string values table
		loadEnvironmentStringValues();
	}

	// DYNAMIC Implementation-specific CODE

	/** Register the patch's version with the version manager */
	public void registerVersion() {
		// The version is registered under the short class name, e.g. "Patch001", not the fully
		// qualified one.
		new SimpleVersion(getVersionString()).register(getClassName());
	}

	/**
	 * Validates the components maintained by the implementing patch class.
	 * 
	 * @return A {@link PatchStatus} object representing the current status of
	 *         whatever components that the respective patch maintains. Should never
	 *         return a null object.
	 */
	protected abstract PatchStatus doValidation();

	/**
	 * 
	 * @return The description of the patch
	 */
	protected abstract String getDescription();

	/**
	 * An implementation of this method hard-codes the VERSION of this patch
	 * 
	 * @return The version string appropriate to the particular patch implementation.
	 */
	protected abstract String getVersionString();

	/**
	 * Replaces every known marker, such as %POSTILIONDIR%, with its value; markers are applied in
	 * hashtable order, so one value containing another marker may or may not be expanded.
	 */
	protected String expandEnvironmentStrings(String origval) {
		Enumeration e = env_string_values.keys();
		while (e.hasMoreElements()) {
			String marker = (String) e.nextElement();
			String value = (String) env_string_values.get(marker);
			origval = replace(origval, marker, value);
		}
		return origval;
	}

	/**
	 * Search for occurrences of 'marker' within 'input' and return a string in
	 * which all occurrences of 'marker' within 'input' are replaced with 'value'.
	 * 
	 * @param input  The input string
	 * @param marker The substring we are searching for within input
	 * @param value  String to replace 'marker' with in 'input'
	 * @return A string in which all occurrences of 'marker' in input have been
	 *         replaced by 'value'
	 */
	protected String replace(String input, String marker, String value) {
		// The whole string is searched again after each replacement, so text brought in by 'value'
		// is scanned as well.
		String result = input;
		int marker_len = marker.length();

		int idx = 0;
		while ((idx = result.indexOf(marker)) > -1) {
			// -- This loops forever if 'value' itself contains 'marker'.
			result = result.substring(0, idx) + value + result.substring(idx + marker_len);
		}

		return result;
	}

	/**
	 * <p>
	 * Populates a HashTable with the environment strings that can appear in
	 * environment file checks and sets values for them.
	 * </p>
	 * 
	 */
	private static void loadEnvironmentStringValues() {
		env_string_values.put("%POSTILIONDIR%", Shell.getBelvidorDirectory());
	}

	/**
	 * 
	 * @param filename
	 * @param datestring
	 * @param status
	 * @deprecated Use {@link #checkFileDate(String, Date, PatchStatus)}
	 */
	@Deprecated
	protected void checkFileDate(String filename, String datestring, PatchStatus status) {
		Date date = null;

		try {
			// The date string must be in yyyy/MM/dd form, e.g. "2004/03/15"; anything else is
			// recorded as an error for the file.
			DateTime dt = new DateTime("yyyy/MM/dd", datestring);
			date = dt.toDate();
		} catch (ParseException e) {
			// -- Shout publicly
			e.printStackTrace();
			// -- Log and module failure
			File file = getExpandedNormalizedFile(filename);
			String normalized_path = file.getAbsolutePath();
			status.addError(normalized_path);
			return;
		}

		// A parsed date is checked the same way as the Date overload.
		checkFileDate(filename, date, status);
	}

	/**
	 * 
	 * @param filename
	 * @param date
	 * @param status
	 */
	protected void checkFileDate(String filename, Date date, PatchStatus status) {
		// Paths may use either slash and may contain markers; the absolute form is what gets
		// reported.
		File file = getExpandedNormalizedFile(filename);
		String normalized_path = file.getAbsolutePath();

		if (file.exists()) {
			Date last_modified_date = new Date(file.lastModified());

			// A file modified at or after the required date passes straight away.
			if (!(last_modified_date.equals(date) || last_modified_date.after(date))) {
				Calendar buffer_date = Calendar.getInstance();
				buffer_date.clear();
				buffer_date.setTime(last_modified_date);
				// A file up to 15 hours older than the required date is still accepted; e.g. a
				// required date of midnight passes a file modified at 09:00 the day before.
				buffer_date.add(Calendar.HOUR_OF_DAY, 15);
				last_modified_date = buffer_date.getTime();

				if (!(last_modified_date.equals(date) || last_modified_date.after(date))) {
					// -- The file is too old
					status.addTooOld(normalized_path);
				} else {
					status.addOk(normalized_path);
				}
			} else {
				status.addOk(normalized_path);
			}
		} else {
			// A missing file is reported as not found, never as too old.
			status.addNotFound(normalized_path);
		}
	}

	/**
	 * Expands markers and then turns both '/' and '\\' into the platform separator, so one path
	 * string works on either platform.
	 */
	private File getExpandedNormalizedFile(String filename) {
		String expanded_filename = expandEnvironmentStrings(filename);
		String normalized_path = expanded_filename.replace('/', File.separatorChar).replace('\\', File.separatorChar);

		return new File(normalized_path);
	}

	/**
	 * Reports the procedure as OK or not found; any failure during the lookup counts as not found.
	 */
	protected void checkStoredProcedurePresence(String stored_procedure, PatchStatus patch_status) {
		boolean is_present = false;

		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;

		try {

			cn = JdbcManager.getDefaultConnection();
			// Presence is judged from database metadata on the default connection, not by calling
			// the procedure.
			is_present = new DatabaseMetaDataAdapter(cn.getMetaData()).doesProcedureExist(stored_procedure);

			JdbcManager.commit(cn, stmt, rs);

		}

		catch (Exception e) {

			is_present = false;

		}

		finally {

			try {

				JdbcManager.cleanup(cn, stmt, rs);

			} catch (SQLException e2) {

				// A cleanup failure adds an error but still leaves the OK or not-found entry
				// below, so the procedure can be listed twice.
				patch_status.addError(stored_procedure);
				System.out.println(
						"      An unexpected exception has occurred during the cleanup after testing for stored procedure '"
								+ stored_procedure + "'.");
				e2.printStackTrace();

			}

		}

		if (is_present) {
			patch_status.addOk(stored_procedure);
		} else {
			patch_status.addNotFound(stored_procedure);
		}
	}

	/**
	 * 
	 * @param application
	 * @param stored_procedure
	 * @param datasource
	 * @param patch_version_string
	 * @param status
	 */
	protected void checkStoredProcedureCreated(String application, String stored_procedure, String datasource,
	 String patch_version_string, PatchStatus status) {
		
		// Looks in the database registry for a 'CREATE: name' entry recorded for the given version
		// of the active application instance; the name is matched without regard to case.
		boolean is_present = false;

		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		final String QUERY = "SELECT o.object_name FROM\t"
				+ "dbr_application_versions as v,\t"
				+ "dbr_application_objects as o " 
				+ "WHERE v.application = o.application AND "
				+ "v.instance_name = o.instance_name AND " 
				+ "v.application = ? AND "
				+ "v.instance_name = ? AND "
				+ "v.revision = o.revision AND "
				+ "o.object_type = 'PROCEDURE' AND "
				+ "v.state = 'ACTIVE' AND "
				+ "v.version = ?";

		try {
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.prepareStatement(QUERY);
			stmt.setString(1, application);
			// The application name is bound both as application and as instance name.
			stmt.setString(2, application);
			stmt.setString(3, patch_version_string);

			rs = stmt.executeQuery();
			
			String creation_regex = "CREATE: (\\w+)";

			while (rs.next()) {
				String object_name = rs.getString(1);

				Pattern pattern = Pattern.compile(creation_regex);
				Matcher matcher = pattern.matcher(object_name);

				// Registry entries must be exactly "CREATE: " followed by word characters; any
				// other entry adds an error but the search goes on.
				if (matcher.matches()) {
					String proc_name = matcher.group(1);

					if (proc_name.equalsIgnoreCase(stored_procedure)) {
						is_present = true;
						break;
					}

				} else {
					status.addError(stored_procedure);
					System.out.println(
							"      An entry retrieved from the database registry during testing for the creation of the '"
									+ stored_procedure + "' has an unexpected format.");
				}

			}
			JdbcManager.commit(cn, stmt, rs);

		}

		catch (Exception e) {

			// Any query failure reports the procedure as not found rather than raising.
			is_present = false;

		}

		finally {

			try {

				JdbcManager.cleanup(cn, stmt, rs);

			} catch (SQLException e2) {

				status.addError(stored_procedure);
				System.out.println(
						"      An unexpected exception has occurred during the cleanup after testing for stored procedure '"
								+ stored_procedure + "'.");
				e2.printStackTrace();

			}

		}
		
		
		if (is_present) {
			status.addOk(stored_procedure);
		} else {
			status.addNotFound(stored_procedure);
		}
		
	}
	/**
	 * 
	 * @return The class name of the patch without its package
	 */
	private String getClassName() {
		Class patch_class = getClass();
		String class_name = patch_class.getName();

		// -- Remove the package portion from the full class name.
		int package_period = class_name.lastIndexOf(".") + 1;
		// A class in no package has no period, so lastIndexOf returns -1 and the whole name is
		// kept.
		class_name = class_name.substring(package_period);

		return class_name;
	}

	/**
	 * 
	 * @return The short name of the patch e.g. "001" for "Patch001".
	 */
	private String getShortName() {
		// Assumes the class name starts with "Patch"; e.g. "Patch012" gives "012".
		return getClassName().substring(PATCH_PREFIX.length());
	}

	/**
	 * This method word-wraps a block of text
	 * 
	 * @param prefix   The first characters of this block (They will always be at
	 *                 the beginning of this block) e.g., for a tab indent input
	 *                 0x20,0x20,0x20
	 * @param text     The text to justify
	 * @param max_cols The maximum number of characters per line.
	 * @return The wrapped version of the text, each continuation line indented by
	 *         the width of the prefix.
	 */
	private static String justify(String prefix, String text, int max_cols) {
		// Continuation lines are indented with spaces as wide as the prefix.
		String ws_prefix = Pack.resize("", prefix.length(), ' ', true);
		StringBuilder newtext = new StringBuilder(prefix);

		String[] words = text.split(" ");

		// -- Write as many words as possible on each line, without
		// overflowing
		// -- the max line length.
		int line_wid = prefix.length();
		int line_word_count = 0;

		for (String word : words) {
			word = word.trim();
			// The first word on a line is always written, so a word longer than the line overflows
			// rather than looping.
			if ((line_word_count) > 0 && (line_wid + word.length() > max_cols)) {
				// -- This word will not fit on the present line, so put it
				// on the next line.
				newtext.append("\r\n");
				newtext.append(ws_prefix);
				line_wid = prefix.length();
				line_word_count = 0;
			}

			newtext.append(word);
			newtext.append(' ');
			// Each word counts its trailing space, so the returned text ends with one space.
			line_wid += word.length() + 1;
			++line_word_count;
		}

		return newtext.toString();
	}

	/**
	 * 
	 * This method constructs the patches that this package has and saves them in a
	 * Vector associated with the package in the table of all patches
	 */
	public static void registerPatches() {
		registerPatches(PACKAGE_PREFIX);
	}

	/**
	 * Registers all patch revisions belonging to the specified package, replacing
	 * any patches previously registered for that package.
	 * 
	 * @param package_name The name of the package for which to register patches
	 */
	public static void registerPatches(String package_name) {
		if (package_name == null || package_name.equals("")) {
			throw new XSoftwareFailure("Invalid package_name: '" + package_name + "'");
		}

		Vector patch_instances = new Vector();
		// Any earlier list for this package is replaced before scanning starts.
		package_patches.put(package_name, patch_instances);

		// Probes Patch001 to Patch998 in turn; any number without a loadable class is skipped
		// silently, so gaps are allowed.
		for (int i = 1; i <= MAX_PATCH_NUM; i++) {
			try {
				String patch_class_name = 
						new StringBuilder()
						.append(package_name)
						.append(".")
						.append(PATCH_PREFIX)
						.append(Pack.resize(Integer.toString(i), 3, '0', false))
						.toString();

				Class clazz = Class.forName(patch_class_name);

				// Each patch needs a public no-argument constructor, or it is dropped without
				// notice.
				APatch patch = (APatch) clazz.newInstance();

				// -- Add new instances to vector.
				patch_instances.addElement(patch);
			} catch (Throwable e) {
				// -- This will happen when the patch does not exist, so move
				// on
				// -- to the next one.
			}
		}
	}

	/**
	 * Registers all patches belonging to the specified package that are found in
	 * the specified application's registry, replacing any patches previously
	 * registered for that package. Registry entries without a matching patch class
	 * are recorded as mismatched.
	 * 
	 * @param package_name     The source package from which patch versions are
	 *                         retrieved, if present
	 * @param application_name The application name that is used to query the
	 *                         application registry for applied patch history
	 */
	public static void registerPatches(String package_name, String application_name) {
		if (package_name == null || package_name.equals("")) {
			throw new XSoftwareFailure("Invalid package_name: '" + package_name + "'");
		}

		// Without an application name, this falls back to scanning by number.
		if (package_name != null && application_name == null) {
			registerPatches(package_name);
			return;
		}

		Map<String, ApplicationRegistry.PatchDefn> patch_map_registry;

		try {
			ApplicationRegistry registry = Shell.getApplicationRegistry();
			// Only patches listed for the application in the registry are loaded.
			patch_map_registry = registry.getPatches(application_name);
		} catch (Throwable e) {
			throw new XSoftwareFailure(
					"Could not obtain valid application registry for application: '" + application_name + "'", e);
		}

		Vector patch_instances = new Vector();
		package_patches.put(package_name, patch_instances);

		for (ApplicationRegistry.PatchDefn patch_instance : patch_map_registry.values()) {

			try {
				String patch_class_name = 
						new StringBuilder()
						.append(package_name)
						.append(".")
						.append(PATCH_PREFIX)
						.append(patch_instance.getNumber())
						.toString();

				Class clazz = Class.forName(patch_class_name);

				APatch patch = (APatch) clazz.newInstance();

				patch_instances.addElement(patch);
			} 
			catch (Throwable e) {
				// -- This will happen when the patch class does not exist; remember
				// -- it so that it can be reported during validation.
				mismatched_patches.add(patch_instance.getNumber());
			}

		}

	}

	/**
	 * @return The list of APatches registered with the default package
	 *         PACKAGE_PREFIX
	 */
	public static APatch[] getPatches() {
		return getPatches(PACKAGE_PREFIX);
	}

	/**
	 * @param package_name The supplied package name
	 * @return The list of APatches registered with the supplied package
	 *         'package_name'
	 */
	public static APatch[] getPatches(String package_name) {
		// Throws NullPointerException if nothing was ever registered for this package.
		Vector patch_vector = (Vector) package_patches.get(package_name);

		// -- Convert this vector to an array.
		APatch[] patches = new APatch[patch_vector.size()];
		patch_vector.copyInto(patches);

		return patches;
	}

	/**
	 * 
	 * @param verbose Whether the complete patch report is to be output, or just the
	 *                failed checks
	 */
	public static void validatePackagePatches(boolean verbose) {
		validatePackagePatches(PACKAGE_PREFIX, verbose);
	}

	/**
	 * 
	 * @param package_name The package for which to validate patches
	 * @param verbose      Whether the complete patch report is to be output, or
	 *                     just the failed checks
	 */
	public static void validatePackagePatches(String package_name, boolean verbose)

	{

		// Registration must come before validation, or the package is rejected here.
		if (package_name == null || package_name.equals("") || !package_patches.containsKey(package_name)) {
			throw new XSoftwareFailure("Invalid package_name: '" + package_name + "'");
		}

		System.out.println();
		System.out.println("   -------------------------[ Validating Patches ]-------------------------");

		Vector patches = (Vector) package_patches.get(package_name);

		// tabbed warning for mismatched patches
		if (mismatched_patches.size() != 0) {
			System.out.println("\n" + VERSION_LEFT_INDENT + "Warning: Patch inconsistency found:");
			for (String patch_number : mismatched_patches) {
					System.out.println(VERSION_LEFT_INDENT + "Patch" + patch_number + " in the registry have no valid matching class file.");
				}
		}

			// Ends early only when there is neither a patch nor a mismatch to report.
			if (patches.size() == 0 && mismatched_patches.size() == 0) {
			System.out.println("No registered patches found");
			return;
		}

		Enumeration e = patches.elements();
		while (e.hasMoreElements()) {
			// A failing patch prints its stack trace and validation continues with the next one.
			try {
				APatch patch = (APatch) e.nextElement();

				PatchStatus patch_status = patch.doValidation();

				printPatchStatus(patch, patch_status, verbose);
			} catch (Throwable t) {
				// An exception has occurred so output the stack trace
				System.out.println("      " + t);
				t.printStackTrace();
			}
		}

	}

	/**
	 * 
	 * @param patch        The APatch object for which to print the status
	 * @param patch_status A fully initialized {@link PatchStatus} object
	 *                     representing the current status of the supplied APatch
	 * @param verbose      Whether the complete patch report is to be output, or
	 *                     just the failed checks
	 */
	private static void printPatchStatus(APatch patch, PatchStatus patch_status, boolean verbose) {

		SimpleVersion version = new SimpleVersion(patch.getVersionString());

		String class_name = patch.getClassName();
		// Each description line is wrapped separately, so line breaks in the description are kept.
		String[] descriptions = patch.getDescription().split("\\n");

		// -- Build the header for the patch.
		String patch_version = version.getVersion();

		if (patch_version.trim().length() > 0) {
			patch_version = " (" + patch_version + ")";
		}

		String status = null;

		String prefix = VERSION_LEFT_INDENT + class_name + patch_version + ": ";

		// Any error, not-found or too-old item makes the patch Not OK; OK items alone do not
		// affect it.
		if (patch_status.getError().size() == 0 && patch_status.getNotFound().size() == 0
				&& patch_status.getTooOld().size() == 0) {
			// -- Everything was OK
			status = " OK";
		} else {
			// -- Something failed
			status = " Not OK!";
		}

		// The header is padded with underscores so that the status ends at MAX_COLUMNS; e.g. 78 -
		// 3 - 4 gives 71 characters before " OK".
		String header = Pack.resize(prefix, MAX_COLUMNS - VERSION_LEFT_INDENT.length() - status.length(), '_', true)
				+ status;

		System.out.println();
		System.out.println(header);
		System.out.println();

		// -- Print out the patch description
		for (int i = 0; i < descriptions.length; i++) {
			String description_block = justify(VERSION_LEFT_INDENT, descriptions[i],
					MAX_COLUMNS - VERSION_LEFT_INDENT.length() - status.length());
			System.out.println(description_block);
		}

		System.out.println();

		// -- Print out the error statuses for the patch.

		for (int i = 0; i < patch_status.getError().size(); i++) {
			String s = (String) patch_status.getError().get(i);
			s = chopString(s);
			System.out.println(CHECK_LEFT_INDENT + Pack.resize(s + " ", FILENAME_PAD, '_', true) + " ERROR");
		}
		for (int i = 0; i < patch_status.getNotFound().size(); i++) {
			String s = (String) patch_status.getNotFound().get(i);
			s = chopString(s);
			System.out.println(CHECK_LEFT_INDENT + Pack.resize(s + " ", FILENAME_PAD, '_', true) + " Not Found");
		}
		for (int i = 0; i < patch_status.getTooOld().size(); i++) {
			String s = (String) patch_status.getTooOld().get(i);
			s = chopString(s);
			System.out.println(CHECK_LEFT_INDENT + Pack.resize(s + " ", FILENAME_PAD, '_', true) + " Too Old");
		}
		// -- Only print OK checks if verbose is enabled
		if (verbose) {
			for (int i = 0; i < patch_status.getOk().size(); i++) {
				String s = (String) patch_status.getOk().get(i);
				s = chopString(s);
				System.out.println(CHECK_LEFT_INDENT + Pack.resize(s + " ", FILENAME_PAD, '_', true) + " OK");
			}
		}
	}

	/**
	 * Strings over 60 characters keep only their last 50, after "...", so the end of a long path
	 * stays visible.
	 */
	private static String chopString(String s) {
		String result = s;
		int filename_len = FILENAME_PAD - 10;

		if (result.length() > FILENAME_PAD) {
			result = "..." + result.substring(result.length() - filename_len);
		}

		return result;
	}

	/**
	 * Returns a comma-delimited list of the short names of the patches registered
	 * for the given package.
	 * 
	 * @param package_name the package in which the patches were registered
	 * @return a list of comma-separated patch numbers, or null if none are
	 *         registered
	 */
	static String getPatchVersionList(String package_name) {
		// Null means no registration for this package or no patches in it; PatchVersion then skips
		// registration.
		Vector v = ((Vector) package_patches.get(package_name));
		if (null != v && !v.isEmpty()) {
			Enumeration e = v.elements();
			StringBuffer sb = new StringBuffer();
			while (e.hasMoreElements()) {
				sb.append(((APatch) e.nextElement()).getShortName());
				if (e.hasMoreElements()) {
					sb.append(", ");
				}
			}
			return sb.toString();
		} else {
			return null;
		}
	}
}
