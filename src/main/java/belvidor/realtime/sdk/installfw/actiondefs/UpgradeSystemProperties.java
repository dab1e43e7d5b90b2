package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.CommandLine;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.installfw.typedefs.RegistryKey;
import belvidor.realtime.sdk.util.win32.RegistryException;

/**
 * Loads specified properties file, registry variable or command-line and upgrades
 * the system properties to a running system.
 */

public class UpgradeSystemProperties extends AAction
{
	/**
	 * @see AAction#init()
	 */
	public void init() throws InstallException
	{
		// Exactly one source may be set: a file, a registry value, a command-line registry value
		// or a datasource. Only the first three write to a properties file, so only they require
		// "propertiesfile".
		int count = 0;
		if (file != null) count++;
		if (registry != null) count++;
		if (cmdline != null) count++;
		if (datasource_object != null) count++;
		
		if (count == 0)
			throw new InstallException(this, "No \"file\" attribute, \"registry\" attribute,  \"cmdline\" attribute or \"datasource\" element specified.", 1);
		else if (count > 1)
			throw new InstallException(this, "Only one of \"file\" attribute, \"registry\" attribute,  \"cmdline\" attribute, or \"datasource\" element can be specified.", 1);
		else if ((cmdline != null || registry != null || file != null) && propertiesfile == null)
			throw new AttributeNotSetException(this, "propertiesfile");

		// Resolve reference of referenced datasource references
		if (datasource_object != null && datasource_object.isReference())
		{
			// A datasource given as a reference is swapped for the project object with that id, so
			// execute() always works with the resolved datasource.
			String ref_id = datasource_object.getRefId().getReferenceId();
			datasource_object = (DataSource) getProject().getReference(ref_id);
			if (datasource_object == null)
				throw new InstallException(this, "The referenced \"datasource\" does not exist.", 1);
		}
	}

	/**
	 * @see AAction#execute(IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor) throws InstallException
	{
		// If a datasource was specified just execute own logic for it
		if (datasource_object != null)
		{
			// A datasource run touches only the database and never writes a properties file.
			disableLegacyDatabaseProperties();
			return;
		}

		APropertiesIterator prop_iter = getIteratorImpl();
		File properties_file = FileHelper.getInstance().normalize(getPropertiesFile());
		File properties_file_parent = properties_file.getParentFile();
		
		try
		{
			boolean created_parent = false;
			if (properties_file_parent != null && !properties_file_parent.exists())
			{
				properties_file_parent.mkdirs();
				created_parent = true;
			}
			// The output is opened for appending, so properties from earlier runs or other sources
			// stay in the file.
			PrintStream ps = new PrintStream(new FileOutputStream(properties_file, true));
			
			// Each pass may yield the name of a further properties file; that file is then read
			// into the same output stream, so chains of referenced files are followed until a
			// source names none. A file that names itself would loop forever.
			for (String extra_property_filename = writePropertiesToFile(prop_iter, ps); extra_property_filename != null;
			     extra_property_filename = writePropertiesToFile(prop_iter, ps))
				prop_iter = new PropertiesFileIterator(extra_property_filename);
						
			ps.close();
			
			//
			// Check the file size; if zero then we must delete it.
			//
			if (properties_file.length() == 0)
			{
				// The output is opened in append mode, so a zero length means neither this run nor
				// any earlier one wrote anything to it; an empty file is removed rather than left
				// behind.
				properties_file.delete();				
				// Delete the parent if created
				if (created_parent)
					properties_file_parent.delete();
			}
		}
		catch (Exception e)
		{
			throw new InstallException(this, "Unable to upgrade system properties.", 1, e);
		}
	}
	
	/**
	 * Sets enabled=0 on every enabled row of cfg_system_properties whose name matches an exclude
	 * pattern. Both statements run on one connection and are committed together; on any failure
	 * the connection is closed without a commit and an InstallException is raised.
	 */
	private void disableLegacyDatabaseProperties()
	{
		// DB variables
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String parameter_list = "";
		String str_excluded_properties = ""; // For logging
		boolean has_excluded_properties = false;
		
		getProject().log(this, "Upgrading database system properties for datasource \"" + datasource_object.getName() + "\"", 3);
		// If we have no excluded properties nothing to do - just exit
		if (exclusion_list == null || exclusion_list.isEmpty())
		{
			this.getProject().log(this, "Finished upgrading database system properties for datasource \"" + datasource_object.getName() + "\"", 3);
			return;
		}
		
		try
		{
			try
			{
				// Open connection for datasource
				cn = datasource_object.getConnection();
				// Retrieve currently enabled system properties
				String sql = "select property from cfg_system_properties " + 
				             "where enabled=1";
				stmt = cn.prepareStatement(sql);
				rs = stmt.executeQuery();
				
				// Determine which of the currently enabled system properties should be disabled
				ArrayList<String> excluded_properties = new ArrayList<String>();
				while (rs.next())
				{
					String property_name = rs.getString(1);
					if (shouldBeExcluded(property_name))
					{
						has_excluded_properties = true;
						excluded_properties.add(property_name);
						// One "?" is added per matched name, so three matches give "?,?,?," and,
						// once the last comma is cut, "in (?,?,?)"; the names are then bound in
						// the same order.
						parameter_list += "?,";
						str_excluded_properties += "'" + property_name + "',"; // For logging
					}
				}
				rs.close();
				stmt.close();
				
				// Disable all excluded system properties in the cfg_system_properties tables
				if (has_excluded_properties)
				{
					// Prepare parameter list satement for disabling these system properties
					parameter_list = parameter_list.substring(0, parameter_list.length() - 1);
					sql = "update cfg_system_properties " +
						  "set enabled=0 " +
						  "where property in (" + parameter_list + ")";
					stmt = cn.prepareStatement(sql);
					
					// Populate the parameters and execute the statement
					for (int k = 0; k < excluded_properties.size(); k++)
						stmt.setString(k + 1, excluded_properties.get(k));
					stmt.executeUpdate();
					
					// Log the changes
					str_excluded_properties = str_excluded_properties.substring(0, str_excluded_properties.length() - 1);
					getProject().log(this, "Disabled system properties (" + str_excluded_properties + ") for datasource \"" + datasource_object.getName() + "\"", 3);
					stmt.close();
				}
				
				// The commit also runs when nothing matched, which only closes the read.
				if (cn != null)
					cn.commit();
			}
			finally // Always try to close the connection
			{
				if (cn != null)
					cn.close();
			}
		}
		catch (Throwable e)
		{
			throw new InstallException(this, "Error occurred while disabling legacy system properties in the database.", 1, e);
		}
		this.getProject().log(this, "Successfully upgraded database system properties for datasource \"" + datasource_object.getName() + "\"", 3);
	}

	/**
	 * Copies each "name=value" line from the source to the stream unless an exclude pattern
	 * matches the name. Lines with no "=" or with "=" first are dropped. Returns the file named by
	 * a "belvidor.env.propertiesfile" line, or null if there is none; if several such lines
	 * appear, the last one wins.
	 */
	private String writePropertiesToFile(APropertiesIterator prop_iter, PrintStream ps)
	{
		String additional_property_filename = null;
		boolean excluded = false;
		
		getProject().log(this, "Upgrading system properties from \"" + prop_iter.getName() + "\" - transfering system properties.", 3);
		
		while (prop_iter.hasNext())
		{
			String property = (String) prop_iter.next();
			int prop_index = property.indexOf("=");
			
			if (prop_index > 0)
			{
				String property_name = property.substring(0, prop_index);
				// Any line whose text starts with this key is treated as a reference, so a longer
				// key with the same prefix also counts. The reference itself is never written to
				// the output.
				if (property.indexOf("belvidor.env.propertiesfile") == 0)
				{
					if (prop_index > 0)
					{
						additional_property_filename = property.substring(prop_index + 1);
						// Any "${belvidor.dir}\core" path in the referenced name is replaced by
						// "${backup.dir}\core", so the file is read from the backup tree.
						additional_property_filename = FileHelper.getInstance().replaceInPath(additional_property_filename,
							replaceProperties("${belvidor.dir}\\core"), replaceProperties("${backup.dir}\\core"));
					}
				}
				else
				{
					excluded = shouldBeExcluded(property_name);
					
					if (!excluded)
					{
						ps.println(property);
						getProject().log(this, "Transfered system property (" + property + ")", 3);
					}
					else
						getProject().log(this, "Excluded system property (" + property + ")", 3);
				}
			}
		} // hasNext()
		
		
		getProject().log(this, "Successfully upgraded system properties from \"" + prop_iter.getName() + "\"", 3);
		return additional_property_filename;
	}

	/**
	 * Returns true on the first full-name match of any exclude pattern. Excludes that have no
	 * pattern never match, and with no exclude list nothing is excluded.
	 */
	private boolean shouldBeExcluded(String property_name)
	{
		boolean excluded = false;
		
		if (exclusion_list != null)
		{
			Iterator iter = exclusion_list.iterator();
			while (iter.hasNext())
			{
				Exclude exclude = (Exclude) iter.next(); 
				Matcher m = exclude.getPatternMatcher(property_name);
				if (m != null && m.matches())
				{
					excluded = true;
					break;
				}
			}
		}
		
		return excluded;
	}
	
	/**
	 * Sources are tried in the order file, registry, cmdline; init() allows only one. Null is
	 * returned only when none is set, which is the datasource case.
	 */
	private APropertiesIterator getIteratorImpl()
		throws InstallException
	{
		// Resolve the source names once
		String filename = getFile();
		String registry_key = getRegistry();
		String cmdline_key = getCmdLine();
		
		try
		{
			if (filename != null)
				return new PropertiesFileIterator(filename);
		} catch (Exception e)
		{
			throw new InstallException(this, "Unable to upgrade system properties file \"" + filename + "\"", 1, e);
		}
		
		try
		{
			if (registry_key != null)
				return new RegistryIterator(registry_key);
		} catch (Exception e)
		{
			throw new InstallException(this, "Unable to upgrade system properties from registry key \"" + registry_key + "\"", 1, e);
		}

		try
		{
			if (cmdline_key != null)
				return new CmdLineIterator(cmdline_key);
		} catch (Exception e)
		{
			throw new InstallException(this, "Unable to upgrade system properties from commandline registry key \"" + cmdline_key + "\"", 1, e);
		}
		
		return null;
	}
	
	/**
	 * Adds pattern of property names that will be excluded.
	 * @param exclusion_pattern An exclude specification of property names to exclude.
	 */
	public void addExclude(Exclude exclusion_pattern)
	{
		// The list is created on the first exclude, so a null list means no excludes were given.
		if (exclusion_list == null)
			exclusion_list = new ArrayList();
		exclusion_list.add(exclusion_pattern);
	}
	
	/**
	 * Gets name of properties file to read properties from. Method replaces
	 * occurrences of '${property_name}' with system properties values.
	 * @return name of property file.
	 */
	public String getFile()
	{
		if (file == null)
			return null;

		return replaceProperties(file);
	}
	
	/**
	 * Gets name of registry variable to read properties from. Method replaces
	 * occurrences of '${property_name}' with system properties values.
	 * @return fullpath to registry variable.
	 */
	public String getRegistry()
	{
		if (registry == null)
			return null;
		
		return replaceProperties(registry);
	}
	
	/**
	 * Gets the name of registry variable to read properties from the commandline
	 * @return commandline value from registry variable
	 */
	public String getCmdLine()
	{
		if (cmdline == null)
			return null;
		
		return replaceProperties(cmdline);
	}
	
	/**
	 * Gets name of properties file to write extracted system properties to.
	 * @return name of file to write system properties to.
	 */
	public String getPropertiesFile()
	{
		if (propertiesfile == null)
			return null;
		
		return replaceProperties(propertiesfile);
	}

	/**
	 * Sets file from which to read properties.
	 * @param file file name to read properties from.
	 */
	public void setFile(String file)
	{
		this.file = file;
	}

	/**
	 * Sets registry variable from which to read properties.
	 * @param registry fullpath to registry variable.
	 */
	public void setRegistry(String registry)
	{
		this.registry = registry;
	}
	
	/**
	 * Sets commandline variable from which to read properties.
	 * @param cmdline fullpath to registry variable.
	 */
	public void setCmdLine(String cmdline)
	{
		this.cmdline = cmdline;
	}
	
	/**
	 * Sets data source for which the legacy properties should be disabled
	 * @param datasource_object the properties-enabled data source
	 */
	public void addDataSource(DataSource datasource_object)
	{
		this.datasource_object = datasource_object;
	}
	
	/**
	 * Sets properties file to write extracted system properties to.
	 * @param propertiesfile name of file to write system properties to.
	 */
	public void setPropertiesFile(String propertiesfile)
	{
		this.propertiesfile = propertiesfile;
	}
	
	/**
	 * Instance of an exclusion pattern.
	 */
	public static class Exclude extends AComponent
	{
		private Pattern pattern;
		
		/**
		 * Gets regex pattern.
		 * @return pattern.
		 */
		public Pattern getPattern()
		{
			return pattern;
		}
		
		/**
		 * Gets matcher for specified input.
		 * @param input object to get matcher for.
		 * @return get matcher from pattern.
		 */
		public Matcher getPatternMatcher(String input)
		{
			return pattern == null ? null : pattern.matcher(input);
		}
		
		/**
		 * Sets regex pattern for exclusion.
		 * @param pattern_exp regex expression.
		 */
		public void setPattern(String pattern_exp)
		{
			// DOTALL lets "." match line breaks in names. matches() is used by callers, so the
			// pattern must cover the whole name.
			pattern = Pattern.compile(pattern_exp, Pattern.DOTALL);
		}
		
	}
	
	/**
	 * List of exclusion patterns for property names
	 */
	private ArrayList exclusion_list;
	
	/**
	 * File name to read properties from
	 */
	protected String file = null;
	
	/**
	 * Name of registry key to read properties from
	 */
	protected String registry = null;
	
	/**
	 * Name of commandline registry key to read properties from
	 */
	protected String cmdline = null;
	
	/**
	 * Data source that the legacy properties should be disabled for
	 */
	protected DataSource datasource_object = null;
	
	/**
	 * Property file to write system properties to
	 */
	protected String propertiesfile = null;	

	/**
	 * Abstract class for iterating through properties.
	 */
	public abstract class APropertiesIterator implements Iterator
	{
		/**
		 * Iterator over property collection.
		 */
		protected Iterator iter;
		
		/**
		 * Name of property collection (e.g. filename, cmdline key, registry key etc).
		 */
		protected String name;
		
		/**
		 * Implementation of if more properties exist.
		 */
		public boolean hasNext()
		{
			// A null iter acts as an empty collection.
			if (iter == null)
				return false;
			return iter.hasNext();
		}
		
		/**
		 * Gets next property from collection.
		 * @throw NoSuchElementException
		 */
		public Object next()
		{
			if (iter == null)
				throw new NoSuchElementException();
			return iter.next();
		}
		
		/**
		 * Optional operation. Not supported.
		 */
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
		
		/**
		 * Gets name of property collection.
		 * @return Name of property collection.
		 */
		public String getName()
		{
			return name;
		}			
	}
	
	/**
	 * Reads properties from a properties file and returns an
	 * iterator over the properties.
	 */
	public class PropertiesFileIterator extends APropertiesIterator
	{
		/**
		 * Creates an iterator without properties. Currently not used.
		 */
		private PropertiesFileIterator()
		{
			super();
		}
		
		/**
		 * Reads properties from properties file and returns an
		 * iterator over the properties.
		 * @param file_name Name of file.
		 * @throws FileNotFoundException if file cannot be found.
		 * @throws IOException for input/output errors.
		 */
		public PropertiesFileIterator(String file_name) throws FileNotFoundException, IOException
		{
			super();
			// Create temporary list to store properties
			String line;
			ArrayList list = new ArrayList();
			// Set name of property collection
			name = file_name; 
			// Open the file
			File file = new File(file_name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			
			// Read properties from file
			for (line = reader.readLine(); line != null; line = reader.readLine())
				list.add(line);
			
			iter = list.iterator();
		}
	}
	
	/**
	 * Reads properties from registry and returns an iterator over the properties.
	 */
	public class RegistryIterator extends APropertiesIterator
	{
		/**
		 * Creates an iterator without properties. Currently not used.
		 */
		private RegistryIterator()
		{
			super();
		}

		/**
		 * Reads properties from registry and returns an iterator over the properties.
		 * @param registry_key Full path to registery key.
		 * @throws RegistryException if registry variable cannot be found.
		 */
		public RegistryIterator(String registry_key) throws RegistryException
		{
			super();
			name = registry_key;
			RegistryKey reg_key = new RegistryKey();
			
			// Get root and key from full path
			int idx = registry_key.indexOf("\\");
			String root = registry_key.substring(0, idx);
			String key = registry_key.substring(idx + 1);
			
			reg_key.setRoot(root);
			reg_key.setKey(key);
			
			reg_key = RegistryHelper.getInstance().getValues(reg_key);
			List values = reg_key.getValues();
			iter = values.iterator();
		}
		
		/**
		 * Gets next property from collection.
		 * @throw NoSuchElementException
		 */
		public Object next()
		{
			if (iter == null)
				throw new NoSuchElementException();
			
			RegistryKey.Value val = (RegistryKey.Value) iter.next();
			if (val == null)
				throw new NoSuchElementException();
			
			// Each registry value becomes a "name=data" line, the same form a properties file
			// gives.
			return val.getName() + "=" + val.getData();
		}
	}
	
	/**
	 * CMDLINE - Reads properties from a registry node and returns an iterator over the properties.
	 */
	public class CmdLineIterator extends APropertiesIterator
	{
		/**
		 * Creates an iterator without properties. Currently not used.
		 */
		private CmdLineIterator()
		{
			super();
		}
		
		/**
		 * Reads properties from a registry node and returns an iterator over the properties.
		 * @param registry_key Full path to registery key.
		 * @throws RegistryException if registry variable cannot be found.
		 */
		public CmdLineIterator(String registry_key) throws RegistryException
		{
			super();
			name = registry_key;

			String value = RegistryHelper.getInstance().getValue(registry_key);
			String[] tokens = CommandLine.parseCommandLine(value);
			ArrayList list = new ArrayList();
			
			for (int i=0;i<tokens.length;i++)
			{
				// check for d and D properties
				if ( (tokens[i].indexOf("-d") == 0) || (tokens[i].indexOf("-D") == 0) )
					// remove first 2 characters
					list.add(tokens[i].substring(2));
				// check for d: and D: properties
				else if ((tokens[i].indexOf("/d:") == 0) || (tokens[i].indexOf("/D:") == 0))
					// remove first 3 characters
					list.add(tokens[i].substring(3));
			}

			iter = list.iterator();
		}
	}
}
