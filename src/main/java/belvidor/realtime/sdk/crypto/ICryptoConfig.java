package belvidor.realtime.sdk.crypto;

/**
 * ICryptoConfig is an interface to the crypto data configuration. This interface is used to get PIN validation data, DecTable and other configuration data. This data is expected to be stored in some data store (e.g. Java Heap Memory, shared memory, database, XML file ...etc) but with the crypto connection independent to that data store, simply it accesses data only through this interface.
 *
 */
public interface ICryptoConfig {

	/**
	 * Obtains crypto decimalization table for the provided index from underlying crypto data store.
	 * It is recommended to have specific method for this index to map to index actually used in database queries.
	 * 
	 * @param index crypto index
	 * @return decimalization table from underlying crypto data store.
	 */
	public String getDecTable(int index);
	
	/**
	 * Obtains crypto validation data for the provided index from underlying crypto data store.
	 * It is recommended to have specific method for this index to map to index actually used in database queries.
	 * 
	 * @param index crypto index
	 * @param pan primary account number
	 * @return validation data from underlying crypto data store.
	 */
	public String getValidationData(int index, String pan);
}
