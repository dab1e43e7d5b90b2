/*
 * Classifies an SQLException by walking its chain through getNextException and comparing each
 * link's SQLState against fixed code lists. Each is* method passes its own list to
 * testChainForSQLState, which returns true at the first exact match in any link.
 * testChainForSQLStateClass matches by prefix instead. The constructor is package-private, so
 * instances come from code in this package.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.SQLException;

/**
 * Convenience class for SQL exception handling. <br>
 * 
 * This handler tests single and chained exceptions for a match against
 * a known set of SQLExceptions.<br>
 */
public class SQLExceptionHandler {
	
	/**
	 * Package-private; not to be instantiated directly from outside this package.
	 */
	SQLExceptionHandler() {
		// do nothing.
	}

	
	/**
	 * Matches only the serialization-failure state, anywhere in the chain.
	 */
	public boolean isDeadlockException(SQLException exception) {
		return testChainForSQLState(exception, new String[] { SQLState._40001_SERIALIZATION_FAILURE });
	}
	
	
	/**
	 * Counts object-already-exists and object-does-not-exist states as constraint problems,
	 * alongside the general integrity violation.
	 */
	public boolean isIntegrityConstraintException(SQLException exception) {
		return testChainForSQLState(exception, new String[] { 
				SQLState._S0000_COULD_NOT_CREATE_CONSTRAINT,
				SQLState._S0001_OBJECT_ALREADY_EXISTS, 
				SQLState._S0002_OBJECT_DOES_NOT_EXIST, 
				SQLState._23000_INTEGRITY_CONSTRAINT_VIOLATION
				});
	}

	
	/**
	 * Matches only the query-timeout state.
	 */
	public boolean isTimeoutException(SQLException exception) {
		return testChainForSQLState(exception, new String[] { SQLState._S1T00_QUERY_TIMEOUT_EXPIRED });
	}	

	
	public boolean isMissingObjectException(SQLException exception) {
		return testChainForSQLState(exception, new String[] { 
				SQLState._37000_OBJECT_NOT_FOUND,
				SQLState._S0002_OBJECT_DOES_NOT_EXIST,
				SQLState._S0005_OBJECT_DOES_NOT_EXIST,
				SQLState._S00062_PROCEDURE_DOES_NOT_EXIST,
				SQLState._42S02_BASE_TABLE_OR_VIEW_NOT_FOUND,
				SQLState._HY000_GENERAL_ERROR
				});
	}

	
	public boolean isConnectionException(SQLException exception) {
		return testChainForSQLState(exception, new String[] { 
				SQLState._08S01_NETWORK_PROBLEM,
				SQLState._08000_CONNECTION_EXCEPTION, 
				SQLState._08001_CONNECTION_NOT_ESTABLISHED, 
				SQLState._08003_CONNECTION_DOES_NOT_EXIST, 
				SQLState._08004_CONNECTION_FAILURE
				});
	}

	
	/**
	 * Returns false for any argument without inspecting it.
	 */
	public boolean isTableReorgPendingException(SQLException e) {
		return false;
	}

	
	/**
	 * Returns false for a null exception or an empty list. A link with a null state never matches.
	 * For example, a chain with states "01000" then "40001", checked against {"40001"}, returns
	 * true at the second link.
	 */
	protected boolean testChainForSQLState(SQLException sql_exception, String[] sql_states) {
		for (SQLException current_sql_exception = sql_exception; current_sql_exception != null; current_sql_exception = current_sql_exception.getNextException()) {
			for (int i = 0; i < sql_states.length; i++) {
				if (sql_states[i].equals(current_sql_exception.getSQLState())) {
					return true;
				}
			}
		}
		return false;
	}

	
	/**
	 * Prefix match: the class "08" matches "08S01". A link with a null state is explicitly
	 * skipped.
	 */
	protected boolean testChainForSQLStateClass(SQLException sql_exception, String[] sql_state_classes) {
		for (SQLException current_sql_exception = sql_exception; current_sql_exception != null; current_sql_exception = current_sql_exception.getNextException()) {
			String exception_sql_state = current_sql_exception.getSQLState();
			for (int i = 0; i < sql_state_classes.length; i++) {
				if (exception_sql_state != null && exception_sql_state.startsWith(sql_state_classes[i])) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/*
	 * Types of SQL States, Values and Class values
	 */
	private static class SQLState {

		/**
		 * Compared with exact, case-sensitive equals, so only these precise strings match.
		 */
		public static final String _23000_INTEGRITY_CONSTRAINT_VIOLATION 	= "23000";
		public static final String _37000_OBJECT_NOT_FOUND 					= "37000";
		public static final String _40001_SERIALIZATION_FAILURE				= "40001";
		public static final String _S0000_COULD_NOT_CREATE_CONSTRAINT		= "S0000";
		public static final String _S0001_OBJECT_ALREADY_EXISTS				= "S0001";
		public static final String _S0002_OBJECT_DOES_NOT_EXIST				= "S0002";
		public static final String _S0005_OBJECT_DOES_NOT_EXIST				= "S0005";		
		public static final String _S00062_PROCEDURE_DOES_NOT_EXIST			= "S00062";
		public static final String _S1T00_QUERY_TIMEOUT_EXPIRED				= "S1T00";
		public static final String _42S02_BASE_TABLE_OR_VIEW_NOT_FOUND		= "42S02";
		public static final String _HY000_GENERAL_ERROR						= "HY000";
		public static final String _08S01_NETWORK_PROBLEM					= "08S01";
		public static final String _08000_CONNECTION_EXCEPTION				= "08000";
		public static final String _08001_CONNECTION_NOT_ESTABLISHED		= "08001";
		public static final String _08003_CONNECTION_DOES_NOT_EXIST			= "08003";
		public static final String _08004_CONNECTION_FAILURE				= "08006";
	}

}
