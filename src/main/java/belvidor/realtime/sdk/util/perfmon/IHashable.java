package belvidor.realtime.sdk.util.perfmon;

/**
 * Interface for objects which are extracted from performance resource
 * definition files (PRF). This interface allows for the objects to return their
 * components which can be hashed to produce unique strings for each unique
 * object.
 */
interface IHashable {

	/**
	 * 
	 * @return	the hierarchy of identifiers which make up this object's unique identifier.
	 */
	public ObjectID[] getIDList();
	
	/**
	 * 
	 * @return	all of this object's components for generating a hash to obtain a unique identifier.
	 */
	public byte[] getHashableComponents();
}
