package belvidor.realtime.sdk.terminal;

/**
* This class has the values to represent each terminal types.
*/
public class TermType 
{
	/**
	* Terminal type - Diebold on 911 comms
	*/
	public static final int DIEBOLD_911 = 1;

	/**
	* Terminal type - NDC
	*/
	public static final int NDC = 2;

	/**
	* Terminal type - Diebold on 912 comms
	*/
	public static final int DIEBOLD_912 = 3;

	/**
	* Terminal type - Fujitsu (logs onto Host1)
	*/
	public static final int FUJITSU_DIALUP = 4;

	/**
	* Terminal type - Diebold on 911 comms logs onto Host1
	*/
	public static final int DIEBOLD_911_DIALUP = 5;

	/**
	* Terminal type  - NDC logs onto Host1
	*/
	public static final int NDC_DIALUP = 6;

	/**
	* Terminal type  - Diebold on 912 comms logs onto Host1
	*/
	public static final int DIEBOLD_912_DIALUP = 7;

	/**
	* Terminal type  - used to perform range comparison.
	*/
	public static final int ATMAPP_LAST = 20;

	/**
	* Terminal type  - Triton
	*/
	public static final int TRITON = 21;

	/**
	* Terminal type  - generic terminal used to issue ED50 commands from Install
	*/
	public static final int GENERIC = 22;

	/**
	* Terminal type - Tidel AnyCard comms
	*/
	public static final int TIDEL_ANYCARD = 23;

	/**
	* Terminal type - Diebold CSP comms
	*/
	public static final int DIEBOLD_CSP = 24;

	/**
	* Terminal type - Cross Card Dispenser.
	*/
	public static final int CROSS = 25;

	/**
	* Terminal type - Greenlink ATMs
	*/
	public static final int GREENLINK = 26;

	/**
	* Terminal type  - Visa POS (M2381S)
	*/
	public static final int VISAPOS = 101;

	/**
	* Terminal type - Visa MDC
	*/
	public static final int VISAMDC = 102;

	/**
	* Terminal type - ESOCKETPOS
	*/
	public static final int ESOCKETPOS = 103;

	/**
	* Terminal type - Hypercom 280 POS
	*/
	public static final int HYPERCOM = 104;

	/**
	* Terminal type - voice response unit
	*/
	public static final int VRU = 201;

	/**
	* Terminal type - cash acceptor
	*/
	public static final int MCB_TERM = 1000;

	/**
	* Terminal type - ATM
	*/
	public static final int SMB_ATM = 1001;

	/**
	* Terminal type - dial-up terminals
	*/
	public static final int MTN_TERM = 1002;

	/**
	* Terminal type - dial-up terminals
	*/
	public static final int MCB_IG_TERM = 1003;

	/**
	* Terminal type - APACS 30 ATM comms interface
	*/
	public static final int APACS_30 = 2001;

	/**
	* Terminal type - APACS 40 ATM comms interface
	*/
	public static final int APACS_40 = 2002;

	/**
	* Terminal type - prepay POS
	*/
	public static final int EVERYTHING_PREPAY = 3000;

	/**
	* Terminal type  - Verifone POS
	*/
	public static final int POS_VERIFONE = 3001;
}
