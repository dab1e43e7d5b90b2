/*
 * Package-private contract for a collection of CryptoConnection objects, with push, pop, removal
 * of a given connection, and size queries.
 */
package belvidor.realtime.sdk.crypto;

interface IConnectionStack {

	//package private
	abstract void push(CryptoConnection connection);
	
	abstract CryptoConnection pop();
	
	abstract void remove(CryptoConnection connection);
	
	abstract boolean isEmpty();
	
	abstract int getSize();
	
}
