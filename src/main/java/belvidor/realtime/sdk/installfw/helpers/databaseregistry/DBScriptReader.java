package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * Parses a database script file into a list of object definitions.
 */
public class DBScriptReader implements Iterator
{
	//---------------------------------------------------------------------------
	// Object Type definitions
	//---------------------------------------------------------------------------
	public final static String	OBJECT_TYPE_TABLE = "TABLE";
	public final static String	OBJECT_TYPE_TEMPTABLE = "TEMPTABLE";
	public final static String	OBJECT_TYPE_PROC = "PROCEDURE";
	public final static String	OBJECT_TYPE_FUNC = "FUNCTION";
	public final static String	OBJECT_TYPE_TRIGGER = "TRIGGER";
	public final static String	OBJECT_TYPE_DATA = "DATA";
	public final static String	OBJECT_TYPE_SEQUENCE = "SEQUENCE";
	public final static String	OBJECT_TYPE_SQL = "SQL";
	public final static String	OBJECT_TYPE_SYNONYM = "SYNONYM";
	public final static String	OBJECT_TYPE_VIEW = "VIEW";
	
	//---------------------------------------------------------------------------
	// Attribute type definitions
	//---------------------------------------------------------------------------
	public final static String	ATTRIB_TYPE_COLUMN = "COLUMN";
	public final static String	ATTRIB_TYPE_CONSTRAINT = "CONSTRAINT";
	public final static String	ATTRIB_TYPE_FOREIGNKEY = "FOREIGN_KEY";
	public final static String	ATTRIB_TYPE_INDEX = "INDEX";
	public final static String	ATTRIB_TYPE_PRIMARYKEY = "PRIMARY_KEY";
	
	
	//---------------------------------------------------------------------------
	// Data section type definitions
	//---------------------------------------------------------------------------
	private static String		DATA_SECTION_CONDITION = "CONDITION";
	private static String		DATA_SECTION_BACKUP = "DUPLICATE";
	private static String		DATA_SECTION_INSTALL = "INSTALL";
	private static String		DATA_SECTION_ROLLBACK = "ROLLBACK";	
	private static String		DATA_SECTION_UNINSTALL = "UNINSTALL";
	
	/** Input file reader
	 */
	private BufferedReader	reader;

	/** Current line being read
	 */
	private String			current_line;
	
	/** Current line number
	 */
	private int				line_number = 0;
	/** True while looking for an object definition
	 */
	private boolean			looking_for_obj_defn = true;
	
	/** True when collecting lines to add to an object attribute
	 */
	private boolean			looking_for_attrib_defn_end = false;
	
	/** True when collecting lines to add to a conditional defintion
	 */
	private boolean			looking_for_condition_defn_end = false;
	
	/** True when collecting lines to add to a data section definition
	 */
	private boolean			looking_for_data_section_end = false;
	
	/** True when collecting lines to add to a privilege definition
	 */
	private boolean			looking_for_privilege_defn_end = false;
	
	/** True when collecting lines to add to a pre- or post SQL definition
	 */
	private boolean			looking_for_extra_defn_end = false;
	
	/** A list of all the object definitions found in the file
	 */
	private List			defn_list = null;

	/** An iterator to walk the list of object definitions
	 */
	private Iterator		defn_iterator;
	
	/** Number of object definitions returned so far
	 */
	private int				index = 0;
	
	/**
	 * Constructor.  Does the main work of parsing the file.
	 * @param filename DB script file to parse
	 */
	public DBScriptReader(String filename) throws IOException
	{
		// FileReader decodes with the platform default charset. The stream constructor fixes
		// ISO-8859-1 instead.
		reader = new BufferedReader(new FileReader(filename));
				
		// All parsing happens here. After construction the reader is exhausted, and iteration
		// walks the prebuilt list.
		defn_list = parseScriptFile();
		
		reader.close();
		
		defn_iterator = defn_list.iterator();
	}

	/**
	 * Constructor
	 * @param input_stream InputStream to parse
	 */
	public DBScriptReader(InputStream input_stream) throws IOException
	{
		// ISO-8859-1 maps every byte to one char, so no input byte causes a decoding error. The
		// buffer is 64 KiB.
		reader = new BufferedReader(new InputStreamReader(input_stream, "ISO-8859-1"), 65536);
		
		defn_list = parseScriptFile();
		
		reader.close();
		
		defn_iterator = defn_list.iterator();
	}
	
	/**
	 * @return true if there more objects
	 */
	public boolean hasNext()
	{
		return defn_iterator.hasNext();
	}
	
	/**
	 * @return the next object.
	 */
	public Object next()
	{
		Object  next = defn_iterator.next();
		// index counts the elements handed out, so nextIndex() is 0 before the first next() and
		// equals size() once iteration is exhausted.
		index++;
		
		return next;
	}
	
	/**
	 * Not supported
	 */
	public void remove()
	{
		// Definitions cannot be removed through this iterator.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * @return Index of next object
	 */
	public int nextIndex()
	{
		return index;
	}
	
	/**
	 * @return size of list
	 */
	public int size()
	{
		return defn_list.size();
	}

	/**
	 * Parses the database script file.
	 */
	private List parseScriptFile() throws IOException
	{
		// compile regular expressions
		
		Pattern begin_obj_pattern = Pattern.compile("--\\[BEGIN OBJECT: NAME\\((\\S+?)\\) GROUP\\((\\S+?)\\) TYPE\\((\\S+?)\\) ID\\((\\d+)\\)( DATASOURCE\\((\\S+?)\\))?( VERSION\\((\\S+?)\\))?]--");
		// Capture groups: 1 name, 2 group, 3 type, 4 numeric id. DATASOURCE and VERSION are
		// optional and must appear in that order; their values are groups 6 and 8, which are null
		// when the clause is absent. Groups 5 and 7 hold the whole optional clause and are not
		// read.
		Pattern end_obj_pattern = Pattern.compile("--\\[END OBJECT: ID\\((\\d+)\\)\\]--");
		
		Pattern begin_attrib_pattern = Pattern.compile("--\\[BEGIN ATTRIBUTE: (\\S+?)\\((\\S+?)\\) ID\\((\\d+)\\)\\]--");
		Pattern end_attrib_pattern = Pattern.compile("--\\[END ATTRIBUTE: ID\\((\\d+)\\)\\]--");
		
		Pattern begin_condition_pattern = Pattern.compile("--\\[BEGIN CONDITION: ID\\((\\d+)\\)( NOT)??\\]--");
		// Unlike most markers, this one and the data section markers below need no trailing "--".
		// find() matches the marker anywhere in the line, so text after the closing bracket is
		// tolerated.
		Pattern end_condition_pattern = Pattern.compile("--\\[END CONDITION: ID\\((\\d+)\\)( NOT)??\\]");

		// Group 1 is the section kind. Groups 3 and 4 hold the "(x) AS (y)" table pair and are
		// null when it is absent. The same shape is used for both begin and end markers.
		Pattern begin_data_section_pattern = Pattern.compile("--\\[BEGIN (CONDITION|DUPLICATE|INSTALL|ROLLBACK|UNINSTALL)( \\((\\S+?)\\) AS \\((\\S+?)\\))?( NOT)??\\]");
		Pattern end_data_section_pattern = Pattern.compile("--\\[END (CONDITION|DUPLICATE|INSTALL|ROLLBACK|UNINSTALL)( \\((\\S+?)\\) AS \\((\\S+?)\\))?( NOT)??\\]");
		
		Pattern begin_privilege_pattern = Pattern.compile("--\\[BEGIN PRIVILEGE: TYPE\\((\\S+?)\\) GRANTEE\\((\\S+?)\\) ID\\((\\d+)\\)\\]--");
		Pattern end_privilege_pattern = Pattern.compile("--\\[END PRIVILEGE: ID\\((\\d+)\\)\\]--");
		
		Pattern begin_extra_pattern = Pattern.compile("--\\[BEGIN EXTRA: (\\S+?)\\((\\S+?)\\) ID\\((\\d+)\\)\\]--");
		Pattern end_extra_pattern = Pattern.compile("--\\[END EXTRA: ID\\((\\d+)\\)\\]--");
		
		// parse file
		List		defn_list = new ArrayList();
		
		ObjectDefinition cur_object_defn = null;
		AttributeDefinition cur_attrib_defn = null;
		ConditionDefinition cur_condition_defn = null;
		DataSectionDefinition cur_data_section_defn = null;
		PrivilegeDefinition cur_privilege_defn = null;
		SQLDefinition cur_extra_defn = null;
				
		// This is a line-by-line state machine. At most one looking_for flag is true at a time,
		// and the else-if order below decides which end marker is checked. While inside a block,
		// no other marker is recognised. A nested begin marker becomes a plain definition line of
		// that block.
		while ((current_line = reader.readLine()) != null)
		{
			
			if (current_line.indexOf('$') != -1)
			{
				
			}
			
			// line_number is 1-based once incremented. It is the value reported by the
			// InstallException messages, including the one thrown from PrivilegeDefinition.
			line_number++;
						
			//---------------------------------------------------------------------------
			if (looking_for_obj_defn)
			{
				Matcher matcher = begin_obj_pattern.matcher(current_line);

				// Only the first begin marker on the line is used. An object is added to the
				// result only when its END OBJECT marker is seen, so an object still open at end
				// of input is left out of the list.
				if (matcher.find())
				{
					// found start of new object definition
					
					if (matcher.groupCount() < 4)
					{
						throw new InstallException("Malformed database script line: invalid group count (line number "+line_number+")", 1);
					}
											
					String object_name = matcher.group(1);
					String object_group = matcher.group(2);
					String object_type = matcher.group(3);
					String object_id = matcher.group(4);
					String datasource = matcher.group(6);
					String version = matcher.group(8);
					
					cur_object_defn = new ObjectDefinition(object_name, object_group, object_type, object_id, datasource, version);
					
					// now we begin looking for end of object definition
					looking_for_obj_defn = false;
				}
				else
				{
					// ignore lines outside an object definition
				}
			}
			//---------------------------------------------------------------------------
			else if (looking_for_attrib_defn_end)
			{
				// still looking for end of attribute
				Matcher matcher = end_attrib_pattern.matcher(current_line);
				
				// End markers close the block by kind alone. The ID in the end marker is not
				// compared with the ID from the begin marker.
				if (matcher.find())
				{
					// found end of attribute: register with object defn
					cur_object_defn.addAttribute(cur_attrib_defn);
					looking_for_attrib_defn_end = false;
				}
				else
				{
					// not end of attribute so add line to cur attrib defn
					cur_attrib_defn.addDefinitionLine(current_line);
				}
			}
			//---------------------------------------------------------------------------
			else if (looking_for_condition_defn_end)
			{
				// still looking for end of conditional block
				Matcher matcher = end_condition_pattern.matcher(current_line);
				
				if (matcher.find())
				{
					// found end of block: register with object defn
					cur_object_defn.addCondition(cur_condition_defn);
					looking_for_condition_defn_end = false;
				}
				else
				{
					// not end of block so add line to cur condition defn
					cur_condition_defn.addDefinitionLine(current_line);
				}
			}
			//---------------------------------------------------------------------------
			else if (looking_for_data_section_end)
			{
				// still looking for end of data section
				Matcher matcher = end_data_section_pattern.matcher(current_line);
				
				if (matcher.find())
				{
					// found end of block: register with object defn
					cur_object_defn.addDataSection(cur_data_section_defn);
					looking_for_data_section_end = false;
				}
				else
				{
					// not end of block so add line to defn
					cur_data_section_defn.addDefinitionLine(current_line);
				}
			}
			//---------------------------------------------------------------------------
			else if (looking_for_privilege_defn_end)
			{
				// still looking for end of privilege definition?
				Matcher matcher = end_privilege_pattern.matcher(current_line);
				
				if (matcher.find())
				{
					// found end of block: register with object defn
					cur_object_defn.addPrivilege(cur_privilege_defn);
					looking_for_privilege_defn_end = false;
				}
				else
				{
					// not end of block so add line to cur_privilege_defn
					cur_privilege_defn.addDefinitionLine(current_line);
				}
			}
			//---------------------------------------------------------------------------
			else if (looking_for_extra_defn_end)
			{
				// still looking for end of PRE or POST definition?
				Matcher matcher = end_extra_pattern.matcher(current_line);
				
				if (matcher.find())
				{
					// found end of block: register with object defn as either PRE or POST
					cur_object_defn.addExtraDefinition(cur_extra_defn);
					looking_for_extra_defn_end = false;
				}
				else
				{
					// not end of block so add line to holder
					cur_extra_defn.addDefinitionLine(current_line);
				}
			}
			//---------------------------------------------------------------------------
			else 
			{
				// look for start of privilege definition?
				Matcher matcher = begin_privilege_pattern.matcher(current_line);
				
				if (matcher.find())
				{
					String priv_type = matcher.group(1);
					String priv_grantee = matcher.group(2);
					String priv_id = matcher.group(3);
					// A privilege records the name of the object that encloses it.
					String priv_object = cur_object_defn.getName();
					// The constructor rejects unknown privilege types by throwing
					// InstallException, which stops the whole parse.
					cur_privilege_defn = new PrivilegeDefinition(priv_type, priv_grantee, priv_object, priv_id);
					looking_for_privilege_defn_end = true;					
				}
				else
				{
					// look for end of whole object definition?
					matcher = end_obj_pattern.matcher(current_line);
					// Both matchers are built up front. Only one is consulted, and the end marker
					// wins if a line somehow matches both.
					Matcher matcher2 = begin_extra_pattern.matcher(current_line);
					
					if (matcher.find())
					{
						// found end of object defn
						defn_list.add(cur_object_defn);
						looking_for_obj_defn = true;
					}
					else if (matcher2.find())
					{
						// look for start of PRE and POST block definitions
						String extra_type = matcher2.group(1);
						String extra_name = matcher2.group(2);
						String extra_id = matcher2.group(3);
						// The extra type comes from the marker, for example "PRE" in "--[BEGIN
						// EXTRA: PRE(x) ID(1)]--". addExtraDefinition keeps only PRE and POST
						// blocks.
						cur_extra_defn = new SQLDefinition(extra_type, extra_name, extra_id);
						looking_for_extra_defn_end = true;						
					}
					else
					{
						// now look for type-specific stuff
						
						if (cur_object_defn.isTableDefinition())
						{
							// are we looking for attribute definition?		
							matcher = begin_attrib_pattern.matcher(current_line);
							
							if (matcher.find())
							{
								// found start of attribute definition
								String attrib_type = matcher.group(1);
								String attrib_name = matcher.group(2);
								String attrib_id = matcher.group(3);
								cur_attrib_defn = new AttributeDefinition(attrib_type, attrib_name, attrib_id);
								
								looking_for_attrib_defn_end = true;
							}
							else
							{
								// regular line, add to object defn
								cur_object_defn.addDefinitionLine(current_line);
							}
						}
						else if (cur_object_defn.isDataDefinition())
						{
							matcher = begin_data_section_pattern.matcher(current_line);
							
							if (matcher.find())
							{
								// found start of data section definition
								String data_type = matcher.group(1);
							
								// The regex only captures upper-case kinds. The case-insensitive
								// comparison matches the DataSectionDefinition type tests.
								if (data_type.equalsIgnoreCase(DATA_SECTION_BACKUP))
								{
									// backup sections have extra info
									String data_install_table = matcher.group(3);
									String data_backup_table = matcher.group(4);
		
									cur_data_section_defn = new BackupSectionDefinition(data_type, data_install_table, data_backup_table);
								}
								else if (data_type.equalsIgnoreCase(DATA_SECTION_CONDITION))
								{
									// conditional data sections have extra info
									boolean negated = (current_line.indexOf("NOT") >= 0);
									cur_data_section_defn = new DataConditionSectionDefinition(data_type, negated);
								}
								else
								{
									cur_data_section_defn = new DataSectionDefinition(data_type);
								}
							
								looking_for_data_section_end = true;
							}
							else
							{
								// regular line, add to object defn
								cur_object_defn.addDefinitionLine(current_line);
							}
						}
						else if (cur_object_defn.isSqlDefinition())
						{
							matcher = begin_condition_pattern.matcher(current_line);
							
							if (matcher.find())
							{
								// found start of conditional block
								String cond_id = matcher.group(1);
								// The same rule applies here: any "NOT" in the begin line sets
								// negated.
								boolean negated = (current_line.indexOf("NOT") >= 0);
								
								cur_condition_defn = new ConditionDefinition(cond_id, negated);
							
								looking_for_condition_defn_end = true;
							}
							else
							{
								// regular line, add to object defn
								cur_object_defn.addDefinitionLine(current_line);
							}
						}
						//---------------------------------------------------------------------------
						// regular line, add to object defn
						else
						{
							cur_object_defn.addDefinitionLine(current_line);
						}
						//---------------------------------------------------------------------------
					}
					//---------------------------------------------------------------------------
				}
				//---------------------------------------------------------------------------
			}
			//---------------------------------------------------------------------------
		}
		
		// The result holds only completed objects, in the order they appear in the file. It may be
		// empty.
		return defn_list;
	}
	//-----------------------------------------------------------------------
	
	//-----------------------------------------------------------------------
	// Holds definition of an SQL statement
	//-----------------------------------------------------------------------
	public class SQLDefinition
	{
		private String type;
		private String name;
		private String id;
		
		private List	defn = new ArrayList();

		private final static String EMPTY_STRING = "";
		private final static String BLANK_LINE = " ";
		
		/**
		 * @param type
		 * @param name
		 * @param id
		 */
		SQLDefinition(String type, String name, String id)
		{
			this.type = type;
			this.name = name;
			this.id = id;
		}

		/**
		 * Adds defn line to cur object
		 */
		public void addDefinitionLine(String line)
		{
			// Lines that are empty or whitespace-only are stored as a single space, for example
			// "\t\t" becomes " ". Stored lines are therefore never empty.
			if(line.trim().equals(EMPTY_STRING))
			{
				line = BLANK_LINE;
			}
			defn.add(line);
		}

		/**
		 * Replaces defn line in cur object
		 * @param index index of definition line to be replaced.
		 * @param replacement_line the replacement string
		 */
		public void replaceDefinitionLine(int index, String replacement_line)
		{
			if(replacement_line.trim().equals(EMPTY_STRING))
			{
				replacement_line = BLANK_LINE;
			}
			// index must be within 0..size()-1, or the list throws. The line count is unchanged.
			defn.remove(index);
			defn.add(index, replacement_line);
		}
		
		/**
		 * @return Returns the name.
		 */
		public String getName()
		{
			return name;
		}
		/**
		 * @return Returns the type.
		 */
		public String getType()
		{
			return type;
		}
		/**
		 * @return Returns the id.
		 */
		public String getID()
		{
			return id;
		}
		
		/**
		 * @return definition as String array
		 */
		public String[] getDefinition()
		{
			// This returns a fresh array, so changing it does not alter the stored lines.
			String[]	s_defn = new String[defn.size()];
			defn.toArray(s_defn);
			
			return s_defn;
		}
		
		/**
		 * @return definition as String
		 */
		public String getDefinitionString()
		{
			StringBuffer sb = new StringBuffer();
			Iterator  lines = defn.iterator();
			while (lines.hasNext())
			{
				String line = (String)lines.next();
				sb.append(line);
				// Every line, including the last, is followed by the JVM line separator.
				sb.append(System.lineSeparator());
			}
			return sb.toString();
		}
		
		/**
		 * @return definition as String excluding attributes
		 */
		public String getDefinitionStringExAttributes()
		{
			StringBuffer  str_buf = new StringBuffer();
			Iterator  lines = defn.iterator();
			while (lines.hasNext())
			{
				String line = (String)lines.next();
				// The output stops at the first stored line that starts an attribute or privilege
				// marker, and lines after it are omitted. Markers are normally consumed by the
				// parser, so this only triggers on marker text held as a plain line.
				if(line.startsWith("--[BEGIN ATTRIBUTE") || line.startsWith("--[BEGIN PRIVILEGE"))
				{
					break;
				}
				
				str_buf.append(line);
				// This falls back to "\r\n" only if the line.separator property is unset.
				str_buf.append(System.getProperty("line.separator", "\r\n"));
			}
			
			return str_buf.toString();
		}

		/**
		 * Simply SQLDefinition representation
		 */
		public String toString()
		{
			// For example, a TABLE named ACCT prints as "TABLE ACCT".
			return type+" "+name;
		}
	}
	//-----------------------------------------------------------------------

	/**
	 * Holds definition of a database object.
	 */
	//-----------------------------------------------------------------------
	public class ObjectDefinition extends SQLDefinition
	{
		private String		group;
		
		private List		attrib_list = new ArrayList();
		private List		condition_list = new ArrayList();
		private List		data_section_list = new ArrayList();
		private List		privilege_list = new ArrayList();
		
		private List		pre_list = new ArrayList();
		private List		post_list = new ArrayList();
		
		private String		datasource;
		private String		version;
		
		/**
		 * @param object_name
		 * @param object_group
		 * @param object_type
		 * @param object_id
		 * @param datasource
		 * @param version
		 */
		ObjectDefinition(String object_name, String object_group, String object_type, String object_id, String datasource, String version)
		{
			// SQLDefinition stores the fields in (type, name, id) order, which differs from this
			// constructor's parameter order.
			super(object_type, object_name, object_id);
			
			group = object_group;
			
			this.datasource = datasource;
			
			// A missing or whitespace-only VERSION leaves version null, so callers test for null
			// rather than for an empty string.
			if(version != null)
			{
				if(version.trim().length() == 0)
				{
					this.version = null;
				}
				else
				{
					this.version = version;
				}
			}
		}
		
		/**
		 * Adds attribute to cur object
		 */
		void addAttribute(AttributeDefinition attrib_defn)
		{
			attrib_list.add(attrib_defn);
		}
		
		/**
		 * Adds condition to cur object
		 */
		void addCondition(ConditionDefinition cond_defn)
		{
			condition_list.add(cond_defn);
		}
		
		/**
		 * Adds PRE to cur object
		 */
		void addPre(SQLDefinition pre_defn)
		{
			pre_list.add(pre_defn);
		}

		/**
		 * Adds POST to cur object
		 */
		void addPost(SQLDefinition post_defn)
		{
			post_list.add(post_defn);
		}
		
		/**
		 * Adds either a pre or post definition to the object defn
		 */
		void addExtraDefinition(SQLDefinition extra_defn)
		{
			// Types other than exactly "PRE" or "POST" are compared case-sensitively and are
			// dropped without a message.
			if (extra_defn.getType().equals("PRE")) addPre(extra_defn);
			if (extra_defn.getType().equals("POST")) addPost(extra_defn);
		}

		/**
		 * @return iterator for pre list
		 */
		public Iterator getPreDefinitions()
		{
			return pre_list.iterator();
		}
		
		/**
		 * @return iterator for post list
		 */
		public Iterator getPostDefinitions()
		{
			return post_list.iterator();
		}
		
		/**
		 * @return Returns iterator.
		 */
		public Iterator getAttributes()
		{
			return attrib_list.iterator();
		}
		
		/**
		 * @return number of attributes
		 */
		public int getAttributesSize()
		{
			return attrib_list.size();
		}		

		/**
		 * @return Returns iterator.
		 */
		public Iterator getConditions()
		{
			return condition_list.iterator();
		}
		
		/**
		 * @return number of conditions
		 */
		public int getConditionsSize()
		{
			return condition_list.size();
		}		
		
		/**
		 * addDataSection
		 * @param data_section
		 */
		void addDataSection(DataSectionDefinition data_section)
		{
			data_section_list.add(data_section);
		}
		
		public Iterator getDataSections()
		{
			return data_section_list.iterator();
		}
		
		/**
		 * @return Returns the datasource.
		 */
		public String getDatasource()
		{
			return datasource;
		}
		
		/**
		 * @return version
		 */
		public String getVersion()
		{
			return version;
		}
		
		/**
		 * @return group name
		 */
		public String getGroup()
		{
			return group;
		}
		
		/**
		 * add privilege definition
		 * @param privilege_defn
		 */
		void addPrivilege(PrivilegeDefinition privilege_defn)
		{
			privilege_list.add(privilege_defn);
		}
		
		/**
		 * @return privilege iterator
		 */
		public Iterator getPrivileges()
		{
			return privilege_list.iterator();
		}
		
		/**
		 * @return number of privileges
		 */
		public int getPrivilegesSize()
		{
			return privilege_list.size();
		}		
		
		//---------------------------------------------------------------------------
		// Optional methods to return a boolean stating whether the current defn
		// is of a specific type or not
		//---------------------------------------------------------------------------
		/**
		 * @return true if FUNCTION definition
		 */
		public boolean isFunctionDefinition()
		{
			// All type tests are case-insensitive against the TYPE(...) value from the object
			// marker.
			return getType().equalsIgnoreCase(OBJECT_TYPE_FUNC);
		}
		
		/**
		 * @return true if PROCEDURE definition
		 */
		public boolean isProcedureDefinition()
		{
			return getType().equalsIgnoreCase(OBJECT_TYPE_PROC);
		}
		
		/**
		 * @return true if SEQUENCE definition
		 */
		public boolean isSequenceDefinition()
		{
			return getType().equalsIgnoreCase(OBJECT_TYPE_SEQUENCE);
		}
		
		/**
		 * @return true if SQL definition
		 */
		public boolean isSqlDefinition()
		{
			return getType().equalsIgnoreCase(OBJECT_TYPE_SQL);
		}
		
		/**
		 * @return true if SYNONYM definition
		 */
		public boolean isSynonymDefinition()
		{
			return getType().equalsIgnoreCase(OBJECT_TYPE_SYNONYM);
		}
				
		/**
		 * @return true if TABLE definition
		 */
		public boolean isTableDefinition()
		{
			return getType().equalsIgnoreCase(OBJECT_TYPE_TABLE);
		}
		
		/**
		 * @return true if TEMPTABLE definition
		 */
		public boolean isTempTableDefinition()
		{
			return getType().equalsIgnoreCase(OBJECT_TYPE_TEMPTABLE);
		}
		
		/**
		 * @return true if TRIGGER definition
		 */
		public boolean isTriggerDefinition()
		{
			return getType().equalsIgnoreCase(OBJECT_TYPE_TRIGGER);
		}
		
		/**
		 * @return true if VIEW defintion
		 */
		public boolean isViewDefinition()
		{
			return getType().equalsIgnoreCase(OBJECT_TYPE_VIEW);
		}
		
		/**
		 * @return true if DATA defintion
		 */
		public boolean isDataDefinition()
		{
			return getType().equalsIgnoreCase(OBJECT_TYPE_DATA);
		}
		
		/**
		 * @return true if UPGRADEDATA defintion 
		 * Specifically a DATA defintion with data sections
		 */
		public boolean isDataUpgrade()
		{
			// A DATA object counts as an upgrade only if it contained at least one data section
			// block.
			return (isDataDefinition() && (data_section_list.size() > 0));
		}
		
		// -----------------------------------------------------------------------
	}
	
	// -----------------------------------------------------------------------
	// Holds definition of an attribute (column, index, primary key, etc)
	// -----------------------------------------------------------------------
	public class AttributeDefinition extends SQLDefinition
	{

		/**
		 * Constructor
        */
		AttributeDefinition(String attrib_type, String attrib_name, String attrib_id)
		{
			// The type is the token before the parentheses in the attribute marker, for example
			// COLUMN or PRIMARY_KEY.
			super(attrib_type, attrib_name, attrib_id);
		}

		public boolean isColumnDefinition()
		{
			return getType().equalsIgnoreCase(ATTRIB_TYPE_COLUMN);
		}

		public boolean isConstraintDefinition()
		{
			return getType().equalsIgnoreCase(ATTRIB_TYPE_CONSTRAINT);
		}
		
		public boolean isForeignKeyDefinition()
		{
			return getType().equalsIgnoreCase(ATTRIB_TYPE_FOREIGNKEY);
		}
		
		public boolean isIndexDefinition()
		{
			return getType().equalsIgnoreCase(ATTRIB_TYPE_INDEX);
		}
		
		public boolean isPrimaryKeyDefinition()
		{
			return getType().equalsIgnoreCase(ATTRIB_TYPE_PRIMARYKEY);
		}
		
	}
	//-----------------------------------------------------------------------

	//-----------------------------------------------------------------------
	// Represents a conditional clause in a script file: setting is_negated
	// determines whether the defn should be included in an 'if (not x)' or
	// in an 'if (x)' clause.
	//-----------------------------------------------------------------------
	public class ConditionDefinition extends SQLDefinition
	{
		private boolean is_negated;
		private boolean should_execute;
		
		public ConditionDefinition(String cond_id, boolean is_negated)
		{
			// Type and name are empty strings, so toString yields ": true" or ": false". Only the
			// id comes from the marker.
			super("", "", cond_id);
			
			this.is_negated = is_negated;
		}
		
		/**
		 * @return Returns the is_negated.
		 */
		public boolean isNegated()
		{
			return is_negated;
		}
		/**
		 * @return Returns the should_execute.
		 */
		public boolean shouldExecute()
		{
			return should_execute;
		}
		/**
		 * @param should_execute The should_execute to set.
		 */
		public void setShouldExecute(boolean should_execute)
		{
			// should_execute is false until set. The parser never sets it.
			this.should_execute = should_execute;
		}
		
		public String toString()
		{
			return getType()+": "+is_negated;
		}
	}

	//-----------------------------------------------------------------------
	// Represents a definition of a data section
	//-----------------------------------------------------------------------
	public class DataSectionDefinition extends SQLDefinition
	{
		DataSectionDefinition(String type)
		{
			// Data sections carry no name or id. Their type is one of the DATA_SECTION kinds.
			super(type, "", "");
		}
		
		public boolean isConditionDefinition()
		{
			return getType().equalsIgnoreCase(DATA_SECTION_CONDITION);
		}
		
		public boolean isBackupDefinition()
		{
			return getType().equalsIgnoreCase(DATA_SECTION_BACKUP);
		}

		public boolean isInstallDefinition()
		{
			return getType().equalsIgnoreCase(DATA_SECTION_INSTALL);
		}
		
		public boolean isRollbackDefinition()
		{
			return getType().equalsIgnoreCase(DATA_SECTION_ROLLBACK);
		}
		
		public boolean isUninstallDefinition()
		{
			return getType().equalsIgnoreCase(DATA_SECTION_UNINSTALL);
		}		
	}
	
	//-----------------------------------------------------------------------
	public class BackupSectionDefinition extends DataSectionDefinition
	{
		private String install_table = null;
		private String backup_table = null;
		
		public BackupSectionDefinition(String type, String install_table, String backup_table)
		{
			super(type);
			
			// Either table may be null when the begin marker has no "(x) AS (y)" clause.
			this.backup_table = backup_table;
			this.install_table = install_table;
		}
		
		public String getInstallTable()
		{
			return install_table;			
		}
		
		public String getBackupTable()
		{
			return backup_table;			
		}
	}

	//-----------------------------------------------------------------------
	

	//-----------------------------------------------------------------------
	// Represents a conditional clause in a script file: setting is_negated
	// determines whether the defn should be included in an 'if (not x)' or
	// in an 'if (x)' clause.
	//-----------------------------------------------------------------------
	public class DataConditionSectionDefinition extends DataSectionDefinition
	{
		private boolean is_negated;
		private boolean should_execute;
		
		public DataConditionSectionDefinition(String type, boolean is_negated)
		{
			super(type);
			
			this.is_negated = is_negated;
		}
		
		/**
		 * @return Returns the is_negated.
		 */
		public boolean isNegated()
		{
			return is_negated;
		}
		/**
		 * @return Returns the should_execute.
		 */
		public boolean shouldExecute()
		{
			return should_execute;
		}
		/**
		 * @param should_execute The should_execute to set.
		 */
		public void setShouldExecute(boolean should_execute)
		{
			// should_execute is false until set. The parser never sets it.
			this.should_execute = should_execute;
		}
		
		public String toString()
		{
			return getType()+": "+is_negated;
		}
	}

	//-----------------------------------------------------------------------
	public class PrivilegeDefinition extends SQLDefinition
	{
		private String grantee;
		private String object_name;
		private String privilege;
	
		private static final String SELECT   = "SELECT";		
		private static final String INSERT   = "INSERT";
		private static final String UPDATE   = "UPDATE";
		private static final String DELETE   = "DELETE";
		private static final String EXECUTE  = "EXECUTE";
		private static final String REFERENCES = "REFERENCES";
		
		/**
		 * Constructor
		 * @param type privilege type: SELECT, INSERT, UPDATE, DELETE, EXECUTE, etc
		 * @param grantee grantee name
		 * @param object_name object being granted privileges on
		 */
		PrivilegeDefinition(String type, String grantee, String object_name, String id)
		{
			super(type, grantee, id);
			
			// The check runs before any field is set, so an invalid type means the object is never
			// created. line_number is the enclosing reader's counter, which points at the begin
			// marker line.
			validateType(type);
			
			this.privilege = type;
			this.grantee = grantee;
			this.object_name = object_name;
		}
		
		/**
		 * Checks that the type is a valid one
		 */
		private void validateType(String type)
		{
			// Only these six types are accepted, compared case-insensitively. The original
			// spelling is kept.
			if (!(SELECT.equalsIgnoreCase(type)     ||
			     INSERT.equalsIgnoreCase(type)     ||
			     UPDATE.equalsIgnoreCase(type)     ||
			     DELETE.equalsIgnoreCase(type)     ||
			     EXECUTE.equalsIgnoreCase(type)    ||
				 REFERENCES.equalsIgnoreCase(type) ))				
				{
					throw new InstallException("Unknown Permission Type: "+type+" (at line number "+line_number+")", 1);
				}
		}
		
		public String getPrivilegeType()
		{
			return privilege;
		}
		
		public String getGrantee()
		{
			return grantee;
		}
		
		public String getPrivilegedObject()
		{
			return object_name;
		}
	}
	
	//-----------------------------------------------------------------------
	// Main
	//-----------------------------------------------------------------------
	public static void main(String[] args)
	{
		try
		{
			// args[0] is the script file path. With no argument the array access throws, and the
			// catch below prints the stack trace.
			DBScriptReader r = new DBScriptReader(args[0]);
			
			while (r.hasNext())
			{
				System.out.println("---------------------------------------------");
				// Every element in the list is an ObjectDefinition, so the cast always holds.
				ObjectDefinition obj_defn = (ObjectDefinition) r.next();
				
				System.out.println("Object Name:");
				System.out.println(obj_defn);
				
				System.out.println("Object Definition:");
				System.out.println(obj_defn.getDefinitionString());
								
				System.out.println("getDefinition():");
				String[] s = obj_defn.getDefinition();
				for (int i=0; i<s.length; i++)
				{
					System.out.println("Line: "+i+" :"+s[i]);
				}
				
				System.out.println("getPreDefinition:");
				Iterator pre_iter = obj_defn.getPreDefinitions();
				while (pre_iter.hasNext())
				{
					SQLDefinition pre_defn = (SQLDefinition) pre_iter.next();
					System.out.println("\t"+pre_defn.getDefinitionString());
				}
				
				System.out.println("getPostDefinition:");
				Iterator post_iter = obj_defn.getPostDefinitions();
				while (post_iter.hasNext())
				{
					SQLDefinition post_defn = (SQLDefinition) post_iter.next();
					System.out.println("\t"+post_defn.getDefinitionString());
				}			
				
				System.out.println("Data Sections:");
				Iterator ds_iter = obj_defn.getDataSections();
				while (ds_iter.hasNext())
				{
					DataSectionDefinition ddefn = (DataSectionDefinition)ds_iter.next();
					System.out.println("\t"+ddefn);
				}
				
				System.out.println("Attributes:");
				Iterator attrib_iter = obj_defn.getAttributes();
				while (attrib_iter.hasNext())
				{
					AttributeDefinition attrib_defn = (AttributeDefinition) attrib_iter.next();
					
					System.out.println("\t"+attrib_defn.getClass().getName());
				}
				
				System.out.println("Conditions:");
				Iterator cond_iter = obj_defn.getConditions();
				while (cond_iter.hasNext())
				{
					ConditionDefinition cond_defn = (ConditionDefinition) cond_iter.next();
					
					s = cond_defn.getDefinition();
					boolean negated = cond_defn.isNegated();
					if (negated) System.out.println(" NOT");
					
					for (int i=0; i<s.length; i++)
					{
						System.out.println("Line: "+i+" :"+s[i]);
					}
				}
				
				
				System.out.println("Privileges:");
				Iterator privileges_iter = obj_defn.getPrivileges();
				while (privileges_iter.hasNext())
				{
					PrivilegeDefinition priv_defn = (PrivilegeDefinition) privileges_iter.next();
					
					System.out.println("\t"+priv_defn);
					System.out.println("Priv Defn:"+priv_defn.getDefinitionString());
				}				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
