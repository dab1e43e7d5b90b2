package belvidor.realtime.sdk.card.binloader;

import java.util.Properties;

import belvidor.realtime.sdk.util.XInputParameterError;

/**
 * An interface that must be implemented by classes wanting to encapsulate the parsing of 
 * Bins into a Bin. These implementations are responsible for the client-specific format of the 
 * files or databases that contain the list of Bins.
 */
public interface IBinFileParser {

	/**
	 * Responsible for all initialization that needs to occur.
	 * 
	 * @param config The properties containing any initialization information that must be passed to the implementor.
	 */
	public void init(Properties config) throws XInputParameterError;
	
	/**
	 * Notifies the caller of the availability of subsequent Bins.  Once this method returns
	 * {@code false} subsequent calls to {@link #nextBin()} returns null.  This method would 
	 * return false upon reaching the end of the supplied file or database.
	 * 
	 * @return {@code true} if the there are subsequent Bins, {@code false} otherwise.
	 */
	public boolean hasMoreBins() throws Exception;
	
	/**
	 * Retrieves the next Bin in the supplied Bin table or file.
	 * 
	 * @return The next Bin or {@code null} if there are no more Bins in the supplied file or database.
	 */
	public Bin nextBin() throws Exception;
	
	/**
	 * The context (bin lists) that are provided by this parser.
	 * 
	 * @return null if there are no suppliers, else, the suppliers.
	 */
	public String[] getBinListSuppliers();
}
