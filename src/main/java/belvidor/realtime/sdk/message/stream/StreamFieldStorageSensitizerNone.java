package belvidor.realtime.sdk.message.stream;

import belvidor.realtime.sdk.message.Field;

/**
 * Does nothing - i.e. it leaves the Field unchanged.
 */
public class StreamFieldStorageSensitizerNone extends AStreamFieldStorageSensitizer {

	/** 
	 * Constructs the sensitizer.
	 */
	public StreamFieldStorageSensitizerNone() {
		// The mask char is required by the superclass but never used, because sensitize returns
		// the field unchanged.
		super('*');
	} 

	/**
	 * Returns false - this class performs no sensitizing and assumes nothing
	 * about the data it deals with.
	 */
	@Override
	public boolean isSensitive() {
		return false;
	}

	/**
	 * Does nothing - i.e. it leaves the Field unchanged.
	 */
	@Override
	public Field sensitize(Field field) throws Exception {
		// The same Field instance is returned, not a copy.
		return field;
	}
}
