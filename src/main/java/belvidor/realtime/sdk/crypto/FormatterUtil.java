package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class FormatterUtil {

	/**
	 * Formats a PAN-PAN-SeqNum according to
	 * {@link DesPinBlockFormat#FORMAT_PIN_BLOCK_3}.
	 * 
	 * @param pan
	 *            The PAN to use in the formatting.
	 * @param pan_seq_num
	 *            The PAN-SeqNum to use in the formatting. (Can be
	 *            {@code null} - then it is treated as if it is "00".)
	 * 
	 * @return The formatted PAN-PAN-SeqNum.
	 */

	public static byte[] formatPanPanSeqNumOptionB(String pan, String pan_seq_num) {
		pan_seq_num = formatSequenceNumber(pan_seq_num);

		String hex_val = pan + pan_seq_num;

		// Odd-length hex is padded with a leading zero so it packs to whole bytes; a 15-digit
		// value plus "01" becomes "0" followed by 17 digits, giving 9 bytes.
		if (hex_val.length() % 2 == 1) {
			hex_val = '0' + hex_val;
		}

		byte[] bin_val = Transform.fromHexDataToBinData(Transform.getData(hex_val));

		return bin_val;
	}

	/**
	 * Resizes {@code seqNum} to a length of {@code 2} digits, padding with
	 * zeros where needed.
	 * 
	 * @param seqNum
	 *            The sequence number. (Can be {@code null} - then "00" is
	 *            used.)
	 * @return The 2-digit sequence number.
	 */
	public static String formatSequenceNumber(String seqNum) {
		// A null value becomes "00"; other values are resized to exactly 2 digits by Pack.resize
		// with '0' padding.
		String formattedSeqNum = seqNum;
		if (seqNum == null) {
			formattedSeqNum = "00";
		}

		formattedSeqNum = Pack.resize(formattedSeqNum, 2, '0', false);

		return formattedSeqNum;
	}

}
