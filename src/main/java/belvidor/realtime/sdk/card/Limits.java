/*
 * Holds cash, transaction and intervention limit amounts, which refresh loads from cp_get_limits
 * into a Hashtable keyed by limit id. All instances share one currency through a static field.
 * That currency starts as code 840, and the static initializer replaces it when the system
 * property supplies a code.
 */
package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.env.SystemProperties;

public class Limits
{
    private int	limit_id;
    private long	cash;
    private long	transaction;
    private long	intervene;
    /**
     * This initializer runs before the static block below, so a configured currency code
     * overwrites this default.
     */
    private static Currency currency_code = new Currency("840");	//default USD

	static
	{
		// get the limits currency code from system properties if it exists
		String currency = SystemProperties.getLimitsCurrencyCode();
		if (currency != null)
		{
			setLimitsCurrency(currency);
		}
	}

    /**
     * With this constructor limit_id keeps its default of 0.
     */
    Limits(long cash, long transaction, long intervene)
    {
		this.cash	   = cash;
		this.transaction = transaction;
		this.intervene   = intervene;
    }

    Limits(int id, long cash_auto, long tran_auto, long tran_intervention)
    {
		this.limit_id	= id;
		this.cash		= cash_auto;
		this.transaction = tran_auto;
		this.intervene   = tran_intervention;
    }

    int getLimitId()
    {
		return limit_id;
    }

    long getCashLimit()
    {
		return cash;
    }

    long getInterventionLimit()
    {
		return intervene;
    }

    long getTransactionLimit()
    {
		return transaction;
    }

	/**
	 * Returns an empty table when execute reports no result set. The finally block closes the
	 * result set and statement even if a read throws.
	 */
	static Hashtable refresh(Connection cn)
		throws SQLException
	{
		CallableStatement stmt			= null;
		ResultSet		  rs			= null;
		Hashtable		  limits_table	= new Hashtable();

		try
		{
			stmt = cn.prepareCall("{call cp_get_limits}");
			if (stmt.execute())
			{
				rs = stmt.getResultSet();

				while(rs.next())
				{
					int limit_id = rs.getInt(1);
					// Amounts are read as doubles, and the casts drop any fraction toward zero;
					// for example, 150.75 becomes 150. A repeated limit id replaces the earlier
					// entry because Hashtable.put overwrites.
					limits_table.put(new Integer(limit_id), new Limits(limit_id, 
																	   (long)rs.getDouble(2), 
																	   (long)rs.getDouble(3), 
																	   (long)rs.getDouble(4)));
				}
			}

			return limits_table;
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

	public final long getCash()
	{
		return cash;
	}

	public final long getTran()
	{
		return transaction;
	}

	public final long getIntervene()
	{
		return intervene;
	}

	public static final Currency getCurrencyCode()
	{
		return currency_code;
	}

	/**
	 * Replaces the single shared currency, so the change applies to every Limits object at once.
	 */
	public static void setLimitsCurrency(String new_currency_code)
	{
		currency_code = new Currency(new_currency_code);
	}

}
