/*
 * Holds one card-to-account link row. Parser setters fill in the pan, sequence number, account id,
 * type and default flag, and isLinkedAccount then checks whether that row belongs to a given card.
 * The three-argument constructor builds a copy holding only the id, type and default flag.
 */
package belvidor.realtime.reserved.sdk.card;

class CardAccount {
	public String pan			= 	null;
	public String seq_nr	    = 	null;
	public String account_id	=   null;
	public String account_type  = 	"00";
	public boolean is_default   = 	false;
	
	CardAccount(){
		
	}
	
	CardAccount(String cardid_from_list, String acc_type_from_list, boolean is_default){
		this.account_id = cardid_from_list;
		this.account_type = acc_type_from_list;
		this.is_default = is_default;
	}
	
	/*
	 * Methods below this point are used by the parsers only.
	 */
	public void setPan(String pan){
		this.pan = pan;
	}
	public void setSeqNr(String seq_nr){
		this.seq_nr = seq_nr;
	}
	public void setAccountId(String account_id){
		this.account_id = account_id;
	}
	public void setAccountType(String type){
		this.account_type = type;
	}
	public void setIsDefault(String is_default){
		if (is_default==null){
			this.is_default = false;
			return;
		}
		// Only the exact string "1" sets the default flag; any other value, such as "Y" or "true",
		// clears it.
		if (is_default.equals("1")){
			this.is_default = true;
		}else {
			this.is_default = false;
		}
	}
	
	/*
	 * Methods used by the Card Database itself 
	 */
	public boolean isLinkedAccount(String pan, String seq_nr) {
		if (this.pan==null) return false;
		if (this.pan.equals(pan)) {
			// A null stored sequence number matches only a null argument, so a stored null against
			// "01" returns false.
			if (this.seq_nr==null) {
				if (seq_nr==null) {
					return true;
				} else {
					return false;
				}
			}else {
				return this.seq_nr.equals(seq_nr);
			}
		} else {
			return false;
		}
	}
}
