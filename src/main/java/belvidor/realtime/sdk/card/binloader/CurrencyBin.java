package belvidor.realtime.sdk.card.binloader;

public class CurrencyBin extends ABin {

	/**
	 * 3-character currency code that applies to the BIN.
	 */
	private String currencyCode;

	/**
	 * Container for BIN, currency and associated info.
	 * 
	 * @param bin
	 *            the BIN, i.e. 5078013022
	 * @param panLength
	 *            the PAN length
	 * @param currencyCode
	 *            the currency code associated with this BIN
	 * @param binList
	 *            the name of the BIN list that the BIN needs to be attached to
	 */
	public CurrencyBin(String bin, int panLength, String currencyCode,
			String binList) {

		super(bin, panLength, binList);
		this.currencyCode = currencyCode;

	}

	/**
	 * Container for BIN, currency and associated info.
	 * 
	 * @param bin
	 *            the BIN, i.e. 5078013022
	 * @param currencyCode
	 *            the currency code associated with this BIN
	 * @param binList
	 *            the name of the BIN list (context) that the BIN needs to be
	 *            attached to
	 */
	public CurrencyBin(String bin, String currencyCode, String binList) {

		this(bin, 0, currencyCode, binList);

	}

	/**
	 * The currency code attached to the BIN.
	 * 
	 * @return currencyCode the currency code set on the BIN
	 */
	public String getCurrencyCode() {

		return currencyCode;

	}

	/**
	 * {@inheritDoc}
	 * 
	 * */
	@Override
	public boolean isValid() {

		if (!super.isValid())
			return false;

		if (getContext() == null)
			return false;

		// A null currency code is allowed, but a non-null one must be exactly 3 characters.
		if (getCurrencyCode() != null && getCurrencyCode().length() != 3)
			return false;

		return true;

	}

	/**
	 * {@inheritDoc}
	 * 
	 * The basic key information consists of the BIN list the BIN is from, the
	 * BIN and the PAN length.
	 */
	@Override
	public String getUniqueKey() {

		// Set the value of the key.
		return (getContext() + ":" + getBin() + ":" + getPanLength())
				.toLowerCase();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object other) {

		if (!(other instanceof CurrencyBin))
			return false;

		CurrencyBin otherBin = (CurrencyBin) other;

		if (!getBin().equals(otherBin.getBin()))
			return false;

		if (getPanLength() != otherBin.getPanLength())
			return false;

		// Two null currency codes count as equal. Exactly one null makes the BINs unequal, which
		// the next check enforces.
		if (getCurrencyCode() != null && otherBin.getCurrencyCode() != null
				&& !getCurrencyCode().equals(otherBin.getCurrencyCode()))
			return false;

		if (getCurrencyCode() != null && otherBin.getCurrencyCode() == null
				|| getCurrencyCode() == null && otherBin.getCurrencyCode() != null)
			return false;

		// The context is compared ignoring case, matching the lower-casing in hashCode, so equal
		// objects hash alike.
		if (!getContext().equalsIgnoreCase(otherBin.getContext()))
			return false;

		return true;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {

		// Integer.MIN_VALUE marks a hash that has not been computed yet, and the result is cached
		// after the first call. If a computed hash happens to equal MIN_VALUE, it is simply
		// recomputed each time.
		if (hashcode == Integer.MIN_VALUE) {
			final int prime = 31;
			int result = 1;
			result = prime * result + getBin().hashCode();
			result = prime * result + getPanLength();
			if (getCurrencyCode() != null) {
				result = prime * result + getCurrencyCode().hashCode();
			}
			result = prime * result + getContext().toLowerCase().hashCode();
			hashcode = result;
		}
		return hashcode;
	}
	
	
	@Override
	public String toString() {
		
		return  "BIN list: " + getContext() + 
		        ", BIN: " + getBin() + 
		        ", pan length:" + getPanLength() + 
		        ", currency: " + getCurrencyCode();
		
	}

}
