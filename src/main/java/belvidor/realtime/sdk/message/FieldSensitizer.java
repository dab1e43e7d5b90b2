/*
 * Keeps one shared instance of each field masking strategy and hands them out through static
 * getters, so callers choose how a field value is displayed without creating objects. The
 * instances are built once, when the class loads, and the same object is returned on every call.
 */
package belvidor.realtime.sdk.message;

public class FieldSensitizer
{
	private static AFieldSensitizer FS_NONE = new FieldSensitizerNone();
	private static AFieldSensitizer FS_ALL = new FieldSensitizerAll();
	private static AFieldSensitizer FS_NODE_DATA = new FieldSensitizerNodeData();
	private static AFieldSensitizer FS_PAN = new FieldSensitizerPan();
	private static AFieldSensitizer FS_TRACK2 = new FieldSensitizerTrack2();
	private static AFieldSensitizer FS_ADDITIONAL_DATA = new FieldSensitizerAdditionalData();

    public static AFieldSensitizer getNone(){
    	return FS_NONE; 
    }

	public static AFieldSensitizer getAll()
	{
		return FS_ALL;
	}

	public static AFieldSensitizer getNodeData()
	{
		return FS_NODE_DATA;
	}

	public static AFieldSensitizer getPan()
	{
		return FS_PAN;
	}

	public static AFieldSensitizer getTrack2()
	{
		return FS_TRACK2;
	}

	public static AFieldSensitizer getAdditionalData()
	{
		return FS_ADDITIONAL_DATA;
	}

	public static final class Constants
	{
		/**
		 * The three constants are the same asterisk as a char, a String and an ASCII byte (0x2a),
		 * so text and byte buffers are masked alike.
		 */
		public static final char   MASK_CHAR = '*';
		public static final String MASK_STRING = "*";
		public static final byte   MASK_BYTE = 0x2a;
	}  
}
