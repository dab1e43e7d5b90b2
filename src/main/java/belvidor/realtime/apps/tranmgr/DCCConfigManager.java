/*
 * Decides whether a transaction may be offered DCC and fills the response's currency conversion
 * data and receipt text, using configuration read from three database sources.
 * ConfigData.loadConfiguration clears and refills three sorted maps: card acceptor options, card
 * type flags and receipt texts. After activate stores a loaded ConfigData and registers its maps,
 * applyScreening runs the card type, card acceptor, transaction type, amount and contactless
 * checks in that order, writes a DCC status code and records a ScreeningDecision event.
 * setResponseData copies the request's currency conversion info into the response structured data.
 * It fills in receipt text picked by the most specific matching key, with ${name} tokens expanded
 * by ReceiptTextFormatter.
 */
package belvidor.realtime.apps.tranmgr;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDCCScreeningResult;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInconsistentDCCCurrencyCode;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.DCCStatusCode;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

/**
 * Holds the currently active ConfigData and forwards the two public operations to it. Calling
 * setResponseData or applyScreening before the first activate fails with a NullPointerException,
 * because configData starts out null.
 */
public class DCCConfigManager extends ConfigManager.AConfig
{
    /**
     * Replaced as a whole on each activate. Each public call reads whichever instance is current
     * at that moment, so a call never mixes maps from two loads.
     */
    private ConfigData configData = null;
    
	/**
	 * Written by applyScreening in its string form after an eligible (first constant) or
	 * ineligible (second constant) screening. The other two parts are U in both, so any earlier
	 * values of those parts are replaced.
	 */
	private static final DCCStatusCode DCC_STATUS_CODE_ALLOWED = new DCCStatusCode("Y", "U", "U");
	private static final DCCStatusCode DCC_STATUS_CODE_NOT_ALLOWED = new DCCStatusCode("N", "U", "U");

    // =====================================================================
    // Construction
    // =====================================================================
    /**
     * Constructor
     */
    public DCCConfigManager()
    {
        // Gives the base class the ConfigData type, matching the instances createNewConfigData
        // returns and activate later casts to.
        super( ConfigData.class );
    }
    
    
    // =====================================================================
    // Implemented from ConfigManager.AConfig
    // =====================================================================
    /**
     * Activate
     */
    public void activate( ConfigManager.AConfigData newConfigData )
    {
        // Assumes the base class passes a ConfigData, as made by createNewConfigData and already
        // filled by loadConfiguration; any other AConfigData subtype fails here with a
        // ClassCastException.
        this.configData = (ConfigData) newConfigData;
        
        // Each activation registers the three maps of the newly loaded data under the same fixed
        // names. The maps are registered only after configData has been switched, so both refer to
        // the same load.
        CollectionRegistry
            .getInstance()
                .registerMap( "DCCConfigManager.cardAcceptorDCCCfg", this.configData.cardAcceptorDCCCfg );

        CollectionRegistry
            .getInstance()
            .registerMap( "DCCConfigManager.cardTypeDCCCfg", this.configData.cardTypeDCCCfg );

        CollectionRegistry
            .getInstance()
            .registerMap("DCCConfigManager.receiptCfg", this.configData.receiptCfg );
    }


    /**
     * Create new config data
     */
    public ConfigManager.AConfigData createNewConfigData()
    {
        // Returns an empty instance; its maps hold nothing until loadConfiguration has run on it.
        return new ConfigData();
    }


    // =====================================================================
    // Public
    // =====================================================================
    public void setResponseData( Tran tran )
        throws Exception
    {
        // Works on the configData current at call time; see ConfigData.setResponseData for when
        // receipt text is added and which failures surface.
        this.configData.setResponseData( tran );
    }

    
    public void applyScreening( Tran tran ) 
    		throws Exception
	{
        // Works on the configData current at call time and may change tran.db.dcc_status_code; see
        // ConfigData.applyScreening for when screening is skipped.
        this.configData.applyScreening( tran );
	}

    
    // =====================================================================
    // Inner classes
    // =====================================================================
    public static class ConfigData extends ConfigManager.AConfigData
    {
    	/**
    	 * The value type depends on the option inside the key: Boolean for ALLOW_DCC and
    	 * ALLOW_CTLS, TranAmountRangeConfig for TRAN_AMOUNT_RANGE and a List of two-character
    	 * transaction types for ALLOWED_TRAN_TYPES. Each reader casts to the type its option
    	 * implies, so a put with a mismatched value type would fail only at lookup time.
    	 */
    	private Map<DCCConfigKey, Object> cardAcceptorDCCCfg = new TreeMap<DCCConfigKey, Object>();

    	/**
    	 * Maps participant, card type and optional card acceptor to an allow flag; a null
    	 * allow_dcc column is stored as false because getBoolean returns false for NULL.
    	 */
    	private Map<CardTypeDCCConfigKey, Boolean> cardTypeDCCCfg;

    	/**
    	 * Maps participant, optional card acceptor, card type and optional transaction type to the
    	 * two receipt texts; empty texts are held as null by ReceiptConfig.
    	 */
    	private Map<ReceiptConfigKey, ReceiptConfig> receiptCfg;
    	
        /**
         * One formatter serves every response. Its date and number formats are held per thread, so
         * sharing it across concurrent calls does not share those format objects.
         */
        private ReceiptTextFormatter receiptTxtFormatter;


        /**
         * Constructor
         */
        public ConfigData()
        {
        	this.cardTypeDCCCfg = new TreeMap<CardTypeDCCConfigKey, Boolean>();
        	this.receiptCfg = new TreeMap<ReceiptConfigKey, ReceiptConfig>();
            this.receiptTxtFormatter = new ReceiptTextFormatter();
        }


        /**
         * Load configuration
         */
        public void loadConfiguration( ConfigManager.ConfigSet currentConfig, ConfigManager.ConfigSet newConfig )
            throws Exception
        {
            // -----------------------------------------------------------------
            // Config
            // -----------------------------------------------------------------
        	this.loadDCCConfig();
        	// Runs only after loadDCCConfig has finished; an exception from any load propagates
        	// out, and the loads after it are skipped, leaving their maps empty in this new
        	// instance.
        	this.loadCardTypeDCCConfig();
            this.loadReceiptConfig();
        }


    	/**
         * Set screening result in the transaction detail
         * @throws Exception 
    	 */
        private void applyScreening( Tran tran )
            throws Exception
        {
            // for anything other than a card rate request, the existing DCC status code decides
            // ... whether the screening is skipped
        	boolean performScreening = true;
        	
        	// A card rate request is always screened. For other transactions the DCC status code
        	// already on the transaction decides, through the chain below, whether screening runs
        	// at all.
        	if ( !tranIsCardRateRequest( tran ) )
        	{
        		// A transaction without a status code is left untouched: no screening, no status
        		// written and no event recorded.
        		DCCStatusCode dccStatusCode = tran.db.getDCCStatusCode();
        		
        		if ( dccStatusCode == null )
        		{
        			// No status code means screening is skipped and dcc_status_code stays as it
        			// was.
        			performScreening = false;
        		}
        		else if ( dccStatusCode.getDCCAllowed().equals( "N" ) )
        		{
        			// DCC already marked as not allowed; the existing status code is kept as it
        			// is.
        			performScreening = false;
        		}
        		else if ( dccStatusCode.getDCCAllowed().equals( "U" ) )
        		{
        			// persist 'N' as the DCC allowed status and skip screening
        			dccStatusCode.setDCCAllowed( "N" );
        			// The changed status code is stored back in its string form, so the
        			// transaction keeps N even though no screening result or event is produced.
        			tran.db.dcc_status_code = dccStatusCode.toString();
        			
        			performScreening = false;
        		}
        		else if ( !dccStatusCode.getDCCAvailable().equals( "U" ) )
        		{
        			// Reached when DCC allowed is neither N nor U (for example Y). Screening then
        			// runs only when DCC available is still U. Example: status Y,U,U falls through
        			// every branch and is screened; Y,Y,U is left alone.
        			performScreening = false;
        		}
        	}
        	
        	// if we have valid status, do screening ...
        	if ( performScreening == true )
        	{
        		// setup decision class    		
        		ScreeningDecision sd = isDCCAllowed( tran );
        		
                // set status code
            	if ( sd.isTranEligible() )
            	{
    				// Replaces the whole status code, not just the allowed part; the event below
    				// is recorded for both outcomes.
    				tran.db.dcc_status_code = DCC_STATUS_CODE_ALLOWED.toString();
        		}
        		else
        		{
        			// Any failed check, or a missing card acceptor ALLOW_DCC entry, lands here
        			// with DCC allowed set to N.
        			tran.db.dcc_status_code = DCC_STATUS_CODE_NOT_ALLOWED.toString();
        		}
            	
            	// record event
                EventRecorder.recordEvent( new TranmgrDCCScreeningResult( new Object[]{ tran.db.tran_nr, "card type and card acceptor", sd } ) );
        	}
        }
        

        /**
         * Set currency conversion data in the transaction detail
         * @throws XTmFailedToAddDCCReceiptText 
         */
        private void setResponseData( Tran tran )
            throws XTmFailedToAddDCCReceiptText
        {
            // if this transaction result in an approved transaction and we have receipt configs ...
            if ( ( Iso8583.RspCode.isApprove( tran.db.getRspCodeReqRsp() ) ||
                    Iso8583.RspCode.isInterveneRspCode( tran.db.getRspCodeReqRsp() ) ) &&
                    !this.receiptCfg.isEmpty() )
            {
                // get configuration and update data
                ReceiptConfig receiptConfig = null;
                
                // Approved or intervene responses with at least one receipt entry look up receipt
                // text. Every other response takes the final branch, which copies conversion info
                // without receipt text and ignores any failure there. The card type must not be
                // null here, since ReceiptConfigKey rejects a null card type.
                String cardType = tran.mem.card_type;
                String cardAcceptor = tran.db.card_acceptor_id_code;
                String tranType = tran.db.tran_type;
                
                // Without a participant only participant-less receipt entries are searched.
                if ( tran.mem.participant_id == null )
                {
                    receiptConfig = getReceiptConfig( null, cardAcceptor, cardType, tranType );
                }
                else
                {
                	// first check with participant Id ...
                	receiptConfig = getReceiptConfig( tran.mem.participant_id, cardAcceptor, cardType, tranType );
                	// No participant-specific entry at any of the four levels, so the same
                	// four-level search is repeated without the participant.
                	if ( receiptConfig == null )
                	{
                        // ... then check without participant Id
                        receiptConfig = getReceiptConfig( null, cardAcceptor, cardType, tranType );
                	}                    	
                }
                
                // Both texts stay null when no entry matched, and then the formatter returns null
                // for each, leaving the receipt text fields empty.
                String receiptText1 = null;
                String receiptText2 = null;
                if ( receiptConfig != null )
                {
                	receiptText1 = receiptConfig.receiptTxt1;
                	receiptText2 = receiptConfig.receiptTxt2;
                }
                
                // Failures from formatting, such as an unparseable timestamp, land in the catch
                // below.
                try
                {
                    setRspCurrencyConvInfo( tran, receiptText1, receiptText2 ); 
                }
                catch ( Exception e ) 
                {
                    // only throw an exception if the receipt text actually contains something
                    // otherwise it is the same as if we didn't add anything to the receipt text
                    if ( receiptText1 != null || receiptText2 != null )
                    {
                		// Raised only when receipt text was configured; with both texts null a
                		// failure is dropped, since nothing would have been added to the receipt
                		// anyway. The response structured data may then be left unchanged.
                		throw new XTmFailedToAddDCCReceiptText( tran, e );                    	
                    }                        
                }
            }
            else
            {
                // just set the currency conversion info without the receipt text
                try { setRspCurrencyConvInfo( tran, null, null ); } catch ( Exception e ) { }
            }
        }
        
        
        /**
         * Determines whether a card acceptor is allowed to offer DCC
         * @param tran transaction
         * @return Allowed flag result and related information
         */
        private ScreeningDecision isDCCAllowed( Tran tran )
        {
        	// The decision captures the transaction details up front; each check below records its
        	// own key, value and outcome into it.
        	ScreeningDecision decision = new ScreeningDecision( tran );

        	// Checks run in a fixed order and the first failure returns at once, so results of
        	// later checks stay null and ScreeningDecision.toString leaves them out of the event
        	// text.
        	if ( !isCardTypeAllowed( tran, decision ) )
        	{
        		return decision;
        	}
        	
        	// Unlike the other checks, a missing ALLOW_DCC entry fails this one, so a card
        	// acceptor must be configured at some level for DCC to be offered.
        	if ( !isCardAcceptorAllowed( tran, decision ) )
    		{
    			return decision;
    		}
    		
    		if ( !isTranTypeAllowed( tran, decision ) )
    		{
    			return decision;
    		}

    		// The amount range applies only when the transaction type resolves to 00; other types
    		// skip the range check entirely.
    		if ( isGoodsAndServicesTran( tran ) && !isTranAmountWithinRange( tran, decision ) )
			{
				return decision;
			}

    		// The contactless flag is consulted only for transactions whose POS entry mode is one
    		// of the three contactless values.
    		if ( isContactlessTran( tran ) && !isContactlessAllowed( tran, decision ) )
			{
				return decision;
			}

        	// Reached only after every applicable check passed; the decision otherwise stays at
        	// its false default.
        	decision.setTranEligible( true );
        	
        	return decision;
        }

        /**
         * Check DCC allowed flag for terminal-specific and global card acceptors
         * @param tran - the transaction
         * @param decision - the screening decision
         * @return true if card acceptor is allowed
         */
        private Boolean isCardAcceptorAllowed( Tran tran, ScreeningDecision decision )
        {
            // Lookup goes from terminal to card acceptor to global level, first with the
            // participant and then without it.
            final DCCConfigKey cfgKey = this.getCardAcceptorConfigKey( tran, ECardAcceptorConfigOption.ALLOW_DCC );

        	if ( cfgKey == null )
            {
        		// No entry at any level counts as a failure and is reported as having no matching
        		// configuration.
        		decision.setAllowedFlagResult( null, null, false, ScreeningDecision.EAdditionalInfo.NO_MATCHING_CONFIG );        		
                return false;
            }

        	// The loader stores ALLOW_DCC only for non-null flags, so any matched key holds a
        	// Boolean.
        	Boolean isDCCAllowed = (Boolean) this.cardAcceptorDCCCfg.get( cfgKey );
    		// The flag serves as both the recorded value and the screening result.
    		decision.setAllowedFlagResult( cfgKey, isDCCAllowed, isDCCAllowed, null );        	

            return isDCCAllowed;
        }

        /**
         * Check the amount range applicable for the card acceptor
         * @param tran - the transaction
         * @param decision - the screening decision
         * @return true if amount is within range
         */
        private boolean isTranAmountWithinRange( Tran tran, ScreeningDecision decision )
        {
            // Same terminal, card acceptor and global search, but for the TRAN_AMOUNT_RANGE
            // option.
            final DCCConfigKey cfgKey = this.getCardAcceptorConfigKey( tran, ECardAcceptorConfigOption.TRAN_AMOUNT_RANGE );

            if ( cfgKey == null )
            {
        		// With no range configured at any level the amount check passes.
        		decision.setTranAmountRangeResult( null, null, true, ScreeningDecision.EAdditionalInfo.NO_MATCHING_CONFIG );
                return true;
            }

            // The loader stores a range only when its currency code is set, so amountRangeCurrCode
            // is non-null for any matched key.
            TranAmountRangeConfig amountConfig = (TranAmountRangeConfig)this.cardAcceptorDCCCfg.get( cfgKey );
            // A range whose bounds are both null, for instance after adjustTransactionRangeValues
            // dropped negative values, places no limit and passes below.
            if ( amountConfig.amountRangeMin != null || amountConfig.amountRangeMax != null )
            {
            	// if the config currency doesn't match the transaction currency ...
            	if ( !amountConfig.amountRangeCurrCode.equals( tran.db.currency_code_tran ) )
            	{
            		// record a error event, and skip this screening
                    EventRecorder.recordEvent( new TranmgrInconsistentDCCCurrencyCode(
                            new AContext[] {
                                new SourceNodeContext( tran.db.source_node ),
                                new TranInfoContext( tran.db )
                            },
                            new String[] {
                                tran.db.currency_code_tran,
                                amountConfig.amountRangeCurrCode
                            } ) );
                    
                    // A currency mismatch passes the check rather than failing it, with the
                    // mismatch noted for the event text.
                    decision.setTranAmountRangeResult( cfgKey, amountConfig, true, ScreeningDecision.EAdditionalInfo.CURRENCY_CODE_MISMATCH );
                    
            		return true;
            	}
            	
                // Liable to be incorrect since we do not use BigDecimal
                if ( amountConfig.amountRangeMin != null && tran.db.amount_tran_requested < amountConfig.amountRangeMin )
                {
                    // Bounds are inclusive. Example: min 1000 and max 50000 fail an amount of 500
                    // here, while an amount of exactly 1000 passes.
                    decision.setTranAmountRangeResult( cfgKey, amountConfig, false, null );
                    return false;
                }

                // Liable to be incorrect since we do not use BigDecimal
                if ( amountConfig.amountRangeMax != null && tran.db.amount_tran_requested > amountConfig.amountRangeMax )
                {
                    // Example: with max 50000 an amount of 60000 fails here; a null max leaves the
                    // upper side unlimited.
                    decision.setTranAmountRangeResult( cfgKey, amountConfig, false, null );
                    return false;
                }
            }

            // Reached when both bounds are met or no bound was set.
            decision.setTranAmountRangeResult( cfgKey, amountConfig, true, null );
            return true;
        }

        /**
         * @param tran - the transaction 
         * @return true if the transaction type is allowed for DCC
         */
        private boolean isTranTypeAllowed( Tran tran, ScreeningDecision decision )
        {
            // Same terminal, card acceptor and global search, but for the ALLOWED_TRAN_TYPES
            // option.
            final DCCConfigKey cfgKey = this.getCardAcceptorConfigKey( tran, ECardAcceptorConfigOption.ALLOWED_TRAN_TYPES );

            boolean isAllowedTranType = false;
            if ( cfgKey == null )
            {
            	// Without configuration only types 00 and 20 are allowed; for a card rate request
            	// the related transaction type is the one tested.
            	isAllowedTranType = ( isGoodsAndServicesTran( tran ) || isRefundTran( tran ) );
        		decision.setAllowedTranTypeResult( null, null, isAllowedTranType, ScreeningDecision.EAdditionalInfo.NO_MATCHING_CONFIG );
                return isAllowedTranType;
            }

            // The loader stores only non-empty lists of two-character entries, so any matched key
            // holds at least one type.
            List<String> tranTypes = (List<String>)this.cardAcceptorDCCCfg.get( cfgKey );
            // An exact string match against getTranType; a card rate request is judged by its
            // related transaction type.
            isAllowedTranType = tranTypes.contains( getTranType( tran ) );
            
            decision.setAllowedTranTypeResult( cfgKey, tranTypes, isAllowedTranType, null );
            return isAllowedTranType;
        }

        /**
         * Check contactless allowed flag for terminal-specific and global card acceptors
         * @param tran - the transaction
         * @param decision - the screening decision
         * @return true if contactless is allowed
         */
        private Boolean isContactlessAllowed( Tran tran, ScreeningDecision decision )
        {
            // Same terminal, card acceptor and global search, but for the ALLOW_CTLS option.
            final DCCConfigKey cfgKey = this.getCardAcceptorConfigKey( tran, ECardAcceptorConfigOption.ALLOW_CTLS );

        	if ( cfgKey == null )
            {
        		// With no contactless entry at any level contactless transactions are allowed.
        		decision.setContactlessResult( null, null, true, ScreeningDecision.EAdditionalInfo.NO_MATCHING_CONFIG );
    			return true;
            }

        	// The loader stores ALLOW_CTLS only for non-null flags, so any matched key holds a
        	// Boolean.
        	Boolean isContactlessAllowed = (Boolean) this.cardAcceptorDCCCfg.get( cfgKey );
        	decision.setContactlessResult( cfgKey, isContactlessAllowed, isContactlessAllowed, null );
            return isContactlessAllowed;
        }
       
        /**
         * Check DCC allowed flag for card types
         * @param tran - the transaction 
         * @return true if tran is of an allowed card type
         */
        private boolean isCardTypeAllowed( Tran tran, ScreeningDecision decision )
        {
            // The card type comes from in-memory transaction data rather than the stored detail.
            final String cardType = tran.mem.card_type;
            
            if ( cardType == null )
            {
               // A transaction with no card type passes without any result recorded, so the event
               // text has no card type section; returning first also avoids CardTypeDCCConfigKey,
               // which rejects a null card type.
               return true;
        	}
            
            final String cardAcceptor = tran.db.card_acceptor_id_code;

            CardTypeDCCConfigKey cfgKey = null;
            
    		// Without a participant only participant-less card type entries are searched.
    		if ( tran.mem.participant_id == null )
			{
    			cfgKey = getCardTypeKey( null, cardType, cardAcceptor );
			}
			else
			{
				// first check with participant Id ...
				cfgKey = getCardTypeKey( tran.mem.participant_id, cardType, cardAcceptor );
				// Nothing matched for the participant, so both levels are searched again without
				// it.
				if ( cfgKey == null ) 
				{ 
					// ... then check without participant Id 
					cfgKey = getCardTypeKey( null, cardType, cardAcceptor ); 
				}	
			}

    		if ( cfgKey == null )
    		{
    			// No card type entry at any level lets the transaction pass this check.
    			decision.setCardTypeResult( null, null, true, ScreeningDecision.EAdditionalInfo.NO_MATCHING_CONFIG );
    			return true;
    		}

    		// A matched key always has a value, since the loader puts a Boolean for every row it
    		// reads.
    		Boolean isDCCAllowed = this.cardTypeDCCCfg.get( cfgKey );
    		decision.setCardTypeResult( cfgKey, isDCCAllowed, isDCCAllowed, null );
    		return isDCCAllowed;
        }
        
        /**
         * Retrieve terminal-specific or global card acceptor configuration
         * @param tran - the transaction
         * @param configOption - the config option required 
         * @return configuration key that exists in the map, or null if no configuration applies
         */
        private DCCConfigKey getCardAcceptorConfigKey( Tran tran, ECardAcceptorConfigOption configOption )
        {
            // Terminal and card acceptor ids come from the stored transaction detail; either may
            // be null, which simply makes the more specific keys equal the less specific ones.
            final String termId = tran.db.card_acceptor_term_id;
            final String cardAcceptor = tran.db.card_acceptor_id_code;
        	
            DCCConfigKey cfgKey = null;

            // Without a participant the search covers only participant-less keys.
            if ( tran.mem.participant_id == null )
            {
            	cfgKey = this.getCardAcceptorConfigKey( null, cardAcceptor, termId, configOption );
            }
            else
            {
            	// first check with participant Id ...
            	cfgKey = this.getCardAcceptorConfigKey( tran.mem.participant_id, cardAcceptor, termId, configOption );
            	// Example: participant 7, card acceptor A1, terminal T1 tries 7 with A1 and T1, 7
            	// with A1, 7 alone, then the same three levels without a participant, stopping at
            	// the first key present.
            	if ( cfgKey == null ) 
            	{ 
            		// ... then check without participant Id 
            		cfgKey = this.getCardAcceptorConfigKey( null, cardAcceptor, termId, configOption ); 
            	}	
            }

            return cfgKey;
        }
            
        /**
         * Retrieve terminal-specific or global card acceptor configuration ordered by specificity, if it exists
         * @param participantId - the participant Id
         * @param cardAcceptor - the card acceptor
         * @param termId - the terminal Id
         * @return DCCConfigKey
         */
        private DCCConfigKey getCardAcceptorConfigKey( Integer participantId, String cardAcceptor, String termId, ECardAcceptorConfigOption configOption )
        {
            // Key strings hold the participant, card acceptor, terminal and option ordinal, so
            // each option is searched independently: a terminal may have its own ALLOW_DCC entry
            // while its amount range comes from the global level.
            DCCConfigKey termKey = new DCCConfigKey(participantId, cardAcceptor, termId, configOption);
            if ( this.cardAcceptorDCCCfg.containsKey( termKey ) )
            	return termKey;
            
            // Card acceptor level, meaning rows with no terminal id.
            DCCConfigKey cardAcceptorKey = new DCCConfigKey(participantId, cardAcceptor, null, configOption);
            if ( this.cardAcceptorDCCCfg.containsKey( cardAcceptorKey ) )
            	return cardAcceptorKey;
            
            // Global level for this participant, or the fully global entry when participantId is
            // null.
            DCCConfigKey globalKey = new DCCConfigKey(participantId, null, null, configOption);
            if ( this.cardAcceptorDCCCfg.containsKey( globalKey ) )
            	return globalKey;
            
        	return null;
		}

        /**
         * Retrieve card acceptor card type configuration
         * @param participantId - the participant Id
         * @param cardType - the card type
         * @param cardAcceptor - the card acceptor
         * @return CardTypeDCCConfigKey
         */
        private CardTypeDCCConfigKey getCardTypeKey( Integer participantId, String cardType, String cardAcceptor )
        {
        	// Most specific first: card type restricted to this card acceptor.
        	CardTypeDCCConfigKey cardAcceptorKey = new CardTypeDCCConfigKey( participantId, cardType, cardAcceptor );
        	if ( this.cardTypeDCCCfg.containsKey( cardAcceptorKey ) )
        		return cardAcceptorKey;
        	
        	// Then the card type on its own, matching rows loaded with a null card acceptor.
        	CardTypeDCCConfigKey cardTypeKey = new CardTypeDCCConfigKey( participantId, cardType, null );
        	if ( this.cardTypeDCCCfg.containsKey( cardTypeKey ) )
        		return cardTypeKey;
        	
        	// The caller treats null as no configuration and lets the card type pass.
        	return null;
        }
        
        /**
         * Get the receipt configuration that applies to the given card acceptor and card type
         * @param participantId
         * @param cardAcceptor
         * @param cardType
         * @param tranType
         * @return ReceiptConfig or <code>null</code> if none was found
         */
        private ReceiptConfig getReceiptConfig(	Integer participantId, 
        										String cardAcceptor, 
        										String cardType, 
        										String tranType )
        {
        	// Searched from most to least specific: card acceptor with transaction type, card
        	// acceptor alone, transaction type alone, then the card type by itself. The first key
        	// present wins, even if a less specific entry exists too.
        	ReceiptConfigKey cardAcceptorTranTypeKey = new ReceiptConfigKey( participantId, cardAcceptor, cardType, tranType );
        	
            if ( this.receiptCfg.containsKey( cardAcceptorTranTypeKey ) )
            	return this.receiptCfg.get( cardAcceptorTranTypeKey );
            
        	// Card acceptor entry whose transaction type column was null, so it covers every
        	// transaction type.
        	ReceiptConfigKey cardAcceptorCardTypeKey = new ReceiptConfigKey( participantId, cardAcceptor, cardType, null );
        	
            if ( this.receiptCfg.containsKey( cardAcceptorCardTypeKey ) )
            	return this.receiptCfg.get( cardAcceptorCardTypeKey );
            	
        	// Entry for any card acceptor but only this transaction type.
        	ReceiptConfigKey tranTypeKey = new ReceiptConfigKey( participantId, null, cardType, tranType );
        	
            if ( this.receiptCfg.containsKey( tranTypeKey ) )
            	return this.receiptCfg.get( tranTypeKey );
            
        	// Least specific level: any card acceptor and any transaction type for this card type.
        	ReceiptConfigKey cardTypeKey = new ReceiptConfigKey( participantId, null, cardType, null );

            if ( this.receiptCfg.containsKey( cardTypeKey ) )
            	return this.receiptCfg.get( cardTypeKey );
            
        	// No match at any of the four levels; the caller either retries without the
        	// participant or uses null receipt text.
        	return null;
        }

        /**
         * Set the values for the currency conversion
         * @param tran -- the transaction
         * @param receiptText1
         * @param receiptText2
         * @throws Exception 
         */
        private void setRspCurrencyConvInfo( Tran tran, String receiptText1, String receiptText2 )
            throws Exception
        {
            // get request and response structured data
            StructuredData reqStructData = tran.db.getStructuredDataReqInstance();
            // A missing response structured data starts empty so the info can still be added.
            StructuredData rspStructData = tran.db.getStructuredDataRspInstance();
            if ( rspStructData == null )
            {
                rspStructData = new StructuredData();
            }
            
            // remove currency conv info field from response if it exists
            if ( rspStructData.get( "Belvidor:CurrencyConvInfo" ) != null )
            {
                // Any earlier conversion info in the response is removed, so only the request's
                // info, if present, can end up there.
                rspStructData.remove( "Belvidor:CurrencyConvInfo" );
            }
            // Stays null when the request has no structured data or no conversion info; the
            // response then has no conversion info at all.
            CurrencyConvInfo rspCurrencyConvInfo = null;

            if ( reqStructData != null ) 
            {
                // The request's info object is reused and updated with receipt text before going
                // into the response.
                rspCurrencyConvInfo = reqStructData.getCurrencyConvInfo();
            }
            
            // set the values for the currency conversion on response detail
            if ( rspCurrencyConvInfo != null )
            {            	
            	// format the receipt text
                String formattedReceiptText1 = this.receiptTxtFormatter.format( rspCurrencyConvInfo, receiptText1 );
                // format returns null for null text, so the receipt text fields are set to null
                // when no receipt entry matched. An unparseable timestamp token throws here,
                // before the response is changed.
                String formattedReceiptText2 = this.receiptTxtFormatter.format( rspCurrencyConvInfo, receiptText2 );
                // Both texts are formatted before either is set, so a failure in the second leaves
                // the info object unchanged.
                rspCurrencyConvInfo.setRcptTxt1( formattedReceiptText1 );
                rspCurrencyConvInfo.setRcptTxt2( formattedReceiptText2 );

                // update structured data
                rspStructData.putCurrencyConvInfo( rspCurrencyConvInfo );
            }

            // update the response structured data
            if ( rspStructData.isEmpty() )
            {
                // An empty result clears the response field rather than storing an empty
                // structured data string.
                tran.db.structured_data_rsp = null;
            }
            else
            {
                // Otherwise every remaining response entry is written back together with the
                // updated conversion info.
                tran.db.structured_data_rsp = rspStructData.toMsgString();
            }
        }

        /**
         * Load DCC card type configuration
         * @throws SQLException
         * @throws XTmDCCInvalidConfig 
         */
        private void loadCardTypeDCCConfig()
    		throws SQLException, XTmDCCInvalidConfig
        {
            // clear to avoid invalid entries
        	this.cardTypeDCCCfg.clear();
            
            // Resources start null so the finally block can release whatever was actually opened.
            Connection cn = null;
            Statement stmt = null;
            ResultSet rs = null;

            try
            {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.createStatement();
                
                // get all DCC card type configuration
                rs = stmt.executeQuery(
                    "SELECT participant_id, card_type, card_acceptor, allow_dcc " +
                    "FROM tm_dcc_card_type_cfg" );
                
                while ( rs.next() )
                {
                    // Column indices follow the SELECT list order, so changing the query needs the
                    // reads below changed to match.
                    int j = 1;
                    
                    // getInt returns 0 for a NULL column, so wasNull is what tells a
                    // participant-less row from participant 0.
                    Integer participantId = rs.getInt( j++ );
                    if ( rs.wasNull() )
                    {
                    	participantId = null;
                    }
                    
                    String cardType = rs.getString( j++ );
                    String cardAcceptor = rs.getString( j++ );
                    // A NULL allow_dcc reads as false here, so such a row blocks DCC for its card
                    // type.
                    boolean allowDcc = rs.getBoolean( j++ );
                    
                    // In a multi-tenant deployment one card-acceptor-specific row without a
                    // participant aborts the whole load, leaving the map with only the rows read
                    // before it.
                    if ( SystemProperties.isMultiTenantEnvironment() && 
                         participantId == null && 
                         cardAcceptor != null ) 
                    {
                        throw new XTmDCCInvalidConfig("DCC card type configuration found for specific card acceptors, or specific terminals " + 
                                                      "for a card acceptor that are not mapped to a participant. In a multi-tenant deployment all " + 
                                                      "DCC configuration for specific card acceptors, or specific terminals for a card acceptor " +
                                                      "must be mapped to a participant." );                
                    }
                    
                    CardTypeDCCConfigKey cfgKey = new CardTypeDCCConfigKey( participantId, cardType, cardAcceptor );
                    // Rows that produce the same key overwrite one another, and the last row read
                    // wins.
                    this.cardTypeDCCCfg.put( cfgKey, allowDcc );                    
                }                
                // Commits only after every row has been read; an exception skips it, but cleanup
                // still runs.
                JdbcManager.commit( cn, stmt, rs );
            }
            finally
            {
                // Runs on success and on failure, releasing whichever of the connection, statement
                // and result set were opened.
                JdbcManager.cleanup( cn, stmt, rs );
            }
        }

        /**
         * Load DCC allowed configuration at card acceptor, and terminal level. Card acceptors and terminals
         * can also be restricted for particular transaction types, and/or by amount range.
         * @throws SQLException
         * @throws XTmDCCInvalidConfig 
         */
        private void loadDCCConfig() 
    		throws SQLException, XTmDCCInvalidConfig
        {
            // clear to avoid invalid entries
        	this.cardAcceptorDCCCfg.clear();
            
            Connection cn = null;
            CallableStatement stmt = null;
            ResultSet rs = null;

            try
            {
                cn = JdbcManager.getDefaultConnection();
                // The procedure's columns are read in this order: participant, card acceptor,
                // terminal, allow DCC, minimum, maximum, currency code, allowed transaction types
                // and allow contactless. One row can yield up to four map entries, one per option.
                stmt = cn.prepareCall(
                    "{call tm_dcc_cfg_get}" );
                
                // get all DCC card acceptor configuration
                rs = stmt.executeQuery();
                
                while ( rs.next() )
                {
                    // Index into the result set columns, advanced once per read so the reads must
                    // keep the procedure's column order.
                    int j = 1;
                    
                    // Stay null unless the column holds a value, so a missing bound is kept apart
                    // from a bound of zero.
                    Double amountRangeMinDec = null;
                    Double amountRangeMaxDec = null;
                    
                    // getInt returns 0 for NULL, hence the wasNull check that follows.
                    Integer participantId = rs.getInt( j++ );
                    if ( rs.wasNull() )
                    	participantId = null;
                    
                    String cardAcceptor = rs.getString( j++ );
                    String termId = rs.getString( j++ );

                    // Here a terminal id without a participant also triggers the check, unlike the
                    // card type and receipt loaders, which look only at the card acceptor.
                    if ( SystemProperties.isMultiTenantEnvironment() && participantId == null && 
                        ( cardAcceptor != null || termId != null ) ) 
                    {
                        throw new XTmDCCInvalidConfig("DCC card acceptor configuration found for specific card acceptors, or specific terminals " + 
                                                      "for a card acceptor that are not mapped to a participant. In a multi-tenant deployment all " + 
                                                      "DCC configuration for specific card acceptors, or specific terminals for a card acceptor " +
                                                      "must be mapped to a participant." );                
                    }
                    
                    // allow dcc flag
                    Boolean dccAllowed = rs.getBoolean( j++ );
                    // A NULL flag adds no ALLOW_DCC entry for this row, so lookups fall through to
                    // the card acceptor or global level instead of reading it as false.
                    if ( rs.wasNull() )
                	{
                    	dccAllowed = null;
                	}

                    if ( dccAllowed != null )
                    {
                    	this.cardAcceptorDCCCfg.put( new DCCConfigKey( participantId, cardAcceptor, termId, ECardAcceptorConfigOption.ALLOW_DCC ), dccAllowed );
                    }
                    
                    // getDouble returns 0 for NULL, so only a non-null column sets a bound.
                    double amountRangeMin = rs.getDouble( j++ );
                    if ( !rs.wasNull() )
                    	amountRangeMinDec = amountRangeMin;

                    double amountRangeMax = rs.getDouble( j++ );
                    if ( !rs.wasNull() )
                    	amountRangeMaxDec = amountRangeMax;

                    String amountRangeCurrCode = rs.getString( j++ );
                    
                    // A range is stored only when a currency code is present, even if both bounds
                    // are null; without a code the bounds in this row are ignored.
                    if ( amountRangeCurrCode != null )
                    {
                    	// create the amount range configuration and adjust values
                        TranAmountRangeConfig cfg = new TranAmountRangeConfig( amountRangeMinDec, amountRangeMaxDec, amountRangeCurrCode );
                        // Bounds are clamped and checked before storing, so screening works only
                        // with adjusted values.
                        adjustTransactionRangeValues( cfg );
                        
                        // then store it
                        this.cardAcceptorDCCCfg.put( new DCCConfigKey( participantId, cardAcceptor, termId, ECardAcceptorConfigOption.TRAN_AMOUNT_RANGE ), cfg );
                    }
                    
                    String allowedTranTypesString = rs.getString( j++ );
                    if ( allowedTranTypesString != null )
                    {
                    	// Example: "00, 20" gives [00, 20]; a string with no valid entries gives
                    	// an empty list, which is not stored, so screening uses the default of 00
                    	// and 20.
                    	List<String> allowedTranTypes = splitAndTrimTranType( allowedTranTypesString );
                    	if ( !allowedTranTypes.isEmpty() )
                    	{
                        	this.cardAcceptorDCCCfg.put( new DCCConfigKey( participantId, cardAcceptor, termId, ECardAcceptorConfigOption.ALLOWED_TRAN_TYPES ), allowedTranTypes );                    		
                    	}
                    }
                    
                    // allow ctls flag
                    Boolean ctlsAllowed = rs.getBoolean( j++ );
                    // As with ALLOW_DCC, a NULL contactless flag stores nothing and leaves the
                    // decision to a less specific level.
                    if ( rs.wasNull() )
                	{
                    	ctlsAllowed = null;
                	}
                    if ( ctlsAllowed != null )
                    {
                    	this.cardAcceptorDCCCfg.put( new DCCConfigKey( participantId, cardAcceptor, termId, ECardAcceptorConfigOption.ALLOW_CTLS ), ctlsAllowed );
                    }
                }                
                // Commits only after every row was read; an exception leaves the map holding the
                // rows read so far.
                JdbcManager.commit( cn, stmt, rs );
            }
            finally
            {
                JdbcManager.cleanup( cn, stmt, rs );
            }
        }

        /**
         * Load DCC receipt text configuration by card type and card acceptor
         * @throws SQLException
         * @throws XTmDCCInvalidConfig 
         */
        private void loadReceiptConfig()
        	throws SQLException, XTmDCCInvalidConfig
        {
            // clear to avoid invalid entries
        	this.receiptCfg.clear();
            
            // Resources start null so the finally block releases only what was opened.
            Connection cn = null;
            Statement stmt = null;
            ResultSet rs = null;

            try
            {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.createStatement();
                
                // get all DCC receipt text configuration
                rs = stmt.executeQuery(
                    "SELECT participant_id, card_acceptor, card_type, tran_type, receipt_text_1, receipt_text_2 " +
                    "FROM tm_dcc_receipt_cfg" );
                
                while ( rs.next() )
                {
                    int j = 1;

                    // getInt returns 0 for NULL, so wasNull separates a participant-less row from
                    // participant 0.
                    Integer participantId = rs.getInt( j++ );
                    if ( rs.wasNull() )
                    {
                    	participantId = null;
                    }
                    
                    // Column reads follow the SELECT list order; the card type must be non-null or
                    // the key constructor rejects the row.
                    String cardAcceptor = rs.getString( j++ );
                    String cardType = rs.getString( j++ );
                    String tranType = rs.getString( j++ );
                    String receiptTxt1 = rs.getString( j++ );
                    String receiptTxt2 = rs.getString( j++ );
                    
                    // Only a card acceptor without a participant is rejected; a participant-less
                    // row for a card type alone is allowed.
                    if ( SystemProperties.isMultiTenantEnvironment() && 
                        participantId == null && 
                        cardAcceptor != null ) 
                    {
                        throw new XTmDCCInvalidConfig("DCC receipt text configuration found for specific card acceptors, or specific terminals " + 
                                                      "for a card acceptor that are not mapped to a participant. In a multi-tenant deployment all " + 
                                                      "DCC configuration for specific card acceptors, or specific terminals for a card acceptor " +
                                                      "must be mapped to a participant." );                
                    }
                    
                    // Duplicate keys overwrite, so the last row read for a key decides its receipt
                    // text.
                    ReceiptConfigKey cfgKey = new ReceiptConfigKey( participantId, cardAcceptor, cardType, tranType );
                    // Empty receipt texts are stored as null, so they count as absent later on.
                    ReceiptConfig cfg = new ReceiptConfig( receiptTxt1, receiptTxt2 );
                    this.receiptCfg.put( cfgKey, cfg );                    
                }                
                // Commits only after every row was read; cleanup below runs either way.
                JdbcManager.commit( cn, stmt, rs );
            }
            finally
            {
                JdbcManager.cleanup( cn, stmt, rs );
            }
        }

        /**
         * Check that POS Entry Mode matches one of the 3 defined contactless indicators
         * @param tran transaction to check
         * @return true if Pos Entry Mode is set and indicates contactless
         */
        private static boolean isContactlessTran( Tran tran )
		{
			try
			{
				// No POS entry mode means not contactless, so the contactless flag is never
				// consulted.
				if ( tran.db.pos_entry_mode == null ) 
				{ 
					return false; 
				}
				else
				{
					// Parsing can throw XFieldUnableToConstruct, which is recorded as an event and
					// treated as not contactless.
					PosEntryMode pem = new PosEntryMode( tran.db.pos_entry_mode );
					String panEntryMode = pem.getPanEntryMode();
					
					// Only these three PAN entry mode values count as contactless; any other value
					// returns false.
					if ( !"07".equals( panEntryMode ) &&
							!"82".equals( panEntryMode ) &&
							!"91".equals( panEntryMode ) )
					{
						return false;
					}
				}
			}
			catch ( XFieldUnableToConstruct e )
			{
				EventRecorder.recordEvent( e );
				return false;
			}
	        
			// Reached only when the PAN entry mode is one of the three values above.
			return true;
		}

        /**
         * 
         * @param tran transaction
         * @return true if the original transaction was a goods and services / purchase transaction
         */
        private static boolean isGoodsAndServicesTran( Tran tran )
        {
        	// Uses getTranType, so a card rate request is classed by its related transaction type.
        	return "00".equals( getTranType( tran ) );
        }
        
        /**
         * @param tran transaction to check
         * @return true if is a refund transaction, false otherwise
         */
        private static boolean isRefundTran( Tran tran )
        {
        	// Also goes through getTranType, so a card rate request counts as a refund when its
        	// related type is 20.
        	return "20".equals( getTranType( tran ) );
        }
        
        /**
         * @param tran transaction to look at
         * @return the original transaction type for this transaction
         */
        private static String getTranType( Tran tran )
        {
        	// A card rate request carries the type of the transaction it refers to in
        	// related_tran_type; every other transaction uses its own tran_type.
        	if ( tranIsCardRateRequest( tran ) )
        	{
        		return tran.mem.related_tran_type;
        	}
        	else
        	{
        		return tran.db.tran_type;
        	}
        	
        }
        
        /**
         * @param tran transaction to check
         * @return true if the transaction is a message class 6 request with extended tran type 3040
         */
        private static boolean tranIsCardRateRequest( Tran tran )
        {
        	// Both parts must match: message class 6 alone or extended type 3040 alone is not a
        	// card rate request.
        	return ( 6 == tran.db.msg_class && "3040".equals( tran.db.extended_tran_type ) );    		
        }
        
        
        /**
         * Adjust the min and max transaction values
         * @param dccConfig config to adjust
         */
        static void adjustTransactionRangeValues( TranAmountRangeConfig dccConfig )
        {
            // values must be not less than 0
            if ( dccConfig.amountRangeMin != null &&
                dccConfig.amountRangeMin < 0 )
            {            
            	// A negative bound is dropped rather than set to zero, so that side of the range
            	// becomes unlimited.
            	dccConfig.amountRangeMin = null;
            }
            if ( dccConfig.amountRangeMax != null &&
                dccConfig.amountRangeMax < 0 )
            {            
            	dccConfig.amountRangeMax = null;
            }
        	
            // minimum value must not be more than 999999999999     
            if ( dccConfig.amountRangeMin != null &&
                new BigDecimal( dccConfig.amountRangeMin.doubleValue() ).compareTo( TranAmountRangeConfig.MAX_TRAN_AMOUNT ) > 0 )
            {            
            	// Clamped to the largest amount allowed. The comparison uses an exact BigDecimal
            	// of the double, so only values truly above the limit are changed.
            	dccConfig.amountRangeMin = TranAmountRangeConfig.MAX_TRAN_AMOUNT.doubleValue();
            }
            // maximum value must not be more than 999999999999
            if ( dccConfig.amountRangeMax != null &&
                new BigDecimal( dccConfig.amountRangeMax.doubleValue() ).compareTo( TranAmountRangeConfig.MAX_TRAN_AMOUNT ) > 0 )
            {            
            	// Clamping happens before the min and max comparison below. Example: min 2e12 and
            	// max 3e12 both become 999999999999 and are equal, so the max is kept.
            	dccConfig.amountRangeMax = TranAmountRangeConfig.MAX_TRAN_AMOUNT.doubleValue();
            }
            
            // maximum value must be greater than or equal to the minimum value
            if ( dccConfig.amountRangeMin != null &&
                dccConfig.amountRangeMax != null &&
                dccConfig.amountRangeMax < dccConfig.amountRangeMin )
            {
                // the specified max value is lower than the min value. Ignore the value. 
            	dccConfig.amountRangeMax = null;
            }
        }


        /**
         * Split and trim allowed tran types
         * @param allowedTranTypesString comma separated list of ISO8583 subfield 3 transaction types
         * @return list containing the individual transaction types
         */
        static List<String> splitAndTrimTranType( String allowedTranTypesString )
        {
        	// split at any comma and whitespace around it
        	String[] splitTranTypes = allowedTranTypesString.replaceAll( "\\s+", "" ).split( "," );
        	
        	// into a list at the same time ignoring every tran type that doesn't match the specification
        	List<String> correctTranTypesList = new ArrayList<String>();
        	// Whitespace was stripped before splitting, so "0 0" becomes "00". Example: "00, 20
        	// ,x,123" becomes [00, 20], since x and 123 fail the length check.
        	for ( String tranType : splitTranTypes )
        	{
        		// Entries must be exactly two characters and pass Validator.isValidN; an empty
        		// input string yields one empty entry, which is dropped and leaves the list empty.
        		if ( tranType.length() == 2 && Validator.isValidN( tranType ) )
        		{
        			correctTranTypesList.add( tranType );
        		}
        	}
        	
        	// Order and duplicates from the input are kept, which only affects the listing in the
        	// event text.
        	return correctTranTypesList;
        }
        
        // =====================================================================
        // Keep configuration keys and values
        // =====================================================================
        static enum ECardAcceptorConfigOption
        {
        	/**
        	 * The ordinal goes into every DCCConfigKey string, so the four options of one location
        	 * map to four distinct keys in the same map.
        	 */
        	ALLOW_DCC,
        	ALLOWED_TRAN_TYPES,
        	TRAN_AMOUNT_RANGE,
        	ALLOW_CTLS
        }
        
        /**
         * Equality, hashing and ordering all use one joined string of the three parts, with an
         * empty string for a missing participant or card acceptor.
         */
        static class CardTypeDCCConfigKey implements Comparable<CardTypeDCCConfigKey>
        {            
            /**
             * The joined string used for equality, hashing and ordering; formattedString is kept
             * apart for readable output.
             */
            private String key = null;
            private String formattedString;
            private static final String ALL = "All";
            private static final String CARD_TYPE_KEY = "Participant Id [%s], Card Type [%s], Card Acceptor Id [%s]";

            public CardTypeDCCConfigKey( Integer participantId, String cardType, String cardAcceptor )
            {
            	// The card type is mandatory, so the ALL substitution below never applies to it.
            	Parameters.requireNonNull( cardType, "cardType" );

            	String participantIdStr = "";

            	// Used only for the readable event text in ScreeningDecision, where missing parts
            	// show as All.
            	formattedString = String.format( CARD_TYPE_KEY,
            		                             participantId == null ? ALL : participantId,
            		                             cardType == null ? ALL : cardType,
            		                             cardAcceptor == null ? ALL : cardAcceptor );
            	
            	if ( participantId != null )
                {
                	participantIdStr = participantId.toString();
                }
            	if ( cardAcceptor == null )
                {
                    cardAcceptor = "";
                }

                // Example: participant 7, card type CT1 and no card acceptor give "7:CT1:"; no
                // participant and card acceptor A1 give ":CT1:A1".
                this.key = participantIdStr + ":" + cardType + ":" + cardAcceptor;
            }

            public boolean equals( Object obj )
            {
                if( obj == null ) { return false; }
                // Requires the exact same class, so a subclass instance never equals a key of this
                // class.
                if( obj.getClass() != this.getClass() ) { return false; }

                CardTypeDCCConfigKey otherObj = (CardTypeDCCConfigKey)obj;

                // Compares only the joined string, so two keys built from the same three parts are
                // equal.
                return this.key.equals( otherObj.key );
            }

            public int hashCode()
            {
                // Matches equals by hashing the same joined string.
                return this.key.hashCode();
            }

            public int compareTo( CardTypeDCCConfigKey obj )
            {
                // Ordering within the TreeMap is plain string order of the joined keys.
                return this.key.compareTo( obj.key );
            }

            public String toString()
            {
                return this.key;
            }
            
            public String getFormattedString()
            {
            	return this.formattedString;
            }
        }
        
        static class TranAmountRangeConfig
        {
        	/**
        	 * Upper limit used when clamping configured bounds and shown as the maximum when none
        	 * is configured.
        	 */
        	private static final BigDecimal MAX_TRAN_AMOUNT = new BigDecimal( "999999999999" );
        	
            /**
             * A null bound means that side of the range is not limited.
             */
            private Double amountRangeMin;
            private Double amountRangeMax;
            /**
             * Compared with the transaction currency; a mismatch skips the amount check.
             */
            private String amountRangeCurrCode;

            public TranAmountRangeConfig( Double amountRangeMin, Double amountRangeMax, String amountRangeCurrCode )
            {
            	this.amountRangeMin = amountRangeMin;
            	this.amountRangeMax = amountRangeMax;
            	this.amountRangeCurrCode = amountRangeCurrCode;
            }
            
            public Double getAmountRangeMin()
            {
            	return amountRangeMin;
            }
            
            public Double getAmountRangeMax()
            {
            	return amountRangeMax;
            }
            
            public String getAmountRangeCurrCode()
            {
            	return amountRangeCurrCode;
            }
        }
        
        
        static class DCCConfigKey implements Comparable<DCCConfigKey>
        {
        	
            private String key = null;
            private String formattedString;
            private static final String ALL = "All";
            private static final String DCC_KEY = "Participant Id [%s], Card Acceptor Id [%s], Terminal Id [%s]";
            
            /**
             * The option ordinal is appended, so one location yields different keys per option.
             */
            public DCCConfigKey( Integer participantId, String cardAcceptor, String termId, ECardAcceptorConfigOption option )
            {
                String participantIdStr = "";
                
                // Used only for the event text, where missing parts show as All; the option does
                // not appear in it.
                formattedString = String.format( DCC_KEY,
                                                 participantId == null ? ALL : participantId,
                                                 cardAcceptor == null ? ALL : cardAcceptor,
                                                 termId == null ? ALL : termId );
                
                if ( participantId != null )
                {
                	participantIdStr = participantId.toString();
                }
            	if ( cardAcceptor == null )
                {
                    cardAcceptor = "";
                }
                if ( termId == null )
                {
                	termId = "";
                }

                // Example: participant 7, card acceptor A1, no terminal and ALLOW_DCC give
                // "7:A1::0"; the global entry for that option is ":::0".
                this.key = participantIdStr + ":" + cardAcceptor + ":" + termId + ":" + option.ordinal();
            }

            public boolean equals( Object obj )
            {
                if( obj == null ) { return false; }
                // Requires the exact same class, so a subclass instance never equals a key of this
                // class.
                if( obj.getClass() != this.getClass() ) { return false; }

                DCCConfigKey otherObj = (DCCConfigKey)obj;

                // Two keys are equal when their four parts, after null replacement, are the same.
                return this.key.equals( otherObj.key );
            }

            public int hashCode()
            {
                // Matches equals by hashing the same joined string.
                return this.key.hashCode();
            }

            public int compareTo( DCCConfigKey obj )
            {
                // Orders keys by their joined string within the TreeMap.
                return this.key.compareTo( obj.key );
            }

            public String toString()
            {
                return this.key;
            }
            
            public String getFormattedString()
            {
            	return this.formattedString;
            }
        }
        
        /**
         * Holds the two receipt texts for one key; either may be null.
         */
        static class ReceiptConfig
        {
        	private String receiptTxt1 = null;
        	
        	private String receiptTxt2 = null;
        	
        	public ReceiptConfig( String receiptTxt1, String receiptTxt2 )
        	{
        		// Empty texts become null, so setResponseData treats them as absent and does not
        		// raise on a formatting failure.
        		if ( receiptTxt1 != null && receiptTxt1.length() == 0 )
        		{
        			receiptTxt1 = null;
        		}
        		if ( receiptTxt2 != null && receiptTxt2.length() == 0 )
        		{
        			receiptTxt2 = null;
        		}
        		
        		// Stored after normalising, so an empty text never reaches the formatter.
        		this.receiptTxt1 = receiptTxt1;
        		this.receiptTxt2 = receiptTxt2;
        	}
        }
        
        static class ReceiptConfigKey implements Comparable<ReceiptConfigKey>
        {            
            private String key = null;

            public ReceiptConfigKey( Integer participantId, String cardAcceptor, String cardType, String tranType )
            {
            	// The card type is mandatory; the other parts may be null and become empty strings
            	// in the key.
            	Parameters.requireNonNull( cardType, "cardType" );
            	
            	String partiticpantIdStr = "";
            	if ( participantId != null )
                {
                	partiticpantIdStr = participantId.toString();
                }
            	if ( cardAcceptor == null )
                {
            		cardAcceptor = "";
                }
                if ( tranType == null )
                {
                	tranType = "";
                }

                // The part order here is participant, card acceptor, card type, transaction type,
                // unlike CardTypeDCCConfigKey. Example: no participant, card acceptor A1, card
                // type CT1 and no transaction type give ":A1:CT1:".
                this.key = partiticpantIdStr + ":" + cardAcceptor + ":" + cardType + ":" + tranType;
            }
            
            @Override
            public int hashCode()
            {
                // Matches equals by hashing the same joined string.
                return this.key.hashCode();
            }

            @Override
            public boolean equals( Object other )
            {
                if ( other == null ) return false;
                // Requires the exact same class, so a subclass instance never equals a key of this
                // class.
                if ( other.getClass() != this.getClass() ) return false;
                
                // Equal when all four parts, after null replacement, are the same.
                return this.key.equals( ( (ReceiptConfigKey)other ).key );
            }

            @Override
            public String toString()
            {
                // Returns the joined key string.
                return this.key;
            }
            
            public int compareTo( ReceiptConfigKey other )
            {
            	// Orders keys by their joined string within the TreeMap.
            	return this.key.compareTo( other.key );
            }
        }
  
    /**
     * Collects, for one screening, each check's matched key, configured value, outcome and extra
     * info, and renders them as the event text. A check that never ran leaves its fields null and
     * is left out of that text.
     */
    private static class ScreeningDecision
    {
    
        // the five things that we're interested in
		private DCCConfigKey allowedFlagKey;
		/**
		 * Configured values sit beside their keys so the event text can show which entry decided
		 * each check.
		 */
		private Boolean allowedFlagValue;
		private CardTypeDCCConfigKey cardTypeKey;
		private Boolean cardTypeValue;
		private DCCConfigKey amountRangeKey;
		private TranAmountRangeConfig amountRangeValue;
		private DCCConfigKey allowedTranTypesKey;
		private List<String> allowedTranTypesValue;
		private DCCConfigKey contactlessKey;
		private Boolean contactlessValue;
    
		/**
		 * Stays false unless every check passed and isDCCAllowed called setTranEligible.
		 */
		private boolean decision = false;

		// these are our screening results
		private Boolean cardTypeResult;
		/**
		 * Combined outcome of the four card acceptor level checks; it stays null until the first
		 * of them reports.
		 */
		private Boolean cardAcceptorResult;
		private Boolean allowedFlagResult;
		private Boolean amountRangeResult;
		private Boolean allowedTranTypeResult;
		private Boolean contactlessResult;

		private EAdditionalInfo cardTypeInfo;
		private EAdditionalInfo allowedFlagInfo;
		private EAdditionalInfo amountRangeInfo;
		private EAdditionalInfo allowedTranTypeInfo;
		private EAdditionalInfo contactlessInfo;
		
		// tran details
		private String sourceNode;
		private String sourceNodeKey;
		private long tranNumber;
		private Integer participantId;
		private String cardType;
		private String cardAcceptorId;
		private String terminalId;
		private String tranType;
		private Double amountTranRequested;
		private String posEntryMode;
		
		/**
		 * Used between the detail lines of the event text.
		 */
		private static final String LS = System.getProperty( "line.separator" );
        /**
         * The first break after the heading is a fixed \n while the rest use the platform line
         * separator.
         */
        private static final String TRANSACTION_DETAILS =
        	"Transaction details:"
        	+ "\n\tSource Node [%s]" + LS
        	+ "\tSource Node Key [%s]" + LS
        	+ "\tTransaction Number [%s]" + LS
        	+ "\tParticipant Id [%s]" + LS
        	+ "\tCard Type [%s]" + LS
        	+ "\tCard Acceptor Id [%s]" + LS
        	+ "\tTerminal Id [%s]" + LS
        	+ "\tTransaction Type [%s]" + LS
        	+ "\tRequested Amount [%s]" + LS
        	+ "\tPOS Entry Mode [%s]" + LS
        	+ "Is DCC allowed to be offered ? %s";        	
        /**
         * Filled in with the minimum, maximum and currency code of a matched range.
         */
        private static final String AMOUNT_RANGES = "Minimum Amount [%s], Maximum Amount [%s], Currency Code [%s]";
        private static final String NO_CONFIG = "No matching configuration found";
        private static final String CARD_TYPE_ALLOWED = "Is DCC allowed for the card type ?";
        private static final String CARD_ACCEPTOR_ALLOWED = "Is DCC allowed for the card acceptor ?";
        
        /**
         * Extra reasons shown in the event text: no matching entry, or a currency mismatch that
         * skipped the amount check.
         */
        private enum EAdditionalInfo
        {
        	NO_MATCHING_CONFIG,
        	CURRENCY_CODE_MISMATCH
        }
		
        /**
         * Copies the transaction details at creation so the event text reflects the values seen
         * during screening.
         */
        public ScreeningDecision( Tran tran )
        {
        	this.sourceNode = tran.db.source_node;
        	this.sourceNodeKey = tran.db.source_node_key;
        	this.tranNumber = tran.db.tran_nr;
        	this.participantId = tran.mem.participant_id;
        	this.cardType = tran.mem.card_type;
        	this.cardAcceptorId = tran.db.card_acceptor_id_code;
        	this.terminalId = tran.db.card_acceptor_term_id;
        	// Uses getTranType, so the event shows the related type for a card rate request.
        	this.tranType = ConfigData.getTranType( tran );
        	// Keeps the requested amount so the event text can show it.
        	this.amountTranRequested = tran.db.amount_tran_requested;
        	this.posEntryMode = tran.db.pos_entry_mode;
        }
        
        public void setCardTypeResult( CardTypeDCCConfigKey key, Boolean value, boolean screeningResult, EAdditionalInfo info )
        {
        	this.cardTypeKey = key;
        	this.cardTypeValue = value;
        	this.cardTypeResult = screeningResult;
        	this.cardTypeInfo = info;
        }
        
        public void setAllowedFlagResult( DCCConfigKey key, Boolean value, boolean screeningResult, EAdditionalInfo info )
        {
        	this.allowedFlagKey = key;
        	this.allowedFlagValue = value;
        	this.allowedFlagResult = screeningResult;
        	this.allowedFlagInfo = info;
        	// Each card acceptor level setter also feeds setCardAcceptorResult, so one failing
        	// check turns the whole card acceptor result to failed.
        	setCardAcceptorResult( screeningResult );
        }
        
        public void setAllowedTranTypeResult( DCCConfigKey key, List<String> value, boolean screeningResult, EAdditionalInfo info )
        {
        	this.allowedTranTypesKey = key;
        	this.allowedTranTypesValue = value;
        	this.allowedTranTypeResult = screeningResult;
        	this.allowedTranTypeInfo = info;
        	// Folded into the card acceptor result like the other card acceptor level checks.
        	setCardAcceptorResult( screeningResult );
        }
        
        public void setTranAmountRangeResult( DCCConfigKey key, TranAmountRangeConfig value, boolean screeningResult, EAdditionalInfo info )
        {
        	this.amountRangeKey = key;
        	this.amountRangeValue = value;
        	this.amountRangeResult = screeningResult;
        	this.amountRangeInfo = info;
        	// Folded into the card acceptor result like the other card acceptor level checks.
        	setCardAcceptorResult( screeningResult );
        }
        
        public void setContactlessResult( DCCConfigKey key, Boolean value, boolean screeningResult, EAdditionalInfo info )
        {
        	this.contactlessKey = key;
        	this.contactlessValue = value;
        	this.contactlessResult = screeningResult;
        	this.contactlessInfo = info;
        	// Folded into the card acceptor result like the other card acceptor level checks.
        	setCardAcceptorResult( screeningResult );
        }
        
        public void setTranEligible( boolean isEligible )
        {
        	// Set only by isDCCAllowed, once every check has passed.
        	this.decision = isEligible;
        }
        
        public boolean isTranEligible()
        {
        	// Read by applyScreening to choose the status code and by toString for the summary
        	// line.
        	return this.decision;
        }
        
        public String toString()
        {
        	// The StringWriter collects the output and the PrintWriter adds line endings through
        	// println.
        	StringWriter strWriter = new StringWriter();
        	PrintWriter writer = new PrintWriter( strWriter );
        	try
        	{
        		// The amount is printed with no decimals and the final value reports the overall
        		// decision.
        		writer.println( String.format( TRANSACTION_DETAILS,
        		                               this.sourceNode,
        		                               this.sourceNodeKey,
        		                               this.tranNumber,
        		                               this.participantId,
        		                               this.cardType,
        		                               this.cardAcceptorId,
        		                               this.terminalId,
        		                               this.tranType,
        		                               this.amountTranRequested != null ? String.format( "%.0f", this.amountTranRequested ) : "No requested amount",
        		                               this.posEntryMode,
        		                               isTranEligible() ? "Yes" : "No" ) );
        		
        		// A null result means the check never ran, for example because the card type was
        		// null; the section is then left out.
        		if ( cardTypeResult != null )
        		{
        			toStringCardType( writer );
        		}
        			
        		// Printed once any card acceptor level check has run; each sub-check then shows
        		// only if it ran before screening stopped.
        		if ( cardAcceptorResult != null )
        		{
        			writer.println( "Card acceptor screening: " + ( cardAcceptorResult ? "Passed" : "Failed" ) );
        			if ( allowedFlagResult != null )
        			{
        				toStringAllowedFlag( writer );
        			}
        			
        			if ( allowedTranTypeResult != null )
        			{
        				toStringTranTypes( writer );
        			}
        			
        			if ( amountRangeResult != null )
        			{
        				toStringAmountRanges( writer );
        			}
        			
        			if ( contactlessResult != null )
        			{
        				toStringContactless( writer );
        			}
        		}
        	
        		// Read before the finally block closes the writer.
        		return strWriter.toString();
        	}
        	finally
        	{
        		// Closing the PrintWriter also closes the StringWriter, which holds no system
        		// resources.
        		writer.close();
        	}
        }
        
        private void setCardAcceptorResult( boolean screeningResult )
        {
        	// The first reported check sets the result and later ones AND into it. Example:
        	// allowed true then transaction type false gives false.
        	if ( cardAcceptorResult == null )
        	{
        		this.cardAcceptorResult = screeningResult;
        	}
        	else
        	{
        		// Compound AND on a Boolean unboxes and reboxes it; once false it stays false.
        		this.cardAcceptorResult &= screeningResult;
        	}
        }
        
        private void toStringCardType( PrintWriter writer )
        {
			// The configured value is unboxed only when a key matched, which also means a value is
			// present.
			writer.println( "Card type screening: " + ( cardTypeResult ? "Passed" : "Failed" ) );
			if ( EAdditionalInfo.NO_MATCHING_CONFIG.equals( cardTypeInfo ) )
			{
				writer.println( "\t" + NO_CONFIG + " - Screening skipped" );
			}
			else
			{
				writer.println( "\t" + CARD_TYPE_ALLOWED + ' ' + ( cardTypeValue ? "Yes" : "No" ) );
				writer.println( "\t\tMatched configuration - " + cardTypeKey.getFormattedString() );
			}
        }

        private void toStringAllowedFlag( PrintWriter writer )
		{
			// Prints the outcome, which for a matched key equals the configured flag.
			writer.println( "\t" + CARD_ACCEPTOR_ALLOWED + ' ' + ( allowedFlagResult ? "Yes" : "No" ) );
			if ( EAdditionalInfo.NO_MATCHING_CONFIG.equals( allowedFlagInfo ) )
			{
				// Missing configuration fails this check, unlike the other checks, which skip or
				// allow by default.
				writer.println( "\t" + NO_CONFIG + " - Screening failed" );				
			}
			else
			{
				writer.println( "\t\tMatched configuration - " + allowedFlagKey.getFormattedString() );
			}
		}

        private void toStringTranTypes( PrintWriter writer )
        {
			// Prints the outcome, then either the default rule or the matched types.
			writer.println( "\tIs transaction type eligible for DCC ? " + ( allowedTranTypeResult ? "Yes" : "No" ) );
			if ( EAdditionalInfo.NO_MATCHING_CONFIG.equals( allowedTranTypeInfo ) )
			{
				writer.println( "\t\t" + NO_CONFIG + " - Default to allowing types 00 and 20" );
			}
			else
			{
				// Each type is followed by a comma.
				StringBuilder listOfTranTypes = new StringBuilder();
				for ( String s : allowedTranTypesValue )
				{
					listOfTranTypes.append( s + ',' );
				}
				// The last character is cut off. Example: [00, 20] builds "00,20," and prints
				// "00,20".
				listOfTranTypes = new StringBuilder( listOfTranTypes.substring( 0, listOfTranTypes.length() - 1 ) );
				writer.println( "\t\tMatched configuration - " + allowedTranTypesKey.getFormattedString() + " with allowed transaction types [" + listOfTranTypes + "]" );
			}
        }

        private void toStringAmountRanges( PrintWriter writer )
        {
        	// Prints the outcome, then whether the check was skipped or which range applied.
        	writer.println( "\tIs transaction amount eligible for DCC ? " + ( amountRangeResult ? "Yes" : "No" ) );
			if ( EAdditionalInfo.NO_MATCHING_CONFIG.equals( amountRangeInfo ) )
			{
				writer.println( "\t\t" + NO_CONFIG + " - Screening skipped" );
			}
			else if ( EAdditionalInfo.CURRENCY_CODE_MISMATCH.equals( amountRangeInfo ) )
			{
				// The mismatch is shown as skipped because the amount check passes in that case.
				writer.println( "\t\tCurrency codes mismatched - Screening skipped" );
			}
			else
			{
                // The matched key is printed before the bounds.
                StringBuilder builder = new StringBuilder( "\t\tMatched configuration - " ).append( amountRangeKey.getFormattedString() ).append( " - " );
                // Shows 0 for a missing minimum and the maximum allowed amount for a missing
                // maximum, so the printed range reflects what the check enforces.
                builder.append( String.format( AMOUNT_RANGES,
                                               amountRangeValue.amountRangeMin != null ? String.format( "%.0f", amountRangeValue.amountRangeMin ) : 0,
                                               amountRangeValue.amountRangeMax != null ? String.format( "%.0f", amountRangeValue.amountRangeMax ) : TranAmountRangeConfig.MAX_TRAN_AMOUNT,
                                               amountRangeValue.amountRangeCurrCode
                ) );
                writer.println( builder.toString() );
			}
		}

        private void toStringContactless( PrintWriter writer )
        {
			// Prints the outcome, then the default rule or the matched key.
			writer.println( "\tIs contactless eligible for DCC ? " + ( contactlessResult ? "Yes" : "No" ) );
			if ( EAdditionalInfo.NO_MATCHING_CONFIG.equals( contactlessInfo ) )
			{
				// No contactless entry means contactless transactions are allowed.
				writer.println( "\t\t" + NO_CONFIG + " - Default to allowing contactless." );
			}
			else
			{
				writer.println( "\t\tMatched configuration - " + contactlessKey.getFormattedString() );
			}
		}
    }
        
    }

    /**
     * Creates receipt text by replacing tokens of the form ${name}. 
     */
    public static class ReceiptTextFormatter
    {
		/**
		 * Token names are lower case because format lowercases each name before matching, so
		 * ${CommRate} and ${commrate} are treated the same.
		 */
		private static final String COMMRATE = "commrate";	
		private static final String MARGRATE = "margrate";	
		private static final String PROVIDER = "provider";	
		private static final String RATE     = "rate";	

		private static final String RATESRC  = "ratesrc";

		private static final String SRCCURRCODE      = "srccurrcode";	
		private static final String SRCCURRALPHACODE = "srccurralphacode";	
		private static final String SRCCURRNAME      = "srccurrname";	
		private static final String SRCAMNT          = "srcamnt";

		private static final String TGTCURRCODE      = "tgtcurrcode";	
		private static final String TGTCURRALPHACODE = "tgtcurralphacode";	
		private static final String TGTCURRNAME      = "tgtcurrname";	
		private static final String TGTAMNT          = "tgtamnt";

		private static final String TIMESTAMP   = "timestamp";
		private static final String TIMESTAMPDATE = "timestampdate";
		private static final String TIMESTAMPTIME = "timestamptime";
		/**
		 * A passthrough token: reported by getRecognizedTokens, but since it is not a replacement
		 * token, format leaves ${n} in the text unchanged.
		 */
		private static final String NEWLINE     = "n";

		/**
		 * Names that format replaces with values; getTokenValue has a case for each of them.
		 */
		private static final List<String> REPLACEMENT_TOKENS;		
		/**
		 * Names that are recognised but left in the text as written.
		 */
		private static final List<String> PASSTHROUGH_TOKENS;
        static 
        {
        	// Order here sets the order returned by getRecognizedTokens.
        	List<String> replacements = new ArrayList<String>();
    		replacements.add( COMMRATE );
    		replacements.add( MARGRATE );
    		replacements.add( PROVIDER );
    		replacements.add( RATE );
    		replacements.add( RATESRC );
    		replacements.add( SRCCURRCODE );
    		replacements.add( SRCCURRALPHACODE );
    		replacements.add( SRCCURRNAME );
    		replacements.add( SRCAMNT );
    		replacements.add( TGTCURRCODE );
    		replacements.add( TGTCURRALPHACODE );
    		replacements.add( TGTCURRNAME );
    		replacements.add( TGTAMNT );
    		replacements.add( TIMESTAMP );
    		replacements.add( TIMESTAMPDATE );
    		replacements.add( TIMESTAMPTIME );
    		
    		// Made unmodifiable so callers of getRecognizedTokens cannot change what format
    		// replaces.
    		REPLACEMENT_TOKENS = Collections.unmodifiableList( replacements );
    		
    		List<String> passthroughTokens = new ArrayList<String>();
    		passthroughTokens.add( NEWLINE );
    		
    		// Also made unmodifiable, like the replacement list.
    		PASSTHROUGH_TOKENS = Collections.unmodifiableList( passthroughTokens );
        }
        
        /*
         * Pattern that matches tokens of the form ${name}
         */
        public static final Pattern TOKEN_PATTERN = Pattern.compile( "\\$\\{(.+?)\\}" );

        /**
         * Each thread gets its own formatter, as SimpleDateFormat instances are not safe to share
         * across threads. This one parses the stored timestamp in the form yyyyMMdd'T'HH:mm as
         * UTC.
         */
        private static ThreadLocal<SimpleDateFormat> dateFormatXML = new ThreadLocal<SimpleDateFormat>()
        {
            @Override
            protected SimpleDateFormat initialValue()
            {
                SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd'T'HH:mm" );
                sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                return sdf;
            }
        };
        
        /**
         * Output form for the timestampdate token, also in UTC so the date matches the parsed
         * instant without a zone shift.
         */
        private static ThreadLocal<SimpleDateFormat> dateFormatDate = new ThreadLocal<SimpleDateFormat>()
        {
            @Override
            protected SimpleDateFormat initialValue()
            {
                SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
                sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                return sdf;
            }
        };
        
        /**
         * Output form for the timestamptime token; since the parsed input carries only hours and
         * minutes, the seconds always print as 00.
         */
        private static ThreadLocal<SimpleDateFormat> dateFormatTime = new ThreadLocal<SimpleDateFormat>()
        {
            @Override
            protected SimpleDateFormat initialValue()
            {
                SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss" );
                sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                return sdf;
            }
        };
        
        /**
         * Percent formatting multiplies by 100 in the default locale, keeps up to 10 fraction
         * digits and truncates. Example: 0.0125 prints as 1.25% in an English locale.
         */
        private static ThreadLocal<NumberFormat> percentageFormat = new ThreadLocal<NumberFormat>()
        {
            @Override
            protected NumberFormat initialValue()
            {
                // Held per thread, as NumberFormat instances are not safe to share across threads.
                NumberFormat nf = NumberFormat.getPercentInstance();
                nf.setMaximumFractionDigits( 10 );
                nf.setRoundingMode( RoundingMode.DOWN );
                
                return nf;
            }
        };
        
        // ---------------------------------------------------------------------
        // Construction
        // ---------------------------------------------------------------------
        public ReceiptTextFormatter()
        {
        }

        // ---------------------------------------------------------------------
        // Public
        // ---------------------------------------------------------------------
        /**
         * Replaces all tokens in the receipt text with their corresponding values and returns the result.
         * @param currencyConvInfo -- The data to replace the tokens with  
         * @param receiptText -- The receipt text to process
         * @return Receipt text with all recognized tokens replaced by formatted currency data from structured data. 
         *         If no value is available for a token, the token is replaced by an empty string.
         * @throws ParseException 
         */
        public String format( CurrencyConvInfo currencyConvInfo, String receiptText ) 
            throws java.text.ParseException
        {
            // Null text stays null, which setRspCurrencyConvInfo stores as absent receipt text.
            if ( receiptText == null ) 
            { 
            	return null;
            }
            
            // The pattern is lazy, so "${a}${b}" matches as two tokens rather than one.
            Matcher m = TOKEN_PATTERN.matcher( receiptText );
            // StringBuffer is used because this appendReplacement and appendTail overload takes
            // one.
            StringBuffer sb = new StringBuffer();
            while ( m.find() ) 
            {
            	// Group 0 is the whole ${...} text and group 1 only the name between the braces.
            	String token = m.group(0);
            	String tokenName = m.group(1);            	
            	// Lowercasing makes token matching case-insensitive, but an unknown token is still
            	// written back in its original case.
            	tokenName = tokenName.toLowerCase(); // convert token name to lower case

            	// Only replacement tokens reach getTokenValue, so its default case is not hit from
            	// here.
            	if ( REPLACEMENT_TOKENS.contains( tokenName ) ) 
            	{
            		// Missing data gives an empty string, so the token simply disappears from the
            		// text.
            		m.appendReplacement( sb, getTokenValue( tokenName, currencyConvInfo ) );
				} 
        		else 
				{
	                // just use the original token
	            	token = Matcher.quoteReplacement( token );
					// The original token contains $ and braces, which appendReplacement would read
					// as a group reference, so it is quoted first.
					m.appendReplacement( sb, token );
				}
            }
            // Copies the text after the last token; with no tokens the whole text comes back
            // unchanged.
            m.appendTail( sb );
            
            // Every token is either replaced by its value or copied back as written.
            return sb.toString();
        }
        
        /**
         * Returns a new unmodifiable list each call, replacement tokens first, then passthrough
         * tokens.
         */
        public static List<String> getRecognizedTokens() 
        {
        	List<String> recognizedTokens = 
        			new ArrayList<String>( REPLACEMENT_TOKENS.size() + PASSTHROUGH_TOKENS.size() );
        	recognizedTokens.addAll( REPLACEMENT_TOKENS );
        	recognizedTokens.addAll( PASSTHROUGH_TOKENS );
        	
        	// Callers get a read-only list, so they cannot change it for later calls.
        	return Collections.unmodifiableList( recognizedTokens );
		}

        // ---------------------------------------------------------------------
        // Private
        // ---------------------------------------------------------------------
        /**
         * Get the value of a token from structured data passed into the ReceiptTextFormatter 
         * @param token the un-delimited token to replace
         * @param currencyConvInfo
         * @return The value for the corresponding token from structured data passed to 
         *         the ReceiptTextFormatter
         * @throws ParseException 
	     * @throws IllegalArgumentException 
         */
		private String getTokenValue( String token, CurrencyConvInfo currencyConvInfo ) 
			throws ParseException, IllegalArgumentException
		{ 
			// Each case returns a formatted value when its data is present and otherwise breaks
			// out to return an empty string.
			switch ( token ) 
			{
	            case COMMRATE:
	            	if ( currencyConvInfo.getCommRate() != null )
	            	{
	            		// Commission rate shown as a percentage; see percentageFormat for scaling
	            		// and truncation.
	            		return this.percentageFormat.get().format( currencyConvInfo.getCommRate() );
	            	}
	            	break;
	            case MARGRATE:
	            	if ( currencyConvInfo.getMargRate() != null )
	            	{
	                    // Margin rate, shown the same way as the commission rate.
	                    return this.percentageFormat.get().format( currencyConvInfo.getMargRate() );
	            	}
                    break;
	            case PROVIDER:
	            	if ( currencyConvInfo.getProvider() != null )
	            	{
	                    // Provider text is returned as is.
	                    return currencyConvInfo.getProvider();
	            	}
                    break;
	            case RATE:
	            	if ( currencyConvInfo.getRate() != null )
	            	{
	                    // toPlainString avoids exponent notation, so a small rate prints as
	                    // digits.
	                    return currencyConvInfo.getRate().toPlainString();
	            	}
                    break;
	            case RATESRC:
	            	if ( currencyConvInfo.getRateSrc() != null )
	            	{
	                    // Rate source text is returned as is.
	                    return currencyConvInfo.getRateSrc();
	            	}
                    break;
	            case SRCCURRCODE:
	            	if ( currencyConvInfo.getSrcCurr() != null && 
	            		 currencyConvInfo.getSrcCurr().getCode() != null )
	            	{
	                    // Source currency code as held in the conversion info.
	                    return currencyConvInfo.getSrcCurr().getCode();
	            	}
                    break;
	            case SRCCURRALPHACODE:
	            	if ( currencyConvInfo.getSrcCurr() != null && 
	           		 	 currencyConvInfo.getSrcCurr().getAlphaCode() != null )
	            	{
			            // Source currency alphabetic code as held in the conversion info.
			            return currencyConvInfo.getSrcCurr().getAlphaCode();
	            	}
                    break;
	            case SRCCURRNAME:
	            	if ( currencyConvInfo.getSrcCurr() != null && 
	           		 	 currencyConvInfo.getSrcCurr().getName() != null )
	            	{
		            	// Source currency name as held in the conversion info.
		            	return currencyConvInfo.getSrcCurr().getName();
	            	}
                    break;
	            case SRCAMNT:
	            	if ( currencyConvInfo.getSrcCurr() != null && 
	      		 	 currencyConvInfo.getSrcAmnt() != null )
	            	{
                        // Needs the source currency for its minor units; the amount is stored as a
                        // whole number of minor units.
                        return formatToMajorAmount( currencyConvInfo.getSrcAmnt(), currencyConvInfo.getSrcCurr().getMinorUnits() );
	            	}
                    break;
	            case TGTCURRCODE:
	            	if ( currencyConvInfo.getTgtCurr() != null && 
	            		 currencyConvInfo.getTgtCurr().getCode() != null )
	            	{
	                    // Target currency code as held in the conversion info.
	                    return currencyConvInfo.getTgtCurr().getCode();
	            	}
                    break;
	            case TGTCURRALPHACODE:
	            	if ( currencyConvInfo.getTgtCurr() != null && 
	            		 currencyConvInfo.getTgtCurr().getAlphaCode() != null )
	            	{
	                    // Target currency alphabetic code as held in the conversion info.
	                    return currencyConvInfo.getTgtCurr().getAlphaCode();
	            	}
                    break;
	            case TGTCURRNAME:
	            	if ( currencyConvInfo.getTgtCurr() != null && 
	            		 currencyConvInfo.getTgtCurr().getName() != null )
	            	{
	                    // Target currency name as held in the conversion info.
	                    return currencyConvInfo.getTgtCurr().getName();
	            	}
                    break;
	            case TGTAMNT:
	            	if ( currencyConvInfo.getTgtCurr() != null && 
	            		 currencyConvInfo.getTgtAmnt() != null )
	            	{
                        // Same conversion as the source amount, using the target currency's minor
                        // units.
                        return formatToMajorAmount( currencyConvInfo.getTgtAmnt(), currencyConvInfo.getTgtCurr().getMinorUnits() );
	            	}
                    break;
	            case TIMESTAMP:
	            	if ( currencyConvInfo.getTimestamp() != null )
	            	{
	                    // The raw timestamp string, without parsing or reformatting.
	                    return currencyConvInfo.getTimestamp();
	            	}
                    break;
	            case TIMESTAMPDATE:
	            	if ( currencyConvInfo.getTimestamp() != null )
	            	{
	                    SimpleDateFormat formatXML = this.dateFormatXML.get();
                        // A timestamp not in the yyyyMMdd'T'HH:mm form throws ParseException,
                        // which propagates through format to setResponseData.
                        Date timeStamp = formatXML.parse( currencyConvInfo.getTimestamp() );

                        SimpleDateFormat formatDate = this.dateFormatDate.get();
                        // Printed as yyyy-MM-dd in UTC.
                        return formatDate.format( timeStamp );
	            	}
                    break;
	            case TIMESTAMPTIME:
	            	if ( currencyConvInfo.getTimestamp() != null )
	            	{
                        SimpleDateFormat formatXML = this.dateFormatXML.get();
	                    // Parsed the same way as for the date token, so a malformed timestamp
	                    // throws here too.
	                    Date timeStamp = formatXML.parse( currencyConvInfo.getTimestamp() );

                        SimpleDateFormat formatTime = this.dateFormatTime.get();
                        // Printed as HH:mm:ss in UTC, with seconds always 00.
                        return formatTime.format( timeStamp );
	            	}
                break;			   
				default: 
					 // Guards against a name missing from the cases above; format passes only
					 // replacement tokens, each of which has a case.
					 throw new IllegalArgumentException( "Unrecognized receipt text token" );
			}
			
			// Reached when a known token's data is missing, so the token is removed from the text.
			return "";
		}


		/**
		 * Converts an amount in minor units to a major amount string with the given number of decimals
		 */
		private String formatToMajorAmount( String minorAmount, int nrDecimals )
		{
			// The amount string must parse as a BigDecimal, otherwise NumberFormatException is
			// thrown.
			BigDecimal minorBd = new BigDecimal( minorAmount );
            // Dividing by a power of ten always gives an exact result, so divide without a
            // rounding mode does not throw here.
            BigDecimal divisor = new BigDecimal( "10" ).pow( nrDecimals );
            // setScale pads to exactly the currency's decimals. Example: "12345" with 2 gives
            // 123.45; "100" with 2 gives 1.00; with 0 decimals the amount is unchanged.
            BigDecimal majorBd = minorBd.divide( divisor ).setScale( nrDecimals, RoundingMode.DOWN );
			// toPlainString keeps the amount free of exponent notation on the receipt.
			return majorBd.toPlainString();
		}
    }
}
