/*
 * Reads the language list from the database by calling the stored procedure cp_get_languages. Each
 * row becomes a Language that pairs a code with a one-byte id, stored in a CaselessHashtable keyed
 * by that code.
 */
package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.util.CaselessHashtable;

class Language
{
	private String code;
	private byte id;
	public static final byte Id_ENGLISH		= 0;
	public static final byte Id_AFRIKAANS	= 1;
	public static final byte Id_SPANISH	= 2;
	public static final byte Id_FRENCH		= 3;
	public static final byte Id_GERMAN		= 4;
	public static final byte Id_DUTCH		= 5;
	
	private Language(String code, byte id)
	{
		this.code = code;
		this.id = id;
	}

	String getLanguageCode()
	{
		return code;
	}
	
	/**
	 * Returns an empty table when execute reports no result set. The finally block closes the
	 * result set and statement on return and when a read throws. SQLException reaches the caller.
	 */
	static CaselessHashtable refresh(Connection cn)
		throws SQLException
	{
		CallableStatement stmt			= null;
		ResultSet		  rs			= null;
		CaselessHashtable language_table	= new CaselessHashtable();
		
		try
		{
			stmt = cn.prepareCall("{call cp_get_languages}");
			if (stmt.execute())
			{
				rs = stmt.getResultSet();

				while(rs.next())
				{
					String language = rs.getString(1);
					// The int from column two is cast to byte, so only its low eight bits survive;
					// for example, 257 becomes 1.
					language_table.put(language, new Language(language, (byte)rs.getInt(2)));
				}
			}

			return language_table;
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
			if (stmt != null)
			{
				stmt.close();
			}
		}
	}

}
