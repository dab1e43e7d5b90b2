package belvidor.realtime.apps.tranmgr;

/**
 * Entry point that delegates to belvidor.realtime.apps.tranmgr.cleaner.TransactionCleaner.
 */

public final class TransactionCleaner
{
	/**
	 * Main entry point
	 */

	public static void main (String [] args) throws Exception
	{
		belvidor.realtime.apps.tranmgr.cleaner.TransactionCleaner.main(args);
	}
}
