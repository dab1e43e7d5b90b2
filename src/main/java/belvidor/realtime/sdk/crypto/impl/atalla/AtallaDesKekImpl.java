/*
 * Ties IDesKekImpl to the inherited Atalla DES key behaviour without adding members.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.IDesKekImpl;

public class AtallaDesKekImpl  extends AtallaDesKeyImpl implements IDesKekImpl{
	
	public AtallaDesKekImpl()
	{
		super();
	}	
}
