package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.util.CaselessHashtable;

/**
 * The attached account class models a CardProductAcctTypes.
 */
class AttachedAccount
{
	// PUBLIC INTERFACE

	/**
	 * Gets the key for the specified card product and account profile. Used when putting attached accounts into a
	 * hashtable.
	 * 
	 * @param card_name
	 *            card product name
	 * @param account_profile_name
	 *            account profile name
	 */
	static String getKey(String card_name, String account_profile_name)
	{
		// The ':' separator is not escaped, so a card name containing ':' could produce the same
		// key as a different card/profile pair.
		return card_name + ":" + account_profile_name;
	}

	/**
	 * Returns the account profile associated with this attachment.
	 */
	AccountProfile getAccountProfile()
	{
		return acct_profile;
	}

	/**
	 * Returns the account type code of the attached account profile.
	 */
	String getAccountTypeName()
	{
		// Throws NullPointerException if the attachment was built with an account profile name
		// that was not found in the profile table.
		return acct_profile.getAccountType().getAccountTypeCode();
	}

	/**
	 * Returns the totals group associated with this attachment.
	 */
	TotalsGroup getTotalsGroup()
	{
		return totals_group;
	}

	// PACKAGE INTERFACE

	/**
	 * Returns a hashtable of attached account instances constructed from the specified recordset
	 */
	@SuppressWarnings("resource")
	static CaselessHashtable refresh(Connection cn, CaselessHashtable card_product_table,
			CaselessHashtable account_profile_table, CaselessHashtable totals_group_table) throws SQLException
	{
		CallableStatement stmt = null;
		ResultSet rs = null;
		CaselessHashtable attached_account_table = new CaselessHashtable();

		// need these during loop - declare outside for performance
		String card_name = null;
		String account_profile_name = null;
		String totals_group_name = null;
		CardProduct card_product = null;
		AccountProfile account_profile = null;
		TotalsGroup totals_group = null;
		AttachedAccount attached_account = null;

		try
		{
			// The procedure must return cp_name, ap_name and tg_name as columns 1 to 3, in that
			// order.
			stmt = cn.prepareCall("{call cp_get_attached_accounts}");
			if (stmt.execute())
			{
				rs = stmt.getResultSet();

				while (rs.next())
				{
					// column 1 : cp_name, Card Product Name
					card_name = rs.getString(1);

					// column 2 : ap_name, Accounts Profile Name
					account_profile_name = rs.getString(2);

					// column 3 : tg_name, Totals Group Name
					totals_group_name = rs.getString(3);

					// Lookups are caseless. A name missing from its table yields null, and a null
					// card product or account profile fails with NullPointerException a few lines
					// below.
					card_product = (CardProduct) card_product_table.get(card_name);
					account_profile = (AccountProfile) account_profile_table.get(account_profile_name);
					totals_group = (TotalsGroup) totals_group_table.get(totals_group_name);

					// create an attached account for this details
					attached_account = new AttachedAccount(card_product, account_profile, totals_group);

					// place the attached account in our set
					attached_account_table.put(getKey(card_name, account_profile_name), attached_account);

					//
					// Put the attached account into the CardProduct's collection
					// of attached accounts.
					//
					card_product.setAttachedAccounts(account_profile.getAccountType().getAccountTypeCode(),
							attached_account);

				} // end while rs.next

			} // end if stmt.execute

		} // end try

		finally
		{
			// The result set is closed before the statement that produced it. Exceptions from the
			// try block still propagate after cleanup.
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
		} // end finally

		// return the new set
		return attached_account_table;

	} // end refresh

	// PRIVATE INTERFACE

	/**
	 * Constructs a AttachedAccount instance.
	 * 
	 * @param card_product
	 *            the card product attached to the card
	 * @param account_profile
	 *            the account profile attached to the card
	 * @param totals_group
	 *            the totals group attached to the card
	 */
	private AttachedAccount(CardProduct card_product, AccountProfile account_profile, TotalsGroup totals_group)
	{
		acct_profile = account_profile;
		this.totals_group = totals_group;

	} // end AttachedAccount

	private TotalsGroup totals_group;
	private AccountProfile acct_profile;

} // end class AttachedAccount
