/*
 * Holds one card account's stored balances, velocity limits and usage counters alongside pending
 * deltas, and answers balance and limit questions from their sums. The package-level constructor
 * installs defaults; the string setters parse values and fall back to defaults on null or
 * unparseable text, and init then attaches the pan and sequence number only when the account and
 * institution ids already set match. checkVelocity records its verdict in rsp_code, which
 * getResponseCode returns, while convertAmount and convertFeeAmount bring transaction or
 * settlement amounts into the account currency. The debit request and debit advice entry points
 * share applyDebit, differing only in its advice flag.
 */
package belvidor.realtime.reserved.sdk.card;

import java.sql.SQLException;
import java.util.Hashtable;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.DateTime;

public final class Account
{
	/**
		Used internally.
	*/
   private String    	pan                    = null;
   private String    	seq_nr                 = null;
   /**
    * Must be set through setInstId before init, which compares against it.
    */
   private String    	inst_id                = null;
   /**
    * The constructor replaces this with "10", so "00" is never seen on an instance built through
    * it.
    */
   private String    	account_type           = "00";
   /**
    * Like inst_id, compared by init; it is also returned by getId and leads the text of
    * getAccountDescription.
    */
   private String    	account_id             = null;
   private String    	currency_code          = null;
   /**
    * Stored balances; getLedgerBalance and getAvailableAmount add the matching delta field when
    * read.
    */
   private double    	ledger_balance         = 0.0;
   private double    	available_balance      = 0.0;
   /**
    * Cash and goods velocity each have a limit and an amount consumed, plus a maximum and a count
    * of transactions, and checkVelocity tests each together with its delta.
    */
   private double    	cash_limit             = 0.0;
   private double    	cash_consumed          = 0.0;
   private int       	cash_max_nr_trans      = 0;
   private int       	cash_nr_trans          = 0;
   private double    	goods_limit            = 0.0;
   private double    	goods_consumed         = 0.0;
   private int       	goods_max_nr_trans     = 0;
   private int       	goods_nr_trans         = 0;
   /**
    * Subtracted in getAvailableAmount, so a reservation lowers the amount reported without
    * touching the stored balance.
    */
   private double    	reserved_amount        = 0.0;
   /**
    * Starts as "00"; checkVelocity overwrites it on every call, including back to "00" after an
    * earlier failure.
    */
   private String    	rsp_code               = "00";
   /**
    * Pending changes kept apart from the stored values; the balance getters and checkVelocity add
    * them when read, while getAccountDescription uses the stored ledger balance alone.
    */
   private double    	delta_ledger_balance   = 0.0;
   private double    	delta_available_balance= 0.0;
   private double    	delta_cash_consumed    = 0.0;
   private int       	delta_cash_nr_trans    = 0;
   private double    	delta_goods_consumed   = 0.0;
   private int       	delta_goods_nr_trans   = 0;

   private String       db_mutex_key;
   private static       Hashtable db_mutexes   = new Hashtable();

//---------------------------------------------------------------------------------------------------------------------
//  CONSTANTS
//---------------------------------------------------------------------------------------------------------------------
   public static final  String TAG_IDENTIFICATION = "DATE_TIME|TRAN_TYPE|FROM_ACC|TO_ACC|ACC_ID1|ACC_ID2|CURR_CODE|TRAN_AMOUNT~";

//---------------------------------------------------------------------------------------------------------------------
//  PUBLIC METHODS
//---------------------------------------------------------------------------------------------------------------------
    public String  getAuthIdRsp()
    {
    /*
        Generates the host transaction identification (auth_id_rsp)
        from the current time.
    */
        DateTime date_time = new DateTime();
        // Formatting with the HHmmss pattern gives hour, minute and second only, so two calls
        // within the same second return the same identifier.
        return date_time.get("HHmmss");
    }

    public void authorizeAndCredit(
        double  tran_amount,
        double  tran_fee,
        double  settle_amount,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        String  tran_type)
        throws SQLException
    {
    }

    public void authorizeAndDebit(
        double  tran_goods,
        double  tran_cash,
        double  tran_fee,
        double  settle_goods,
        double  settle_cash,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        String  tran_type)
        throws SQLException
    {
    }

    public void authorizeAndPayment(
       double  tran_amount,
       double  tran_fee,
       double  settle_amount,
       double  settle_fee,
       String  tran_currency_code,
       String  settle_currency_code,
       String  tran_type)
    throws SQLException
    {
    }

    public void authorizeAndTransfer(
        double  tran_amount,
        double  tran_fee,
        double  settle_amount,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        Account to_account,
        String  tran_type)
        throws SQLException
    {
    }

    public void authorizeOnly(
        String  auth_ref_nr,
        double  tran_goods,
        double  tran_cash,
        double  tran_fee,
        double  settle_goods,
        double  settle_cash,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        String  auth_life_cycle,
        String  auth_id_rsp,
        String  merchant_type)
        throws SQLException
    {
    }

    public void applyCreditToAvailableBalanceOnly(
        double tran_amount,
        double tran_fee,
        double settle_amount,
        double settle_fee,
        String tran_currency_code,
        String settle_currency_code,
        String tran_type)
     throws SQLException
    {
    }

    public void applyCredit(
        double  tran_amount,
        double  tran_fee,
        double  settle_amount,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        String  tran_type)
         throws SQLException
    {
    }

    public void applyDebitAdvice(
        String  auth_ref_nr,
        double  tran_goods,
        double  tran_cash,
        double  tran_fee,
        double  settle_goods,
        double  settle_cash,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        String  tran_type,
        String  auth_id_rsp,
        String  merchant_type)
        throws SQLException
    {
        // Same arguments as applyDebitTran; only the trailing is_advice flag, true here, tells
        // applyDebit this is an advice.
        applyDebit(auth_ref_nr, tran_goods, tran_cash, tran_fee, settle_goods, settle_cash, settle_fee,
            tran_currency_code, settle_currency_code, tran_type, auth_id_rsp, merchant_type, true);
    }

    public void applyDebitTran(
        String  auth_ref_nr,
        double  tran_goods,
        double  tran_cash,
        double  tran_fee,
        double  settle_goods,
        double  settle_cash,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        String  tran_type,
        String  auth_id_rsp,
        String  merchant_type)
        throws SQLException
    {
        // Passes is_advice false, marking a request rather than an advice.
        applyDebit(auth_ref_nr, tran_goods, tran_cash, tran_fee, settle_goods, settle_cash, settle_fee,
            tran_currency_code, settle_currency_code, tran_type, auth_id_rsp, merchant_type, false);
    }

    public void applyPayment(
       double  tran_amount,
       double  tran_fee,
       double  settle_amount,
       double  settle_fee,
       String  tran_currency_code,
       String  settle_currency_code,
       String  tran_type)
       throws SQLException
    {
    }

    public void applyTransfer(
        double  tran_amount,
        double  tran_fee,
        double  settle_amount,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        Account to_account,
        String  tran_type)
        throws SQLException
    {
        // Passes null for auth_ref_nr and false for is_advice; applyTransferReqOrAdv is itself
        // public for callers that have a reference or an advice.
        applyTransferReqOrAdv(null, tran_amount, tran_fee, settle_amount, settle_fee,
            tran_currency_code, settle_currency_code, to_account, tran_type, false);
    }

    /**
        Check the account's velocity maxima against the passed in values.
    */
    public void checkVelocity(double goods, double cash)
    {
        /*
        1.  Test for "61".
            =>  IF amount + delta_consumed + consumed > limit
                THEN "61"
        2.  Test for "65".
            => IF (delta_nr_trans + nr_trans >= max_nr_trans) THEN "65"
        */

        if (goods > 0.0)
        {
            // Goods are tested only for a positive amount. Example: limit 100, consumed 60,
            // pending 30 and goods 15 give 105 > 100, so "61" is set and the count test is
            // skipped.
            if (goods + this.goods_consumed + this.delta_goods_consumed > this.goods_limit)
            {
            	this.rsp_code = "61";
                return;
            }

            // The count test uses >=, so with a maximum of 10 a total of 9 prior and pending
            // transactions passes and 10 fails; a maximum of zero rejects every positive amount.
            if (this.goods_nr_trans + this.delta_goods_nr_trans >= this.goods_max_nr_trans)
            {
            	this.rsp_code = "65";
                return;
            }
        }

        // Reached only when goods passed or was not positive, so when both amounts would fail only
        // the goods response code is reported.
        if (cash > 0.0)
        {
            if (cash + this.cash_consumed + this.delta_cash_consumed > this.cash_limit)
            {
            	this.rsp_code = "61";
                return;
            }

            if (this.cash_nr_trans + this.delta_cash_nr_trans >= this.cash_max_nr_trans)
            {
            	this.rsp_code = "65";
                return;
            }
        }
        
        // Reached when every check that applied passed, including when both amounts are zero or
        // negative and no check ran.
        this.rsp_code = "00";
    }

    /**
        Converts an amount into the account currency, using the transaction or
        settlement amount directly where the currency already matches.
    */
    public double convertAmount(
        double  tran_amount,
        String  tran_currency_code,
        double  settle_amount,
        String  settle_currency_code)
        throws Exception
    {
        // Both amounts zero returns 0.0 before comparing currencies, so no rate lookup happens
        // even for an unmatched currency.
        if ((tran_amount == 0.0) && (settle_amount == 0.0))
        {
            return 0.0;
        }
        else if (currency_code.equals(tran_currency_code))
        {
            // currency_code is never null here, because the constructor sets "840" and
            // setCurrencyCode replaces null with it; a null argument simply fails to match.
            // Example: account "840", tran "978", settle "840" skips this and returns
            // settle_amount unchanged.
            return tran_amount;
        }
        else if (currency_code.equals(settle_currency_code))
        {
            // Checked after the transaction currency, so when both codes match the account
            // currency the transaction amount wins.
            return settle_amount;
        }

        // Only the settlement amount is converted, with a rate from the settlement currency to the
        // account currency; the transaction amount is not used on this path.
        double	rate = Currency.getRate(settle_currency_code, currency_code);
        double	amount = Currency.convert(settle_amount, rate);

        return	amount;
    }

    /**
        Converts a fee amount like convertAmount, with the sign reversed.
    */
    public double  convertFeeAmount(
        double  tran_amount,
        String  tran_currency_code,
        double  settle_amount,
        String  settle_currency_code)
        throws Exception
    {
        // Negating the converted value turns a fee of 2.50 into -2.50 in account currency, and an
        // all-zero fee into -0.0, which compares equal to 0.0.
        return -convertAmount(
            tran_amount,
            tran_currency_code,
            settle_amount,
            settle_currency_code);
    }

    /**
        Used internally.
    */
    public String  getId()
    {
    	return this.account_id;
    }

    /**
        Used internally.
    */
    public String  getType()
    {
        return this.account_type;
    }

    /**
        Available balance including pending changes, less the reserved amount.
    */
    public double getAvailableAmount()
    {
        // Example: available 500, pending -100 and reserved 50 give 350.
        return this.available_balance + this.delta_available_balance - this.reserved_amount;
    }

    /**
        The currency of the account.
    */
    public String  getCurrencyCode()
    {
        return this.currency_code;
    }

    /**
        Ledger balance including pending changes.
    */
    public double getLedgerBalance()
    {
        // Unlike getAvailableAmount, no reservation is subtracted here.
        return this.ledger_balance + this.delta_ledger_balance;
    }

    /**
        Mini statements are not supported; a fixed marker is returned.
    */
    public String getMiniStatement()
        throws SQLException
    {
        return "NOT IMPLEMENTED";
    }

    /**
        Used internally.
    */
    public String  getResponseCode()
    {
        return this.rsp_code;
    }

    public void recordAuth(
        String  auth_ref_nr,
        double  tran_goods,
        double  tran_cash,
        double  tran_fee,
        double  settle_goods,
        double  settle_cash,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        String  auth_life_cycle,
        String  auth_id_rsp,
        String  merchant_type)
        throws Exception
    {
    }

    public void reverseAuth(
        String  auth_ref_nr,
        double  tran_goods_approved,
        double  tran_goods_final,
        double  tran_cash_approved,
        double  tran_cash_final,
        double  tran_fee_approved,
        double  tran_fee_final,
        double  settle_goods_approved,
        double  settle_goods_final,
        double  settle_cash_approved,
        double  settle_cash_final,
        double  settle_fee_approved,
        double  settle_fee_final,
        String  tran_currency_code,
        String  settle_currency_code)
        throws SQLException
    {
    }

    public void reverseCredit(
        double  tran_amount_approved,
        double  tran_amount_final,
        double  tran_fee_approved,
        double  tran_fee_final,
        double  settle_amount_approved,
        double  settle_amount_final,
        double  settle_fee_approved,
        double  settle_fee_final,
        String  tran_currency_code,
        String  settle_currency_code,
        String  tran_type)
        throws SQLException
    {
    }

    public void reverseDebit(
        double  tran_goods_approved,
        double  tran_goods_final,
        double  tran_cash_approved,
        double  tran_cash_final,
        double  tran_fee_approved,
        double  tran_fee_final,
        double  settle_goods_approved,
        double  settle_goods_final,
        double  settle_cash_approved,
        double  settle_cash_final,
        double  settle_fee_approved,
        double  settle_fee_final,
        String  tran_currency_code,
        String  settle_currency_code,
        String  auth_id_rsp,
        String  tran_type)
        throws SQLException
    {
    }

    public void reversePayment(
        double  tran_amount_approved,
        double  tran_amount_final,
        double  tran_fee_approved,
        double  tran_fee_final,
        double  settle_amount_approved,
        double  settle_amount_final,
        double  settle_fee_approved,
        double  settle_fee_final,
        String  tran_currency_code,
        String  settle_currency_code,
        String  tran_type)
        throws Exception
    {
    }

    public void reverseTransfer(
        double  tran_amount_approved,
        double  tran_amount_final,
        double  tran_fee_approved,
        double  tran_fee_final,
        double  settle_amount_approved,
        double  settle_amount_final,
        double  settle_fee_approved,
        double  settle_fee_final,
        String  tran_currency_code,
        String  settle_currency_code,
        Account previous_to_account,
        String  tran_type)
        throws SQLException
    {
    }

    public void reverseVelocity(
        double  tran_goods_approved,
        double  tran_goods_final,
        double  tran_cash_approved,
        double  tran_cash_final,
        double  tran_fee_approved,
        double  tran_fee_final,
        double  settle_goods_approved,
        double  settle_goods_final,
        double  settle_cash_approved,
        double  settle_cash_final,
        double  settle_fee_approved,
        double  settle_fee_final,
        String  tran_currency_code,
        String  settle_currency_code)
        throws SQLException
    {
    }

//***********************************************************************************************************************
//														MUTATORS
//***********************************************************************************************************************
    /*
		initialize the account object
		returns false if the account cannot be located
	*/
    boolean init(
        String pan,
        String seq_nr,
        String inst_id,
        String account_type,
        String account_id)
        throws SQLException
    {
        // Both ids must already have been set through setAccountId and setInstId with the same
        // values, or this returns false and changes nothing; a null argument also returns false
        // before any comparison.
        if (account_id == null || inst_id == null)
        	return false;
        else if(!account_id.equals(this.account_id) || !inst_id.equals(this.inst_id))
        	return false;
    	else
    	{
    		// Only pan and seq_nr actually change, since the ids assigned next equal the ones just
    		// matched.
    		this.pan               		    =	pan;
    		this.seq_nr                   	=	seq_nr;
    		this.inst_id                    =   inst_id;
    		this.account_id                 =   account_id;

    		return true;
    	}
    }

    Account()
    {
    	this.pan                    = null;
    	this.seq_nr                 = null;
    	this.inst_id                = null;
    	this.account_id             = null;
    	// Overrides the field initializer "00"; setAccountType uses the same "10" when given null.
    	this.account_type           = "10";

    	// These starting values are the fallbacks most setters use for null or unparseable text,
    	// so an account with no stored data still passes checkVelocity for ordinary amounts.
    	this.currency_code          = "840";
    	this.ledger_balance         = 100000000000.0;
    	this.available_balance      = 100000000000.0;

    	//
    	// Maximum cash sub account. We can deduct up to USD 1,000,000.
    	//

    	this.cash_limit             = 1000000.0;
    	this.cash_consumed          = 0.0;
    	// With a zero count this allows 10000000 cash transactions before checkVelocity sets "65".
    	this.cash_max_nr_trans      = 10000000;
    	this.cash_nr_trans          = 0;

    	//
    	// Maximum goods sub account. We can deduct up to USD 100,000,000,000.
    	//

    	this.goods_limit            = 100000000000.0;
    	this.goods_consumed         = 0.0;
    	this.goods_max_nr_trans     = 1000000;
    	this.goods_nr_trans         = 0;
	}

	public void setAccountId(String account_id)
	{
		this.account_id = account_id;
	}

	public void setInstId(String inst_id)
	{
		this.inst_id = inst_id;
	}

	public void setAccountType(String account_type)
	{
        // Null gives the constructor's "10"; any other text, including an empty string, is stored
        // as given.
        if (account_type == null)
		{
			this.account_type = "10";
        }
		else
		{
			this.account_type = account_type;
		}
	}

	public void setCurrencyCode(String currency_code)
	{
		// Replacing null with "840" keeps currency_code non-null, which convertAmount relies on
		// when it calls equals on it.
		if (currency_code == null)
		{
			this.currency_code = "840";
		}
		else
		{
			this.currency_code = currency_code;
		}
	}

	public void setLedgerBalance(String ledger_balance)
	{
        // Null returns early with the default; text that Double.parseDouble rejects, such as "abc"
        // or an empty string, reaches the catch and gets the same default.
        if (ledger_balance == null)
        {
		    this.ledger_balance = 100000000000.0;
		    return;
	    }
	    try
	    {
		    // parseDouble trims surrounding whitespace and accepts exponent form, so " 1e3 "
		    // stores 1000.0.
		    this.ledger_balance = Double.parseDouble(ledger_balance);
		}
	    catch(NumberFormatException e)
	    {
		    this.ledger_balance = 100000000000.0;
		}

	}

    public void setAvailableBalance(String available_balance)
    {
        if (available_balance == null)
        {
            // Same null and unparseable fallback as the ledger balance, so both start equal when
            // neither value is usable.
            this.available_balance = 100000000000.0;
            return;
        }
        try
        {
            this.available_balance = Double.parseDouble(available_balance);
        }
        catch(NumberFormatException e)
        {
            this.available_balance = 100000000000.0;
        }
    }

	public void setCashLimit(String cash_limit)
	{
        if (cash_limit == null)
        {
		    this.cash_limit             = 1000000.0;
		    return;
	    }
	    try
	    {
		    this.cash_limit = Double.parseDouble(cash_limit);
		}
	    catch(NumberFormatException e)
	    {
		    this.cash_limit = 1000000.0;
		}
	}

	public void setCashConsumed(String cash_consumed)
	{
        if (cash_consumed == null)
        {
		    // Consumed amounts fall back to zero rather than to a limit, so bad input adds nothing
		    // to the total checkVelocity tests.
		    this.cash_consumed = 0.0;
		    return;
	    }
	    try
	    {
		    this.cash_consumed = Double.parseDouble(cash_consumed);
		}
	    catch(NumberFormatException e)
	    {
		    this.cash_consumed = 0.0;
		}
	}

	public void setCashMaxNrTrans(String cash_max_nr_trans)
	{
	    if (cash_max_nr_trans == null)
	    {
	    	this.cash_max_nr_trans  = 10000000;
	    	return;
	    }
	    try
	    {
	        // Integer.parseInt also throws NumberFormatException on overflow, so "99999999999"
	        // falls back to 10000000 like unparseable text.
	        this.cash_max_nr_trans  = Integer.parseInt(cash_max_nr_trans);
	    }
	    catch(NumberFormatException e)
	    {
	        this.cash_max_nr_trans  = 10000000;
		}
	}

    public void setCashNrTrans(String cash_nr_trans)
    {
        if (cash_nr_trans == null)
        {
            this.cash_nr_trans  = 0;
            return;
        }
        try
        {
            // A count at or above the maximum is stored as given; checkVelocity then rejects every
            // positive cash amount.
            this.cash_nr_trans = Integer.parseInt(cash_nr_trans);
        }
        catch(NumberFormatException e)
        {
            this.cash_nr_trans = 0;
        }
    }

    public void setGoodsLimit(String goods_limit)
    {
        if (goods_limit == null)
        {
            this.goods_limit = 100000000000.0;
            return;
        }
        try
        {
            this.goods_limit = Double.parseDouble(goods_limit);
        }
        catch(NumberFormatException e)
        {
            this.goods_limit = 100000000000.0;
        }
    }

    public void setGoodsConsumed(String goods_consumed)
    {
        if (goods_consumed == null)
        {
            this.goods_consumed = 0.0;
            return;
        }
        try
        {
            this.goods_consumed = Double.parseDouble(goods_consumed);
        }
        catch(NumberFormatException e)
        {
            this.goods_consumed = 0.0;
        }
    }

    public void setGoodsMaxNrTrans(String goods_max_nr_trans)
    {
		if (goods_max_nr_trans == null)
		{
	        // Null or unparseable text gives 10000000 here, the value setCashMaxNrTrans also uses.
	        this.goods_max_nr_trans	= 10000000;
			return;
		}
		try
		{
	        this.goods_max_nr_trans = Integer.parseInt(goods_max_nr_trans);
		}
		catch(NumberFormatException e)
		{
	        this.goods_max_nr_trans = 10000000;
		}
	}

    public void setGoodsNrTrans(String goods_nr_trans)
    {
		if (goods_nr_trans == null)
		{
	        this.goods_nr_trans	= 0;
			return;
		}
		try
		{
	        this.goods_nr_trans = Integer.parseInt(goods_nr_trans);
		}
		catch(NumberFormatException e)
		{
	        this.goods_nr_trans = 0;
		}
	}

    private void applyDebit(
        String  auth_ref_nr,
        double  tran_goods,
        double  tran_cash,
        double  tran_fee,
        double  settle_goods,
        double  settle_cash,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        String  tran_type,
        String  auth_id_rsp,
        String  merchant_type,
        boolean is_advice)
        throws SQLException
    {
    }

    /**
        Used internally.
    */
	public  String  getAccountDescription()
	{
	// Concatenates the account id passed through Convert.setLength with 28 and true, the type, the
	// currency code, the sign of the ledger balance and its digits at width 12; it reads the
	// stored ledger_balance without the pending delta, so it can differ from getLedgerBalance.
	return
		Convert.setLength(this.account_id,28,true) + this.account_type +
		this.currency_code + Iso8583.Sign.get(this.ledger_balance) +
		Convert.fromDoubleToString(this.ledger_balance,12);
	}

    public void recordTransferAuth(
        String  auth_ref_nr,
        double  tran_goods,
        double  tran_cash,
        double  tran_fee,
        double  settle_goods,
        double  settle_cash,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        String  auth_life_cycle,
        String  auth_id_rsp,
        String  merchant_type)
        throws Exception
    {
    }

    public void reverseTransferAuth(
        String  auth_ref_nr,
        double  tran_goods_approved,
        double  tran_goods_final,
        double  tran_cash_approved,
        double  tran_cash_final,
        double  tran_fee_approved,
        double  tran_fee_final,
        double  settle_goods_approved,
        double  settle_goods_final,
        double  settle_cash_approved,
        double  settle_cash_final,
        double  settle_fee_approved,
        double  settle_fee_final,
        String  tran_currency_code,
        String  settle_currency_code)
            throws SQLException
    {
    }

    public void applyTransferReqOrAdv(
        String  auth_ref_nr,
        double  tran_amount,
        double  tran_fee,
        double  settle_amount,
        double  settle_fee,
        String  tran_currency_code,
        String  settle_currency_code,
        Account to_account,
        String  tran_type,
        boolean is_advice)
        throws SQLException
    {
    }

}
