package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.extract.ATranProxy;

/**
 * Context for a transaction, identified by its proxy or, when there is none, by its number.
 */
public class TransactionContext extends AContext {

	private ATranProxy tran;
	private long tran_nr;

	public TransactionContext(ATranProxy tran) {		
		if (tran == null)
			throw new NullPointerException();
		this.tran = tran;
		// The number is copied once here; later changes to the proxy do not change the printed
		// value.
		this.tran_nr = tran.getTranNr();
	}

	public TransactionContext(long tran_nr) {
		this.tran_nr = tran_nr;
	}
	
	public ATranProxy getTranProxy() {
		return tran;
	}

	public String toParameterString() {
		return String.valueOf(tran_nr);
	}

	/**
	 * This overrides the equals method in Object for the purposes of using
	 * hashmaps. Proxy-based transaction contexts are the same if their
	 * transaction proxies are equal; contexts without a proxy are compared by
	 * transaction number. You cannot compare a transaction context with
	 * anything but another transaction context. Anything else will cause the
	 * comparison to be false.
	 * 
	 * @param other
	 *            The object to compare this to - this should also be a
	 *            transaction context. null causes false to be returned.
	 * @return Comparison result.
	 */
	public boolean equals(Object other) {
		if ((other == null) || !(other instanceof TransactionContext))  {
			return false;
		}
		
		// A context without a proxy equals only another context without a proxy that has the same
		// number.
		if (tran == null) {
			TransactionContext other_tran = (TransactionContext)other;
			return other_tran.tran == null && tran_nr == other_tran.tran_nr;
		}
		// With a proxy only the proxies are compared, and tran_nr is ignored.
		return tran.equals(((TransactionContext)other).tran);
	}


	public int hashCode() {
		if (tran == null)
			return new Long(tran_nr).hashCode();
		return tran.hashCode();
	}
}
