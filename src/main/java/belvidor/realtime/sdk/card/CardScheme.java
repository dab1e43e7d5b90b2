package belvidor.realtime.sdk.card;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.ATrack1;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * A CardScheme gives access to the card product and BIN information
 * configured for a card.

 * @see CardType
 * @see CardProduct
 * @see BinCandidate
 * @see CardsConfiguration
 */

public class CardScheme 
{
	/** Enumeration of track types */
	public static enum ECardTrack {Track1, Track2}
	
	/** 
	 *	Initializes a new card scheme from the data provided by a BinCandidate object.
	 *	@param cards_cfg A CardsConfiguration object containing the absolute cards configuration information for 
	 *				the card scheme being modeled.
	 *	@param bin_rec A BinCandidate object containing the card data definition of the bin candidate for the card scheme. 
	 *				The BinCandidate must be from the CardScheme data of the CardsConfiguration object provided.
	 * */
	CardScheme(CardsConfiguration cards_cfg, BinCandidate bin_rec)
	{
		// The configuration is held in a static field, so every CardScheme shares whichever one
		// the most recent constructor or setCardsConfiguration call supplied; the mutex only
		// serialises the writes, and getCardsConfiguration reads the field without it.
		synchronized(cards_cfg_mutex)
		{
			CardScheme.cards_cfg	= cards_cfg;
		}
		this.bin_rec		= bin_rec;
		// The card product comes from the BIN candidate, so bin_rec and card_rec always describe
		// the same card here; buildAttachedAccounts must run after this assignment because it
		// reads card_rec.
		this.card_rec		= bin_rec.getCardProduct();

		buildAttachedAccounts();
	}

	/** 
	 *	Initializes a new card scheme from the cards configuration provided and a valid card product name. 
	 *	@param cards_cfg A CardsConfiguration object containing the absolute cards configuration information for 
	 *				the card scheme being modeled.
	 *	@param card_product_name A name defined in the CardsConfiguration provided. 
	 *  @throws XCardNotFound If the card product name provided is not found.
	 * */
	public CardScheme(CardsConfiguration cards_cfg, String card_product_name) throws XCardNotFound
	{
		synchronized(cards_cfg_mutex)
		{
			CardScheme.cards_cfg	= cards_cfg;
		}
		// This constructor never sets bin_rec, so every method that reads it (getBin,
		// getPanLength, isIssuerConnected, getSlipDescription and the like) throws
		// NullPointerException on a scheme built by name; only findBinListSupplierNetworkPriority
		// checks for null.
		card_rec = cards_cfg.getCardProduct(card_product_name);

		// A missing product is reported here, before buildAttachedAccounts, so an instance built
		// by name always has a non-null card_rec.
		if (card_rec == null)
		{
			throw new XCardNotFound();
		}

		buildAttachedAccounts();
	}

	/** 
	 *	Retrieves the the acceptor/auth id in the response. Refer to CardProfile.getCardAcceptorAuthIdRsp(). 
	 * */
	public String getAcceptorAuthIdRsp()
	{
		return card_rec.getCardProfile().getCardAcceptorAuthIdRsp();
	}

	/** 
	 *	Retrieves the AccountParameters for the account type code supplied. 
	 *	@param account_type_code To locate account parameters tie to a specific account type within the card,
	 *							 the account_type_code must be passed as a String representation of the <b>TO</b> portion of the field 3
	 *							 (e.g. "04" for withdrawal savings).
	 *	@return A AccountParameters object containing the account information requested, otherwise null in the 
	 *			case of invalid account type supplied.
	 * */
	public AccountParameters getAccountParameters(String account_type_code)
	{
		AttachedAccount account_match	= null;
		AccountProfile account_prof		= null;

		// card_rec can only be null after the package constructor is given a BinCandidate without
		// a product; both null cases yield null rather than an exception.
		if ((card_rec == null) || (card_rec.getAttachedAccounts() == null))
		{
			return null;
		}

		// Look for requested code in card; for "00" fall back to the only attached account

		account_match = card_rec.getAttachedAccount(account_type_code);

		// An exact match on the requested account type always wins; the "00" fallback below is
		// only tried when there is no exact match.
		if (account_match != null)
		{
			// if cannot find config record, just skip creating account parameters
			try
			{
				account_prof = account_match.getAccountProfile();
				// The AccountParameters constructor throws XCardAccountNotFound for an account
				// without a config record, and the catch below turns that into a null result.
				return new AccountParameters(account_match, this);
			}
			catch(XCardAccountNotFound e)
			{
				return null;
			}
		}
		else if (account_type_code.equals("00") && 
				 card_rec.getAttachedAccountsCount() == 1)
		{
			// This is the case where the "From account" is 00 and the card product has
			// only one account in its attached accounts; in this case, we return
			// that first and only item/attached account.
			Enumeration elem = card_rec.getAttachedAccounts();
			// The count check above guarantees exactly one element, so nextElement cannot run off
			// the end here.
			account_match = (AttachedAccount) elem.nextElement();

			// getAccountProfile throws nothing; as in the first branch, an account without a
			// config record makes the constructor below throw, and the catch returns null.
			account_prof = account_match.getAccountProfile();

			try
			{
				return new AccountParameters(account_match, this);
			}
			catch(XCardAccountNotFound e)
			{
				return null;
			}

		}

		return null;	
	}

	/** 
	 *	Retrieves a list of account type keys for the card.
	 *	@return Enumeration Of account type names applicable to the card.
	 * */

	public Enumeration getAccountTypes()
	{
		// The keys are account type names collected by buildAttachedAccounts when the scheme was
		// built, so later changes to the card product's accounts do not appear here.
		return accounts.keys();
	}

	/** 
	 *	Checks if issuer is connected
	 * */
	public boolean isIssuerConnected()
	{
		return bin_rec.isIssuerConnected();
	}

	/** 
	 *	Retrieves the card product <b>name</b> of the current card scheme.
	 * */
	public String getCardProductName()
	{
		return card_rec.getCardProductName();
	}

	/** 
	 *	Each card product is associated with a CardType.
	 *	This field retrieves the <b>card type name</b> of the type of card used with the current card scheme. 
	 * */
	public String getCardType()
	{
		CardType card_type = card_rec.getCardType();

		return card_type.getCardTypeName();
	}

	/** 
	 *	Retrieves the intervention action. Refer to CardProfile.getInterventionAction(). 
	 * */
	public String getInterveneAction()
	{
		return card_rec.getCardProfile().getInterventionAction();
	}

	/** 
	 *	Retrieves the issuer auth id in the response. Refer to CardProfile.getCardIssuerAuthIdRsp(). 
	 * */
	public String getIssuerAuthIdRsp()
	{
		return card_rec.getCardProfile().getCardIssuerAuthIdRsp();
	}

	/** 
	 *	Retrieves the maximum number of digits in an PIN code.
	 * */
	public int getMaxNrPinDigits()
	{
		return card_rec.getCardProfile().getMaximumPinLength();
	}

	/** 
	 *	Retrieves the minimum number of digits in a PIN code
	 * */
	public int getMinNrPinDigits()
	{
		return card_rec.getCardProfile().getMinimumPinLength();
	}

	/**
	 * Retrieves field from track 1 discretionary data
	 */
	private String getTrack1DiscretionaryDataField(String discretionary_data, int offset, int len)
	{		
		// An offset of zero or less means the field is not configured for this card, and the
		// caller gets null rather than an error; this check comes before the null data check, so
		// unconfigured fields never need track data.
		if (offset <= 0)
		{
			return null;
		}

		if (discretionary_data == null)
		{
			throw new XSoftwareFailure("No discretionary data present in track 1");
		}

		// discretionary offset index starts at 1
		offset --;
		// The configured offset is 1-based within the track 1 discretionary data, so offset 1 maps
		// to index 0; for example offset 3 and length 3 take characters 2 to 4.
		int data_len = discretionary_data.length();

		// Any field that does not lie wholly inside the data is rejected instead of being
		// truncated, so a short track gives an exception and never a partial value.
		if ((offset < 0) || ((offset + len) > data_len))
		{
			throw new XInvalidInput("Could not extract data field from the track 1. " +
					"This may have occurred if invalid track data was provided " +
					"(particularly in the discretionary data), or the offsets for the field " +
					"were incorrectly configured.");
		}

		return discretionary_data.substring(offset, offset + len);
	}

	/**
	 * Retrieves field from track 2 discretionary data
	 */
	private String getTrack2DiscretionaryDataField(String discretionary_data, int offset, int len)
	{		
		if (offset <= 0)
		{
			return null;
		}

		if (discretionary_data == null)
		{
			throw new XSoftwareFailure("No discretionary data present in track 2");
		}

		// configured offset is 1-based and also counts the 4 digit expiry date
		// and the 3 digit service restriction code
		offset = offset - 1 - 4 - 3;
		// The configured offset counts the 4-digit expiry date and the 3-digit service restriction
		// code, which are not part of discretionary_data; for example offset 9 becomes index 1,
		// and any offset from 1 to 7 becomes negative and is rejected below.
		int data_len = discretionary_data.length();

		if ((offset < 0) || ((offset + len) > data_len))
		{
			// if offsets point beyond the given track
            throw new XInvalidInput("Could not extract data field from the track 2. " +
                                    "This may have occurred if invalid track data was provided " +
                                    "(particularly in the discretionary data), or the offsets for the field " +
                                    "were incorrectly configured.");

		}

		return discretionary_data.substring(offset, offset + len);
	}

	/** 
	 *	Retrieves the card sequence number via the <b>track</b> and <b>discretionary data</b> for
	 *	the current CardScheme.
	 *	@deprecated This has been deprecated in favor of getCardSeqNr(String discretionary_data, ECardTrack track) where
	 *				the track must be supplied.
	 *	@param discretionary_data A String Discretionary data that can be retrieved from either a 
	 *							  BasicTrack2 or ATrack1 instance.
	 *	@see belvidor.realtime.sdk.message.bitmap.BasicTrack2
	 *	@see belvidor.realtime.sdk.message.bitmap.ATrack1
	 *	@return A 3 character String representing the card sequence number of the card for the discretionary data provided.
	 *  @throws XInvalidInput Could not extract data field from the track. This may have occurred if invalid track data was provided (particularly in the discretionary data), or the offsets for the field were incorrectly configured.
	 * */
	@Deprecated 
	public String getCardSeqNr(String discretionary_data)
	{
		return getCardSeqNr(discretionary_data, ECardTrack.Track2);
	}

	/** 
	 *	Retrieves the card sequence number via the <b>track</b> and <b>discretionary data</b> for
	 *	the current CardScheme.
	 *	@param discretionary_data A String Discretionary data that can be retrieved from either a 
	 *							  BasicTrack2 or ATrack1 instance.
	 *	@see  belvidor.realtime.sdk.message.bitmap.BasicTrack2
	 *	@see  belvidor.realtime.sdk.message.bitmap.ATrack1
	 *	@return A 3 character String representing the card sequence number of the card for the discretionary data provided.
	 *  @throws XInvalidInput Could not extract data field from the track. This may have occurred if invalid track data was provided (particularly in the discretionary data), or the offsets for the field were incorrectly configured.
	 * */
	public String getCardSeqNr(String discretionary_data, ECardTrack track)
	{
		String seq_nr = null;

		// A track other than Track1 or Track2 (including null, which throws here) never reaches
		// the data, so the result stays null.
		if (track.equals(ECardTrack.Track2))
		{
			seq_nr = getTrack2DiscretionaryDataField(discretionary_data, card_rec.getCardProfile().getSequenceNumberOffset(), 
				                                                         card_rec.getCardProfile().getSequenceNumberLength());
		}
		else if (track.equals(ECardTrack.Track1))
		{
			// Track 1 has its own offset but uses the same length setting as track 2.
			seq_nr = getTrack1DiscretionaryDataField(discretionary_data, card_rec.getCardProfile().getTrack1SequenceNumberOffset(), 
				                                                         card_rec.getCardProfile().getSequenceNumberLength());
		}

		if (seq_nr != null)
		{
			// The result is padded with leading '0' characters to 3 characters; for example "7"
			// becomes "007".
			seq_nr = Pack.resize(seq_nr, 3, '0', false);
		}

		return seq_nr; 
	}

	/** 
	 *	Retrieves the ATrack1 instance representing track 1 of the card for this CardScheme. Returns null if no 
	 *	track 1 sequence number, PIN code or CVV offset is configured for the CardScheme. 
	 *	@return A ATrack1 instance representing track 1 of the card used for this CardScheme
	 * */
	public ATrack1 getTrack1()
	{
		// Track 1 counts as unused only when all three track 1 offsets are zero; a single
		// configured offset is enough to return the format instance.
		if (card_rec.getCardProfile().getTrack1SequenceNumberOffset() == 0 &&
			card_rec.getCardProfile().getTrack1PinCodeOffset() == 0 &&
			card_rec.getCardProfile().getTrack1CvvOffset() == 0)
		{
			return null;
		}

		return card_rec.getCardProfile().getTrack1FormatClassInstance();		
	}

	/** 
	 *	Retrieves the card sequence number offset in the discretionary data.
	 *	@param discretionary_data Track2 discretionary data
	 *	@return Card sequence number offset
	 * */
	public int getCardSeqNrOffset(String discretionary_data)
	{
		return card_rec.getCardProfile().getSequenceNumberOffset();
	}

	/** 
	 *	Retrieves the length of the card sequence number.
	 *	@param discretionary_data Track2 discretionary data
	 *	@return Card sequence number length
	 * */
	public int getCardSeqNrLength(String discretionary_data)
	{
		return card_rec.getCardProfile().getSequenceNumberLength();
	}

	/** 
	 *	Retrieve the ISO language code private data from track 2
	 *	@param discretionary_data Track2 discretionary data
	 *	@return ISO language code from discretionary data
	 * */
	public String getLanguage(String discretionary_data)
	{
		String language = getTrack2DiscretionaryDataField(discretionary_data, 
				                                          card_rec.getCardProfile().getLanguageCodeOffset(),
                                                          card_rec.getCardProfile().getNbLanguageCode());

		return language;
	}

	/** 
	 *	Retrieves Language offset.
	 *	@param discretionary_data Track2 discretionary data
	 *	@return Language offset
	 * */
	public int getLanguageOffset(String discretionary_data)
	{
		return card_rec.getCardProfile().getLanguageCodeOffset();
	}

	/** 
	 *	Retrieves length of Language.
	 *	@param discretionary_data Track2 discretionary data
	 *	@return Length of language
	 * */
	public int getLanguageLength(String discretionary_data)
	{
		return card_rec.getCardProfile().getNbLanguageCode();
	}

	/**
	 *	Retrieve the PIN code from the card's discretionary data via the <b>track</b> and <b>discretionary data</b> for
	 *	the current CardScheme.
	 *	@param discretionary_data Discretionary data that can be retrieved from either a 
	 *							  BasicTrack2 or ATrack1 instance.
	 *	@see  belvidor.realtime.sdk.message.bitmap.BasicTrack2
	 *	@see  belvidor.realtime.sdk.message.bitmap.ATrack1
	 *	@deprecated This has been deprecated in favor of getPinCode(String discretionary_data, ECardTrack track) where
	 *				the track must be supplied.
	 *	@return A String representing the retrieved PIN code from the provided discretionary data
	 *  @throws XInvalidInput Could not extract data field from the track. This may have occurred if invalid track data was provided (particularly in the discretionary data), or the offsets for the field were incorrectly configured.
	 */
	@Deprecated
	public String getPinCode(String discretionary_data)
	{
		return getPinCode(discretionary_data, ECardTrack.Track2);
	}
	
	/**
	 *	Retrieve the PIN code from the card's discretionary data via the <b>track</b> and <b>discretionary data</b> for
	 *	the current CardScheme.
	 *	@param discretionary_data Discretionary data that can be retrieved from either a 
	 *							  BasicTrack2 or ATrack1 instance.
	 *	@return A String representing the retrieved PIN code from the provided discretionary data
	 *  @throws XInvalidInput Could not extract data field from the track. This may have occurred if invalid track data was provided (particularly in the discretionary data), or the offsets for the field were incorrectly configured.
	 *  @see  belvidor.realtime.sdk.message.bitmap.BasicTrack2
	 *	@see  belvidor.realtime.sdk.message.bitmap.ATrack1
	 *  
	 */
	public String getPinCode(String discretionary_data, ECardTrack track)
	{
		String pin_code = null;

		if (track.equals(ECardTrack.Track2))
		{
			pin_code = getTrack2DiscretionaryDataField(discretionary_data, card_rec.getCardProfile().getPinCodeOffset(),
				                                                           card_rec.getCardProfile().getPinCodeLength());
		}
		else if (track.equals(ECardTrack.Track1))
		{
			pin_code = getTrack1DiscretionaryDataField(discretionary_data, card_rec.getCardProfile().getTrack1PinCodeOffset(),
				                                                           card_rec.getCardProfile().getPinCodeLength());
		}

		return pin_code;
	}

	/** 
	 *	Retrieve the PIN code offset in the discretionary data.
	 *	@param discretionary_data Track2 discretionary data
	 *	@return PIN code offset in the discretionary data
	 * */
	public int getPinCodeOffset(String discretionary_data)
	{
		return card_rec.getCardProfile().getPinCodeOffset();
	}

	/** 
	 *	Retrieves length of PIN.
	 *	@param discretionary_data Track2 discretionary data
	 *	@return Length of PIN
	 * */
	public int getPinCodeLength(String discretionary_data)
	{
		return card_rec.getCardProfile().getPinCodeLength();
	}

	/**
	 *	Retrieve CVVfrom the card's discretionary data via the <b>track</b> and <b>discretionary data</b> for
	 *	the current CardScheme.
	 *	 @param discretionary_data A String Discretionary data that can be retrieved from either a 
	 *							   BasicTrack2 or ATrack1 instance.
	 *	@see  belvidor.realtime.sdk.message.bitmap.BasicTrack2
	 *	@see  belvidor.realtime.sdk.message.bitmap.ATrack1
	 *	@return A String representing the retrieved CVV from the provided discretionary data
	 *  @deprecated This has been deprecated in favor of getCvv(String discretionary_data, ECardTrack track) where
	 *				the track must be supplied.
	 *  @throws XInvalidInput Could not extract data field from the track. This may have occurred if invalid track data was provided (particularly in the discretionary data), or the offsets for the field were incorrectly configured.
	 */
	@Deprecated
	public String getCvv(String discretionary_data)
	{
		return getCvv(discretionary_data, ECardTrack.Track2);
	}

	/**
	 *	Retrieve CVVfrom the card's discretionary data via the <b>track</b> and <b>discretionary data</b> for
	 *	the current CardScheme.
	 *	@param discretionary_data Discretionary data that can be retrieved from either a 
	 *							  BasicTrack2 or ATrack1 instance.
	 *	@return A String representing the retrieved CVV from the provided discretionary data
	 *  @throws XInvalidInput Could not extract data field from the track. This may have occurred if invalid track data was provided (particularly in the discretionary data), or the offsets for the field were incorrectly configured.
	 *  @see  belvidor.realtime.sdk.message.bitmap.BasicTrack2
	 *	@see  belvidor.realtime.sdk.message.bitmap.ATrack1
	 */
	public String getCvv(String discretionary_data, ECardTrack track)
	{
		String cvv = null;
		
		if (track.equals(ECardTrack.Track2))
		{
			// The CVV is always taken as 3 characters; no configured length is used on either
			// track.
			cvv = getTrack2DiscretionaryDataField(discretionary_data, card_rec.getCardProfile().getCvvOffset(), 3);
		}
		else if (track.equals(ECardTrack.Track1))
		{
			cvv = getTrack1DiscretionaryDataField(discretionary_data, card_rec.getCardProfile().getTrack1CvvOffset(), 3);
		}

		return cvv;
	}

	/** 
	 *	Returns the CVV offset of discretionary data.
	 *	@return CVV offset of discretionary data
	 * */
	public int getCvvOffset()
	{
		return card_rec.getCardProfile().getCvvOffset();
	}

	/** 
	 *	Returns the card sequence number offset of ATrack1's enumerated discretionary data.
	 *	@return Card sequence number offset of ATrack1's enumerated discretionary data
	 * */
	public int getTrack1CardSeqNrOffset()
	{		
		return card_rec.getCardProfile().getTrack1SequenceNumberOffset();
	}

	/** 
	 *	Returns the CVV offset of track 1 discretionary data.
	 *	@return CVV offset of ATrack1's enumerated discretionary data.
	 * */
	public int getTrack1CVVOffset()
	{		
		return card_rec.getCardProfile().getTrack1CvvOffset();
	}

	/** 
	 *	Returns the PIN code offset of ATrack1's enumerated discretionary data
	 *	@return PIN code offset of ATrack1's enumerated discretionary data
	 * */
	public int getTrack1PinCodeOffset()
	{
		return card_rec.getCardProfile().getTrack1PinCodeOffset();
	}

	/** 
	 *	Returns a description of the current BinCandidate used in creating the CardScheme.
	 *	@return A String containing a description of the card scheme used for slips.
	 * */
	public String getSlipDescription()
	{
		return bin_rec.getSlipDescription();
	}

	/** 
	 *	Checks if the card profile of this CardScheme is active
	 *	@return True if status of CardScheme is active
	 * */
	public boolean isActive()
	{
		return card_rec.getCardProfile().isActive();
	}

	/** 
	 *	Checks if card is expired
	 *	@param expiry_date YYMM format
	 *	@param transaction_date MMDDhhmmss format
	 *	@return False if card expiry date in CardScheme is nullExpiryDate or if the expiry_date == null.
	 * */
	public boolean isExpired(String expiry_date, String transaction_date)
	{
		int tran_mm;
		int tran_yy;
		int expiry_mm;
		int expiry_yy;

		if (!(card_rec.getCardProfile().shouldCheckExpiryDateOfflineStandin())
			&& !(card_rec.getCardProfile().shouldCheckExpiryDateOnline()))
		{
			// expiry date checking is disabled
			return false;
		}

		if (expiry_date == null)
		{                
			return false;
		}

		// The configured null expiry date marks cards without a real expiry, and it is compared
		// with the raw expiry string before any parsing.
		if ((card_rec.getCardProfile().getNullExpiryDate() != null) &&
			(card_rec.getCardProfile().getNullExpiryDate().equals(expiry_date)))
		{
			// Card has a null expiry date.
			return false;
		}

		// get month number from date and make it 2-digit
		String		tran_mm_str = transaction_date.substring(0,2);
		// transaction_date is MMDDhhmmss and has no year, so only its month is read here and the
		// year is worked out from it by DateTime.getYY.
		tran_mm	=	Integer.parseInt(tran_mm_str);

		// get year number from date and make it 2-digit
		String tran_yy_str = DateTime.getYY(tran_mm_str);

		tran_yy = Integer.parseInt(tran_yy_str);

		// expiry_date is YYMM: the year is in characters 0-1 and the month in 2-3. A value that is
		// too short or not numeric throws instead of returning false, so run isExpiryDateValid
		// first.
		expiry_mm   = Integer.parseInt(expiry_date.substring(2,4));
		expiry_yy   = Integer.parseInt(expiry_date.substring(0,2));

		// Within the same year the card stays valid through its whole expiry month and only
		// expires from the following month.
		if (tran_yy == expiry_yy)
		{
			if (tran_mm > expiry_mm)
			{
				return true;
			}
		}
		else if (((tran_yy - expiry_yy + 100) % 100) < 50)
		{
			return true;
		}

		return false;

	}

	/** 
	 *	Checks if card is a foreign card
	 *	@return True if the card product is foreign.
	 * */
	public boolean isForeign()
	{
		return card_rec.isForeign();
	}

	/** 
	 *	Checks if PAN verification checking required
	 *	@return Returns the PAN verification flag
	 * */
	public boolean isPANVerificationRequired()
	{
		return card_rec.getCardProfile().isPanVerificationRequired();
	}

	/** 
	 *	Checks if PAN is OK
	 *	@return True if there are no non-{0..9} characters and if the final digit is correct
	 * */
	public boolean isPanValid(String pan)
	{
		// With verification off, any string passes, including an empty or non-numeric one; a null
		// pan still throws below only when verification is on.
		if (!isPANVerificationRequired())
		{
			return true;
		}

		int nb = pan.length();

		// A check digit needs at least one payload digit in front of it, so strings of fewer than
		// 2 characters are rejected.
		if (nb < 2)
		{
			return false;
		}

		for (int i = 0; i < nb; i ++)
		{
			if (pan.charAt(i) < '0' || pan.charAt(i) > '9')
			{
				return false;
			}
		}

		// Subtracting 0x30 ('0') turns a digit character into its value; the last digit is the
		// check digit and is left out of the sum.
		int cd = pan.charAt(nb - 1) - 0x30;
		boolean even = false;
		int sum = 0;

		// This walks from the right with the digit next to the check digit doubled first, which is
		// the Luhn check digit scheme.
		for (int i = nb - 2; i != -1; i --)
		{
			int digit = pan.charAt(i) - 0x30;

			if (even)
			{
				sum += digit;
			}
			else
			{
				// (2*d)%10 + d/5 is the digit sum of 2*d; for example d=7 gives 14%10 + 1 = 5, the
				// same as 1+4.
				sum += ((2 * digit) % 10 + digit / 5);
			}

			even = !even;
		}

		// The check digit must bring the total to a multiple of 10; for example a sum of 47 needs
		// 3, and a sum of 50 needs 0.
		if (sum % 10 == 0)
		{
			return (cd == 0);
		}
		else
		{
			return (cd == (10 - sum % 10));
		}
	}

	/** 
	 *	Checks if the expiry date is valid
	 *	<br><b>Note:</b> True if month > 0 and month <= 12.
	 *	@param expiry_date To validate for the CardScheme.
	 *	@return True if the month is valid
	 * */
	public boolean isExpiryDateValid(String expiry_date)
	{
		// The same disabled, null and null-date cases that make isExpired return false count as
		// valid here, so the two methods agree on which dates they skip.
		if (!(card_rec.getCardProfile().shouldCheckExpiryDateOfflineStandin())
			&& !(card_rec.getCardProfile().shouldCheckExpiryDateOnline()))
		{
			// expiry date checking is disabled
			return true;
		}

		if (expiry_date == null)
		{                
			return true;
		}

		if ((card_rec.getCardProfile().getNullExpiryDate() != null) &&
			(card_rec.getCardProfile().getNullExpiryDate().equals(expiry_date)))
		{
			// Card has a null expiry date.
			return true;
		}

		int expiry_date_length = expiry_date.length();

		if (expiry_date_length != 4)
		{	
			return false;
		}

		// The numeric check must come before parseInt, so a string such as "24A1" returns false
		// instead of throwing.
		if (Validator.isValidN(expiry_date) == false)
		{				
			return false;
		}

		String exp_mm_str = expiry_date.substring(2, 4);

		int exp_mm = Integer.parseInt(exp_mm_str);

		if (exp_mm < 1 || exp_mm > 12)
		{                                   
			return false;
		}

		return true;
	}
	
	/** 
	 *	Checks if the the card is restricted in a particular card set
	 *	@param card_set_name	The card set to check this card for
	 *	@return True if the card belongs to the card set <b>card_set_name</b>
	 * */
	public boolean isRestricted(String card_set_name)
	{
		return card_rec.isRestricted(card_set_name);
	}

	/** 
	 *	A CardsConfiguration object contains all configuration information on cards supported by 
	 *	a service type. A CardsConfiguration object is required before creating a new 
	 *	CardScheme object.
	 *	@return A CardsConfiguration object. In case of no CardsConfiguration object, null is returned.
	 * */
	public CardsConfiguration getCardsConfiguration()
	{
		return cards_cfg;
	}

	/** 
	 *	A CardsConfiguration object contains all configuration information on cards supported by 
	 *	a service type. A CardsConfiguration object is required before creating a new 
	 *	CardScheme object.
	 *	@param cards_cfg A CardsConfiguration object. Can be set to null to wipe previous objects.
	 * */
	public static void setCardsConfiguration(CardsConfiguration cards_cfg) 
	{
		synchronized(cards_cfg_mutex)
		{
			// This replaces the configuration seen by every existing CardScheme, not just new
			// ones.
			CardScheme.cards_cfg	= cards_cfg;
		}    
	}

	/**
	 *	Retrieves the bin code used for this card scheme.
	 *  @return A String representing the BIN used for this CardScheme.
	 * */
	public String getBin()
	{
		return bin_rec.getBin();
	}

	/**
	 *	Retrieves the name of the supplier of the BIN list for this card scheme.
	 * 	@return Name of the bin list supplier
	 * */
	public String getBinListSupplier()
	{
		return bin_rec.getBinListSupplier().getBinListSupplierName();
	}

	/**
	 *	Retrieves the PAN length associated with the current CardScheme.
	 *  @return Length of PAN in BIN
	 * */
	public int getPanLength()
	{
		return bin_rec.getPanLength();
	}

	/**
	 *	Delegates to bin candidate to see whether BIN supports a PINLESS Transaction.
	 *	@return True if the bin candidate supports PINLESS transactions
	 * */
	public boolean binSupportsPinlessTrans()
	{
		return bin_rec.doesSupportPinlessTran();
	}

	/**
	 *	Delegates to bin candidate to return all network programs for this BIN.
	 *	@return Collection A collection of all network program data available for the current cardscheme. <br>
	 *			NetworkProgram objects represent a program type for a particular bin.
	 * */
	public Collection<NetworkProgram> getBinNetworkPrograms()
	{
		return bin_rec.getNetworkPrograms();
	}

	/**
	 *	Retrieves the network priority defined in the BinList that would
	 *	be selected for this transaction, based on network priority within
	 *	the BinListSupplier.
	 *	@param network_id String representing the network_id that will be checked
	 *						in the BinListSupplier. Will return null if not found.
	 *	@return Integer The priority level found in the BinList.
	 * */
	public Integer findBinListSupplierNetworkPriority(String network_id)
	{
		if (bin_rec != null)
		{
			BinListSupplier bin_list_supplier = bin_rec.getBinListSupplier();
			if (bin_list_supplier != null)
				return bin_list_supplier.findNetworkPriority(network_id);
		}

		return null;
	}

	/** 
	 *	Checks if CardScheme should check card expire date
	 *	@return True if needs checking
	 * */
	public boolean shouldCheckExpiryDate()
	{
		return card_rec.getCardProfile().shouldCheckExpiryDateOnline();
	}

	/** 
	 *	Checks if card sequence number is required for the current card scheme.
	 *	@return True if the current card scheme is showing that the sequence number is required.
	 * */
	public boolean isCardSequenceNumberRequired()
	{
		return card_rec.getCardProfile().isCardSequenceNumberRequired();
	}

	/** 
	 *	Checks to see whether card expiry date check is required for offline standin
	 *	@return True if card expiry date check is required for offline standin
	 * */
	public boolean shouldCheckCardExpiryDateOfflineStandin()
	{		
		return card_rec.getCardProfile().shouldCheckExpiryDateOfflineStandin();
	}

	/** 
	 *	Checks to see whether card expiry date check is required for online transactions
	 *	@return True if card expiry date check is required for online transactions
	 * */
	public boolean shouldCheckCardExpireDateOnline()
	{
		return card_rec.getCardProfile().shouldCheckExpiryDateOnline();
	}

	/** 
	 *	Checks to see whether the service restriction code should be checked
	 *	for the current card scheme.
	 *	@return True if the card scheme requires the service restriction code from track2,
	 *			bit 35 to be checked
	 * */
	public boolean shouldCheckServiceRestrictionCode()
	{
		return card_rec.getCardProfile().shouldCheckServiceRestrictionCode();
	}

	/** 
	 *	Retrieves the TotalsGroup for the account type name requested. A TotalsGroup represents a set of Account
	 *	objects.
	 *	@param account_type The name of the account type
	 *	@return The TotalsGroup of the provided account_type. If the account type is "00" and not attached to the card,
	 *			the TotalsGroup of the only attached account is returned.
	 * */
	public TotalsGroup getTotalsGroup(String account_type)
	{		
		// Retrieve the account
		AttachedAccount account = card_rec.getAttachedAccount(account_type);

		if (account != null)
		{
			return account.getTotalsGroup();			
		}
		else if (hasOnlyOneAttachedAccount() && account_type.equals("00"))
		{
			return getDefaultAccountTotalsGroup();
		}

		return null;
	}

	/** 
	 *	Checks if the account type is in the attached accounts of the card product associated with this 
	 *	card scheme.
	 *  @param account_type The account type code in string form (eg. "05" for Credit)
	 *	@return True if the account type is attached in the card product.
	 * */
	boolean hasAttachedAccount (String account_type)
	{
		return accounts.containsKey(account_type);
	}

	/** 
	 *	Checks if there is only one attached account in this card scheme.
	 *	@return True if there is only one attached account in the current card scheme.
	 * */
	boolean hasOnlyOneAttachedAccount ()
	{
		return accounts.size() == 1;
	}

	/** 
	 *	Retrieves the TotalsGroup of the first attached account
	 *	@return A TotalsGroup representing the default account for the current card scheme.
	 * */
	TotalsGroup getDefaultAccountTotalsGroup()
	{
		Enumeration e = accounts.elements();

		// The caller must make sure the table is non-empty; on an empty table nextElement throws
		// NoSuchElementException before the null check is reached.
		AttachedAccount only_account = (AttachedAccount)e.nextElement();

		if (only_account != null)
		{
			return only_account.getTotalsGroup();
		}

		return null;
	}

	/** 
	 *	Populates a hash table with this card scheme's attached accounts for later use.
	 * */
	private void buildAttachedAccounts()
	{
		if (card_rec == null)
		{
			return;
		}

		Enumeration e = card_rec.getAttachedAccounts();

		while (e.hasMoreElements())
		{
			// Accounts are keyed by type name, so if two attached accounts share a name the later
			// one replaces the earlier in the table.
			AttachedAccount account = (AttachedAccount)e.nextElement();

			String account_type = account.getAccountTypeName();

			accounts.put(account_type, account);
		}
	}

	//---- Data Members ----

	/** A mutex object to set the cards_cfg data member. */
	private static Object cards_cfg_mutex							= new Object();

	/** Cards configuration information collection. */
	private static CardsConfiguration cards_cfg;

	/** Card product where the card scheme information comes from */
	private CardProduct card_rec;

	/** The bin candidate data used by the card scheme */
	private BinCandidate bin_rec;
	
	/** Attached accounts for this card (AttachedAccount objects), hashed by account type names. */
	private Hashtable accounts = new Hashtable();

	private static final byte CheckValidPeriod_NO               = (byte) 0x00;

    private static final byte CheckValidPeriod_USING_TRACK2     = (byte) 0x01;

    private static final byte CheckValidPeriod_USING_PROFILE    = (byte) 0x02;


}

// -----------------------------------------------------------------------------------------------------------
// END CLASS DEFINITION CardScheme
// -----------------------------------------------------------------------------------------------------------
