package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.AFieldSensitizer;
import belvidor.realtime.sdk.message.AFieldStorageSensitizer;
import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.FieldStorageSensitizer;
import belvidor.realtime.sdk.message.IFieldFormatter;
import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Int;
import belvidor.realtime.sdk.message.XFieldDataFormatFailure;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stores the meta data describing a field. 
 * 
 * Field meta data contains the length formatter, field formatter, validator
 * and sensitizers that are associated with a field.
 * 
 * @see belvidor.realtime.sdk.message.ILengthFormatter
 * @see belvidor.realtime.sdk.message.IFieldFormatter
 * @see belvidor.realtime.sdk.message.IValidator
 */
public class Formatter {

	//------------------------------------------
	// Local member variables.
	//------------------------------------------
	private ILengthFormatter length_form  = null;
	private IFieldFormatter field_form   = null;
	private IValidator    validator     = null;
	private AFieldSensitizer field_sensitizer = null;
	private AFieldStorageSensitizer field_storage_sensitizer = null;
	
	/**
	 * Built on first use by describeType() and then reused; the formatters are never reassigned
	 * after construction.
	 */
	private String description = null;
	
	//------------------------------------------
	// Construction
	//------------------------------------------

	/**
	 * Creates a new Formatter. 
	 * 
	 * @param length_form  the field length formatter.
	 * @param field_form   the field formatter. 
	 * @param validator    the validator for the field.
	 */
	public Formatter(ILengthFormatter length_form, IFieldFormatter field_form, IValidator validator) {
		// Without a sensitizer the field is never treated as sensitive in logs.
		this(length_form, field_form, validator, FieldSensitizer.getNone());
	}
	
	/**
	 * Creates a new Formatter for message of the same type --with a field sensitizer.
	 * 
	 * @param length_form  the field length formatter.
	 * @param field_form   the field formatter. 
	 * @param validator    the validator for the field.
	 * @param field_sensitizer the object that describes which fields' values should be sensitized 
	 * before they are logged.
	 */
	public Formatter(ILengthFormatter length_form, IFieldFormatter field_form, IValidator validator, 
			AFieldSensitizer field_sensitizer) {
		// Without a storage sensitizer, storage sensitization is delegated to
		// FieldStorageSensitizer.getNone().
		this(length_form, field_form, validator, field_sensitizer, FieldStorageSensitizer.getNone());
	}

	/**
	 * Creates a new Formatter for message of the same type --with a field sensitizer.
	 * 
	 * @param length_form  the field length formatter.
	 * @param field_form   the field formatter. 
	 * @param validator    the validator for the field.
	 * @param field_sensitizer the object that describes which fields values should be sensitized 
	 * before they are logged.
	 * @param field_storage_sensitizer the object that describes which fields values should be sensitized 
	 * before the message is persisted.
	 */
	public Formatter(ILengthFormatter length_form, IFieldFormatter field_form, IValidator validator, 
			AFieldSensitizer field_sensitizer, AFieldStorageSensitizer field_storage_sensitizer) {
		this.length_form       = length_form;
		this.field_form        = field_form;
		this.validator         = validator;
		this.field_sensitizer  = field_sensitizer;
		this.field_storage_sensitizer  = field_storage_sensitizer;
	}

	//------------------------------------------
	// Checks
	//------------------------------------------
	
	/** 
	 * Checks that a given Field, is consistent with this definition.
	 * 
	 * @param field The Field for which length and validity is checked.
	 * @exception  XFormatFailure Indicates that the field is not in an acceptable format.
	 */
	public void checkField(Field field) throws XFormatFailure  {
		// Both a wrong length and invalid content raise the same exception type, without detail.
		if (!length_form.checkLength(field.data.length) || !validator.isValid(field)) {
			throw new XFieldDataFormatFailure();
		}
	}

	//------------------------------------------
	// Formatting and documentation
	//------------------------------------------

	/** 
	 * Returns a string describing how fields of this type are packed in a Message.
	 * 
	 * @return  description of how the field is packed in the message.
	 */
	public String describePacking() {
		// Columns are padded to 7, 7, 20 and 5 characters so that descriptions line up.
		return "[" +
				Pack.resize(length_form.describePacking(), 7, ' ', true) +
				" " +
				Pack.resize(length_form.describeFormat(), 7, ' ', true) +
				"] - [" +
				Pack.resize(field_form.describePacking(), 20, ' ', true) +
				" " +
				validator.describe() +
				Pack.resize(length_form.describeLen(), 5, ' ', false) +
				"]";
	}

	/** 
	 * Returns a string describing the type of fields of this format.
	 * 
	 * @return  description of the field type.
	 */
	public String describeType() {
		if (description == null) {
			description = Pack.resize(length_form.describeFormat(),
					7, ' ', true) +
					validator.describe() +
					Pack.resize(length_form.describeLen(),
							5, ' ', false);
		}
		return description;
	}

	/** 
	 * Returns a textual description of this field's contents.
	 * Binary is represented in hex.
	 * If the field is sensitive, it is desensitized before being returned.
	 * 
	 * @param field the field that is being described.
	 * @return description of the field's contents.
	 */
	public String describeData(Field field) {
		String data = " [" + getDataAsString(field) + "] ";
		if (isBinary()) {
			// Binary data is flagged with an asterisk, so " [0A1B] " becomes " *[0A1B] ".
			data = " *" + data.trim() + " ";				
		}
		return data;
	}

	public String getDataAsString(Field field) {
		String data = null;
		// A system-wide setting decides this. When it is on, the sensitizer produces the text,
		// including any hex conversion of binary data.
		if (SystemProperties.shouldDesensitizeEventData()) {
			data = field_sensitizer.getSensitizedDataString(field, isBinary());
		} else {
			data = Transform.getString(field.data);
			if (isBinary()) {
				data = Transform.fromBinToHex(data);
			}
		}
		return data;
	}
	
	/** 
	 * Packs this format information with the data from the provided Field object 
	 * into the a byte array.
	 * 
	 * @param field        the Field containing the actual data to be packed.
	 * @param out_msg_buf  a buffer accommodating the formatted message.
	 * @param offset the position in the byte array at which to store the data.
	 * @exception XFormatFailure if the format of the data cannot be set.
	 * @return  len offset into the byte array of last item unpacked
	 */
	public int toMsg(Field field, byte[] out_msg_buf, int offset) throws XFormatFailure {
		try {
			// The length prefix is written first. The start offset is taken after it, so the
			// recorded offsets cover the data only, which is what head sensitization needs.
			offset = length_form.toMsg(field.data.length, out_msg_buf, offset);
			int field_start_offset = offset;
			offset = field_form.toMsg(field, out_msg_buf, offset);
			
			//------------------------------------------
			// Capture head-sensitization information
			//------------------------------------------
			if (field != null) {
				field.setStartOffset(field_start_offset);
				field.setEndOffset(offset);
				
				field.setSensitive(isSensitive());
			}
		} catch (Throwable e) {
			throw new XFormatFailure();
		}
		return offset;
	}

	/** 
	 * Returns the length of this field.
	 * 
	 * @param field the field for which the length is required.
	 * @return the length of this field.
	 */
	public int getLength(Field field) {
		// The total length is the length of the prefix plus the packed data.
		return length_form.getFormatLength() + field_form.getFieldLength(field.data.length);
	}

	/** 
	 * Returns whether the field is binary.
	 * 
	 * @return whether the field is binary.
	 */
	public boolean isBinary() {
		// A field counts as binary only when its validator description starts with "b".
		return validator.describe().startsWith("b");
	}

	/** 
	 * Returns whether the field should be considered as being
	 * sensitive information that is to be hidden from 3rd parties.
	 * 
	 * @return whether the field should be considered sensitive.
	 */
	public boolean isSensitive() {
		return field_sensitizer.isSensitive();
	}

	/** 
	 * Extracts data from an incoming message into the field following 
	 * the Formatter's format. 
	 * 
	 * @param in_msg the message byte array from which the data is to be read.
	 * @param offset the position in the byte array from which to read the data.
	 * @param field the field into which the formatted data is packed.
	 * @exception XFormatFailure if the format of the data cannot be determined.
	 * @return offset into the byte array of last item unpacked
	 */
	public int fromMsg(byte[] in_msg, int offset, Field field) throws XFormatFailure {
		try {
			Int field_length = new Int();
			// The length prefix is decoded first and determines how many bytes the field formatter
			// reads.
			offset = length_form.fromMsg(in_msg, offset, field_length);
			int field_start_offset = offset;
			offset = field_form.fromMsg(in_msg, offset, field_length.data, field);
			
			//------------------------------------------
			// Capture head-sensitization information
			//------------------------------------------
			if (field != null) {
				field.setStartOffset(field_start_offset);
				field.setEndOffset(offset);
				
				field.setSensitive(isSensitive());
			}
		} catch (Throwable e) {
			throw new XFormatFailure();
		}
		// Validation runs outside the try block, so a failure surfaces as XFieldDataFormatFailure
		// instead of a plain XFormatFailure.
		checkField(field);
		return offset;
	}


	//------------------------------------------
	// Encryption
	//------------------------------------------
	
	/**
	 * Returns a field that is representation of the data that should be contained 
	 * within it when it is transmitted to a persistence store.
	 * 
	 * @param field The field to be sensitized.
	 * @return The sensitized field string.
	 */
	public Field sensitizeForStorage(Field field) throws Exception {
		// Transient data is excluded by default.
		return(sensitizeForStorage(field, false));
	}
	
	/**
	 * Returns a field that is representation of the data that should be contained 
	 * within it when it is transmitted to a persistence store.
	 * 
	 * @param field The field to be sensitized.
	 * @param include_transient_data Whether or not to include transient data.
	 * @return The sensitized field string.
	 */
	public Field sensitizeForStorage(Field field, boolean include_transient_data) throws Exception {
		return field_storage_sensitizer.sensitize(field, include_transient_data);
	}
	
	/**
	 * Whether or not the field storage sensitizer considers the field
	 * sensitive.
	 * 
	 * @return True if the field is sensitive for storage.
	 */
	public boolean isSensitiveForStorage() {
		return field_storage_sensitizer.isSensitive();
	}
	
	//------------------------------------------
	// Miscellaneous
	//------------------------------------------
	
	/**
	 * Get the field formatter associated with this formatter.
	 * @return The field formatter associated with this formatter.
	 */
	IFieldFormatter getFieldFormatter() {
		return field_form;
	}
}
