package belvidor.realtime.apps.tranmgr;

/**
 * Value object for one tran type and extended tran type pair. It is used as a Hashtable key.
 */
public class TransactionGroupDefn
{
	//- Public static final strings ----------------------------------------------------------

	public static final String		NONE_EXTENDED_TRAN_TYPE = "NONE";

	//- Private member variables --------------------------------------------------------------

	private String					tran_type = null;
	private String					extended_tran_type = null;
	private int						hash_code = 0;

	//- Public Constructors -------------------------------------------------------------------

	public TransactionGroupDefn (String p_tran_type, String p_extended_tran_type)
	{
		this.tran_type = p_tran_type;
		this.extended_tran_type = p_extended_tran_type;
	}

	//- Public get methods --------------------------------------------------------------------

	/**
	* Returns the tran_type
	*/
	public String getTranType ()
	{
		return this.tran_type;
	}

	/**
	* Returns the extended_tran_type
	*/
	public String getExtendedTranType ()
	{
		return this.extended_tran_type;
	}

	//- Public method overrides ---------------------------------------------------------------

	/**
	* Returns a consistant hash code for this object
	*/
	public int hashCode()
	{
		// The hash is computed once and cached, which is correct only because the fields never
		// change after construction. A hash that happens to be 0 is recomputed on every call.
		// Concatenation makes ("AB","C") and ("A","BC") collide, but equals still keeps them
		// apart.
		if (hash_code == 0)
		{
			hash_code = new String (tran_type+extended_tran_type).hashCode();
		}
		return hash_code;
	}

	/**
	* TransactionGroupDefns are considered equal if their TranType and ExtTranType values are equal
	*/
	public boolean equals(Object obj)
	{
		// A non-TransactionGroupDefn argument throws ClassCastException instead of returning
		// false.
		TransactionGroupDefn tran_group_defn = (TransactionGroupDefn) obj;
		if (tran_group_defn == null)
		{
			return false;
		}
		boolean equal_tran_type = false;
		if (this.getTranType() != null)
		{
			equal_tran_type = this.getTranType().equals (tran_group_defn.getTranType());
		}
		else
		{
			equal_tran_type = (tran_group_defn.getTranType() == null);
		}

		if (equal_tran_type == false)
		{
			return false;
		}

		boolean equal_ext_tran_type = false;
		if (this.getExtendedTranType() != null)
		{
			equal_ext_tran_type = this.getExtendedTranType().equals (tran_group_defn.getExtendedTranType());
		}
		else
		{
			equal_ext_tran_type = (tran_group_defn.getExtendedTranType() == null);
		}

		return (equal_tran_type && equal_ext_tran_type);
	}
}
