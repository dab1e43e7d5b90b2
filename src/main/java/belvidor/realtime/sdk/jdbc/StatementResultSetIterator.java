package belvidor.realtime.sdk.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * A class for iterating any ResultSet objects from a Statement's or
 * PreparedStatement's result.
 * 
 * The results are gone through until there are no more, using
 * Statement.getMoreResults() to advance, and Statement.getUpdateCount() to test
 * if it is at the end or not.
 */
public class StatementResultSetIterator
{
	// ========================================================================
	// FIELDS
	// ========================================================================

	/**
	 * The Statement (or PreparedStatement) to be iterated.
	 */
	private Statement stmt;

	/**
	 * When true, only a hasMoreResultSets() is expected to be called. If false,
	 * only a nextResultSet() call is expected.
	 */
	private boolean expect_has_more_call;

	/**
	 * If true, then upon the next call to hasMoreResultSets(), the current
	 * result is a ResultSet and is reported without advancing, otherwise it
	 * may be pointing at an update count or unknown position.
	 */
	private boolean first_result_is_rs;

	/**
	 * True if exhausted.
	 */
	private boolean exhausted;

	// ========================================================================
	// CONSTRUCTORS
	// ========================================================================

	/**
	 * Constructs a new StatementResultSetIterator for an unprepared SQL
	 * statement.
	 * 
	 * @param stmt
	 *            a Statement.
	 * @param sql
	 *            the SQL statement to be executed.
	 */
	public StatementResultSetIterator(Statement stmt, String sql) throws SQLException
	{
		// The null check comes before execute so a missing statement fails with a clear message.
		if (stmt == null)
			throw new NullPointerException("stmt is null");

		this.stmt = stmt;
		// This runs the SQL at once; a true result means the current result is already a
		// ResultSet.
		this.first_result_is_rs = stmt.execute(sql);
		this.expect_has_more_call = true;
		this.exhausted = false;
	}

	/**
	 * Constructs a new StatementResultSetIterator for a prepared statement.
	 * 
	 * @param stmt
	 *            a PreparedStatement.
	 */
	public StatementResultSetIterator(PreparedStatement stmt) throws SQLException
	{
		if (stmt == null)
			throw new NullPointerException("stmt is null");

		this.stmt = stmt;
		this.first_result_is_rs = stmt.execute();
		this.expect_has_more_call = true;
		this.exhausted = false;
	}

	// ========================================================================
	// PUBLIC METHODS
	// ========================================================================

	/**
	 * Checks if the statement produced more results. Since result sets are
	 * produced sequentially, this can be tested safely without knowing which sets
	 * have been iterated already.
	 * 
	 * @return true if there is another ResultSet.
	 */
	public boolean hasMoreResultSets() throws SQLException
	{
		// Calls must alternate, starting with hasMoreResultSets(), because each call moves the
		// statement's result position.
		if (!this.expect_has_more_call)
			throw new XSoftwareFailure("Unexpected call to hasMoreResultSets()");

		this.expect_has_more_call = false;

		if (this.exhausted)
			return false;

		// If true, a ResultSet is first (since execute returned true)
		// otherwise a update count first.
		if (this.first_result_is_rs)
		{
			// The first ResultSet is reported without advancing, since execute has already made it
			// current.
			this.first_result_is_rs = false;
			return true;
		}

		// Skip update counts until a ResultSet or the end is reached.
		do
		{
			// Each getMoreResults() call closes the ResultSet returned before it.
			boolean next_is_rs = this.stmt.getMoreResults();

			// The loop ends only when getMoreResults() returns false and getUpdateCount() returns
			// -1, the JDBC sign that results are exhausted.
			if (next_is_rs) // A ResultSet - that's all we want
				return true;
		}
		while (this.stmt.getUpdateCount() != -1);

		// The only case we reach here, is if next was not a ResultSet,
		// but returned -1 (no more results).

		this.exhausted = true;
		return false;
	}

	/**
	 * Gets the current result as a ResultSet. This method should only be called
	 * once per result.
	 * 
	 * @return the current result as a ResultSet object or null if the result is
	 *         an update count or there are no more results.
	 */
	public ResultSet nextResultSet() throws SQLException
	{
		if (this.expect_has_more_call)
			throw new XSoftwareFailure("Unexpected call to nextResultSet()");

		this.expect_has_more_call = true;

		// Once exhausted, the statement is not queried again, so later calls return null without
		// touching the driver.
		if (this.exhausted)
			return null;

		// This ResultSet stays valid only until the next hasMoreResultSets() advances the
		// statement.
		return this.stmt.getResultSet();
	}
}
