package belvidor.realtime.sdk.message.stream;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Sensitizes the entire field with the mask char.
 * Used for data fields whose structure is unknown.
 */
public class StreamFieldStorageSensitizerAll extends AStreamFieldStorageSensitizer {
	/**
	 * Constructs the sensitizer with the given mask char.
	 */
	public StreamFieldStorageSensitizerAll(char mask_char) {
		super(mask_char);
	}

	/**
	 * Returns true - this type of sensitizer masks all the data it must sensitize.
	 */
	@Override
	public boolean isSensitive() {
		return true;
	}

	/**
	 * Masks the field with the char given at construction.  
	 * E.g., with mask_char = '*' the entire field is set to '*'.
	 */
	@Override
	public Field sensitize(Field field) throws Exception {
		// A null field or null data yields null, not an empty Field.
		if ((field == null) || (field.data == null)) {
			return null;
		}

		// The mask is padded from an empty string to the original byte length. For example, 5
		// bytes with '*' become "*****", so the length is kept while all content is lost.
		String masked_string = Pack.resize("", field.data.length, mask_char, true);
		return new Field(Transform.getData(masked_string));
	}
}
