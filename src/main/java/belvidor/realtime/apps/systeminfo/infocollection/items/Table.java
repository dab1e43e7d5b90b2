package belvidor.realtime.apps.systeminfo.infocollection.items;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import belvidor.realtime.apps.systeminfo.XIllegalMethodParameter;

/**
 * A table.
 */
@XmlRootElement
public class Table
	extends AInfoItem
{	
	/**
	 * The number of columns in the table.
	 */
	@XmlAttribute
	private int column_count = 0;
	
	/**
	 * The names of the columns.
	 */
	@XmlAttribute
	private String[] column_names = null;
	
	/**	
	 * The values for each record.
	 */
	@XmlAttribute
	private List<String[]> column_values = null;

	/**
	 * The class constructor.
	 * 
	 * @param name The name of the table.
	 * @param column_names The column names.
	 * @param records The column values for each record.
	 * @throws XIllegalMethodParameter
	 */
	public Table(String name, String[] column_names, List<String[]> records)
		throws XIllegalMethodParameter
	{
		// The base validates the name before the columns and records are checked.
		super(name);

		if (column_names == null) throw new XIllegalMethodParameter("column_names", "May not be null.");
		if (records == null) throw new XIllegalMethodParameter("records", "May not be null.");

		this.column_names = column_names;
		// The column count comes from the name array, so every record must have exactly this many
		// values. For example, three names need three values in each row.
		this.column_count = this.column_names.length;
		// The list is stored before its rows are checked, but a bad row throws from the
		// constructor, so no half-valid table is handed out.
		this.column_values = records;
		// An empty record list is accepted and gives a table with only headers.
		for (String[] row : records)
		{
			if (row == null) throw new XIllegalMethodParameter("records", "A record may not be null.");
			if (row.length != column_count) throw new XIllegalMethodParameter("records", "Each record has to contain " + this.column_count + " values.");
		}
	}
	
	/**
	 * @return A list of column names.
	 */
	public String[] getColumnNames()
	{
		// Returns the stored array itself; changing it also changes the table.
		return column_names;
	}
	
	/**
	 * @return The number of columns.
	 */
	public int getColumnCount()
	{
		return column_count;
	}

	/**
	 * @return A list containing records.  Each record is an array of strings.
	 */
	public List<String[]> getRecords()
	{
		// Returns the stored list itself; adding rows through it bypasses the per-row length
		// check.
		return column_values;
	}

	@Override
	protected void validateChildItemAddition(AInfoItem child_item)
		throws XInvalidChildItemAddition
	{
		// A table accepts none of the standard item types as children.
		super.validateChildItemAddition(child_item);
		if(child_item instanceof InfoPage || 
			child_item instanceof Heading || 
			child_item instanceof Section || 
			child_item instanceof Property || 
			child_item instanceof Table)
			throw new XInvalidChildItemAddition(this.getName(), child_item.getName(), "An info page, heading, section, property or table cannot be added to another table.");
	}	
}
