package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class FormatterUtil
{
	/**
	 * Builds a 16 hex digit string from the PAN followed by a 2-digit sequence number, then
	 * converts it to 8 bytes. For example, a 12-digit PAN plus "01" gives 14 digits, which are
	 * sized to 16 with '0' and yield 8 bytes.
	 */
	static byte[] formatPanPanSeqNumImpl(String pan, String pan_seq_num)
	{
		// A missing sequence number is treated as "00", so a PAN alone still produces a
		// full-length value.
		if(pan_seq_num == null)
			pan_seq_num = "00";

		// The sequence number is forced to exactly 2 characters before it is appended, so the PAN
		// always takes the leading part of the string.
		pan_seq_num = Pack.resize(pan_seq_num, 2, '0', false);
		String hex_val = pan + pan_seq_num;
		// The combined value is forced to 16 hex digits, so the converted result is always 8
		// bytes, whatever the PAN length.
		hex_val = Pack.resize(hex_val, 16, '0', false);
		byte[] bin_val = Transform.fromHexDataToBinData(Transform.getData(hex_val));
		return bin_val;
	}

	/**
	 * Formats the PAN and the PAN sequence number into a 16 hex digit value
	 * and returns it as binary data.
	 * 
	 * @param pan
	 * @param pan_seq_num
	 * @return the binary form of the 16 hex digit value.
	 */
	public static byte[] formatPanPanSeqNum(String pan, String pan_seq_num)
	{
		return formatPanPanSeqNumImpl(pan, pan_seq_num);
	}

	/**
	 * Formats the PAN and the PAN sequence number using option B, delegating to 
	 * <code>belvidor.realtime.sdk.crypto.FormatterUtil</code>.
	 * 
	 * @param pan
	 * @param pan_seq_num
	 * @return the formatted binary data.
	 */
	public static byte[] formatPanPanSeqNumOptionB(String pan, String pan_seq_num)
	{
		// Option B formatting is done entirely by the FormatterUtil class of the parent crypto
		// package. This method adds nothing beyond forwarding the call.
		return belvidor.realtime.sdk.crypto.FormatterUtil.formatPanPanSeqNumOptionB(pan, pan_seq_num);
	}
}
