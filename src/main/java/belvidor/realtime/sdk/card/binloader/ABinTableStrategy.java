/*
 * Declares the table operations that ABinLoader drives: init, reads, additions and removals, then
 * commit or rollback. A null context stands for every BIN.
 */
package belvidor.realtime.sdk.card.binloader;

import java.util.List;

/**
 * facade for explcit bin table operations
 * 
 *
 * @param <T>
 *            the bin instance element
 */
public abstract class ABinTableStrategy<T extends ABin>{

	public abstract void init() throws Exception;

	public abstract void addBins (List<T> bins) throws Exception;

	public abstract void removeBin(T bin) throws Exception;

	public abstract void removeBins(List<T> bins) throws Exception;

	public abstract void removeBinsByContext(String context) throws Exception;

	public abstract List<T> getBinsByContext(String context) throws Exception;

	/**
	 * Delegates with a null context, so implementations must read null as all contexts.
	 */
	public List<T> getAllBins() throws Exception {
		return this.getBinsByContext(null);
	}

	public abstract void commit() throws Exception;

	public abstract void rollback() throws Exception;

	public abstract String getWorkingDir() throws Exception;
}
