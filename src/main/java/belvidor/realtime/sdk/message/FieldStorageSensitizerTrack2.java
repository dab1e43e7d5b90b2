/*
 * Reduces track-2 data for storage to the part that Track2 returns as non-discretionary data,
 * wrapped in a new Field. Unlike the display sensitizer, a parse failure propagates as an
 * exception instead of being masked.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.convert.Transform;

public class FieldStorageSensitizerTrack2 extends AFieldStorageSensitizer
{
	/**
	 * @see belvidor.realtime.sdk.message.AFieldStorageSensitizer#isSensitive()
	 *
	 * @return
	 */
	@Override
    public boolean isSensitive()
	{
		return true;
	}
	
	/**
	 * @see belvidor.realtime.sdk.message.AFieldStorageSensitizer#sensitize(belvidor.realtime.sdk.message.Field)
	 *
	 * @param field
	 * @return
	 * @throws XFieldUnableToConstruct
	 * @throws XFormatFailure
	 */
	@Override
	public Field sensitize(Field field) throws XFieldUnableToConstruct, XFormatFailure
	{
		if ( field == null || field.data == null )
		{
			return null;
		}
		
		// The bytes are read straight as text, with no binary-to-hex step.
		String data = Transform.getString(field.data);
		Track2 track2 = new Track2(data);
		String storage_track2 = track2.getNonDiscretionaryData();
		return new Field(Transform.getData(storage_track2));
	}
}
