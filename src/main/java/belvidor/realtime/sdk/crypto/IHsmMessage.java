package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * An interface describing a crypto hsm message.
 * 
 *
 */
public interface IHsmMessage extends IMessage {
	
	/**
	 * Obtains the hsm message command.
	 * 
	 * @return the hsm message command
	 * @throws XBelvidor
	 */
	public String getCommand() throws XBelvidor;
	
	/**
	 * Obtains the echo data.
	 * 
	 * @return the echo data
	 * @throws XBelvidor
	 */
	public byte [] getEchoData() throws XBelvidor;
	
	/**
	 * Sets echo data.
	 * 
	 * @param echoData - the new echo data
	 */
	public void setEchoData(byte [] echoData) throws XBelvidor;
}
