package belvidor.realtime.sdk.crypto;

/**
 * Abstraction over a link to an HSM; each implementation method receives one of these to reach the
 * device.
 */
public interface ICryptoConnection {
	
	/**
	 * send and receive request with data
	 * 
	 * @param dataForSending a byte array representing a message
	 * that will be sent
	 * @param receiveResponseTimeout timeout for receiving of the response
	 * @return a byte array representing a message that will be received
	 * @throws XCryptoCommsFailure if some problems occurs
	 */
	public byte [] sendAndReceive(byte [] dataForSending, long receiveResponseTimeout) throws XCryptoCommsFailure;
	
	
	/**
	 * check whether connection is closed or not
	 * 
	 * @return false if connection wasn't closed
	 */
	public boolean isClosed();
	
}
