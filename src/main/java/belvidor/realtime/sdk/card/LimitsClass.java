/*
 * Reads limits class names through cp_get_limits_classes and wraps each one in a LimitsClass. Each
 * object is stored in a CaselessHashtable under its own name, so the table maps a name to an
 * object that carries only that name.
 */
package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.util.CaselessHashtable;

class LimitsClass
{
	/**
	 * The empty default is always overwritten, because the only constructor assigns the name.
	 */
	private String limits_class_name = "";

    private LimitsClass(String limits_class_name)
    {
		this.limits_class_name = limits_class_name;
    }

    String getLimitsClassName()
    {
		return limits_class_name;
    }

	/**
	 * Returns an empty table when execute reports no result set. The finally block closes the
	 * result set and statement both on return and on SQLException.
	 */
	static CaselessHashtable refresh(Connection cn)
		throws SQLException
	{
		CallableStatement stmt				 = null;
		ResultSet		  rs				 = null;
		CaselessHashtable  limits_class_table = new CaselessHashtable();
		String			  limits_class_name = null;

		try
        {
        	stmt = cn.prepareCall("{call cp_get_limits_classes}");
            if (stmt.execute())
            {
                rs = stmt.getResultSet();

                while(rs.next())
                {
					limits_class_name = rs.getString(1);
					limits_class_table.put(limits_class_name, new LimitsClass(limits_class_name));
				}
            }

            return limits_class_table;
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
