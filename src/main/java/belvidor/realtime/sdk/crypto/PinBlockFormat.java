package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.EnumType;

/**
 * Enumerated PIN block formats. A PIN key (KWP) carries the format of the PIN blocks it
 * protects; the HSM implementations map each format to their own format code and refuse the
 * formats they do not support.
 */
public class PinBlockFormat extends EnumType
{
	/** An invalid PIN block format, used where no format can apply. */
	public static final PinBlockFormat INVALID = new PinBlockFormat("INVALID");
	/** No PIN block format. */
	public static final PinBlockFormat NONE = new PinBlockFormat("NONE");
	/** ANSI X9.8 (ISO 9564 format 0) PIN block format. */
	public static final PinBlockFormat ANSI_X98 = new PinBlockFormat("ANSI_X98");
	/** ISO 9564 format 1 PIN block format. */
	public static final PinBlockFormat ISO_1 = new PinBlockFormat("ISO_1");
	/** Visa 2 PIN block format. */
	public static final PinBlockFormat VISA_2 = new PinBlockFormat("VISA_2");
	/** Visa 3 PIN block format. */
	public static final PinBlockFormat VISA_3 = new PinBlockFormat("VISA_3");
	/** Visa 4 PIN block format. */
	public static final PinBlockFormat VISA_4 = new PinBlockFormat("VISA_4");
	/** IBM 4704 PIN block format. */
	public static final PinBlockFormat IBM_4704 = new PinBlockFormat("IBM_4704");
	/** IBM 3621 PIN block format. */
	public static final PinBlockFormat IBM_3621 = new PinBlockFormat("IBM_3621");
	/** OEM 1 PIN block format. */
	public static final PinBlockFormat OEM_1 = new PinBlockFormat("OEM_1");
	/** ECI 2 PIN block format. */
	public static final PinBlockFormat ECI_2 = new PinBlockFormat("ECI_2");
	/** ECI 3 PIN block format. */
	public static final PinBlockFormat ECI_3 = new PinBlockFormat("ECI_3");
	/** Docutel 1 PIN block format. */
	public static final PinBlockFormat DOCUTEL_1 = new PinBlockFormat("DOCUTEL_1");
	/** Docutel 3 PIN block format. */
	public static final PinBlockFormat DOCUTEL_3 = new PinBlockFormat("DOCUTEL_3");
	/** AS 2805.3 format 8 PIN block format. */
	public static final PinBlockFormat AS2805_3_FORMAT_8 = new PinBlockFormat("AS2805_3_FORMAT_8");
	/** EMV standard PIN change/unblock format. */
	public static final PinBlockFormat EMV_STANDARD = new PinBlockFormat("EMV_STANDARD");
	/** Europay/MasterCard Pay Now &amp; Pay Later format. */
	public static final PinBlockFormat EUROPAYMC_PAYNOWPAYLATER = new PinBlockFormat("EUROPAYMC_PAYNOWPAYLATER");
	/** Visa EMV PIN change format without the current PIN. */
	public static final PinBlockFormat EMV_VISA_WITHOUTCURRENTPIN = new PinBlockFormat("EMV_VISA_WITHOUTCURRENTPIN");
	/** Visa EMV PIN change format with the current PIN. */
	public static final PinBlockFormat EMV_VISA_WITHCURRENTPIN = new PinBlockFormat("EMV_VISA_WITHCURRENTPIN");
	/** UnionPay EMV PIN change format with the current PIN. */
	public static final PinBlockFormat EMV_UNION_PAY_WITHCURRENTPIN = new PinBlockFormat("EMV_UNION_PAY_WITHCURRENTPIN");
	/** UnionPay EMV PIN change format without the current PIN. */
	public static final PinBlockFormat EMV_UNION_PAY_WITHOUTCURRENTPIN = new PinBlockFormat("EMV_UNION_PAY_WITHOUTCURRENTPIN");

	/**
	 * Protected constructor to be called by static sub-types only.
	 */
	protected PinBlockFormat(String value)
	{
		// Every constant passes its own field name as its value, so ISO_1 carries "ISO_1" and
		// AS2805_3_FORMAT_8 keeps its underscores. INVALID and NONE are separate constants, so a
		// test for one never matches the other.
		super(value);
	}
}
