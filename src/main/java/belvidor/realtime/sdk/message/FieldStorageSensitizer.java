/*
 * Supplies shared instances of the storage sensitizers, created once when the class loads. These
 * return a reduced Field for storing rather than a display string, and callers fetch one through a
 * static getter by kind.
 */
package belvidor.realtime.sdk.message;

public class FieldStorageSensitizer
{
	private static AFieldStorageSensitizer FSS_NONE = new FieldStorageSensitizerNone(); 
	private static AFieldStorageSensitizer FSS_ALL = new FieldStorageSensitizerAll();
	private static AFieldStorageSensitizer FSS_TRACK2 = new FieldStorageSensitizerTrack2(); 
	private static AFieldStorageSensitizer FSS_STRUCT_DATA = new FieldStorageSensitizerStructData();
	
    public static AFieldStorageSensitizer getNone(){
    	return FSS_NONE; 
    }

	public static AFieldStorageSensitizer getAll()
	{
		return FSS_ALL;
	}
	
	public static AFieldStorageSensitizer getTrack2()
	{
		return FSS_TRACK2;
	}
	
	public static AFieldStorageSensitizer getStructData()
	{
		return FSS_STRUCT_DATA;
	}
}
