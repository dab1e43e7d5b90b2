/*
 * Runs client and server test instances from one argument file. Each row read from args[0] by
 * DummyClientSap.readArgs starts a DummyClientSap with a TestDriver and a DummyServerSap. The
 * server also gets a ServerMix when the row's mode word is "mix". Only args[0] is read; the length
 * check still requires a second argument. After a key is read from stdin, all client Saps are
 * closed, then all server Saps, and the process exits with status 0.
 */
package belvidor.realtime.sdk.ipc;

import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.util.Queue;

class DummySap
{
	public static void main(String[] args)
	{
		if (args.length < 2)
		{
			System.out.println("usage: DummySap server_test_file client_test_file");
			System.exit(1);
		} 

		String[][]  array_args = DummyClientSap.readArgs(args[0]);
		int prot = -1;

		Vector c_dummies = new Vector();
		for (int i=0; i<array_args.length && array_args[i]!=null; i++)
		{
			DummyClientSap dummy = new DummyClientSap(new Queue(), array_args[i]);
			prot = dummy.protocol; 
			System.out.println("DummyClientSap "+dummy.my_nr+" started - protocol = "+dummy.protocol+
					   "; mode = "+dummy.mode);
			System.out.println();
			dummy.start();
			c_dummies.addElement(dummy);
			new TestDriver(dummy).start();
		}

		Vector s_dummies = new Vector();
		for (int i=0; i<array_args.length && array_args[i]!=null; i++)
		{
			DummyServerSap dummy = new DummyServerSap(new Queue(), array_args[i]);
			prot = dummy.protocol;
			System.out.println("DummyServerSap "+dummy.my_nr+" started - protocol = "+dummy.protocol+
					   "; unstable = "+dummy.unstable+"; secure = "+dummy.secure);
			System.out.println();
			dummy.start();
			// The mode word is compared without regard to case, as setupStuff does by lowercasing
			// it.
			if (array_args[i][0].equalsIgnoreCase("mix"))
			{
				ServerMix sd = new ServerMix(dummy);
				sd.start();
			}
			s_dummies.addElement(dummy);
		}

		try
		{ System.in.read(); }
		catch (Throwable e)
		{ System.out.println(e.toString()); }
		System.out.println("------------ Shutting down ------------------");

		Enumeration enumeration = c_dummies.elements();
		while (enumeration.hasMoreElements())
		{	((DummyClientSap)enumeration.nextElement()).client_sap.close();
		}

		enumeration = s_dummies.elements();
		while (enumeration.hasMoreElements())
		{	((DummyServerSap)enumeration.nextElement()).server_sap.close();
		}

        switch (prot)
		{
			default:
				System.exit(0);
		}
	}

}
