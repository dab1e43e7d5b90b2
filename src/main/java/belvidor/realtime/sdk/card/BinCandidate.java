package belvidor.realtime.sdk.card;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import belvidor.realtime.sdk.eventrecorder.contexts.BinContext;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * A BIN entry with its card product, bin list supplier and network programs. A BIN may carry an extension after a
 * '+' delimiter: "E0" for zero expiry dates, "E1" for non-zero expiry dates.
 */
class BinCandidate extends ABinCandidate
{
	// PACKAGE INTERFACE

	/**
	 * Constructs a BinCandidate instance.
	 * 
	 * @param bin
	 *            bin number
	 * @param card_product
	 *            card product attached to this bin
	 * @param description
	 *            bin description
	 * @param pan_length
	 *            pan length for this bin
	 * @param exclude
	 *            is disabled
	 * @param is_issuer_connected
	 *            is issuer connected via the interchange
	 * @param bin_list_supplier
	 *            bin list supplier associated with this BIN
	 * @param support_pinless_tran
	 *            whether pinless transactions are supported for this BIN
	 */
	BinCandidate(String bin, CardProduct card_product, String description, int pan_length, boolean exclude,
			boolean is_issuer_connected, BinListSupplier bin_list_supplier, boolean support_pinless_tran)
			throws XBinIncorrectlyFormatted
	{
		String numeric_bin;

		// A BIN such as "4567+E0" splits into numeric part "4567" and extension "E0". The
		// delimiter must appear at most once, because everything after the first '+' is compared
		// whole.
		int delimiter_index = bin.indexOf(BIN_EXT_DELIMETER);
		numeric_bin = bin;
		bin_ext_present = false;

		if (delimiter_index != -1) // Extension present.
		{
			// This checks the pan_length argument, since setPanLength only runs below.
			if (pan_length != 0) throw new XSoftwareFailure(
					"Pan length & Bin extensions may both be used simultaneously");

			numeric_bin = bin.substring(0, delimiter_index);
			bin_ext_present = true;
			String bin_extension = bin.substring(delimiter_index + 1);

			// Only "E0" and "E1" are accepted, case-sensitively. Any other suffix, including an
			// empty one after '+', throws.
			if (bin_extension.equals("E0"))
				bin_ext_expiry_date_zero = true;
			else if (bin_extension.equals("E1"))
				bin_ext_expiry_date_zero = false;
			else
				throw new XSoftwareFailure("Invalid Bin extension specified!");

		}

		// Only the numeric part is stored as the BIN, so tree insertion and getBinLength never see
		// the extension.
		setBin(numeric_bin);
		setPanLength(pan_length);
		this.card_product = card_product;
		this.description = description;
		this.exclude = exclude;
		this.is_issuer_connected = is_issuer_connected;
		this.bin_list_supplier = bin_list_supplier;
		this.support_pinless_tran = support_pinless_tran;
	}

	/**
	 * Add a NetworkProgram to the list of network programs for this bin. (Empty initially.)
	 * 
	 * @param network_program
	 *            network program to be added
	 */
	void addNetworkProgram(NetworkProgram network_program) throws XInvalidBinMultipleProgramsPerNetwork,
			XInvalidBinNetworkNotLinkedToSupplier
	{
		// Do some validation
		if (network_program == null) throw new XInvalidParameter("addNetworkProgram", "network_program", "null");

		String network_id = network_program.getNetwork().getId();
		// The network must already be registered on this BIN's supplier. A null supplier here
		// throws NullPointerException.
		if (!bin_list_supplier.hasAssociatedNetwork(network_id))
			throw new XInvalidBinNetworkNotLinkedToSupplier(bin_list_supplier.getBinListSupplierName(), network_id);

		// At most one program per network is allowed. A second program for the same network id is
		// rejected, not replaced.
		for (NetworkProgram existing_program : network_programs)
		{
			Network existing_network = existing_program.getNetwork();
			if (network_id.equals(existing_network.getId())) throw new XInvalidBinMultipleProgramsPerNetwork(bin,
					network_id, existing_program.getId(), network_program.getId());
		}

		network_programs.add(network_program);
	}

	String getSlipDescription()
	{
		return description;
	}

	boolean isExcluded()
	{
		return exclude;
	}

	boolean isManuallyConfigured()
	{
		// BinListSupplier.equals compares its name with the argument, and the argument here is the
		// "<UNKNOWN>" string, so this is true only for the default or an absent supplier.
		return bin_list_supplier == null || bin_list_supplier.equals(BinListSupplier.DEFAULT_BIN_LIST_SUPPLIER);
	}

	boolean isIssuerConnected()
	{
		return is_issuer_connected;
	}

	boolean binHasExt()
	{
		return bin_ext_present;
	}

	boolean hasBinExtOfZero()
	{
		return bin_ext_expiry_date_zero;
	}

	/**
	 * Returns the binlist supplier, or a default supplier if not configured
	 */
	BinListSupplier getBinListSupplier()
	{
		// A new default instance is made on each call, so callers may get different objects that
		// still compare equal by name.
		if (bin_list_supplier == null) return new BinListSupplier();

		return bin_list_supplier;
	}

	/**
	 * Returns the card product for this bin. (There should be only one card product for **any** bin!)
	 */
	CardProduct getCardProduct()
	{
		return card_product;
	}

	boolean doesSupportPinlessTran()
	{
		return support_pinless_tran;
	}

	/**
	 * Returns a collection of NetworkProgram objects that can be used for this card.
	 */
	Collection<NetworkProgram> getNetworkPrograms()
	{
		return network_programs;
	}

	/**
	 * Returns the caseless bin list supplier key to use for hashtable
	 */
	static String getKey(BinCandidate candidate)
	{
		BinListSupplier supplier = candidate.getBinListSupplier();
		// getBinListSupplier never returns null, so the key is always the supplier's name.
		if (supplier == null) return BinListSupplier.DEFAULT_BIN_LIST_SUPPLIER;

		return supplier.getBinListSupplierName();
	}

	/*
	 * Returns the string representation of this object
	 */
	public String toString()
	{
		String correctly_formatted = "";

		correctly_formatted = bin + " : ";

		if (bin_list_supplier == null)
		{
			correctly_formatted += (BinListSupplier.DEFAULT_BIN_LIST_SUPPLIER + " , ");
		}
		else
		{
			correctly_formatted += (bin_list_supplier.getBinListSupplierName() + " , ");
		}

		correctly_formatted += (getPanLength() + " , " + card_product.getCardProductName() + "\t");

		return correctly_formatted;
	}

	/*
	 * Returns the values of key fields related to this object, sanitized as per the arg
	 * 
	 * @param sanitize whether the bin should be sanitized
	 * 
	 * @return the key fields as a string
	 */
	public String keyFields(boolean sanitize)
	{
		// The BIN is formatted through BinContext, so the sanitize flag decides how it appears in
		// the output.
		String san_bin = new BinContext(bin).toParameterString(sanitize);

		String fields = "bin:" + san_bin + ", " + "pan length:" + getPanLength() + ", " + "supplier:"
				+ bin_list_supplier + ";";

		return fields;
	}

	// PRIVATE INTERFACE

	private CardProduct card_product = null;
	private String description = null;
	private boolean exclude = false;
	private boolean is_issuer_connected = false;
	private BinListSupplier bin_list_supplier = null;
	private boolean bin_ext_present = false;
	private boolean bin_ext_expiry_date_zero = false;
	private boolean support_pinless_tran = false;
	private List<NetworkProgram> network_programs = new LinkedList<>();
	private static final char BIN_EXT_DELIMETER = '+';

} // end class BINCandidate
