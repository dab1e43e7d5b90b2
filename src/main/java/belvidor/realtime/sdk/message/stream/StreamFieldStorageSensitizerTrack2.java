package belvidor.realtime.sdk.message.stream;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Sensitizes parts of track 2 data.  
 * The non-discretionary data of the track is kept and the rest of the
 * field is replaced with the mask char, keeping the original length.
 *
 * For generic unknown fields, use StreamFieldStorageSensitizerAll.
 */
public class StreamFieldStorageSensitizerTrack2 extends AStreamFieldStorageSensitizer {

	/**
	 * Constructs the sensitizer using the given char to sensitize destructive data.
	 */
	public StreamFieldStorageSensitizerTrack2(char mask_char) { 
		super(mask_char);
	}

	/**
	 * Returns true - this sensitizer alters the value of the field it processes.
	 */
	@Override
	public boolean isSensitive() {
		return true;
	}

	/**
	 * Keeps the non-discretionary data and masks the remainder of the field.
	 */
	@Override
	public Field sensitize(Field field) throws XFieldUnableToConstruct, XFormatFailure {
		// A null field or null data returns null before Track2 parsing is attempted.
		if ((field == null) || (field.data == null)) {
			return null;
		}

		String data = Transform.getString(field.data);

		// This can throw XFieldUnableToConstruct or XFormatFailure if the data is not parseable
		// track 2. In that case nothing is masked and the exception propagates.
		Track2 track2 = new Track2(data);
		String storage_track2 = track2.getNonDiscretionaryData();
		// The non-discretionary part is padded with the mask back to the original length. For
		// example, a 37-char track whose non-discretionary data is 25 chars keeps those 25 and
		// adds 12 mask chars.
		String sensitized = Pack.resize(storage_track2, data.length(), mask_char, true);

		return new Field(Transform.getData(sensitized));
	}
}
