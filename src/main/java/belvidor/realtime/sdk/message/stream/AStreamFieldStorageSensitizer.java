package belvidor.realtime.sdk.message.stream;

import belvidor.realtime.sdk.message.AFieldStorageSensitizer;

public abstract class AStreamFieldStorageSensitizer extends AFieldStorageSensitizer {
	/**
	 * The char to replace any destructive data with.
	 */
	protected char mask_char;

	/**
	 * The private no-argument constructor means every subclass has to supply a mask char through
	 * the public constructor.
	 */
	private AStreamFieldStorageSensitizer() {}

	/**
	 * Constructs an AStreamFieldStorageSensitizer object with the given mask.
	 */
	public AStreamFieldStorageSensitizer(char mask_char) {
		this.mask_char = mask_char;
	}
}
