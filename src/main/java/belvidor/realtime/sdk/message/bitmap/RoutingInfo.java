package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * This class represents a variable length field with the following subfields.
 * 
 * <p>
 * <table border="0">
 * <tr>
 * <td><b>Sub-Field</b></td>
 * <td></td>
 * <td><b>Data Type</b></td>
 * <td><b>Length</b></td>
 * <td><b>Position</b></td>
 * </tr>
 * <tr>
 * <td>Source Node</td>
 * <td>&nbsp;</td>
 * <td>ANS (alpha/num/special)</td>
 * <td>12</td>
 * <td>0</td>
 * </tr>
 * <tr>
 * <td>Sink Node</td>
 * <td>&nbsp;</td>
 * <td>ANS (alpha/num/special)</td>
 * <td>12</td>
 * <td>12</td>
 * </tr>
 * <tr>
 * <td>Source Node Sys Trace</td>
 * <td>&nbsp;</td>
 * <td>N (numeric)</td>
 * <td>6</td>
 * <td>24</td>
 * </tr>
 * <tr>
 * <td>Sink Node Sys Trace</td>
 * <td>&nbsp;</td>
 * <td>N (numeric)</td>
 * <td>6</td>
 * <td>30</td>
 * </tr>
 * <tr>
 * <td>Totals Group</td>
 * <td>&nbsp;</td>
 * <td>ANS (alpha/num/special)</td>
 * <td>12</td>
 * <td>36</td>
 * </tr>
 * </table>
 */
public final class RoutingInfo
{
	/**
	 * 48 bytes: source node 0-11, sink node 12-23, source trace 24-29, sink trace 30-35, totals
	 * group 36-47.
	 */
	private byte _data[] = null;

	private RoutingInfo()
	{
	}

	/**
	 * The caller's array is kept without copying; the layout checks are left to
	 * ValidatorRoutingInfo.
	 */
	RoutingInfo(byte data[]) throws XFieldUnableToConstruct
	{
		if (!ValidatorRoutingInfo.isValid(data))
		{
			throw new XFieldUnableToConstruct("RoutingInfo(byte[])", data);
		}

		_data = data;
	}

	/**
	 * Creates a new RoutingInfo object.
	 * @param text
	 *            A fixed string with the following fields.<br>
	 *            <table border="0">
	 *            <tr>
	 *            <td><b>Field</b></td>
	 *            <td></td>
	 *            <td><b>Data Type</b></td>
	 *            <td><b>Length</b></td>
	 *            <td><b>Position</b></td>
	 *            </tr>
	 *            <tr>
	 *            <td>Source Node</td>
	 *            <td>&nbsp;</td>
	 *            <td>ANS (alpha/num/special)</td>
	 *            <td>12</td>
	 *            <td>0</td>
	 *            </tr>
	 *            <tr>
	 *            <td>Sink Node</td>
	 *            <td>&nbsp;</td>
	 *            <td>ANS (alpha/num/special)</td>
	 *            <td>12</td>
	 *            <td>12</td>
	 *            </tr>
	 *            <tr>
	 *            <td>Source Node Sys Trace</td>
	 *            <td>&nbsp;</td>
	 *            <td>N (numeric)</td>
	 *            <td>6</td>
	 *            <td>24</td>
	 *            </tr>
	 *            <tr>
	 *            <td>Sink Node Sys Trace</td>
	 *            <td>&nbsp;</td>
	 *            <td>N (numeric)</td>
	 *            <td>6</td>
	 *            <td>30</td>
	 *            </tr>
	 *            <tr>
	 *            <td>Totals Group</td>
	 *            <td>&nbsp;</td>
	 *            <td>ANS (alpha/num/special)</td>
	 *            <td>12</td>
	 *            <td>36</td>
	 *            </tr>
	 *            </table>
	 *            <p>
	 *            Refer to the "Iso8583Constants.RoutingInfo.SourceNode" constants.
	 * @throws XFieldUnableToConstruct
	 *             if data is not a valid string.
	 */
	public RoutingInfo(String text) throws XFieldUnableToConstruct
	{
		// A text longer than 48 characters makes getBytes throw an index exception before the
		// length test runs.
		_data = new byte[48];
		int len = text.length();
		text.getBytes(0, len, _data, 0);
		if (len != 48 || !ValidatorRoutingInfo.isValid(_data))
		{
			throw new XFieldUnableToConstruct("RoutingInfo(String)", _data);
		}
	}

	/**
	 * Creates a new RoutingInfo object.
	 * @param source_node
	 *            Source Node AccountType ANS ALPHA NUMERIC SPECIAL
	 *            <p>
	 *            Refer to the "Iso8583Constants.RoutingInfo.SourceNode" constants.
	 * @param sink_node
	 *            Sink Node AccountType ANS ALPHA NUMERIC SPECIAL
	 *            <p>
	 *            Refer to the "Iso8583Constants.RoutingInfo.SinkNode" constants.
	 * @param source_node_sys_trace
	 *            Source Node Sys Trace AccountType N NUMERIC
	 *            <p>
	 *            Refer to the "Iso8583Constants.RoutingInfo.SourceNodeSysTrace" constants.
	 * @param sink_node_sys_trace
	 *            Sink Node Sys Trace AccountType N NUMERIC
	 *            <p>
	 *            Refer to the "Iso8583Constants.RoutingInfo.SinkNodeSysTrace" constants.
	 * @param totals_group
	 *            Totals Group AccountType ANS ALPHA NUMERIC SPECIAL
	 *            <p>
	 *            Refer to the "Iso8583Constants.RoutingInfo.TotalsGroup" constants.
	 * @throws XFieldUnableToConstruct
	 *             if any of it's sub fields are invalid.
	 */
	public RoutingInfo(String source_node, String sink_node, String source_node_sys_trace, String sink_node_sys_trace, String totals_group) throws XFieldUnableToConstruct
	{
		// The buffer starts as zero bytes and each put then fills its own range, so every position
		// is set once all five succeed.
		_data = new byte[48];

		try
		{
			putSourceNode(source_node);
			putSinkNode(sink_node);
			putSourceNodeSysTrace(source_node_sys_trace);
			putSinkNodeSysTrace(sink_node_sys_trace);
			putTotalsGroup(totals_group);
		}
		catch (XFieldUnableToPutSubfield e)
		{
			throw new XFieldUnableToConstruct("RoutingInfo(String,String,String,String,String)", _data);
		}

		if (!ValidatorRoutingInfo.isValid(_data))
		{
			throw new XFieldUnableToConstruct("RoutingInfo(String,String,String,String,String)", _data);
		}
	}

	/**
	 * Returns a printable string containing the field data.
	 * 
	 * @return printable string containing field data.
	 */
	public final String toString()
	{
		return new String(_data, 0, 0, 48);
	}

	/**
	 * Gets the Sink Node AccountType ANS ALPHA NUMERIC SPECIAL
	 * <p>
	 * @return The SinkNode value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#SinkNode
	 */
	public final String getSinkNode()
	{
		// Trims trailing spaces but always keeps position 12, so an all-space sink node comes back
		// as a single space, not "".
		int i = 23;
		while (i > 12 && _data[i] == '\040')
		{
			i--;
		}
		// i - 11 is the count from 12 to i inclusive; for example, with the last non-space at 17
		// it returns 6 characters.
		return new String(_data, 0, 12, i - 11);
	}

	/**
	 * Sets the Sink Node AccountType ANS ALPHA NUMERIC SPECIAL
	 * <p>
	 * @param value
	 *            The new SinkNode value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.RoutingInfo.SinkNode" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#SinkNode
	 */
	public final void putSinkNode(String value) throws XFieldUnableToPutSubfield
	{
		// A null sink node is stored as twelve spaces.
		if (value == null)
		{
			value = "";
		}

		int len = value.length();

		// Values longer than 12 characters are cut to 12 silently, not rejected.
		if (len > 12)
		{
			len = 12;
		}

		value.getBytes(0, len, _data, 12);
		// The rest of the field is filled with spaces, which the getter trims away again.
		for (int i = 12 + len; i < 24; i++)
		{
			_data[i] = '\040';
		}

		// Only the copied characters are checked, and they stay in the buffer if the check fails.
		if (!Validator.isValidAns(_data, 12, len))
		{
			throw new XFieldUnableToPutSubfield(this, "SinkNode", value);
		}
	}

	/**
	 * Gets the Sink Node Sys Trace AccountType N NUMERIC
	 * <p>
	 * @return The SinkNodeSysTrace value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#SinkNodeSysTrace
	 */
	public final String getSinkNodeSysTrace()
	{
		// A space in the first trace byte is how an unset trace is marked, matching
		// clearSinkNodeSysTrace.
		if (_data[30] == '\040')
		{
			return null;
		}

		return new String(_data, 0, 30, 6);
	}

	/**
	 * Sets the Sink Node Sys Trace AccountType N NUMERIC
	 * <p>
	 * @param value
	 *            The new SinkNodeSysTrace value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.RoutingInfo.SinkNodeSysTrace" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#SinkNodeSysTrace
	 */
	public final void putSinkNodeSysTrace(String value) throws XFieldUnableToPutSubfield
	{
		// Passing null clears the trace to spaces instead of failing.
		if (value == null)
		{
			clearSinkNodeSysTrace();
		}
		else
		{
			byte[] temp = Transform.getData(value);

			if (!Validator.isValidN(temp, 0, temp.length))
			{
				throw new XFieldUnableToPutSubfield(this, "SinkNodeSysTrace", value);
			}

			// Left-pads with '0' to six digits, for example "42" becomes "000042".
			temp = Pack.resizeData(temp, 6, (byte) '0', false);
			System.arraycopy(temp, 0, _data, 30, 6);
		}
	}

	/**
	 * Resets the Sink Node Sys Trace.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#SinkNodeSysTrace
	 */
	public final void clearSinkNodeSysTrace()
	{
		// Sets all six bytes to spaces so the getter reports the trace as unset.
		for (int i = 30; i < 36; i++)
		{
			_data[i] = '\040';
		}
	}

	/**
	 * Gets the Source Node AccountType ANS ALPHA NUMERIC SPECIAL
	 * <p>
	 * @return The SourceNode value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#SourceNode
	 */
	public final String getSourceNode()
	{
		// Keeps position 0 even when it is a space, so an empty source node reads back as one
		// space.
		int i = 11;
		while (i > 0 && _data[i] == '\040')
		{
			i--;
		}
		return new String(_data, 0, 0, i + 1);

	}

	/**
	 * Sets the Source Node AccountType ANS ALPHA NUMERIC SPECIAL
	 * <p>
	 * @param value
	 *            The new SourceNode value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.RoutingInfo.SourceNode" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#SourceNode
	 */
	public final void putSourceNode(String value) throws XFieldUnableToPutSubfield
	{
		// With null, len stays 0 and the loop fills the whole field with spaces.
		int len = 0;

		if (value != null)
		{
			len = value.length();

			if (len > 12)
			{
				len = 12;
			}

			value.getBytes(0, len, _data, 0);
		}

		for (int i = len; i < 12; i++)
		{
			_data[i] = '\040';
		}

		// With len 0 the check covers no bytes, so an empty or null value is accepted.
		if (!Validator.isValidAns(_data, 0, len))
		{
			throw new XFieldUnableToPutSubfield(this, "SourceNode", value);
		}
	}

	/**
	 * Gets the Source Node Sys Trace AccountType N NUMERIC
	 * <p>
	 * @return The SourceNodeSysTrace value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#SourceNodeSysTrace
	 */
	public final String getSourceNodeSysTrace()
	{
		// A leading space marks the source trace as unset; digit-only values never start with one.
		if (_data[24] == '\040')
		{
			return null;
		}

		return new String(_data, 0, 24, 6);
	}

	/**
	 * Sets the Source Node Sys Trace AccountType N NUMERIC
	 * <p>
	 * @param value
	 *            The new SourceNodeSysTrace value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.RoutingInfo.SourceNodeSysTrace" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#SourceNodeSysTrace
	 */
	public final void putSourceNodeSysTrace(String value) throws XFieldUnableToPutSubfield
	{
		if (value == null)
		{
			clearSourceNodeSysTrace();
		}
		else
		{
			byte[] temp = Transform.getData(value);

			if (!Validator.isValidN(temp, 0, temp.length))
			{
				throw new XFieldUnableToPutSubfield(this, "SourceNodeSysTrace", value);
			}

			// Pads to six digits with leading zeros, for example "7" becomes "000007".
			temp = Pack.resizeData(temp, 6, (byte) '0', false);
			System.arraycopy(temp, 0, _data, 24, 6);
		}
	}

	/**
	 * Resets the Source Node Sys Trace.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#SourceNodeSysTrace
	 */
	public final void clearSourceNodeSysTrace()
	{
		for (int i = 24; i < 30; i++)
		{
			_data[i] = '\040';
		}
	}

	/**
	 * Gets the Totals Group AccountType ANS ALPHA NUMERIC SPECIAL
	 * <p>
	 * @return The TotalsGroup value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#TotalsGroup
	 */
	public final String getTotalsGroup()
	{
		// Keeps position 36 even when it is a space; i - 35 counts from 36 to i inclusive.
		int i = 47;
		while (i > 36 && _data[i] == '\040')
		{
			i--;
		}
		return new String(_data, 0, 36, i - 35);
	}

	/**
	 * Sets the Totals Group AccountType ANS ALPHA NUMERIC SPECIAL
	 * <p>
	 * @param value
	 *            The new TotalsGroup value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.RoutingInfo.TotalsGroup" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.RoutingInfo#TotalsGroup
	 */
	public final void putTotalsGroup(String value) throws XFieldUnableToPutSubfield
	{
		if (value == null)
		{
			value = "";
		}

		int len = value.length();

		// Totals groups longer than 12 characters are cut to 12 silently.
		if (len > 12)
		{
			len = 12;
		}

		value.getBytes(0, len, _data, 36);
		for (int i = 36 + len; i < 48; i++)
		{
			_data[i] = '\040';
		}

		if (!Validator.isValidAns(_data, 36, len))
		{
			throw new XFieldUnableToPutSubfield(this, "TotalsGroup", value);
		}
	}

	final byte[] getData()
	{
		return _data;
	}
}
// EOF
