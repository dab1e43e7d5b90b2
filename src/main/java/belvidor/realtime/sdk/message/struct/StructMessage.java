/*
 * Holds a table of string rows, each a Hashtable from column name to value, plus a type name, and
 * converts the table to and from a WDDX-style XML packet through XMLMessage2. Both directions
 * address the packet with the XPath templates in the nested XPATH class. In those templates the
 * "[i]" and "[j]" markers are replaced by 1-based struct and var indices. fromMsgString adds
 * parsed rows to the rows already held and then calls validate, which hands each row to the
 * overridable validateRow hook. Errors from the XML layer are rethrown as XStructFormatError
 * carrying only the original message.
 */
package belvidor.realtime.sdk.message.struct;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.xml.XMLMessage2;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * <p>Defines an n-way/m-column table of STRINGS data.</p>
 */
public class StructMessage
{
    /**
     * Rows are defined as a HashTable to ensure key uniqueness on column names.
     */
    protected Vector<Hashtable<String,String>> rows = null;

    /**
     * Label set by the public constructor or by init; toString prints it as its first line, and it
     * is never written into the XML packet.
     */
    protected String typeName = null;

    /**
     * typeName stays null until init is called.
     */
    StructMessage ()
    {
        rows = new Vector<Hashtable<String,String>>();
    }

    public StructMessage (String typeName)
    {
        this();
        this.typeName = typeName;
    }

    void init (String typeName)
    {
        this.typeName = typeName;
    }

    public String getTypeName ()
    {
        return typeName;
    }

    /**
     * Takes a raw Hashtable, so rows can hold values that are not Strings; toStringRow has
     * branches for nested Hashtables and other value types.
     */
    public void putRow (Hashtable row)
    {
        rows.addElement(row);
    }

    /**
     * Out-of-range indexes are ignored without error; removing a row shifts every later row down
     * by one, so the old index 2 becomes index 1.
     */
    public void removeRow (int rowNr)
    {
        if (0 <= rowNr  && rowNr < rows.size())
        {
            rows.removeElementAt(rowNr);
        }         
    }

    /**
     * Indexes here are 0-based, while the packet numbers structs from 1; an out-of-range index
     * returns null instead of throwing.
     */
    public Hashtable getRow (int rowNr)
    {
        if (0 <= rowNr  && rowNr < rows.size())
        {
            return (Hashtable)rows.elementAt(rowNr);
        }
        else
        {
            return null;
        }
    }

    public int getNrRows ()
    {
        return rows.size();
    }

    /**
     * <p>Populate to <c>this</c> object with data from <c>xml</c>.</p>
     */
    public void fromMsgString (String xml)
        throws XStructFormatError
    {
        // Any XBelvidor raised by parsing, field lookup or validate is rethrown as
        // XStructFormatError, keeping only its message.
        try
        {
            // init.
            //
            if (xml != null  &&  xml.trim().length() > 0)
            {
                // create a XMLMessage from xml.
                //
                XMLMessage2 xmlMsg = new XMLMessage2();
                // getBytes is called without a charset, so the platform default encoding is used.
                xmlMsg.fromMsg(xml.getBytes());

                // grab all nodes for processing.
                //
                if (xmlMsg.getField(XPATH._ATT_DATA_ARRAY_LENGTH) != null  &&
                    Validator.isValidN(xmlMsg.getField(XPATH._ATT_DATA_ARRAY_LENGTH)) == true)
                {
                    // Rows are read only when the length attribute exists and passes
                    // Validator.isValidN; otherwise none are added, but validate still runs. len
                    // is only an upper bound: with length='3' but two struct elements, the loop
                    // breaks at i=3 and two rows are added.
                    int len = Integer.valueOf(xmlMsg.getField(XPATH._ATT_DATA_ARRAY_LENGTH));
                    String key;
                    String value;
                    String keyPath;
                    String valuePath;

                    for (int i=1; i<=len; ++i)
                    {
                        // stop once the packet holds no further struct.
                        //
                        if (xmlMsg.getField(XPATH._ROOT_DATA_ARRAY_STRUCT + "[" + i + "]") == null)
                        {
                            break;
                        }

                        // grab each row's info.
                        //
                        Hashtable<String,String> ht = new Hashtable<String,String>();
                        // Only var positions 1 to 4 of each struct are read, so a struct with more
                        // vars contributes only its first four pairs.
                        for (int j=1; j<=4; ++j)
                        {
                            // Example: i=2 and j=3 give
                            // "/wddxPacket/data/array/struct[2]/var[3]/@name" for the key and
                            // ".../struct[2]/var[3]/string" for the value.
                            keyPath    = XPATH._ATT_DATA_ARRAY_STRUCT_VAR_NAME.replace("[i]", "[" + i + "]").replace("[j]", "[" + j + "]");
                            valuePath  = XPATH._ROOT_DATA_ARRAY_STRUCT_VAR_STRING.replace("[i]", "[" + i + "]").replace("[j]", "[" + j + "]");

                            key        = xmlMsg.getField(keyPath);
                            value      = xmlMsg.getField(valuePath);

                            // A pair missing its name or its string value is skipped; if a name
                            // repeats within one struct, Hashtable.put keeps the later value.
                            if (key != null  &&  value != null)
                            {
                                ht.put(key, value);
                            }
                        }
                        // A struct with no complete pair adds no row, so getNrRows can end up
                        // smaller than the length attribute.
                        if (ht.size() > 0)
                        {
                            rows.addElement(ht);
                        }
                    }
                }
            }

            // validate each row.
            //
            validate();
        }
        catch (XBelvidor e)
        {
            throw new XStructFormatError(e.getMessage());
        }
    }

    /**
     * <p>Represent <c>this</c> STRUCT as a XML string.</p>
     *
     * <p>A STRUCT Message is a WDDX packet in the format below:<br>
     * Example:
     *  <pre>
     *      &lt;wddxPacket version='1.0'&gt;
     *         &lt;header/&gt;
     *         &lt;data&gt;
     *             &lt;array length='[r]'&gt;
     *                &lt;struct&gt;
     *                    &lt;var name='k1'&gt;&lt;string&gt;v1&lt;/string&gt;&lt;/var&gt;
     *                    &lt;var name='k2'&gt;&lt;string&gt;v2&lt;/string&gt;&lt;/var&gt;
     *                    &lt;var name='k3'&gt;&lt;string&gt;v3&lt;/string&gt;&lt;/var&gt;
     *                    &lt;var name='k4'&gt;&lt;string&gt;v4&lt;/string&gt;&lt;/var&gt;
     *                &lt;/struct&gt;
     *            &lt;/array&gt;
     *         &lt;/data&gt;
     *      &lt;/wddxPacket&gt;
     * <pre>
     *
     * <p>Fields names are named k1, k2, k3... kn and values are named as v1, v2, v3... vn.</p>
     *
     * <p>Row = "l" =>  rows -->
     *<br>...<br>
     *<br>&nbsp;&nbsp;&lt;array length='[l]'&gt;
     *<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;...
     *<br>&nbsp;&nbsp;&lt;/array>
     *<br>...
     *</p>        
     */
    public String toMsgString ()
        throws XStructFormatError
    {        
        // Stays null when there are no rows, so an empty table serializes to null rather than to
        // an empty packet.
        String msg = null;

        try
        {
            if (rows != null  &&  rows.size() > 0)
            {
                // wddxPaket root tag.
                //
                XMLMessage2 xmlMsg = new XMLMessage2(XPATH._ROOT_);
                xmlMsg.setField(XPATH._ATT_ROOT_VERSION, "1.0");

                // build the XMLMessage
                //
                xmlMsg.setField(XPATH._HEADER, null);
                // The row count written here is what fromMsgString later uses as the upper bound
                // of its read loop.
                xmlMsg.setField(XPATH._ATT_DATA_ARRAY_LENGTH, String.valueOf(rows.size()));
                String key;
                String value;
                String keyPath;
                String valuePath;

                // i is 1-based for the XPath position, while rows.get needs i-1.
                for (int i=1; i<=rows.size(); ++i)
                {
                    Hashtable<String,String> row = rows.get(i-1);
                    // j restarts at 1 for each row and follows Hashtable iteration order, so the
                    // var order in the packet need not match the order the columns were put.
                    int j = 0;
                    for (Object entry : row.entrySet())
                    {
                        ++j;
                        key        = (String) ((Map.Entry)entry).getKey();
                        value      = (String) ((Map.Entry)entry).getValue();
                        keyPath    = XPATH._ATT_DATA_ARRAY_STRUCT_VAR_NAME.replace("[i]", "[" + i + "]").replace("[j]", "[" + j + "]");
                        valuePath  = XPATH._ROOT_DATA_ARRAY_STRUCT_VAR_STRING.replace("[i]", "[" + i + "]").replace("[j]", "[" + j + "]");

                        xmlMsg.setField(keyPath, key);
                        xmlMsg.setField(valuePath, value);
                    }
                }
                msg = Transform.getString(xmlMsg.toMsg());
            }
        }
        catch (XBelvidor e)
        {
            throw new XStructFormatError(e.getMessage());
        }

        return msg;
    }

    /**
     * Emits one "indent key = 'value'" line per entry and recurses into nested Hashtables with two
     * more spaces of indent. For example, a row holding k1 with v1 and indent "    " gives "    k1
     * = 'v1'\n". Entries appear in the Hashtable's enumeration order.
     */
    public String toStringRow (Hashtable row, String indent)
    {
        String s = "";
        for (Enumeration e=row.keys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            Object value = row.get(key);

            if (value instanceof String)
            {
                s += indent +key+" = '"+value+"'" + "\n";
            }
            else if (value instanceof Hashtable)
            {
                s += indent +key+ ":" + "\n";
                s += toStringRow ((Hashtable) value, indent + "  ");
            }
            else
            {
                s += indent +key+ " = <unknown type>" + "\n";
            }
        }
        return s;
    }

    /**
     * Rows are labelled from "Row #0", unlike the 1-based struct positions used in the packet.
     */
    public String toString ()
    {
        int i = 0;
        String s = getTypeName() + "\n";
        for (Enumeration<Hashtable<String,String>> e=getRows(); e.hasMoreElements();)
        {
            Hashtable<String,String> row = e.nextElement();
            s += "  Row #" + i + "\n";
            s += toStringRow (row, "    ");           
            i++;
        }
        return s;
    }

    /**
     * Enumerates the live rows Vector, so rows come out in the order they were added.
     */
    public final Enumeration<Hashtable<String,String>> getRows ()
    {
        return rows.elements();
    }
    
    /**
     * Accepts every row as written; a subclass overrides it and throws XBelvidor to reject a row.
     */
    public void validateRow (Hashtable<String,String> row)
        throws XBelvidor
    {
    }

    /**
     * Rows are checked in order, and the first exception ends the walk.
     */
    public void validate ()
        throws XBelvidor
    {
        // validate each row.
        //
        for (Enumeration<Hashtable<String,String>> e=getRows(); e.hasMoreElements();)
        {
            Hashtable<String,String> row = e.nextElement();
            validateRow (row);
        }
    }
       
    /**
     * Path templates for the packet; "[i]" and "[j]" are plain text swapped in with String.replace
     * before use, not real XPath predicates.
     */
    class XPATH
    {
        public static final String _ROOT_                               = "wddxPacket";
        /*
        <wddxPacket version='1.0'>
            <header/>     
            <data>           
                <array length='1'>      
                    <struct>               
                        <var name='k1'>
                            <string>1</string>
                        </var>
                        <var name='k2'>
                            <string>...</string>
                        </var>
                        <var name='k3'>
                            <string>...</string>
                        </var>
                        <var name='k4'>
                            <string>...</string>
                        </var>
                    </struct>
                </array>
            </data>
        </wddxPacket>
        */
        public static final String _ATT_ROOT_VERSION                      = "/wddxPacket/@version";
        public static final String _HEADER                              = "/wddxPacket/header";
        public static final String _ATT_DATA_ARRAY_LENGTH               = "/wddxPacket/data/array/@length";
        public static final String _ROOT_DATA_ARRAY_STRUCT              = "/wddxPacket/data/array/struct";
        public static final String _ATT_DATA_ARRAY_STRUCT_VAR_NAME      = "/wddxPacket/data/array/struct[i]/var[j]/@name";
        public static final String _ROOT_DATA_ARRAY_STRUCT_VAR_STRING   = "/wddxPacket/data/array/struct[i]/var[j]/string";
    };
};
