/*
 * Builds the Oracle CREATE TABLE statement for a backing table as an array of text fragments: the
 * name, an opening parenthesis, the key column with a named primary-key constraint, the
 * expiry-time column, each data column, and a closing parenthesis. NOT NULL is appended to each
 * non-nullable expiry or data column. Column alteration is not supported and always throws.
 */
package belvidor.realtime.sdk.util;

import java.util.ArrayList;

/**
* Oracle specific implementation of the ABackingTableImpl.
*/
class OracleBackingTableImpl extends ABackingTableImpl
{
	OracleBackingTableImpl (BackingTableDescription table_desc)
	{
		super (table_desc);
	}

	/** @see ABackingTableImpl#constructCreateTableStatement() */
	String [] constructCreateTableStatement()
	{
		BackingTableDescription table_desc = getBackingTableDescription();
		ArrayList buffer = new ArrayList (20);
		StringBuffer inner_sql = new StringBuffer();

		String name = table_desc.getTableName();
		Column key = table_desc.getKey();
		Column expiry_time = table_desc.getExpiryTime();
		Column[] data = table_desc.getData();

		buffer.add ("CREATE TABLE " + name);
		buffer.add ("(");

		// The constraint name comes from the inherited constructConstraintName with the "pk_"
		// prefix.
		buffer.add (key.name + " " + key.toTypeString() + " " +
		            "CONSTRAINT " + constructConstraintName ("pk_") + " PRIMARY KEY,");

		buffer.add (expiry_time.name + " " + expiry_time.toTypeString() +
		            ( (expiry_time.nullable) ? "," : " NOT NULL,"));

		// The loop stops one short of the last data column so that column gets no trailing comma.
		// For example, with three columns, data[0] and data[1] end in commas and data[2] is added
		// below. At least one data column is required; with none, data[data.length-1] throws
		// ArrayIndexOutOfBoundsException.
		for (int i=0, j=data.length-1; i < j; i++)
		{
			buffer.add (data[i].name + " " + data[i].toTypeString() +
			            ( (data[i].nullable) ? "," : " NOT NULL,"));
		}
		buffer.add (data[data.length-1].name + " " +
		            data[data.length-1].toTypeString() +
		            ( (data[data.length-1].nullable) ? "" : " NOT NULL"));

		buffer.add (")");

		return (String[]) ( buffer).toArray (new String[0]);
	}

	/** @see ABackingTableImpl#constructAlterTableColumnStatement(String, String, int) */
	String constructAlterTableColumnStatement (String column_name, String data_type, int new_size)
		throws belvidor.realtime.sdk.util.XSoftwareFailure
	{
		throw new XSoftwareFailure ("Function not supported on Oracle.");
	}
}
