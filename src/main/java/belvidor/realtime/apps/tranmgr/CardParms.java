/*
 * Resolves which card scheme and account parameters apply to a transaction, then checks the
 * transaction against them, reading and writing the shared `tran.db` and `tran.mem` fields. The
 * usual path runs `createCardResult`, which looks up the card by PAN, expiry and an account type
 * picked from the transaction type, then `setCardSchemeUsingRoutingGroup`, then
 * `setAccountProfile`. `setCardAndAccountUsingCardProduct` instead starts from a stored card
 * product and falls back to the default account type. `validateCardAndAccount` then reads
 * `acq_card`, `account_params`, the service restriction code and the entry modes set earlier.
 * `tran.mem.acq_card` must be set before `setAccountProfile` or validation runs, since both
 * dereference it.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.card.CardResult;
import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.card.CardsConfiguration;
import belvidor.realtime.sdk.card.XCardAccountNotFound;
import belvidor.realtime.sdk.card.XCardNotFound;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

class CardParms
{
	// ---------------------------------------------------------------------------------------------
	public static void setAccount(Tran tran) throws Exception
	// ---------------------------------------------------------------------------------------------
	{
		// `setAccountProfile` dereferences `tran.mem.acq_card`, so a scheme must already be set;
		// without the fallback, `account_params` may be left null.
		tran.initCardFields();
		setAccountProfile(tran, false);
	}

	// ---------------------------------------------------------------------------------------------
	public static void setCardAndAccountUsingRoutingGroup(Tran tran) throws Exception
	// ---------------------------------------------------------------------------------------------
	{		
		CardResult card_result = createCardResult(tran);
		// With no card result, scheme and account fields are left as they were.
		if (card_result == null)
		{
			return; // no card result - nothing to set
		}

		// The scheme must be set first because `setAccountProfile` reads `tran.mem.acq_card`.
		setCardSchemeUsingRoutingGroup(tran, card_result);
		setAccountProfile(tran, false);
	}

	// ---------------------------------------------------------------------------------------------
	public static void setCardAndAccountUsingCardProduct(Tran tran) throws Exception
	// ---------------------------------------------------------------------------------------------
	{
		// Without a stored card product there is nothing to look up, and the transaction is left
		// unchanged.
		if (tran.db.card_product == null)
		{
			return;			
		}
		
		// locate matching card scheme by card product
		CardScheme card_scheme = null;
		try
		{
			card_scheme = new CardScheme(Config.cards_config_mgr.getCardsConfiguration(), tran.db.card_product);
		}
		catch (XCardNotFound e)
		{
			// if we couldn't find card using card product, return
			return;
		}

		// Unlike the routing-group path, this path sets neither card product nor totals group. The
		// account profile is then resolved with fallback to the default account type, so a missing
		// profile throws `XTmAccountProfileNotFound` instead of leaving `account_params` null.
		tran.mem.acq_card = card_scheme;
		tran.mem.card_type = tran.mem.acq_card.getCardType();
		if (!tran.sdh.isDataDesensitized())
		{
			tran.initCardFields();
		}
		
		// determine the account profile
		setAccountProfile(tran, true);
	}

	// ---------------------------------------------------------------------------------------------
	public static void setCard(Tran tran, CardResult card_result) throws Exception
	// ---------------------------------------------------------------------------------------------	
	{
		// Same supplier selection as `setCardSchemeUsingRoutingGroup`, but only the scheme and
		// card product are set; `card_type` and the totals group keep their previous values.
		String bin_list_supplier = Config.route_mgr.getHighestPriorityBinListSupplier(tran.mem.routing_group, card_result);
		
		try 
		{
			tran.mem.acq_card = card_result.getCardScheme(bin_list_supplier);
			tran.db.card_product = tran.mem.acq_card.getCardProductName();
		}
		catch (XCardNotFound e)
		{
			throw new XTmCardNotFound(tran);
		}
		
		tran.initCardFields();
	}
	
	// ---------------------------------------------------------------------------------------------
	public static CardResult createCardResult(Tran tran) throws Exception
	// ---------------------------------------------------------------------------------------------
	{
		String pan         = tran.db.pan;
		String expiry_date = tran.db.expiry_date;
		// Credit transaction types look up `to_account` and all others `from_account`. A null
		// `tran_type` leaves the account type null, so the card is looked up without one.
		String account_type = null;
		if (tran.db.tran_type != null)
		{
			if (Iso8583.TranType.isCredit(tran.db.tran_type))
			{
				account_type = tran.db.to_account;
			}
			else
			{
				account_type = tran.db.from_account;
			}
		}
		
		CardsConfiguration cards_cfg = null;
		
		CardResult card_result = null;
		try
		{
			cards_cfg = Config.cards_config_mgr.getCardsConfiguration();
			if (account_type == null)
			{
				card_result = cards_cfg.createCardResult(pan, expiry_date);
			}
			else
			{
				try
				{
					card_result = cards_cfg.createCardResult(pan, expiry_date, account_type);
				}
				catch (XCardAccountNotFound xcanf)
				{
					// A missing account profile is tolerated only for the excluded transaction
					// types, which retry the lookup without an account type.
					if (isTransactionExcludedFromAccountParamValidation(tran))
					{
						card_result = cards_cfg.createCardResult(pan, expiry_date);
					}
					else
					{
						// The rethrown exception is caught by the outer handler below and becomes
						// `XTmAccountProfileNotFound`.
						throw xcanf;
					}
				}
			}
			
			return card_result;
		}
		catch (XCardNotFound xcnf)
		{
			// Any `XCardNotFound`, including one from the retry without account type, surfaces as
			// `XTmCardBinNotFound`.
			throw new XTmCardBinNotFound(tran);
		}
		catch (XCardAccountNotFound xcanf)
		{			
			throw new XTmAccountProfileNotFound(tran, Iso8583Post.RspCode.accountNotFound(account_type), account_type);
		}
	}
	
	// ---------------------------------------------------------------------------------------------
	public static void validateCardAndAccount(Tran tran) throws Exception, XTmDeclineTran
	// ---------------------------------------------------------------------------------------------
	{
		// When a PAN is present, `acq_card`, `pos_data_code` and `pos_entry_mode` must already be
		// set, because they are dereferenced without checks.
		if (tran.db.pan == null)
		{
			// no PAN - nothing to validate
			return;	
		}
		
		String term_type = tran.mem.pos_data_code.getTerminalType();

		// In this else-if chain only the first failing check throws. The active, card-set and
		// account-permission checks apply to advices as well as requests.
		if (!tran.mem.acq_card.isActive())
		{
			throw new XTmCardProductNotActive(tran);
		}
		else if (tran.mem.acq_card.isRestricted(tran.mem.card_set))
		{
			throw new XTmCardProductNotInCardSet(tran, tran.mem.card_set);
		}
		else if (   tran.mem.account_params != null
		         && !tran.mem.account_params.isTranAllowed(tran.db.tran_type))
		{
			throw new XTmTranNotAllowedOnAccount(tran, tran.mem.account_params.getAccountType());
		}
		else if (Iso8583Post.MsgType.isRequestAdvice(tran.db.msg_type))
		{
			// This return leaves the whole method, so advices also skip the service restriction
			// and manual-entry checks below.
			return; // below checks are only performed for requests (not advices)
		}
		else if (!tran.mem.acq_card.isPanValid(tran.db.pan))
		{
			throw new XTmPanInvalid(tran);
		}
		else if (    (SystemProperties.shouldValidateExpiryDateForEmv() || !tran.db.isIccChipTransaction())
		          && !tran.db.isVisaOrMasterCardRecurringTransaction() 
		          && tran.mem.acq_card.shouldCheckCardExpireDateOnline())
		{
			checkCardExpiry(tran);
		}
		
		if (tran.mem.acq_card.shouldCheckServiceRestrictionCode())
		{
			if (   tran.mem.service_restriction_code != null 
				&& tran.mem.standin_allowed)
			{
				if (   tran.mem.service_restriction_code.isAtmOnly() 
					&& !term_type.equals("02"))
				{
					throw new XTmTranNotPermittedOnTerminal(tran);
				}
				else if (   tran.mem.service_restriction_code.isNationalUseOnly()
						 && tran.mem.acq_card.isForeign())
				{
					throw new XTmTranNotPermittedOnTerminal(tran);
				}
				else if (   tran.mem.service_restriction_code.isPurchaseOnlyAtPos() 
			    	     && (    tran.db.tran_type.equals("01") 
			    	    	  || tran.db.tran_type.equals("09"))
				         && !term_type.equals("02") // ATM
				         && !term_type.equals("11"))
				{
					throw new XTmCashNotAllowedAtPos(tran);
				}
				else if (   tran.mem.service_restriction_code.isCashOnlyCard()
				         && !tran.db.tran_type.equals("01") // only cash allowed
				         && !tran.db.tran_type.equals("21")) // cash deposit
				{
					throw new XTmTranNotAllowedOnAccount(tran, tran.mem.account_params.getAccountType());
				}
				else if (   tran.mem.service_restriction_code.isGoodsAndServicesOnlyCard() 
				         && !tran.db.tran_type.equals("00") // only goods and services allowed
				         && !tran.db.tran_type.equals("20")) // refund
				{
					throw new XTmTranNotAllowedOnAccount(tran, tran.mem.account_params.getAccountType());
				}
			}
			else if (   tran.mem.service_restriction_code == null
					 && isPureMagneticStripeTransaction(tran))
			{
				// track data must be present to lookup a service restriction code
				throw new XTmTrack2Invalid(tran, "Service Restriction Code", "14");
			}
		}

		// When `account_params` is null, manual PAN entry passes this check.
		if (    tran.mem.pos_entry_mode.getPanEntryMode().equals("01")
		    &&  tran.mem.account_params != null
		    && !tran.mem.account_params.isManualPanEntryAllowed())
		{	
			throw new XTmManualPanEntryNotAllowed(tran, tran.mem.account_params.getAccountType());
		}
	}
    
	// ---------------------------------------------------------------------------------------------
	public static boolean isPureMagneticStripeTransaction(Tran tran)
	// ---------------------------------------------------------------------------------------------
	{
		// Calling `equals` on the constant makes a null entry mode return false instead of
		// throwing.
		return "90".equals(tran.mem.pos_entry_mode.getPanEntryMode())
				|| "91".equals(tran.mem.pos_entry_mode.getPanEntryMode());
	}
	
	// ---------------------------------------------------------------------------------------------
	public static boolean isStandInAllowedOnEntryMode(Tran tran)
	// ---------------------------------------------------------------------------------------------
	{
		// verify that transaction is allowed to be stood in (POS entry mode)
		if (tran.mem.pos_entry_mode.getPanEntryMode().equals("01")) // manual pan
		{
			if (tran.mem.account_params == null)
			{
				return false; // nothing setup in database - cannot be stood in
			}
			else 
			{
				return tran.mem.account_params.isManualPanStandinAllowed();
			}
		}
		return true; // allow std-in by default
	}
	
	// ---------------------------------------------------------------------------------------------
	public static void checkCardExpiry(Tran tran) throws XTmExpiryDateInvalid, XTmCardExpired
	// ---------------------------------------------------------------------------------------------
	{
		// The format check comes first, so a malformed expiry is reported as invalid rather than
		// expired. Expiry is judged against the transaction's local date.
		if (!tran.mem.acq_card.isExpiryDateValid(tran.db.expiry_date))
		{
			throw new XTmExpiryDateInvalid(tran);
		}
		else if (tran.mem.acq_card.isExpired(tran.db.expiry_date, tran.db.date_local))
		{
			throw new XTmCardExpired(tran);
		}
	}

	// ---------------------------------------------------------------------------------------------
	private static void setCardSchemeUsingRoutingGroup(Tran tran, CardResult card_result) throws Exception, XTmDeclineTran
	// ---------------------------------------------------------------------------------------------
	{
		// The scheme is picked from the card result using the BIN list supplier with the highest
		// priority for the transaction's routing group.
		String bin_list_supplier = Config.route_mgr.getHighestPriorityBinListSupplier(tran.mem.routing_group, card_result);
		
		try 
		{
			tran.mem.acq_card      = card_result.getCardScheme(bin_list_supplier);
			tran.db.card_product   = tran.mem.acq_card.getCardProductName();
			tran.mem.card_type     = tran.mem.acq_card.getCardType();

			String account_type = null;
			if (tran.db.tran_type != null)
			{
				if (Iso8583.TranType.isCredit(tran.db.tran_type))
				{
					account_type = tran.db.to_account;
				}
				else
				{
					account_type = tran.db.from_account;
				}
				
				// The totals group is looked up only when a transaction type exists.
				// `db.totals_group` changes only when a group is found, so otherwise its previous
				// value stays.
				tran.mem.totals_group = tran.mem.acq_card.getTotalsGroup(account_type);
				if (tran.mem.totals_group != null)
				{
					tran.db.totals_group  = tran.mem.totals_group.getTotalsGroupName();
				}
			}
		}
		catch (XCardNotFound e)
		{
			// if we can't find card details, come back with XTmCardNotFound
			throw new XTmCardNotFound(tran);
		}
		
		// Card fields are initialised only after the scheme and card product are in place.
		tran.initCardFields();
	}
	
	// ---------------------------------------------------------------------------------------------
	private static void setAccountProfile(Tran tran, boolean should_attempt_to_fall_back_to_default_acct_type) throws Exception
	// ---------------------------------------------------------------------------------------------
	{
		// With no transaction type, `account_params` keeps whatever value it already had.
		if (tran.db.tran_type == null)
		{
			// no transaction type - account type cannot be determined
			return;
		}
		else 
		{
			String account_type;
			
			if (Iso8583.TranType.isCredit(tran.db.tran_type))
			{
				account_type = tran.db.to_account;
			}
			else
			{
				account_type = tran.db.from_account;
			}

			// A null result stays null unless the caller asked for the fallback.
			tran.mem.account_params = tran.mem.acq_card.getAccountParameters(account_type);
			
			if (should_attempt_to_fall_back_to_default_acct_type && tran.mem.account_params == null)
			{
				// if we didn't find a particular account type here, fall back
				// to the default account type if it exists
				tran.mem.account_params = tran.mem.acq_card.getAccountParameters("00");
				if (tran.mem.account_params == null)
				{
					// The error reports the originally requested account type, not "00".
					throw new XTmAccountProfileNotFound(tran, Iso8583Post.RspCode.accountNotFound(account_type), account_type);
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	private static boolean isTransactionExcludedFromAccountParamValidation(Tran tran)
	// ---------------------------------------------------------------------------------------------
	{
		// any other transactions should be added here that may occur where card products do NOT have card profiles associated with
		// the account type 
		return tran.db.tran_type.equals("90") || tran.db.tran_type.equals("91") || tran.db.tran_type.equals("92") || tran.db.tran_type.equals("93");
	}
}
