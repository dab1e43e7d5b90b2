package belvidor.realtime.reserved.sdk.card;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.Track2Context;
import belvidor.realtime.sdk.eventrecorder.events.IssCardsCardInvalid;
import belvidor.realtime.sdk.eventrecorder.events.IssCardsCardNotFound;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.Convert;

/**
*                                                         
* This class represents a debit/credit card. It has a list of one or 
* more local database accounts linked to it. 
*/

public final class Card {
	//============member variables========================================
	private String inst_id			=	null;
	private String pan  			=	null; 
	private String seq_nr			=	null;
	private String default_account_type   		= "00";
	private String track2_value			 		= 	null;  // value expected on track2 of the card
	private int track2_value_offset						= 	0;  // offset at which the above field track2_value shows up on the real track2
	private String hold_rsp_code			 	= 	null;  // if this field is set, then there is a hold on the account with this rsp code 
	private int    pin_code_info				= 	0;     // PIN code information
	private String pin_code					=	null;  // if this field is set, then this pin is accepted  
	private String pin_code_insecure	    = null;  // As above but for non-secure PIN validation
    private String validation_data      =   null;  // card's validation data
    private String cardholder_info      = null;    // card's cardholder_info
	protected Hashtable linked_accts    = new Hashtable(20); //list of all the linked accounts for this card
	private CardAccount card_account 	=	new CardAccount();  //account record being populated by the database parser
	private Account db_account 			=   new Account();
	
	/**
	 * Only accepts a card whose PAN and sequence number match the values already set on this card;
	 * a null sequence number matches only a null stored one. Each mismatch records a not-found
	 * event and returns false without touching the linked account list.
	 */
	public boolean init(String card_pan, String expiry_date, String card_seq_nr) throws Exception{
		String account_id = null;
		String account_type = null;
		boolean is_default = false;
		if (card_pan==null) {
			EventRecorder.recordEvent(new IssCardsCardNotFound(new String[]{expiry_date,card_seq_nr}));
			return false;
		} 
		if (!card_pan.equals(pan)) {
			EventRecorder.recordEvent(new IssCardsCardNotFound(new AContext[] { new PanContext(card_pan) }, new String[]{expiry_date,card_seq_nr}));
			return false;
		}
		if (card_seq_nr==null) {
			if (seq_nr!=null) {
				EventRecorder.recordEvent(new IssCardsCardNotFound(new AContext[] { new PanContext(card_pan) }, new String[]{expiry_date,card_seq_nr}));
				return false;
			}
		} else if (!card_seq_nr.equals(seq_nr)) {
			EventRecorder.recordEvent(new IssCardsCardNotFound(new AContext[] { new PanContext(card_pan) }, new String[]{expiry_date,card_seq_nr}));
			return false;
		}
			
		//get all the linked accounts
		if (card_account.isLinkedAccount(card_pan, card_seq_nr)) {
				//Store the account in the list
				linked_accts.put(card_account.account_id, new CardAccount(card_account.account_id, card_account.account_type, card_account.is_default));
		}		
		return true;
	}
	
	/**
	 * Looks up an account in priority order: explicit account id, then default account of the
	 * type, then first account of the type. On failure it returns null and writes an
	 * account-not-found response code into rsp_code[0], so the caller must pass an array of at
	 * least one element.
	 */
	public Account getAccount(String account_type, String account_id, String[] rsp_code) throws SQLException{
		
		// Database account 
		Account account  	= db_account;
		
		// Card Account
		CardAccount linked_acct = null;
		
		// 1. if the account_id has been specified - get that account. If not found, indicate that its not found
		if (account_id != null) {
			linked_acct = (CardAccount) linked_accts.get(account_id);
			
			if (linked_acct != null) {
				if (account.init(pan, seq_nr, inst_id, linked_acct.account_type, account_id))
					return account;
				else {
					rsp_code[0] = Iso8583Post.RspCode.accountNotFound(linked_acct.account_type);
					return null;
				}
			}
			else {
				// The code comes from the requested account_type here, which may still be null at
				// this point.
				rsp_code[0] = Iso8583Post.RspCode.accountNotFound(account_type);
				return null;
			}
		}

		// 2. if the account_type has been specified - get the default account of that type. If not found, indicate that the account is not found
		if (account_type == null || (account_type != null && account_type.equals("00"))) {
			account_type = default_account_type;
		}
		// Hashtable enumeration order is unspecified, so when several accounts qualify the one
		// chosen is not predictable.
		Enumeration e = linked_accts.elements();
		while (e.hasMoreElements()) {
			linked_acct = (CardAccount) e.nextElement();
			if (account_type.equals(linked_acct.account_type) && linked_acct.is_default==true ) {
				if (account.init(pan, seq_nr, inst_id, account_type, linked_acct.account_id))
					return account;
				else {
					rsp_code[0] = Iso8583Post.RspCode.accountNotFound(account_type);
					return null;
				}
			}	
		}
		
		// 3. if the account_type has been specified - get the first account of that type. If not found, indicate that its not found
		e = linked_accts.elements();
		while (e.hasMoreElements()) {
			linked_acct = (CardAccount) e.nextElement();
			if (account_type.equals(linked_acct.account_type)) {
				if (account.init(pan, seq_nr, inst_id, account_type, linked_acct.account_id))
					return account;
				else {
					rsp_code[0] = Iso8583Post.RspCode.accountNotFound(account_type);
					return null;
				}
			}
		}
		
		// 4. We have no account to send out, therefore, indicate that we couldn't find the required account
		rsp_code[0] = Iso8583Post.RspCode.accountNotFound(account_type);
		return null;

	}	// end of getAccount. 
	
	//============ public member methods ==========================================
	public Account[] getAccounts(){

		// "00" asks for every linked account regardless of type.
		return (getAccounts("00"));
		
	}
	
	
	/**
	 * Returns null, not an empty array, when no account matches or an exception is recorded; null
	 * and "00" both select all accounts.
	 */
	public Account[] getAccounts(String req_account_type){
		Account account		=	null;
		CardAccount linked_acct	= null;
		Vector l_accts = new Vector(10);
		Account[] accounts	= null;
		
		try {
			Enumeration e = linked_accts.elements();

			//get the required account list
			while (e.hasMoreElements()) {
				linked_acct = (CardAccount) e.nextElement();
				if (req_account_type != null) {
					if (req_account_type.equals("00")) {
						//all the account are wanted - DO nothing
					} else if (!(req_account_type != null && req_account_type.equals(linked_acct.account_type))) {
						continue;
					}
				} 
				// Every element added to the vector is the same shared db_account object, so all
				// entries of the returned array refer to one instance holding the values of the
				// last account initialised.
				account = db_account;
				if (account.init(pan, seq_nr, inst_id, linked_acct.account_type, linked_acct.account_id))
					l_accts.addElement(account);
			} 
			
			//convert to an array
			if (l_accts.size()==0) return null;
			
			accounts = new Account[l_accts.size()];
			l_accts.copyInto(accounts);
			
		} catch(Exception ex) {
			EventRecorder.recordEvent(ex);
			return null;
		}
		
		return accounts;
	}
	
	
	/**
     * Returns the cardholder_info that is associated 
     * with this <Card>. CardHolderInfo provides extra information about 
     * the cardholder (i.e in the form of who the cardholder is)
     * 
     * This method may return null
     * 
     * @return String cardholder_info    
     *    
     * @see #setCardHolderInfo(String)
     */
	public String getCardholderInfo(){
		return cardholder_info;
	}		
	
	/**
	 * Element 0 holds the PIN code info as a decimal string and element 1 the secure or insecure
	 * PIN, which may be null.
	 */
	public String[] getPinCode(boolean is_secure){
		String[] rsp = new String[2];
		rsp[0] = String.valueOf(pin_code_info);
		if ( is_secure==true){
			rsp[1] = pin_code;
		}else {
			rsp[1] = pin_code_insecure;
		}		
		return rsp;
	}
		
    /**
     * Validation data is compared after both sides are padded or cut to 50 characters, so only the
     * first 50 characters count; a mismatch gives "63". The track2 check is skipped, and the card
     * passes, when either track2 value is null.
     */
    public boolean isValid(String track2_value, String validation_value,  String[] rsp_code) {

        //check the validation data
        if (validation_value!=null){
            if (this.validation_data==null || !Convert.setLength(this.validation_data,50,true).equals(Convert.setLength(validation_value,50,true))) {

        	rsp_code[0] = "63";
            EventRecorder.recordEvent(new IssCardsCardInvalid(new AContext[] {new PanContext(pan),new Track2Context(track2_value)}, new String[]{seq_nr, validation_value, rsp_code[0]}));

	    	return false;
	    }
        }
	    
	    try {
	    	if (track2_value==null || this.track2_value==null){
	    		return true;
	    	}else {
	    		// The field separator is searched as "=", then "D", then "?", then "F"; the
	    		// expected value is taken at separator position plus offset. For example with
	    		// separator at 16, offset 5 and a 3-character value, characters 21 to 23 are
	    		// compared.
	    		int d = track2_value.indexOf("=") ;
	        	if (d ==-1) {
	        		d = track2_value.indexOf("D") ;
	        	}
	        	if (d ==-1) {
	        		d = track2_value.indexOf("?") ;
	        	}
				if (d ==-1) {
					d = track2_value.indexOf("F") ;
				}
				// A missing separator or a slice running past the end of track2 is treated as a
				// mismatch with "14" rather than throwing.
				if (d ==-1 || d + track2_value_offset + this.track2_value.length() > track2_value.length()){
					//not found
					rsp_code[0] = "14";
		        	EventRecorder.recordEvent(new IssCardsCardInvalid(new AContext[] {new PanContext(pan),new Track2Context(track2_value)}, new String[]{seq_nr, validation_value, rsp_code[0]}));
					return  false;
				} else {
					String t = track2_value.substring( d + track2_value_offset, d + track2_value_offset + this.track2_value.length());
					if (this.track2_value.equals(t)){
						return true;
					}else {
						rsp_code[0] = "14";
			        	EventRecorder.recordEvent(new IssCardsCardInvalid(new AContext[] {new PanContext(pan),new Track2Context(track2_value)}, new String[]{seq_nr, validation_value, rsp_code[0]}));
			        	return false;
					}
				}
	    	}
	    }catch(Throwable ex) {
	    	EventRecorder.recordEvent(ex);
	    	rsp_code[0] = "14";
	    	return false;
	    }
	}

	/**
	 * A hold that carries an approval code is reported as "01" so a held card is never answered
	 * with an approval.
	 */
	public boolean isOnHold(String[] rsp_code){
		if (hold_rsp_code != null){
			if (!Iso8583.RspCode.isApprove(hold_rsp_code)){
				rsp_code[0] = hold_rsp_code;
			}else {
				rsp_code[0] = "01";
			}
			return true;
		}
		return false;
	}
	
	// These methods are used to set the various objects to their value.
	
    /**
     * Set the rsp_code to be used for a "HOLD". If this rsp_code gets set, it 
     * will be used whenever the account gets used. 
     * 
     * @param hold_rsp_code request status to be used when the hold is placed
     */
	public void placeHold(String hold_rsp_code){
		this.hold_rsp_code = hold_rsp_code;
	}
	
    /**
     * Set the PIN Code. The <i>secure</i> flag tells whether the secure
     * or the insecure PIN code is being modified.
     * 
     * @param secure flag that tells whether the PIN Code is transformed
     * @param pin_code pin_code to set 
     */
    public void modifyPinCode(boolean secure, String pin_code) {
    	if (secure) {
    		this.pin_code = pin_code;
    	}
    	else {
    		this.pin_code_insecure = pin_code;
    	}
    }
	
    public void setInstId(String inst_id){
		this.inst_id = inst_id;
	}
    
    public void setPan(String pan){
		this.pan = pan;
	}
    
    public void setSeqNr(String seq_nr){
		this.seq_nr = seq_nr;
	}
    
    /**
     * Null falls back to "00" so getAccount always has a non-null type to compare.
     */
    public void setDefaultAccountType(String acct_type) {
    	if (acct_type==null) {
    		this.default_account_type = "00";
    	} else {
    		this.default_account_type = acct_type;
    	}
    }
    
    public void setTrack2Value(String val){
		this.track2_value = val;
	}
    
    /**
     * A non-numeric or null offset becomes 0.
     */
    public void setTrack2ValueOffset(String val){
		try{
			this.track2_value_offset = Integer.parseInt(val);
		}catch(NumberFormatException ex){
			this.track2_value_offset = 0;
		}
	}
    public void setHoldRspCode(String hold_rsp_code){
		this.hold_rsp_code = hold_rsp_code;
	}
    
    public void setPinCode(String pin_code){
		this.pin_code = pin_code;
	}
    
    /**
     * A non-numeric or null value becomes 0.
     */
    public void setPinCodeInfo(String val){
		try{
			this.pin_code_info = Integer.parseInt(val);
		}catch(NumberFormatException ex){
			this.pin_code_info = 0;
		}		
	}
    
    public void setPinCodeInsecure(String pin_code_insecure){
		this.pin_code_insecure = pin_code_insecure;
	}

    
    /**
     * Set the card's validation data.
     * 
     * @param validation_data
     */
    public void setValidationData(String validation_data){
		this.validation_data = validation_data;
	}

    /**
     * Sets the cardholder_info  of a <Card>. 
     *    
     * @param cardholder_info
     * @see Card#getCardholderInfo()
     */    
    public void setCardHolderInfo(String cardholder_info) {
    	
    	this.cardholder_info = cardholder_info;
    	    	
    }
	
	//These methods are used by the database parsers. For all the methods defined in
	//the parser, there should be a corresponding set method for that attribute. 
    /**
     * Sets the pan of a CardAccount object. This method is called by the parser of the database.
     * It is reserved use only.  
     * 
     * @param pan       pan of the card from the data base
     */
    public void setCardAccountPan(String pan){
		card_account.setPan(pan);
	}
    /**
     * Sets the sequence number of the CardAccount object. This method is called by the parser of the database.
     * It is reserved use only.  
     * 
     * @param seq_nr    sequence number of the card from the data base
     */
    public void setCardAccountSeqNr(String seq_nr){
		card_account.setSeqNr(seq_nr);
	}
    /**
     * Sets the account type of the CardAccount. This method is called by the parser of the database.
     * It is reserved use only.  
     * 
     * @param account_type  account type of the card from the data base
     */
    public void setCardAccountAccountType(String account_type){
		card_account.setAccountType(account_type);
	}
    /**
     * Sets the account id  of the CardAccount. This method is called by the parser of the database.
     * It is reserved use only.  
     * 
     * @param account_id   account id of the card from the data base
     */
    public void setCardAccountAccountId(String account_id){
		card_account.setAccountId(account_id);
	}
    /**
     * Sets the flag which determines whether a given account is the default account for this 
     * CardAccount or not. This method is called by the parser of the database.
     * It is reserved use only.  
     * 
     * @param is_default    string representation of a flag
     */
    public void setCardAccountIsDefault(String is_default){
		card_account.setIsDefault(is_default);
	}
	
	/**
	 * Returns the database account used by this card.
	 * @return the database account
	 */
	public Account getDBAccount() {
		return db_account;
	}
}
