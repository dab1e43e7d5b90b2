package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.eventrecorder.events.BitmapUnableToExtract;

/**
* An exception that should be thrown when a field is unable to extract itself
* at some offset in the data passed to the bitmap object.
*/
public class XBitmapUnableToExtract extends XBitmapBase
{
	//---------------------------------------------------------------------------
	/**
	* Constructs an exception with the given parameters.
	*/
	public XBitmapUnableToExtract
	(
		BitmapMessage	pBitmap, 
		String			pField_nr,
		String			pField_type,
		int				pOffset,
		byte[]			data_being_extracted
	) 
	{ 
		// The offset where extraction failed becomes the third detail.
		super
		(
			BitmapUnableToExtract.class,
			pBitmap,
			pField_nr,
			pField_type,
			String.valueOf(pOffset),
			data_being_extracted
		);
	}
}
