package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.eventrecorder.contexts.DataContext;
import belvidor.realtime.sdk.eventrecorder.events.BitmapFieldUpdateFailure;
import belvidor.realtime.sdk.util.convert.Transform;

/**
* An exception that should be thrown when an attempt to construct a bitmap field
* using a data piece of a particular length failed.
*/
public class XBitmapUnableToConstruct extends XBitmapBase
{
	//---------------------------------------------------------------------------
	/**
	* Constructs an exception with the given parameters.
	*/
	public XBitmapUnableToConstruct
	(
		BitmapMessage	pBitmap, 
		String			pField_nr,
		String			pField_type,
		byte[]			pField_value,
		byte[]			pData
	) 
	{ 
		// Uses the update-failure event; the field value becomes the third detail, while pData is
		// the raw event data.
		super
		(
			BitmapFieldUpdateFailure.class,
			pBitmap,
			pField_nr,
			pField_type,
			new DataContext(Transform.getString(pField_value)),
			pData
		);
	}

	//---------------------------------------------------------------------------

	/**
	* Constructs an exception with the given parameters.
	*/
	public XBitmapUnableToConstruct
	(
		BitmapMessage	pBitmap, 
		String			pField_nr,
		String			pField_type,
		boolean			does_contain_sensitive_data,
		byte[]			pField_value,
		byte[]			pData
	) 
	{ 
		// Same as above, with the sensitivity flag passed to the data context.
		super
		(
			BitmapFieldUpdateFailure.class,
			pBitmap,
			pField_nr,
			pField_type,
			new DataContext(Transform.getString(pField_value), does_contain_sensitive_data),
			pData
		);
	}
}
