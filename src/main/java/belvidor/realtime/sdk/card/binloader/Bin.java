package belvidor.realtime.sdk.card.binloader;

import java.util.Set;
import java.util.TreeSet;

import belvidor.realtime.sdk.eventrecorder.contexts.BinContext;

/**
 * bin instance element
 */
public class Bin extends ABin {

	private String card_product;
	private boolean is_issuer_connected;
	private boolean is_excluded;
	private boolean support_pinless_tran;
	/**
	 * Kept non-null so the add and set methods can write without checks; TreeSet keeps IDs sorted
	 * in toString.
	 */
	private Set<String> network_program_ids = new TreeSet<String>(); // MUST NOT be null;
	
	/**
	 * convenience ctor
	 * 
	 * @param bin
	 * @param pan_length
	 * @param card_product
	 * @param supplier
	 * @param is_issuer_connected
	 * @param exclude
	 */
	public Bin(String bin, int pan_length, String card_product, String supplier, boolean is_issuer_connected,
			boolean exclude) {
		// The short form disables pinless transactions and starts with no network program IDs.
		this(bin, pan_length, card_product, supplier, is_issuer_connected, exclude, false, null);
	}

	public Bin(String bin, int pan_length, String card_product, String supplier, boolean is_issuer_connected,
			boolean exclude, boolean support_pinless_tran, Set<String> network_program_ids) {
		// The supplier is stored as the ABin context.
		super(bin, pan_length, supplier);
		this.card_product = card_product;
		this.is_issuer_connected = is_issuer_connected;
		this.is_excluded = exclude;
		this.support_pinless_tran = support_pinless_tran;
		this.setNetworkProgramIds(network_program_ids);
	}

	@Override
	public String toString() {

		String string = "" //
				+ "\nhashcode:" + this.hashCode() + ", " //
				+ "bin:" + this.getBin() + ", " //
				+ "pan length:" + this.getPanLength() + ", " //
				+ "card:" + this.card_product + ", " //
				+ "issuer connected:" + this.is_issuer_connected + ", "//
				+ "supplier:" + this.getSupplier() + ", " //
				+ "exclude:" + this.is_excluded + ", " //
				+ "support pinless tran:" + this.support_pinless_tran; //

		if (this.network_program_ids != null) {
			string += ", network program ids:";

			int cnt = 0;
			for (String program_id : this.network_program_ids) {
				if (++cnt > 1) {
					string += ",";
				}
				string += program_id;
			}
		}

		string += ";";
		return string;
	}// method

	@Override
	public int hashCode() {
		// not synchronized; a race only recomputes the same value
		if (this.hashcode == Integer.MIN_VALUE) {
			// Hash and equality use only BIN, PAN length and supplier, matching getUniqueKey.
			this.hashcode = (this.getBin() + this.getPanLength() + this.getSupplier()).hashCode();
		}
		return hashcode;
	}// method

	@Override
	public boolean equals(Object other_bin) {

		if (!(other_bin instanceof Bin)) {
			return false;
		}

		Bin other = (Bin) other_bin;

		if (!this.getBin().equals(other.getBin())) {
			return false;
		}

		if (this.getPanLength() != other.getPanLength()) {
			return false;
		}

		// A null supplier here throws NullPointerException.
		if (!this.getSupplier().equals(other.getSupplier())) {
			return false;
		}

		return true;

	}// equals

	/**
	 * @return the key that uniquely identifies this bin
	 */
	@Override
	public String getUniqueKey() {
		// Example: BIN 411111, PAN length 16, supplier S gives "411111:16:S".
		return this.getBin() + ":" + this.getPanLength() + ":" + this.getSupplier();
	}

	/**
	 * @param desensitised
	 *            set true to desensitise the bin using the recorder context
	 * @return the bin, desensitised if requested
	 */
	private String getBin(boolean desensitised) {
		if (desensitised) {
			return new BinContext(this.bin).toParameterString(desensitised);
		} else {
			return this.bin;
		}// end if

	}// method

	/**
	 * @param sanitize
	 *            set true to desensitise the bin
	 * @return the key fields of this bin as text
	 */
	String keyFields(boolean sanitize) {
		String fields = "" //
				+ "bin:" + this.getBin(sanitize) + ", " //
				+ "pan length:" + this.getPanLength() + ", " //
				+ "supplier:" + this.getSupplier() + ";"; //

		return fields;
	}// method

	void setSupportPinlessTran(boolean support_pinless_tran) {
		this.support_pinless_tran = support_pinless_tran;
	}

	void addNetworkProgramId(String network_program_id) {
		if (network_program_id != null) {
			this.network_program_ids.add(network_program_id);
		}
	}

	void addNetworkProgramIds(Set<String> network_program_ids) {
		if (network_program_ids != null) {
			this.network_program_ids.addAll(network_program_ids);
		}
	}
	
	/**
	 * A null set leaves the current IDs in place, not cleared.
	 */
	void setNetworkProgramIds(Set<String> network_program_ids) {
		if (network_program_ids != null) {
			this.network_program_ids.clear();
			this.network_program_ids.addAll(network_program_ids);
		}
	}

	/**
	 * @return the card_product
	 */
	public String getCardProduct() {
		return this.card_product;
	}

	/**
	 * @return this bin is excluded or not
	 */
	public boolean isExcluded() {
		return this.is_excluded;
	}

	/**
	 * @return the supplier, which is the context of this bin
	 */
	public String getSupplier() {
		return super.getContext();
	}

	/**
	 * @return the is_issuer_connected
	 */
	public boolean isIssuerConnected() {
		return this.is_issuer_connected;
	}

	boolean doesSupportPinlessTran() {
		return this.support_pinless_tran;
	}

	Set<String> getNetworkProgramIds() {
		return this.network_program_ids;
	}

	/**
	 * Requires equal key fields, equal other fields and the same program ID set.
	 */
	public boolean isExactMatch(Bin other) {
		boolean match = this.isMatchExcludingProgramIds(other) && this.networkProgramIdsMatch(other);
		return match;
	}

	/**
	 * compares two Bin instances disregarding the network program ids
	 * 
	 * @param other
	 * @return true if all fields except the network program ids match
	 */
	boolean isMatchExcludingProgramIds(Bin other) {

		if (!this.equals(other)) {
			// basic bin parent fields mismatch
			return false;
		}

		// A null card product here throws; isValid rejects such bins.
		if (!this.card_product.equals(other.card_product)) {
			return false;
		}

		if (this.is_excluded != other.is_excluded) {
			return false;
		}

		if (this.is_issuer_connected != other.is_issuer_connected) {
			return false;
		}

		if (this.support_pinless_tran != other.support_pinless_tran) {
			return false;
		}

		return true;

	}// method

	/**
	 * compares the network program ids
	 * 
	 * @param other
	 * @return true if both bins have the same network program ids
	 */
	boolean networkProgramIdsMatch(Bin other) {

		// The field is never null here, so only the size and content checks below apply.
		if ((this.network_program_ids != null && other.network_program_ids == null)
				|| (this.network_program_ids == null && other.network_program_ids != null)) {
			return false;
		}

		if (this.network_program_ids != null && other.network_program_ids != null) {

			if (this.network_program_ids.size() != other.network_program_ids.size()) {
				return false;
			}

			for (String this_prg_id : this.network_program_ids) {
				if (!other.network_program_ids.contains(this_prg_id)) {
					return false;
				}//end if

			}//end for

		}//end if

		return true;

	}

	@Override
	public boolean isValid() {
		// validate elements from parent
		if (!super.isValid()) {
			return false;
		}

		// extend validation on card product
		if (this.card_product == null) {
			return false;
		}

		return true;
	}// method

}// class
