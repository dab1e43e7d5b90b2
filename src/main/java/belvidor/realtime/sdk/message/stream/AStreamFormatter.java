package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.AFieldSensitizer;
import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * StreamMessage structure classes for different message formats.
 */
public abstract class AStreamFormatter implements IStreamFormatter {
	/**
	 * Default sensitizers, keyed by lower-case field name.
	 */
	protected static Hashtable<String, AFieldSensitizer> default_sensitizers = new Hashtable<String, AFieldSensitizer> ();
	
	/** 
	 * Field sensitizer for the field.  Default setting is none.
	 */
	protected AFieldSensitizer field_sensitizer = FieldSensitizer.getNone ();

	/**
	 * Field storage sensitizer for the field. Default setting is none.
	 */
	protected AStreamFieldStorageSensitizer field_storage_sensitizer = StreamFieldStorageSensitizer.getNone ();

	// constructor-like code for static class data
	static {
		// Keys must be lower case because setFieldSensitizer(String) lowercases the name before
		// lookup. A repeated key just overwrites the earlier entry with the same sensitizer.
		default_sensitizers.put ("track2 data", FieldSensitizer.getTrack2());
		default_sensitizers.put ("pin block", FieldSensitizer.getAll ());		
		default_sensitizers.put ("track 1", FieldSensitizer.getAll ());
		default_sensitizers.put ("track 2", FieldSensitizer.getTrack2 ());
		default_sensitizers.put ("track 3", FieldSensitizer.getAll ());
		default_sensitizers.put ("pin buffer", FieldSensitizer.getAll ());
		
		// Spelling variants such as "track2", "track_2" and "track 2" are all listed because
		// lookup matches names exactly apart from case.
		default_sensitizers.put ("track1", FieldSensitizer.getAll ());
		default_sensitizers.put ("track2", FieldSensitizer.getTrack2 ());
		default_sensitizers.put ("track3", FieldSensitizer.getAll ());
		default_sensitizers.put ("track_1", FieldSensitizer.getAll ());
		default_sensitizers.put ("track_2", FieldSensitizer.getTrack2 ());
		default_sensitizers.put ("track_3", FieldSensitizer.getAll ());
		default_sensitizers.put ("pin_buffer", FieldSensitizer.getAll ());
		default_sensitizers.put ("track 2", FieldSensitizer.getTrack2());
		default_sensitizers.put ("pin block", FieldSensitizer.getAll());
				

		default_sensitizers.put ("primary account number", FieldSensitizer.getPan ());
		default_sensitizers.put ("account number", FieldSensitizer.getPan ());
		default_sensitizers.put ("pan pan sequence no", FieldSensitizer.getAll ());
		default_sensitizers.put ("pin block", FieldSensitizer.getAll ());
		default_sensitizers.put ("source pin block", FieldSensitizer.getAll ());
		default_sensitizers.put ("destination pin block", FieldSensitizer.getAll ());
		default_sensitizers.put ("track data", FieldSensitizer.getAll ());
		default_sensitizers.put ("ivcvc3", FieldSensitizer.getAll ());
		default_sensitizers.put ("cvc3", FieldSensitizer.getAll ());
		default_sensitizers.put ("cvv", FieldSensitizer.getAll ());
		default_sensitizers.put ("dcvv", FieldSensitizer.getAll ());
		default_sensitizers.put ("pvv", FieldSensitizer.getAll ());
		default_sensitizers.put ("offset", FieldSensitizer.getAll ());
		default_sensitizers.put ("pan digits", FieldSensitizer.getPan ());
		default_sensitizers.put ("src pan digits", FieldSensitizer.getPan ());
		default_sensitizers.put ("dst pan digits", FieldSensitizer.getPan ());
		default_sensitizers.put ("partial pan", FieldSensitizer.getPan ());

		default_sensitizers.put ("partial pan", FieldSensitizer.getPan ());
		default_sensitizers.put ("pin block", FieldSensitizer.getAll ());
		default_sensitizers.put ("new pin block", FieldSensitizer.getAll ());
		default_sensitizers.put ("cvv", FieldSensitizer.getAll ());
		default_sensitizers.put ("pvv", FieldSensitizer.getAll ());
		default_sensitizers.put ("pin offset/pvv", FieldSensitizer.getAll ());
		default_sensitizers.put ("pan", FieldSensitizer.getPan ());
		default_sensitizers.put ("pan block", FieldSensitizer.getPan ());
		default_sensitizers.put ("pin block", FieldSensitizer.getAll ());
		default_sensitizers.put ("pin", FieldSensitizer.getAll ());
		default_sensitizers.put ("cvv", FieldSensitizer.getAll ());
		default_sensitizers.put ("pvv", FieldSensitizer.getAll ());
		default_sensitizers.put ("pin offset", FieldSensitizer.getAll ());
	}

	/**
	 * Gets whether the formatter is for binary fields or not.
     * @return true if binary, false if ascii.
	 */
	protected boolean isBinary () {
		// Subclasses override this to return true for binary fields. That switches describeData to
		// hex output with a "*[...]" wrapper.
		return false;
	}


	/**
	 * Sets the default field sensitizer to use for the entire message
	 */
	public void setFieldSensitizer (AFieldSensitizer field_sensitizer) {
		// A null argument is ignored, so the current sensitizer stays in place rather than
		// becoming null.
		if (field_sensitizer != null) {
			this.field_sensitizer = field_sensitizer;
		}
	}


	/**
	 * Attempts to set the field sensitizer based on name.
	 * Falls back to no sensitizing if the name is unknown.
	 * NB: this method performs a case-insensitive match on the name. 
	 */
	public void setFieldSensitizer (String field_name) {
		// The sensitizer is reset first so that an unknown or null name never keeps the previous
		// sensitizer. It falls back to none instead.
		field_sensitizer = null;
		if (field_name != null) {
			field_sensitizer = default_sensitizers.get (field_name.toLowerCase ());
		}

		if (field_sensitizer == null) {
			field_sensitizer = FieldSensitizer.getNone ();
		}

	}

	/**
	 * Sets the field storage sensitizer to use for entire message
	 */
	public void setStreamFieldStorageSensitizer (AStreamFieldStorageSensitizer field_storage_sensitizer) {
		// A null argument is ignored, so field_storage_sensitizer is never null after
		// construction.
		if (field_storage_sensitizer != null) {
			this.field_storage_sensitizer = field_storage_sensitizer;
		}
	}

	/**
	 * Return the stream field storage sensitizer being used.
     * @return <CODE>AStreamFieldStorageSensitizer</CODE> being used.
	 */
	public AStreamFieldStorageSensitizer getFieldStorageSensitizer () {
		return this.field_storage_sensitizer;
	}


	/**
	 * Describes the given field.
	 */
	public String describeData (Field field) {
		// A missing field and a field with null data both produce "<not set>" rather than
		// brackets.
		if ((field == null) || (field.data == null)) {
			return "<not set>";
		}

		String data;
		// When desensitizing is on, the sensitizer does the hex conversion itself through the
		// isBinary() flag. Only the raw branch converts explicitly here.
		if (SystemProperties.shouldDesensitizeEventData ()) {
			data = field_sensitizer.getSensitizedDataString (field, isBinary ());
		} else {
			data = Transform.getString (field.data);
			if (isBinary ()) {
				data = Transform.fromBinToHex (data);
			}
		}

		// The "*" prefix marks the bracketed text as hex of binary data. For example, bytes 0x1F
		// 0x2A would show as "*[1F2A]".
		if (isBinary ()) {
			data = "*["+data+"]";
		}
		else {
			data = "[" + data + "]";
		}

		return data;
	}


	/**
	 * Returns whether the content of the given fields should be validated.
	 */
	public boolean shouldValidateContent (Hashtable fields) {
		// Only a FieldData can turn validation off. Any other Hashtable is always validated.
		if (fields instanceof FieldData) {
			return ((FieldData)fields).shouldValidateContent ();
		}
		else {
			return true;
		}
	}
}
