package belvidor.realtime.sdk.jdbc;

import java.sql.SQLException;

/**
 * belvidor.realtime.sdk.jdbc helper class for interpreting
 * SQLExceptions.<br>
 * 
 * This class provides a means of determining the type of (some)
 * SQLExceptions encountered.<br>
 * 
 * Each SQLException subclass of interest has its own method which
 * may be used to determine whether the specified SQLException is actually
 * an instance of that class.<br>
 * <br>
 * 
 * DB2 specific constants for several SQL State values are maintained.
 * 
 */
public class DB2SQLExceptionHandler extends SQLExceptionHandler
{	
	/**
	* Class constructor.
	* 
	*/
	DB2SQLExceptionHandler()
	{
		super();		
	}

	/**
	 * 
	 * 
	 * @param	e the <tt>SQLException</tt> to be tested.
	 * @return	Returns <code>true</code> if the specified
 	 * 			<tt>SQLException</tt> represents a deadlock or timeout
 	 * 			exception, <code>false</code> otherwise.
 	*/
	public boolean isDeadlockException(SQLException e)
	{
		// Adds DB2 state 57033 to the deadlock states the base class already recognises; either
		// match is enough.
		return
		super.isDeadlockException(e)
		||
		testChainForSQLState(e, new String[] { SQLState._57033_DEADLOCK_OR_TIMEOUT_WITHOUT_AUTOMATIC_ROLLBACK });
	}

	/**
	 * 
	 * 
	 * @param	e <tt>SQLException</tt> to be tested.
	 * @return	Returns <code>true</code> if the specified
 	 * 			<tt>SQLException</tt> represents an integrity constraint
 	 * 			violation, <code>false</code> otherwise.
 	*/
	public boolean isIntegrityConstraintException(SQLException e)
	{
		// "23" is an SQLSTATE class, the first two characters, so the class test covers any state
		// in that class, such as 23505.
		return
			super.isIntegrityConstraintException(e)
			|| testChainForSQLStateClass(e, new String[] { SQLState._23_INTEGRITY_CONSTRAINT_VIOLATION });
	}

	/**
	 * 
	 * 
	 * @param	e The <tt>SQLException</tt> to be tested.
	 * @return	Returns <code>true</code> if the specified
 	 * 			<tt>SQLException</tt> represents a missing object
 	 * 			exception, <code>false</code> otherwise.
 	*/
	public boolean isMissingObjectException(SQLException e)
	{
		// Adds four specific DB2 "undefined" states to the base class check; a match on any one is
		// enough.
		return
			super.isMissingObjectException(e)
			|| testChainForSQLState
				(
					e, 
					new String[]
						{
							SQLState._42703_UNDEFINED_COLUMN_ATTRIBUTE_OR_PARAMETER,
							SQLState._42704_UNDEFINED_OBJECT_NAME,
							SQLState._42883_NO_ROUTINE_WRONG_SIGNATURE,
							SQLState._42884_NO_ROUTINE_FOUND,
						}
				);
	}
	
	/**
	 * 
	 * 
	 * @param	e the <tt>SQLException</tt> to be tested.
	 * @return	Returns <code>true</code> if the specified
 	 * 			<tt>SQLException</tt> represents a table that cannot be
 	 * 			used until it is reorganised, <code>false</code> otherwise.
 	*/
	public boolean isTableReorgPendingException(SQLException e)
	{
		// There is no super call here, so only these three DB2 states count and the base class is
		// not consulted.
		return testChainForSQLState(e, new String[] { 
				SQLState._55019_TABLE_INVALID_STATE,
				SQLState._57007_OBJECT_CANNOT_BE_USED_DROP_ALTER_PENDING,
				SQLState._57016_TABLE_INACTIVE });
	}
	
	// DB2 SQL State values tested by this handler.
	//
	private static class SQLState 
	{
		/**
		 * Holds only the two-character class, not a full five-character state, so it is meaningful
		 * only with the class test.
		 */
		public static final String _23_INTEGRITY_CONSTRAINT_VIOLATION = "23";		
		public static final String _42703_UNDEFINED_COLUMN_ATTRIBUTE_OR_PARAMETER = "42703";
		public static final String _42704_UNDEFINED_OBJECT_NAME = "42704";
		public static final String _42883_NO_ROUTINE_WRONG_SIGNATURE = "42883";
		public static final String _42884_NO_ROUTINE_FOUND = "42884";
		public static final String _57033_DEADLOCK_OR_TIMEOUT_WITHOUT_AUTOMATIC_ROLLBACK = "57033";
		public static final String _55019_TABLE_INVALID_STATE = "55019";
		public static final String _57007_OBJECT_CANNOT_BE_USED_DROP_ALTER_PENDING = "57007";
		public static final String _57016_TABLE_INACTIVE = "57016";
	}
}
