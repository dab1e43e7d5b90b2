/*
 * Holds the inputs a profile match works on: an authorizing tran proxy, an ISO 8583 Post message,
 * or both. The single-argument constructors leave the other field null. Code that reads it, such
 * as the event log, must check for null; a missing proxy is reported as an unknown tran number.
 */
package belvidor.realtime.apps.tranmgr.tranprofile;

import belvidor.realtime.apps.tranmgr.AuthorizingTranProxy;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

public class TransactionData {
	/**
	 * @param authTransactionProxy
	 * @param iso8583PostMessage
	 */
	public TransactionData(AuthorizingTranProxy authTransactionProxy,
			Iso8583Post iso8583PostMessage) {
		this.transactionProxy = authTransactionProxy;
		this.iso8583PostMessage = iso8583PostMessage;
	}
	
	
	/**
	 * The message stays null here; with the next constructor, the proxy stays null instead.
	 */
	public TransactionData(AuthorizingTranProxy authTransactionProxy) {
		transactionProxy = authTransactionProxy;
	}
	
	
	public TransactionData(Iso8583Post iso8583PostMessage) {
		this.iso8583PostMessage = iso8583PostMessage;
	}
	
	
	/**
	 * 
	 * @return
	 */
	public AuthorizingTranProxy getTransactionProxy() {
		return transactionProxy;
	}
	
	
	public Iso8583Post getIso8583PostMessage() {
		return iso8583PostMessage;
	}
	// ------------------------------------------------------------------------
	// DATA MEMBERS
	// ------------------------------------------------------------------------
	private AuthorizingTranProxy transactionProxy;
	private Iso8583Post iso8583PostMessage;
}
