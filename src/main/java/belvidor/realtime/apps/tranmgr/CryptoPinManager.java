package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class encapsulates PIN and PIN block handling.
 */
class CryptoPinManager
{
	/**
	 * Determines whether or not the Tran's PIN should be translated or not.
	 * @param tran - Tran object representing a transaction.
	 * @return TRUE if so; FALSE otherwise.
	 */
	boolean shouldProcessPin(Tran tran) throws Exception
	{
		/*
		 * A PIN received from the source node is always processed.
		 */
		if(tran.mem.source_node_pin_data != null)
		{
			return true;
		}
		
		/*
		 * Assume that EMV transactions do not require the card PIN to be processed by TranMgr.
		 */
		if(tran.isIccChipTransaction())
		{
			return false;
		}

		/*
		 * If the source node can verify PINs then the tran manager
		 * does not perform PIN/PIN-Block processing of a transaction.
		 */
		if(tran.mem.source_node.canVerifyPins())
		{
			return false;
		}

		// With no tran type, only 0x0300/0x0301 without a source PIN skips PIN processing. All
		// other such messages are processed, even though no PIN is present.
		if(tran.db.tran_type == null)
		{
			if((tran.db.msg_type == 0x0300 || tran.db.msg_type == 0x0301) 
					&& tran.mem.source_node_pin_data == null)
			{
					return false;
			} 
			else
			{
				return true;
			}

		}
		// Reversal messages never need PIN processing.
		if(tran.db.msg_type == 0x0400 || tran.db.msg_type == 0x0401)
		{
			return false;			
		}
		if( tran.db.tran_type.equals("03")
				|| tran.db.tran_type.equals("04")
				|| tran.db.tran_type.equals("39")
				|| tran.db.tran_type.equals("90")
				|| tran.db.tran_type.equals("53")
				 || (tran.db.tran_type.equals("37") && tran.db.extended_tran_type != null && tran.db.extended_tran_type.equals("7008"))
			)
		{
			return false;
		}
		else if (tran.mem.source_node_pin_data == null &&  "91".equals(tran.db.tran_type) &&
				( 0x600 == tran.db.msg_type || 0x601 == tran.db.msg_type))
		{
			return false;
		}
		else
		{
			// From here on no PIN was received. The method either throws XTmPinNotPresent or
			// returns false, and never returns true.
			if (tran.mem.acq_card != null && 
					tran.mem.acq_card.shouldCheckServiceRestrictionCode() == true)
			{
				/*
				 * If the service restriction code requires a PIN, the PIN is
				 * not available -> throw.
				 */
				if (tran.mem.service_restriction_code != null && 
					tran.mem.service_restriction_code.isPinRequired())
				{
					/*
					 * No PIN present, but expected. This is a card data error.
					 */
					throw new XTmPinNotPresent(tran);
				}				
			}
			
			boolean isPinEntryRequired = false;
			/*
			 * Check that all appropriate conditions exist to determine whether a PIN is required or not 
			 */
			if(tran.mem.account_params != null)
			{
				int wPin_Entry_Required = tran.mem.account_params.getPinEntryRequirementIndicator();
				
				IPinEntryRequiredStrategy pinEntryStrategy = null;
				
				
				// Indicator 0 or 1 uses the default strategy, and 2 requires a PIN only for cash.
				// Any other value is a software failure.
				switch (wPin_Entry_Required)
				{
				case 0:
				case 1:
					pinEntryStrategy = DefaultPinEntryRequirementStrategy.getInstance();
					isPinEntryRequired = pinEntryStrategy.isPinEntryRequired(tran);
					break;
				case 2:
					pinEntryStrategy = PinEntryRequiredForCashTransactionsStrategy.getInstance();
					isPinEntryRequired = pinEntryStrategy.isPinEntryRequired(tran);
					break;
				default:
					throw new XSoftwareFailure("Unknown PIN requirement indicator: "+wPin_Entry_Required);
				}
				
				
				if (isPinEntryRequired)
				{
					throw new XTmPinNotPresent(tran);
				}
			}

			return false;
		}
	}

	/**
	 * Convenience method.
	 * @param tran - AuthorizingTranProxy object.
	 * @return     - The value returned by the shouldProcessPin(tran.tran).
	 * @throws Exception
	 */
	boolean shouldProcessPin(AuthorizingTranProxy tran)
		throws Exception
	{
		return shouldProcessPin(tran.tran);
	}

	/**
	 * Translates the source node PIN block to the sink node's PIN key.
	 * @param tran - Tran object representing a transaction.
	 */
	void translatePin(Tran tran) throws Exception
	{
		DesKwp source_node_key = null;
		DesKwp sink_node_key = null;
		String translated_f52_pinblock = null;
		String translated_f53_pinblock = null;
		
		source_node_key = tran.mem.source_node.getKwp();
		if(source_node_key == null)
		{
			throw new XTmSourceNodeKwpNotConfigured(tran);
		}

		/*
		 * Translate the PIN block to the sink node's PIN Encryption Key.
		 */
		try
		{
			// The sink key is a resource and is closed in finally on every path. The source node
			// key is not closed here.
			String pin_key_name = tran.mem.sink_node.getPinKeyName();
			sink_node_key = Config.crypto_cfg_manager.getKwp(pin_key_name);

			translated_f52_pinblock = source_node_key.translatePin(
				Convert.toStringHex(tran.mem.source_node_pin_data), 
				sink_node_key, 
				tran.db.pan
				);
			
			/*
			 * For tran type 92 on 0x600/0x601 messages, the PIN block carried
			 * in the security info is translated as well.
			 */
			if ( (tran.db.msg_type == 0x600 
				  || tran.db.msg_type == 0x601 )
					&& "92".equals(tran.db.tran_type))
			{
				// Security info layout: one leading character, eight characters of PIN block at
				// positions 1 to 8, then any trailing data.
				if(tran.mem.source_node_security_info != null && tran.mem.source_node_security_info.length() >= 9) 
				{
					translated_f53_pinblock = tran.mem.source_node_security_info.substring(1, 9);
					translated_f53_pinblock = source_node_key.translatePin(
						Convert.toStringHex(translated_f53_pinblock),
						sink_node_key, 
						tran.db.pan
						);
				}
			}
		}
		catch (XPinLengthError e)
		{
			// PIN length errors are kept apart from other translation failures so they get a
			// different response.
			throw new XTmPinLengthInvalid(tran);
		}
		catch (Exception e)
		{
			throw (XTmCryptoTranslatePinFailed)new XTmCryptoTranslatePinFailed(tran).initCause(e);
		}
		finally
		{
			if(sink_node_key != null)
			{
				sink_node_key.close();
				sink_node_key = null;
			}
		}

		// This only runs after a successful translate, because any failure above has already
		// thrown.
		tran.mem.sink_node_pin_data = Convert.fromStringHex(translated_f52_pinblock);

		if ( translated_f53_pinblock != null )
		{
			String trailing_info = "";
			if (tran.mem.source_node_security_info.length() > 9)
			{    	 
				trailing_info = tran.mem.source_node_security_info.substring(9, tran.mem.source_node_security_info.length());				
			}
			
			// Rebuilt as the original first character, then the translated block, then the
			// untouched trailing data.
			tran.mem.sink_node_security_info = String.valueOf(tran.mem.source_node_security_info.charAt(0))
													+ Convert.fromStringHex(translated_f53_pinblock) + trailing_info;
		}
	}
}
