package belvidor.realtime.sdk.currency;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.convert.AmountFormat;

/***************************************************************************************************
 * 
 * A representation of a currency 
 * 
 ***************************************************************************************************
 */

public final class Currency
{
	/**
	 * Numeric code of the euro itself; getRateInvolvedWithEuro uses it to look up and convert
	 * rates through the euro.
	 */
	public static final String EURO_CURRENCY_CODE = "978";

	/***********************************************************************************************
	 * Hashtable that is a list of euro currency conversion rates
	 **********************************************************************************************/
	private static Hashtable euro_currencies = new Hashtable();

	/***********************************************************************************************
	 * This is set to true if this currency is a euro currency
	 **********************************************************************************************/
	private boolean is_part_of_euro = false;
	
	/***********************************************************************************************
	 * holds the currency code of this Currency object
	 **********************************************************************************************/
	private String currency_code;
	/***********************************************************************************************
	 * holds the name of this Currency 
	 **********************************************************************************************/
	private String name = null;
	/***********************************************************************************************
	 * holds the alphabetical currency code of this Currency 
	 **********************************************************************************************/
	private String alpha_code = null;
	/***********************************************************************************************
	 * holds the conversion rate of this Currency 
	 **********************************************************************************************/
	private double rate;

	
	/***********************************************************************************************
	 * Loads the euro currencies.
	 * This is a subset of the European currencies used prior to the advent of the euro.
	 **********************************************************************************************/
	static
	{
		// Keyed by numeric currency code. Each rate is the number of units of that currency per
		// one euro, so 1 EUR = 1.95583 DEM.
		EuroCurrency euro_currency = null;

		euro_currency = new EuroCurrency("Deutsche Mark", "DEM", 1.95583);
		euro_currencies.put("280", euro_currency);

		euro_currency = new EuroCurrency("French Franc", "FRF", 6.55957);
		euro_currencies.put("250", euro_currency);

		euro_currency = new EuroCurrency("Italian Lira", "ITL", 19.3627);
		euro_currencies.put("380", euro_currency);

		euro_currency = new EuroCurrency("Spanish Peseta", "ESP", 1.66386);
		euro_currencies.put("724", euro_currency);

		euro_currency = new EuroCurrency("Portuguese Escudo", "PTE", 2.00482);
		euro_currencies.put("620", euro_currency);

		euro_currency = new EuroCurrency("Finnish Markka", "FIM", 5.94573);
		euro_currencies.put("246", euro_currency);

		euro_currency = new EuroCurrency("Irish Pound", "IEP", 0.787564);
		euro_currencies.put("372", euro_currency);

		euro_currency = new EuroCurrency("Belgian Franc", "BEF", 0.403399);
		euro_currencies.put("056", euro_currency);

		euro_currency = new EuroCurrency("Luxembourg Franc", "LUF", 0.403399);
		euro_currencies.put("442", euro_currency);

		euro_currency = new EuroCurrency("Netherlands Guilders", "NLG", 2.20371);
		euro_currencies.put("528", euro_currency);

		euro_currency = new EuroCurrency("Austrian Schilling", "ATS", 13.7603);
		euro_currencies.put("040", euro_currency);
	}

	/***********************************************************************************************
	 * Constructs a new currency with the specified currency code.
	 * @param currency_code ISO-4217, 3-digit numeric currency code
	 **********************************************************************************************/
	public Currency(String currency_code)
	{
		this.currency_code = currency_code;
		// Only the codes in the static table are filled here; any other code leaves name and alpha
		// code null and rate 0 until getFromDataBase runs.
		if (euro_currencies.containsKey(currency_code))
		{
			is_part_of_euro = true;
			EuroCurrency euro_currency = (EuroCurrency)euro_currencies.get(currency_code);
			name = euro_currency.getName();
			alpha_code = euro_currency.getAlphaCode();
			rate = euro_currency.getRate();
		}
	}

	/***********************************************************************************************
	 * This will return true if this Currency object represents a currency which was present in 
	 * the European region prior to the conversion to the Euro.
	 * @return true if this currency is part of the Euro, or false otherwise
	 **********************************************************************************************/
	public final boolean isPartofEuro()
	{
		return is_part_of_euro;
	}

	/***********************************************************************************************
	 * This will return the alphabetic ISO-4217 currency code for this Currency object
	 * @return the ISO-4217 alphabetic currency code
	 * @exception Exception XCurrencyNotFound if the this currency object could not be found in the enterprise model
	 **********************************************************************************************/
	public final String getAlphaCode() throws Exception
	{
		// Loaded lazily; a code missing from the database throws XCurrencyNotFound from
		// getFromDataBase.
		if (alpha_code == null)
		{
			getFromDataBase();
		}
		return alpha_code;
	}

	/***********************************************************************************************
	 * This will check if the specified Currency object references the same currency object as this Currency object
	 * @param object the Currency object to check against this one
	 * @return true if the two objects represent the same Currency, or false otherwise
	 **********************************************************************************************/
	@Override
	public boolean equals (Object object) 
	{
		// A null currency_code would throw inside equals, and the catch turns that into false.
		try 
		{
			if (object instanceof Currency)
				return currency_code.equals (((Currency) object).currency_code);
			else
				return super.equals (object);
		} 
		catch (Throwable t) 
		{
			return false;
		}
	}
	
	/***********************************************************************************************
	 * This will return a hash code for this Currency object
	 * @return a hash code<br>
	 *         <b>Effects:</b> if this object represents the same Currency as the specified object then this method must return
	 *             the same integer as the equals method called on that object</br>
	 *         </br>
	 **********************************************************************************************/
	@Override
	public int hashCode()
	{
		int result = 0;
		// Uses only currency_code, matching equals, and gives 0 when the code is null.
		if (currency_code != null)
		{
			result = currency_code.hashCode();
		}
		return result;
	}

	
	/***********************************************************************************************
	 * This will return the name for this Currency object
	 * @return the currency name
	 * @exception Exception XCurrencyNotFound if the this currency object could not be found in the enterprise model
	 **********************************************************************************************/
	public final String getName() throws Exception
	{
		if (name == null)
		{
			getFromDataBase();
		}
		return name;
	}

	/***********************************************************************************************
	 * This will create a CurrencyNotFound exception, listing all the currencies, in the to and from currency object, 
	 * which are not in the EM, or a CurrencyZeroRate exception listing the currencies with a zero rate
	 * @param to_currency the Currency object to convert to
	 * @exception belvidor.realtime.sdk.currency.XCurrencyNotFound with a list of all the currencies, in the to and from currency object, 
	 *            which are not in the EM
	 * @exception belvidor.realtime.sdk.currency.XCurrencyZeroRate with a list of the currencies which have a zero rate
	 **********************************************************************************************/
	private final void errorRetrievingCurrency(Currency to_currency) throws Exception
	{
		String from_currency_code = null;
		String to_currency_code = null;
		String currency_not_found = null;
		String currency_zero_rate = null;

		// Each lookup is tried on its own so that both missing codes can appear in one exception,
		// for example "111, 222".
		try
		{
			getFromDataBase();
		}
		catch (XCurrencyNotFound e1)
		{
			from_currency_code = currency_code;
		}

		try
		{
			to_currency.getFromDataBase();
		}
		catch (XCurrencyNotFound e2)
		{
			to_currency_code = to_currency.currency_code;
		}

		if (from_currency_code != null)
		{
			currency_not_found = from_currency_code;
		}

		if (to_currency_code != null)
		{
			if (currency_not_found != null)
			{
				currency_not_found = currency_not_found + ", " + to_currency_code;
			}
			else
			{
				currency_not_found = to_currency_code;
			}
		}
		
		// Zero rates are checked only once both currencies are found, so a missing currency is
		// reported ahead of a zero rate.
		if (currency_not_found != null)
		{
			throw new XCurrencyNotFound(currency_not_found);
		}
		
		// Check if one of the currencies have a zero rate
		if (rate == 0) currency_zero_rate = currency_code;
		if (to_currency.rate == 0) 
		{
			if (currency_zero_rate != null) currency_zero_rate = currency_zero_rate + ", " + to_currency.currency_code; 
			else currency_zero_rate = to_currency.currency_code;
		}
		if (currency_zero_rate != null) throw new XCurrencyZeroRate (currency_zero_rate);
	}

	/***********************************************************************************************
	 * This will return the conversion rate which will convert a monetary value from this Currency object to the specified 
	 * Currency object
	 * @param to_currency the Currency object to convert to
	 * @return the conversion rate from this Currency object to the specified Currency object
	 * @exception belvidor.realtime.sdk.currency.XCurrencyNotFound with a list of all the currencies, in the to and from currency object, 
	 *            which are not in the EM
	 **********************************************************************************************/
	public final double getRate(Currency to_currency) throws Exception
	{
		Connection  cn   = null;
		CallableStatement stmt = null;
		ResultSet   rs   = null;
		double rc = 0.0;
		// Equal codes return 1 with no database call, even for codes that were never loaded.
		if (currency_code.equals(to_currency.currency_code))
		{
			return 1;
		}

		//if any of the two currencies are part of the euro ...
		if (is_part_of_euro || to_currency.is_part_of_euro)
		{
			// Rates that involve a pre-euro currency are worked out through the euro instead of
			// being read from the database.
			rc = getRateInvolvedWithEuro(to_currency);
			return rc;
		}

		try
		{
			cn = JdbcManager.getDefaultConnection ( );
			stmt = cn.prepareCall("{call tm_currency_get_rate(?,?)}");
			
			stmt.setString(1, currency_code);
			stmt.setString(2, to_currency.currency_code);
			// When execute returns false, errorRetrievingCurrency throws if either code is missing
			// or has a zero rate; if neither applies, rc stays 0.
			if (stmt.execute ( ))
			{
				rs = stmt.getResultSet ( );
				// A result set with no rows also leaves rc at 0.
				if (rs.next ( ))
				{
					rc = rs.getDouble (1);
				}
			}
			else
			{
				errorRetrievingCurrency (to_currency);
			}
			JdbcManager.commit (cn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup (cn, stmt, rs);
		}
		return rc;
	}

	/***********************************************************************************************
	 * This will return the conversion rate (which will be zero if all of the amounts are zero) which 
	 * will convert a monetary value from this Currency object to the specified Currency object
	 * @param to_currency the Currency object to convert to
	 * @param amounts the amount in this currency and the amount to change to; the rate is only looked up if any of them is non-zero.
	 * @return the conversion rate (which will be zero if all of the amounts are zero) from this Currency object to the specified Currency object
	 * @exception belvidor.realtime.sdk.currency.XCurrencyNotFound with a list of all the currencies, in the to and from currency object, 
	 *            which are not in the EM
	 **********************************************************************************************/
	public final double getRate(Currency to_currency,double... amounts) throws Exception
	{
		boolean amounts_all_zero = true;
		
		// A null varargs array counts as not all zero, so the rate is still looked up.
		if (amounts!=null)
		{
			for (double amount : amounts)
			{
				if (amount != 0) 
				{
					amounts_all_zero = false;
					break;
				}
			}
		}
		else
		{
			amounts_all_zero = false;
		}
		
		if (amounts_all_zero) 
		{
			return 0.0;
		}
		else
		{
			return getRate(to_currency);
		}
	}

	/***********************************************************************************************
	 * This will return the conversion rate which will convert a monetary value from this Currency object to the specified 
	 * Currency object, where one of them has a Euro currency.
	 * @param to_currency the Currency object to convert to
	 * @return the conversion rate from this Currency object to the specified Currency object
	 * @exception belvidor.realtime.sdk.currency.XCurrencyNotFound with a list of all the currencies, in the to and from currency object, 
	 *            which are not in the EM
	 **********************************************************************************************/
	private final double getRateInvolvedWithEuro(Currency to_currency) throws Exception
	{
		if (is_part_of_euro)
		{
			if (to_currency.currency_code.equals (Currency.EURO_CURRENCY_CODE))
			{
				// The rate counts units per euro, so going to the euro divides: 1 DEM = 1/1.95583
				// EUR.
				return 1 / rate;
			}
			else if (to_currency.is_part_of_euro)
			{
				// Both currencies are fixed against the euro: DEM to FRF is 6.55957 / 1.95583,
				// about 3.354.
				return to_currency.rate / rate;
			}
			// Goes from the euro to the target and then divides by this currency's units per euro.
			return getRate(EURO_CURRENCY_CODE, to_currency.currency_code) / rate;
		}
		else
		{
			if (currency_code.equals (Currency.EURO_CURRENCY_CODE))
			{
				// From the euro to a pre-euro currency is just that currency's units per euro.
				return to_currency.rate;
			}

			// Only to_currency is a pre-euro currency here: this currency is converted to euro,
			// then multiplied by units per euro.
			return getRate(currency_code, EURO_CURRENCY_CODE) * to_currency.rate;
		}
	}

	/***********************************************************************************************
	 * This will retrieve the name, alphabetical currency code and conversion rate from the data base
	 * @exception belvidor.realtime.sdk.currency.XCurrencyNotFound when the currency could not be found
	 **********************************************************************************************/
	private void getFromDataBase() throws Exception
	{
		Connection  cn   = null;
		CallableStatement stmt = null;
		ResultSet   rs   = null;

		try
		{
			cn = JdbcManager.getDefaultConnection ( );
			
			stmt = cn.prepareCall("{call tm_currency_get_name(?)}");
			
			stmt.setString(1, currency_code);

			if (stmt.execute ( ))
			{
				rs = stmt.getResultSet ( );
				if (rs.next ( ))
				{
					name = rs.getString(1);
					alpha_code = rs.getString(2);
					// Read as a float, so the rate carries only single precision even though it is
					// stored in a double.
					rate = rs.getFloat(3);
				}
				else
				{
					throw new XCurrencyNotFound(currency_code);
				}
			}
			else
			{
				throw new XCurrencyNotFound(currency_code);
			}
			JdbcManager.commit (cn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup (cn, stmt, rs);
		}
	}

	/***********************************************************************************************
	 * This will convert the ISO-8583 conversion rate to a double value.
	 * @param iso8583_conversion_rate the ISO-8583 conversion rate to convert to a Double
	 * @return rate the conversion rate which is now the conversion amount for one unit from one currency to another
	 **********************************************************************************************/
	public static final double getRate(String iso8583_conversion_rate) 
	{
		// Format is one displacement digit followed by the digits: "21234567" is 1234567 / 10^2 =
		// 12345.67.
		double rate = AmountFormat.toLong (iso8583_conversion_rate.substring (1));
		int    displacement = Integer.parseInt (iso8583_conversion_rate.substring (0, 1));
		
		rate /= Math.pow (10, displacement);
		
		return rate;
	}
	
	/***********************************************************************************************
	 * Create a 7-number string to represent the amount which is the conversion rate for one unit from one currency to another 
	 * which is part of an ISO-8583 transaction request message.
	 * @param conversion_rate the double value which needs to be converted to a string
	 * @return a string to represent the amount which is the conversion rate
	 **********************************************************************************************/
	public static final String getRate(double conversion_rate) 
	{
		int displacement = 0;		
		
		// Scales the rate up to at least 7 integer digits, with a displacement of at most 9. For
		// example, 0.5 becomes 5000000 with displacement 7, giving "75000000".
		while (conversion_rate < 1E+6 && displacement < 9)
		{
			displacement++;
			conversion_rate *= 10;
		}
		
		// Adding 0.5 rounds half up to the nearest unit before the number is formatted to 7
		// digits.
		String rate = AmountFormat.toString (conversion_rate + 0.5, 7);

		return String.valueOf(displacement) + rate;
	}

	/***********************************************************************************************
	 * This will return the conversion rate which will convert a monetary value from the specified currency code to
	 * the specified other currency code
	 * @param from_currency_code the currency code to convert from
	 * @param to_currency_code the currency code to convert to
	 * @return the conversion rate from one to the other.
	 * @exception belvidor.realtime.sdk.currency.XCurrencyNotFound when either of the currency codes could not be found in the EM
	 **********************************************************************************************/
	public static final double getRate (String from_currency_code, String to_currency_code) throws Exception
	{
		// A null code is reported as the text "null" in XCurrencyNotFound.
		if (from_currency_code == null) 
		{
			throw new XCurrencyNotFound ("null");
		}
		if (to_currency_code == null)
		{
			throw new XCurrencyNotFound ("null");
		}
		if (from_currency_code.equals(to_currency_code))
		{
			return 1.0;
		}
		else
		{
			Currency from_currency = new Currency(from_currency_code);
			Currency to_currency = new Currency(to_currency_code);
			return from_currency.getRate(to_currency);
		}
	}

	/***********************************************************************************************
	 * Converts the amount using the rate, rounding half up to a whole number.
	 **********************************************************************************************/
	public static double convert (double amount, double rate)
    {
        amount = (amount * rate);
        // Rounds half up: 2.5 becomes 3 and 2.4 becomes 2. Negative values round toward positive
        // infinity at .5, so -2.5 becomes -2.
        if ((amount - Math.floor (amount))< 0.5)
        {
            amount =  Math.floor (amount);
        }
        else
        {
            amount = Math.ceil (amount);
        }
 
        return amount;
    }

	
	/***************************************************************************************************
	 * 
	 * Class that represents a euro currency
	 * 
	 ***************************************************************************************************
	 */
	static class EuroCurrency
	{
		private String name = null;
		private String alpha_code = null;
		private double rate = 0;
		
		public EuroCurrency(String name, String alpha_code, double rate)
		{
			this.name = name;
			this.alpha_code = alpha_code;
			this.rate = rate;
		}
		
		public double getRate()
		{
			return rate;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getAlphaCode()
		{
			return alpha_code;
		}
		
	}
}
