package belvidor.realtime.sdk.terminal;

import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.util.XInputParameterError;

/**
* <p>
* The TermValue class provides methods to access the value bars property (per term) of the term record.
* </p><p>
* The value property of the Term table is a very long string of ~| delimited fields.
* Eg. ZAR 870~1000~10000|French Francs~1000~10000|US Dollars~1200~10000|
* </p><p>
* Each group (a group is separated by a | character) represents a value bar and is comprised of 3 sub-groups 
* (sub-groups are separated by ~ characters). 
* The first sub-group is the label, the second is the value and the third is the maximum. 
* </p>
* <P>This class is not thread safe.
*/
public class TermValue 
{
	/**
	* The vector of strings that contain the value bar groups, each formatted as
	* label~value~maximum|, where:
	* <list>
	*    <li>label: The name for the value</li>
	*    <li>value: The current value</li>
	*    <li>maximum: The maximum allowable value</li>
	* </list>
	*/
	private Vector values = new Vector ();

	/**
	* Group data separator, ie between displayed value categories, such as ATM Bills, ATM Coins and ATM Coupons.
	*/
	private static final String GRP_SEPARATOR = "|";

	/**
	* Field data separator, separates data within a category, such as the name, the current and the maximum value.
	*/
	private static final String FLD_SEPARATOR = "~";


	/**
	* Creates a new, empty TermValue object
	*/
	public TermValue () 
	{
	}


	/**
	* Creates a new TermValue object and initialises it to the specified value string.
	* @param	val_str The string used to initialised the vector of values.
	*/
	public TermValue (String val_str) 
	{
		this ();

		int curr_sep = 0;
		int next_sep = 0;

		// Each group keeps its trailing '|'; any text after the last '|' is dropped, and a null
		// input throws NullPointerException.
		while ((next_sep = val_str.indexOf (GRP_SEPARATOR, curr_sep)) >= 0)
		{
			// The result of this call is unused, and the same substring is taken again on the next
			// line.
			val_str.substring (curr_sep, next_sep + 1);
			values.addElement (val_str.substring (curr_sep, next_sep + 1));
			curr_sep = next_sep + 1;
		}
	}


	/**
	* Sets the element in the vector specified by pos to the new specified value, or appends it if pos is
	* beyond the end. FLD_SEPARATOR is appended to the label and value, and GRP_SEPARATOR to the max.
	* @param	pos The position in the vector to update
	* @param	label The label/name of the value
	* @param	val The current value
	* @param	max The max value for the value
	*/
	public void setValue (int pos, String label, String val, String max)
	{
		// Fields are not escaped, so a '~' or '|' inside a label or value corrupts the stored
		// layout.
		label = label.concat (FLD_SEPARATOR);
		val   = val.concat (FLD_SEPARATOR);
		max   = max.concat (GRP_SEPARATOR);

		String full_value = label.concat (val);
		full_value        = full_value.concat (max);

		// Any pos at or beyond the size is appended at the end, so positions never leave gaps; a
		// negative pos makes setElementAt throw.
		if (pos >= values.size ())
		{
			values.addElement (full_value);
		}
		else
		{
			values.setElementAt (full_value, pos);
		}
	}

	
	/**
	* Inserts (not replaces) the element in the vector specified by pos to the new specified value.
	* FLD_SEPARATOR is appended to the label and value, and GRP_SEPARATOR to the max.
	* @param	pos The position in the vector to insert at
	* @param	label The label/name of the value
	* @param	val The current value
	* @param	max The max value for the value
	*/
	public void insertValue (int pos, String label, String val, String max) throws XInputParameterError
	{
		label = label.concat (FLD_SEPARATOR);
		val   = val.concat (FLD_SEPARATOR);
		max   = max.concat (GRP_SEPARATOR);

		String full_value = label.concat (val);
		full_value        = full_value.concat (max);

		// pos equal to the size is allowed and appends at the end, while anything outside 0..size
		// is rejected.
		if ((pos < 0) || (pos > values.size ())) throw new XInputParameterError ("belvidor.realtime.sdk.terminal.TermValue.insertValue", "pos", Integer.toString (pos));

		values.insertElementAt (full_value, pos);
	}

	
	/**
	* Returns the value vector as a properly formatted string, suitable for storage in the database.
	*
	* @return	The properly formatted string version of the value.
	*/
	public String toString ()
	{
		// build string from values vector
		String	ret = "";
		Enumeration e = values.elements ();

		while (e.hasMoreElements ())
		{
			// The groups already end in '|', so they are joined with no added separator.
			ret = ret.concat ((String) e.nextElement ());
		}

		return ret;
	}
}
