package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.eventrecorder.contexts.DataContext;
import belvidor.realtime.sdk.eventrecorder.events.BitmapFieldUpdateFailure;
import belvidor.realtime.sdk.util.convert.Transform;

/**
* An exception that should be thrown when a bitmap field fails an update.
*/
public class XBitmapFieldUpdateFailure extends XBitmapBase
{
	//---------------------------------------------------------------------------
	/**
	* Constructs an exception with the given parameters.
	*/
	public XBitmapFieldUpdateFailure
	(
		BitmapMessage	pBitmap, 
		String			pField_nr,
		String			pField_type,
		byte[]			pData
	)
	{ 
		// The failing data is recorded as text in the third detail and as raw bytes in the event
		// data.
		super
		(
			BitmapFieldUpdateFailure.class,
			pBitmap,
			pField_nr,
			pField_type,
			new DataContext(Transform.getString(pData)),
			pData
		);
	}

	//---------------------------------------------------------------------------

	/**
	* Constructs an exception with the given parameters.
	*/
	public XBitmapFieldUpdateFailure
	(
		BitmapMessage	pBitmap, 
		String			pField_nr,
		String			pField_type,
		boolean			does_contain_sensitive_data,
		byte[]			pData
	)
	{ 
		// Same as above, but the sensitivity flag is passed to the data context.
		super
		(
			BitmapFieldUpdateFailure.class,
			pBitmap,
			pField_nr,
			pField_type,
			new DataContext(Transform.getString(pData), does_contain_sensitive_data),
			pData
		);
	}
}
