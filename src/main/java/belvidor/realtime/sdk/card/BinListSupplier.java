package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeMap;

import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * A supplier of BIN lists, with its associated networks and their priorities.
 */
public class BinListSupplier
{
	// PUBLIC INTERFACE

	final public static String DEFAULT_BIN_LIST_SUPPLIER = "<UNKNOWN>";
	/**
	 * The database stores this name for an unknown supplier. The constructor maps it to
	 * DEFAULT_BIN_LIST_SUPPLIER.
	 */
	final public static String DB_UNKNOWN_BIN_LIST_SUPPLIER = "NIL";

	BinListSupplier()
	{
		this.bin_list_supplier_name = DEFAULT_BIN_LIST_SUPPLIER;
	}

	BinListSupplier(String bin_list_supplier_name)
	{
		if (DB_UNKNOWN_BIN_LIST_SUPPLIER.equals(bin_list_supplier_name))
			bin_list_supplier_name = DEFAULT_BIN_LIST_SUPPLIER;

		this.bin_list_supplier_name = bin_list_supplier_name;
	}

	void setAssociatedNetwork(String network_id, Integer network_priority)
	{
		// Do some validation
		if (network_id == null) throw new XInvalidParameter("setAssociatedNetwork", "network_id", "null");
		if (network_priority == null) throw new XInvalidParameter("setAssociatedNetwork", "network_priority", "null");

		network_id_priority_map.put(network_id, network_priority);
	}

	public String getBinListSupplierName()
	{
		return bin_list_supplier_name;
	}

	/**
	 * Returns the priority associated with a specific network id, or null if the BinListSupplier is not configured
	 * with the network id.
	 */
	Integer findNetworkPriority(String network_id)
	{
		// Do some validation
		if (network_id == null) throw new XInvalidParameter("findNetworkPriority", "network_id", "null");

		// The network map is case-sensitive, unlike the caseless supplier table.
		return network_id_priority_map.get(network_id);
	}

	boolean hasAssociatedNetwork(String network_id)
	{
		// Do some validation
		if (network_id == null) throw new XInvalidParameter("hasAssociatedNetwork", "network_id", "null");

		return network_id_priority_map.containsKey(network_id);
	}

	// override hashCode to be consistent with equals();
	public int hashCode()
	{
		// Consistent with equals, which compares the name with the other object directly. A String
		// with the same name therefore counts as equal.
		return bin_list_supplier_name.hashCode();
	}

	public boolean equals(Object o)
	{
		// This is not symmetric: two BinListSupplier objects with the same name are unequal,
		// because a String never equals a BinListSupplier.
		return (bin_list_supplier_name.equals(o));
	}

	// PACKAGE INTERFACE

	/**
	 * Returns a hashtable of bin list suppliers read from the database.
	 */
	@SuppressWarnings("resource")
	static CaselessHashtable refresh(Connection cn) throws SQLException
	{
		CaselessHashtable bin_list_supplier_table = new CaselessHashtable();
		CallableStatement stmt = null;
		ResultSet rs = null;

		// need these during loop - declare outside for performance
		String bin_list_supplier_name = null;

		try
		{
			stmt = cn.prepareCall("{call cp_get_bin_list_suppliers}");
			if (stmt.execute())
			{
				rs = stmt.getResultSet();
				while (rs.next())
				{
					// get the details
					// column 1 : BLS_Name, Bin List Supplier Name
					bin_list_supplier_name = rs.getString(1);

					// create a bin list supplier for these details
					bin_list_supplier_table.put(bin_list_supplier_name, new BinListSupplier(bin_list_supplier_name));

				} // end while rs.next
			}

		}
		finally
		{
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
		}

		// go get the networks
		try
		{
			// This must run after the suppliers are loaded, since each network row looks up its
			// supplier in the table built above.
			stmt = cn.prepareCall("{call cp_get_bls_netwrks}");
			if (stmt.execute())
			{
				rs = stmt.getResultSet();

				while (rs.next())
				{
					// get the details
					// column 1 : BLS_Name, Bin List Supplier Name
					bin_list_supplier_name = rs.getString(1);

					// don't bother with the "<UNKNOWN>" bin list supplier
					if (!bin_list_supplier_name.equalsIgnoreCase(BinListSupplier.DEFAULT_BIN_LIST_SUPPLIER))
					{
						// column 2 : BLS_Network_Id, The network id
						String network_id = rs.getString(2);

						// column 3 : Network_Priority, The network priority
						Integer network_priority = rs.getInt(3);

						// look up the bin list by name then configure the network and priority
						BinListSupplier supplier = (BinListSupplier) bin_list_supplier_table
								.get(bin_list_supplier_name);
						// A row naming a supplier that was not loaded above gives null here and
						// fails with NullPointerException.
						supplier.setAssociatedNetwork(network_id, network_priority);

					} // end if not default
				}
			}
		}
		finally
		{
			// close the stuff
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
		}

		// return the new set
		return bin_list_supplier_table;
	}

	// PRIVATE INTERFACE

	private String bin_list_supplier_name = ""; // prevent an NPE below
	private TreeMap<String, Integer> network_id_priority_map = new TreeMap<String, Integer>();

} // end class BinListSupplier
