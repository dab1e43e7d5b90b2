package belvidor.realtime.sdk.card;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.LoaderSqlError;
import belvidor.realtime.sdk.eventrecorder.events.LoaderTextFileInvalidFormat;
import belvidor.realtime.sdk.eventrecorder.events.LoaderTextFileNotProcessedWarning;
import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.ipc.XEncryptionKeyError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Loads incremental text files into tables: each line starts with I, U or D and a comma, followed
 * by comma-separated field values in table column order. The parallel arrays below are indexed by
 * table number and must all have the same length.
 */
public class IncrementalLoader
{
	boolean display_sql	= false;
	boolean	display_status	= true;
	boolean checked		= false;

	public int[]		FIELD_COUNT;
	public String[]		TABLE_NAME;
	public String[]		FILE_NAME;
	public boolean[][]	FIELD_QUOTES;
	public int[][]		DEPENDENCIES;
	public String[][]	FIELD_NAMES;
	public FieldDefinition[][] FIELD_TYPES;
	public int[][]		PRIMARY_KEYS;
	//ENCRYPT
	public int[][]		ENCRYPTED_FIELDS		= (int[][])null;
	public int[][]		HASHED_FIELDS		= (int[][])null;

	private Vector		stats					= new Vector();
	private String		location;
	private String		institution					= null;
	private String		sub_system					= null;
	Connection			cn							= null;

	private boolean	should_protect_data = true;
	private SecurityManager security_manager = null;

	// This is used to manage the process. After a certain number of DB access,
	// the process will commit and back down to enable other applications to catch up.
	private int nr_of_operations_before_commit = SystemProperties
			.getNumberOfCardLoaderOperatiosnBeforeCommit();
	private int back_down_period_millisecond = SystemProperties
			.getDelayBetweenCardLoadingBatches();

	protected IncrementalLoader(String sub_system) throws Exception
	{
		this(sub_system, true);
	}

	protected IncrementalLoader(String sub_system,
			boolean should_protect_data) throws Exception
	{
		connectToDatabase();

		this.sub_system = sub_system;
		this.should_protect_data = should_protect_data;

		if (this.should_protect_data)
		{
			// if we should protect data, configure the encryption
			try
			{
				security_manager = new SecurityManager();
				security_manager.getCurrentKey();			
			}
			catch (XEncryptionKeyError e)
			{
				throw e;
			}
		}
	}

	public void setLocation(String new_location)
	{
		this.location = new_location;
	}

	public void setInstitution(String new_inst)
	{
		this.institution = new_inst;
	}

	public String getLocation()
	{
		return this.location;
	}

	private boolean isPrimaryKey(int table, int field)
	{
		for(int cnt = 0; cnt < PRIMARY_KEYS[table].length; cnt++)
		{
			if(PRIMARY_KEYS[table][cnt] == field)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Deletes matching rows from every table listed in DEPENDENCIES for this table, using this
	 * table's primary key values in the WHERE clause. The result reflects only the last delete
	 * run; with no dependencies nothing is deleted and false is returned.
	 */
	private boolean deleteEntry(int table, String[] field_value) throws Exception
	{
		int				rows			= 0;
		PreparedStatement	cmd			= null;
		StringBuffer	SQLCommand		= null;
		String			cur				= null;
		int				field_type		= java.sql.Types.INTEGER;

		for(int dependents=0; dependents < DEPENDENCIES[table].length; dependents++)
		{
			SQLCommand = new StringBuffer("DELETE FROM " + TABLE_NAME[DEPENDENCIES[table][dependents]] + " WHERE ");
			for(int cnt = 0; cnt < PRIMARY_KEYS[table].length; cnt++)
			{
				if(cnt > 0)
				{
					SQLCommand.append(" AND ");
				}
				SQLCommand.append(FIELD_NAMES[table][PRIMARY_KEYS[table][cnt]]);

				// An empty value on a nullable key is matched with IS NULL, because "= NULL" never
				// matches in SQL. No placeholder is added, so the binding loop below must skip the
				// same fields to keep parameter indexes in step.
				if( (field_value[PRIMARY_KEYS[table][cnt]].length()==0) &&
					FIELD_TYPES[table][PRIMARY_KEYS[table][cnt]].isNullable())
				{
					SQLCommand.append(" IS NULL");
				}
				else
				{
					SQLCommand.append(" = ?");
				}
			}

			if(display_sql)
			{
				System.out.println(SQLCommand );
			}
			cmd = this.cn.prepareStatement(SQLCommand.toString());
			int cnt = 1;
			for(int i = 0; i < PRIMARY_KEYS[table].length; i++)
			{
				cur				= field_value[ PRIMARY_KEYS[table][i] ];
				field_type		= FIELD_TYPES[table][PRIMARY_KEYS[table][i]].type;

				if( (cur.length() == 0) &&
					FIELD_TYPES[table][PRIMARY_KEYS[table][i]].isNullable() )
				{
					// Do nothing. Null was already specified during creation of the SQL command.
				}
				else
				{
					if ( FIELD_TYPES[table][PRIMARY_KEYS[table][i]].bindParameter(cnt, cur, cmd) )
					{
						// Parameter has been bound. Carry on
					}
					else
					{
						if(cur.length() == 0) { throw new XSoftwareFailure("Attempt to set non-nullable field " + FIELD_NAMES[table][PRIMARY_KEYS[table][i]] + " to null"); }

						cmd.setObject(cnt,cur,field_type);						
					}
					cnt++;					
				}
				}
			
			try
			{
				rows = cmd.executeUpdate();
			}
			catch(SQLException e)
			{
				EventRecorder.recordEvent(e);
				throw new Exception(SQLCommand.toString(), e);
			}
			finally
			{
				if(cmd!=null) cmd.close();
			}
		}	

		if(rows == 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Upsert: an update is tried first, and a row is inserted only when the update touched no
	 * rows. The insert binds every column in table order, so FIELD_COUNT must match the table's
	 * column count.
	 */
	private boolean insertEntry(int table, String[] field_value) throws Exception
	{
		PreparedStatement	cmd			= null;
		StringBuffer	SQLCommand		= null;
		String			cur				= null;
		int				field_type		= java.sql.Types.INTEGER;
		SQLCommand = new StringBuffer("INSERT INTO " + TABLE_NAME[table] + " VALUES (");

		// Try to update an existing entry
		if( updateEntry(table, field_value) )
		{
			// If we could update the record, then we are done!
			return true;
		}

		for(int cnt = 0; cnt < FIELD_COUNT[table]; cnt++)
		{
			if(cnt > 0) SQLCommand.append(",");
			SQLCommand.append("?");
		}
		SQLCommand.append(")");

		if(display_sql)
		{
			System.out.println(SQLCommand );
		}
		cmd = this.cn.prepareStatement(SQLCommand.toString());
		for(int i=0; i < FIELD_COUNT[table]; i++)
		{
			field_type		= FIELD_TYPES[table][i].type;
			cur				= field_value[i];

			if(cur.length() == 0)
			{
				// This overload takes no index, so an empty value is bound only if the field
				// definition knows its own position; otherwise setNull uses the column position
				// i+1.
				if ( FIELD_TYPES[table][i].bindParameter(null, cmd) )
				{
					// Null has been added to the statement using the bind parameter function
				}
				else
				{
					cmd.setNull(i+1,field_type);					
				}
			}
			else
			{
				if ( FIELD_TYPES[table][i].bindParameter(cur, cmd) )
				{
					// Parameter has been bound. Carry on
				}
				else
				{
					cmd.setObject(i+1,cur,field_type);
				}
			}
		}

		try
		{
			if(cmd.executeUpdate() != 0)
			{
				return true;
			}
		}
		catch(SQLException e)
		{
			EventRecorder.recordEvent(e);
			throw new Exception(SQLCommand.toString(), e);
		}
		finally
		{
			if(cmd!=null) cmd.close();
		}

		return false;
	}

	/**
	 * Only non-empty, non-key fields go into SET, so an empty value in the file leaves the column
	 * unchanged instead of clearing it. If every non-key field is empty, SET only assigns the
	 * first key column to itself, so the statement still counts the matching row.
	 */
	private boolean updateEntry(int table, String[] field_value) throws Exception
	{
		PreparedStatement	cmd			= null;
		StringBuffer	SQLCommand		= null;
		String			cur				= null;
		int				field_type		= java.sql.Types.INTEGER;
		
			SQLCommand = new StringBuffer("UPDATE " + TABLE_NAME[table] + " SET ");
		boolean not_first = false;
		for(int cnt = 0; cnt < FIELD_COUNT[table]; cnt++)
		{
			if( (field_value[cnt].length() != 0) && !isPrimaryKey(table, cnt) )
			{
				if(not_first)
				{
					SQLCommand.append("," + FIELD_NAMES[table][cnt] + " = ");
				}
				else
				{
					SQLCommand.append(FIELD_NAMES[table][cnt] + " = ");
					not_first = true;
				}
				SQLCommand.append("? ");
			}
		}
		if(!not_first)
		{
			SQLCommand.append(FIELD_NAMES[table][PRIMARY_KEYS[table][0]] + " = " + FIELD_NAMES[table][PRIMARY_KEYS[table][0]]);
		}

			SQLCommand.append(" WHERE ");

		for(int cnt = 0; cnt < PRIMARY_KEYS[table].length; cnt++)
		{
			if(cnt > 0)
			{
				SQLCommand.append(" AND ");
			}

			if( (field_value[PRIMARY_KEYS[table][cnt]].length()==0) && FIELD_TYPES[table][PRIMARY_KEYS[table][cnt]].isNullable() )
			{
				SQLCommand.append(FIELD_NAMES[table][PRIMARY_KEYS[table][cnt]] + " IS NULL");															
			}
			else
			{
				SQLCommand.append(FIELD_NAMES[table][PRIMARY_KEYS[table][cnt]] + " = ? ");										
			}
		}

		if(display_sql)
		{
			System.out.println(SQLCommand );
		}

		cmd = this.cn.prepareStatement(SQLCommand.toString());
		// Placeholder indexes are 1-based and run through the SET fields first, then the non-null
		// key fields, in the same order the SQL text was built.
		int cnt = 1;
		for(int i=0; i < FIELD_COUNT[table]; i++)
		{
			if( (field_value[i].length() != 0) && !isPrimaryKey(table, i) )
			{
				field_type		= FIELD_TYPES[table][i].type;
				cur				= field_value[i];

				// Never true here: the enclosing condition already needs a non-empty value.
				if( (cur.length() == 0) && FIELD_TYPES[table][i].isNullable() )
				{
					cmd.setNull(cnt,field_type);
				}
				else
				{
					if ( FIELD_TYPES[table][i].bindParameter(cnt, cur, cmd) )
					{
						// Parameter has been bound. Carry on
					}
					else
					{
						cmd.setObject(cnt,cur,field_type);
					}
				}
				cnt++;
			}
		}

		for(int i = 0; i < PRIMARY_KEYS[table].length; i++)
		{
			field_type		= FIELD_TYPES[table][PRIMARY_KEYS[table][i]].type;
			cur				= field_value[ PRIMARY_KEYS[table][i] ];

			if( (cur.length() == 0) &&
				FIELD_TYPES[table][PRIMARY_KEYS[table][i]].isNullable())
			{
				// Do nothing. Null was already specified during creation of the SQL command.
			}
			else
			{
				if ( FIELD_TYPES[table][PRIMARY_KEYS[table][i]].bindParameter(cnt, cur, cmd) )
				{
					// Parameter has been bound. Carry on
				}
				else
				{
					if(cur.length() == 0) { throw new XSoftwareFailure("Attempt to set non-nullable field " + FIELD_NAMES[table][PRIMARY_KEYS[table][i]] + " to null"); }
					cmd.setObject(cnt,cur,field_type);
				}
				cnt++;
			}
		}

		try
		{
			if(cmd.executeUpdate() != 0)
			{
				return true;
			}
		}
		catch(SQLException e)
		{
			EventRecorder.recordEvent(e);
			throw new Exception(SQLCommand.toString(), e);
		}
		finally
		{
			if(cmd!=null) cmd.close();
		}

		return false;
	}

	/**
	 * Renames each non-empty table file from .txt to .backup, replacing any earlier backup. The
	 * result of the rename is not checked.
	 */
	public boolean backupIncrementalFiles()
	{
		if(checkVariables())
		{
			System.out.println("\nRenaming incremental files ( .txt => .backup )... \n");
			for(int table=0; table < FIELD_COUNT.length; table++)
			{
				if(!FileLoader.fileIsEmpty(location + FILE_NAME[table] + ".txt"))
				{
					String my_location = location + FILE_NAME[table] + ".txt";
					String new_location = location + FILE_NAME[table] + ".backup";

					if(display_status)
					{
						System.out.println(my_location);
					}

					//now backup the incremental file prior to the postprocess procedure
					File file = new File(new_location);
					if (file.isFile()) file.delete();  //remove previous backup
					File data_file = new File(my_location);
					data_file.renameTo(new File(new_location));	//rename incremental file
				}
			}
			return true;
		} //checkVariables end

		return false;
	}

	/**
	 * All the parallel per-table arrays must have equal lengths. FIELD_TYPES, ENCRYPTED_FIELDS and
	 * HASHED_FIELDS are not checked here.
	 */
	private boolean checkVariables()
	{
		if ( (this.FIELD_COUNT.length == this.TABLE_NAME.length) &&
			 (this.TABLE_NAME.length == this.FILE_NAME.length) &&
			 (this.FILE_NAME.length == this.FIELD_QUOTES.length) &&
			 (this.FIELD_QUOTES.length == this.DEPENDENCIES.length) &&
			 (this.DEPENDENCIES.length == this.FIELD_NAMES.length) &&
			 (this.FIELD_NAMES.length == this.PRIMARY_KEYS.length)
		   )
		{
			return true;
		}
		System.out.println("ERROR in variables ... unable to continue");
		EventRecorder.recordEvent(new XSoftwareFailure());
		return false;
	}

	/**
	 * Applies one table's incremental file line by line. It returns false if the file is empty,
	 * missing or unreadable. Any other failure is logged with the failing line and rethrown.
	 */
	protected boolean handleTable(int table) throws Exception
	{
		BufferedReader			source_file		= null;
		String					line			= null;
		long		nr_updated						= 0;
		long		nr_inserted						= 0;
		long		nr_deleted						= 0;

		if(checkVariables())
		{
			String my_location = this.location + FILE_NAME[table] + ".txt";

			if(display_status) System.out.println("Processing " + my_location + " ... ");

			try
			{
				if( FileLoader.fileIsEmpty(my_location) )
				{
					System.out.println("\t File is empty (or non-existant). No update done.");

					String[] log_parameters = {	this.location + FILE_NAME[table],
												this.institution};
		
					EventRecorder.recordEvent(new LoaderTextFileNotProcessedWarning(log_parameters));
					return false;
				}

				source_file = new BufferedReader(
					new FileReader(my_location));
				line = null;
			}
			catch(FileNotFoundException e)
			{
				System.out.println("Error : " + e);
				String[] log_parameters = {	this.location + FILE_NAME[table],
											this.institution};
	
				EventRecorder.recordEvent(new LoaderTextFileNotProcessedWarning(log_parameters));
				return false;
			}

			try
			{
				String[]				field_values 	= new String[ FIELD_COUNT[table] ];
				// A single field longer than 100 characters overflows this buffer and throws an
				// ArrayIndexOutOfBoundsException.
				char[] cur_field_val = new char[100]; //temp buffer to hold current parsed field values
				int cur_field_num = 0; //the current field position in the transaction line
				int char_counter = 0; //track which char within cur_field_val must be filled next

				while(source_file.ready())
				{
					//ensure that there is an backdown in the processing
					if ((nr_inserted + nr_deleted + nr_updated) % nr_of_operations_before_commit == 0)
					{
						this.cn.commit();

						//back off
						try
						{					    
							Thread.sleep(this.back_down_period_millisecond);
						}
						catch(InterruptedException ie)
						{	    
						}
					}
			
					//Now do postprocess action for incremental account update
					line = source_file.readLine(); //read the next line
            	    
					cur_field_num=0;
					char_counter=0;

					//now move over the single chars in the line and build up the individual
					//fields by filling up the cur_field_val char array
					//make sure you ignore the insert flag D, I, or U and the next comma
					//thus start at position 2 within the line
					for (int cnt=2; cnt < line.length(); cnt++) 
					{
						//put the line in the char array
						cur_field_val[char_counter] = line.charAt(cnt);
						if (cur_field_val[char_counter] == ',')
						{
							//we found a comma
							//take the previous chars out of cur_field_val
							//and put it in field_values
							//reset the char_count position
							//and increase the cur_field_num position as well 
							field_values[cur_field_num]= new String(cur_field_val,0,char_counter);
							char_counter=0;
							cur_field_num++;
						} //comma end
						else 
						{
							//just fill up the cur_field_val if the current char
							//is no comma
							char_counter++;
						} //fill up cur_field_val end
					} //for end

					//put the last field into the field_values, because no comma
					//was added as apposed to the fields before
					//hence we need to add it manually here (otherwise it will not be added)
					field_values[cur_field_num] = new String(cur_field_val,0,char_counter);

					// Values are encrypted and then hashed before any SQL runs, so the stored and
					// matched keys are the protected forms.
					handleEncryptedFields(table, field_values);
					handleHashedFields(table, field_values);
            	    
					// Only the first character selects the action. Any other letter stops the
					// whole file and is rethrown as an SQL error.
					char ch = line.charAt(0);
					switch(ch)
					{
					case 'I':
						insertEntry(table, field_values);
						nr_inserted++;
						break;

					case 'U':
						updateEntry(table, field_values);
						nr_updated++;					
						break;

					case 'D':
						deleteEntry(table, field_values);
						nr_deleted++;				
						break;

					default:
						System.out.println("Invalid format --> " + ch);
						String[] log_parameters = {my_location, institution};
	    
						EventRecorder.recordEvent(new LoaderTextFileInvalidFormat(log_parameters));
						throw new Exception("Invalid formatted file.");
					}
				} //while end
		    // The reader is closed only on the success path.
		    source_file.close();
			}
			//end of postprocessing for the current table
			catch(IOException e)
			{
				System.out.println("Error : " + e);
				EventRecorder.recordEvent(e);
				return false;
			}
			catch (Exception e)
			{
				String[] log_parameters = {	e.getMessage(),
									        line,
											my_location,
											this.institution};

				EventRecorder.recordEvent(new LoaderSqlError(log_parameters));
				throw new Exception("SQL error occurred", e);
			}

			String[] log_parameters = {	this.TABLE_NAME[table],
									    this.institution,
										String.valueOf(nr_inserted),
										String.valueOf(nr_deleted),
										String.valueOf(nr_updated)};

			this.stats.addElement(log_parameters);

			return true;
		} //checkVariables end

		System.out.println("Setup problem !!!! Variables invalid !!!");
		return false;
	}

	//ENCRYPT
	/**
	 * Loops through the encrypted field indexes, retrieves the field values at those indexes,
	 * encrypts, and resets with the encrypted value
	 */
	protected void handleEncryptedFields(int table, String[] field_values)
		throws XEncryptionKeyError
	{
		if (ENCRYPTED_FIELDS != null)
		{
			if (security_manager == null)
				throw new XSoftwareFailure("Security Manager not configured");

			int[] encrypted_fields = ENCRYPTED_FIELDS[table];
			String encrypted_field_value = "";

			for (int i=0; i<encrypted_fields.length; i++)
			{
				encrypted_field_value = encryptField(table, encrypted_fields[i], field_values[encrypted_fields[i]]);
				field_values[encrypted_fields[i]] = encrypted_field_value;
			}
		}
	}

	protected void handleHashedFields(int table, String[] field_values) throws Exception
	{
		if (HASHED_FIELDS != null)
		{
			if (security_manager == null)
				throw new XSoftwareFailure("Security Manager not configured");

			int[] hashed_fields = HASHED_FIELDS[table];
			String hashed_field_value = "";

			for (int i=0; i<hashed_fields.length; i++)
			{
				hashed_field_value = hashField(field_values[hashed_fields[i]]);
				field_values[hashed_fields[i]] = hashed_field_value;
			}
		}
	}

	protected String encryptField(
		int table,
		int encrypted_field,
		String field_value
	)
		throws XEncryptionKeyError
	{
		// Fields named "pan", in any letter case, go through the PAN-specific encryption; all
		// other fields use the generic encrypt call.
		if (FIELD_NAMES[table][encrypted_field].equalsIgnoreCase("pan"))
			return security_manager.encryptPan(field_value);
		else
			return security_manager.encrypt(field_value);
	}
	
	protected String hashField(String field_value) throws Exception
	{
		// The keyed hash uses HMAC-SHA256 from the security manager.
		return security_manager.hashToString(field_value, SecurityManager.DigestAlgorithm.HMAC_SHA256);
	}

	public Vector getStats()
	{
		return this.stats;
	}

    private boolean connectToDatabase()
    {
        try
        {
			cn = JdbcManager.getDefaultConnection();
        }
        catch(SQLException e)
        {
            System.out.println("ERROR: " + e);
			EventRecorder.recordEvent(e);
            return false;
        }
        return true;
    }

    /**
     * Commit failures are recorded and thrown. The connection is always cleaned up.
     */
    private void disconnectDatabase() throws SQLException
    {
    	try
		{
    		JdbcManager.commit(cn);
		}
		catch(SQLException e)
		{
			EventRecorder.recordEvent(e);
			throw e;
		}
    	finally
    	{
    		JdbcManager.cleanup(cn);
    	}
    }

	public class Statistics
	{
		long nr_updated	= 0;
		long nr_deleted	= 0;
		long nr_inserted	= 0;
	}

	/**
	 * Finishes by committing the last batch. The security manager is disposed only when it was
	 * created.
	 */
	public void close() throws Exception
	{
		this.disconnectDatabase();
		if(this.should_protect_data)
			this.security_manager.dispose();
	}

	/**
	 * @return Returns the should_protect_data.
	 */
	protected boolean shouldProtectData()
	{
		return should_protect_data;
	}

	/**
	 * @return Returns the security_manager.
	 */
	protected SecurityManager getSecurityManager()
	{
		return security_manager;
	}

	/**
	 * Base type for a column. Subclasses can override bindParameter to bind a value themselves and
	 * return true; the default returns false, so the caller falls back to setObject or setNull
	 * with type.
	 */
	public static class FieldDefinition 
	{
		//master should set this in the constructor
		private int type;
		
		public FieldDefinition(int type)
		{
			this.type = type;
		}
		
		/**
		 * Sets the parameter in the statement to the value param using the method specific to the type of inheriting object.
		 */
		public boolean bindParameter(String param, PreparedStatement stmt) throws SQLException
		{
			return false;
		}
		
		/**
		 * Sets the parameter in the statement at index to the value param using the method specific to the type of inheriting object.
		 */
		public boolean bindParameter(int index, String param, PreparedStatement stmt) throws SQLException
		{
			return false;
		}
		
		/**
		 * @return true if the field can be null
		 */
		public boolean isNullable()
		{
			return true;
		}
	}
}
