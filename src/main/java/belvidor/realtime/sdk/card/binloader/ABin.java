package belvidor.realtime.sdk.card.binloader;

import java.util.regex.Pattern;

public abstract class ABin {

	protected String bin;
	protected int panLength;
	protected String context;

	/**
	 * Integer.MIN_VALUE marks the hash code as not yet computed, which subclasses check lazily.
	 */
	protected int hashcode = Integer.MIN_VALUE;
	protected static final int MAX_BIN_LEN = 13;
	protected static final int MAX_PAN_LEN = 19;
	private static Pattern pattern = Pattern.compile("[0-9]+");

	

	protected ABin(String bin, int panLength, String context) {
		this.bin = bin;
		this.panLength = panLength;
		this.context = context;
	} // ctor

	protected String getBin() {
		return this.bin;
	} // getBin

	protected int getPanLength() {
		return this.panLength;
	}

	protected String getContext() {
		return this.context;
	} // ctx

	protected int getBinLength() {
		return bin.length();
	}// method

	protected String getBinPrefix() {
		// at most the first six digits of the bin
		return bin.length() <= 6 ? this.bin :  bin.substring(0, 6);
	}

	/**
	 * override me if you like to define some different max bin length validation
	 * policies
	 * 
	 * @return the maximum bin length
	 */
	protected int getMaxBinLen() {
		return MAX_BIN_LEN;
	}

	/**
	 * provides basic validation on bin fields. no context validation
	 * duplications for instance (separate domain responsibility). override me to
	 * provide your custom validation requirements.
	 * 
	 * @return true if bin instance is valid
	 */
	protected boolean isValid() {
		// bin element cannot be null at this level
		if (this.getBin() == null) {
			return false;
		}

		// check bin length
		if (this.getBinLength() > this.getMaxBinLen()) {
			return false;
		}
		// end if

		// check only digits in bin
		if (!ABin.pattern.matcher(this.getBin()).matches()) {
			return false;
		}

		// A PAN length of zero means the length is not fixed; valid values run from 0 to 19.
		if (this.getPanLength() < 0 || this.getPanLength() > MAX_PAN_LEN) {
			return false;
		}

		// With a fixed PAN length the BIN must be strictly shorter, so a 6-digit BIN needs a PAN
		// length of at least 7.
		if (this.getPanLength() > 0) {
			// if pan is non-zero then this must be a fixed bin no

			if (this.getBinLength() >= this.getPanLength()) {
				// bin cannot be bigger than or equal to pan
				return false;
			}

		}

		return true;

	}// isValid method

	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(Object other_bin);

	/**
	 * @return the key that uniquely identifies this bin
	 */
	public abstract String getUniqueKey();

}// ABin class
