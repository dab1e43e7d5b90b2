package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.DataContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailure;
import belvidor.realtime.sdk.util.XBelvidor;

/**
* The base class for exceptions pertaining to bitmap fields.
*/
public class XBitmapBase extends XBelvidor
{
	private String bitmap_name;
	private String field_nr;
	private String field_type;
	private String param_3;

	/**
	 * Kept so that getParams can render the message again when putFieldNr changes the field
	 * number.
	 */
	private BitmapMessage bitmap;
	private byte[] data;

	protected XBitmapBase(Class event_class, BitmapMessage bitmap, String field_nr, String field_type,
		DataContext param_3_context, byte[] data)
	{ 
		// The data context is flattened to its parameter string before the shared constructor
		// runs.
		this(event_class, bitmap, field_nr, field_type, param_3_context.toParameterString(), data); 
	}

	protected XBitmapBase(Class event_class, BitmapMessage bitmap, String field_nr, String field_type,
		String param_3, byte[] data)
	{
		this.bitmap		= bitmap;
		// bitmap must not be null, because its class name is read here.
		bitmap_name	= bitmap.getClass().getName();
		this.field_nr	= field_nr;
		this.field_type = field_type;
		this.param_3	= param_3;
		this.data		= data;

		// The event class is created by reflection and so needs a public no-argument constructor;
		// if that fails, a SoftwareFailure holding the cause is recorded in its place.
		AEventRecord event_record = null;
		try
		{ event_record = (AEventRecord)event_class.newInstance(); }
		catch(Exception e)
		{
			event_record = new SoftwareFailure(new AContext[] { new ExceptionContext(e) });
		}

		// the assumption is that the only parameters are those
		// that appear at the start; add to those from the super class
		String[] detail = getParams();
		// Details 0..3 are bitmap class name, "field_nr (field_type)", param_3 and the rendered
		// bitmap, in that order.
		if (detail != null)
		{
			for (int i=0; i<detail.length; i++)
				event_record.setDetail(i, detail[i]);
		}

		// the data
		event_record.setData(data);

		// put the event
		super.setEventRecord(event_record);
	}

	//---------------------------------------------------------------------------

	/**
	* Returns the name of the class containing the field whose exception this
	* is.
	* @return	the name of the class
	*/
	public final String getBitmapName()
	{ return this.bitmap_name; }

	//---------------------------------------------------------------------------

	/**
	* Returns the number of the relevant field.
	* @return	the number of the relevant field
	*/
	public final String getFieldNr()
	{ return this.field_nr; }

	//---------------------------------------------------------------------------

	/**
	* Returns the variant name of the relevant field.
	* @return	the variant name of the relevant field
	*/
	public final String getFieldType()
	{ return this.field_type; }

	//---------------------------------------------------------------------------

	void putFieldNr(BitmapMessage bitmap, String field_nr)
	{
		// The bitmap name and field number are replaced, and the first details of the existing
		// event record are rewritten; field_type and param_3 stay as they were.
		this.bitmap_name = bitmap.getClass().getName();
		this.field_nr = field_nr;

		// the assumption is that the only parameters are those
		// that appear at the start; add to those from the super class
		String[] detail = getParams();
		if (detail != null)
		{
			for (int i=0; i<detail.length; i++)
				getEventRecord().setDetail(i, detail[i]);
		}
	}

	//===========================================================================
	// private

	//---------------------------------------------------------------------------

	/**
	* Returns an array containing:
	* 
	* -	the name of the class with the bitmap
	* 
	* -	the field_nr and field_type
	* 
	* -	the param_3 string
	* 
	* -	the contents of the bitmap
	*/
	private final String[] getParams()
	{
		// a string representation of the bitmap, or the error raised creating it
		String bitmap_str = null; 
		// A failure while rendering the bitmap must not stop the exception being built, so only
		// the error's class name is recorded.
		try
		{ bitmap_str = bitmap.toString(); }
		catch(Throwable t)
		{ bitmap_str = "[Error: " + t.getClass().getName() + "]"; }

		String[] strs = 
		{
			bitmap_name,
			field_nr + " (" + field_type + ")",
			param_3,
			bitmap_str
		};
		return strs;
	}
}
