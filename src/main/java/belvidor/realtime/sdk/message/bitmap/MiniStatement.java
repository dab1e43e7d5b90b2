package belvidor.realtime.sdk.message.bitmap;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
*  Holds data for a mini-statement and parses the mini-statement data to assist in manipulation 
*  of information such as masking of account identifiers.  
* 
*  The mini-statement data start with a line of tag names, separated by '|' and 
*  terminated by '~'. Every following line is a mini-statement entry whose fields 
*  appear in the order of the tags, separated by '|' and terminated by '~'. 
*  Trailing empty fields may be left out.
* 
*  Known tags are ordered by priority: 
*  SEQ_NR | DATE_TIME | TERM_ID | TRAN_TYPE | FROM_ACC | TO_ACC | 
*  TRAN_AMOUNT | CURR_CODE | ACC_ID1 | ACC_ID2 | AUTH_ID | SURCHARGE 
*  - unknown tags follow the known ones.
*/
public final class MiniStatement
{
    Vector lines = new Vector();
    Vector tags = new Vector();  

    public static final byte FIELD_SEPERATOR = (byte) '|';
    public static final byte LINE_TERMINATOR = (byte) '~';
    
    /**
     * Holds tag names that are used in the mini-statement message
     */
    public static class Tag
    {
        public static final String SEQ_NR = "SEQ_NR";
        public static final String DATE_TIME = "DATE_TIME";
        public static final String TERM_ID = "TERM_ID";
        public static final String TRAN_TYPE = "TRAN_TYPE";
        public static final String FROM_ACC = "FROM_ACC";
        public static final String TO_ACC = "TO_ACC";
        public static final String TRAN_AMOUNT = "TRAN_AMOUNT";
        public static final String ACC_ID1 = "ACC_ID1";
        public static final String ACC_ID2 = "ACC_ID2";
        public static final String AUTH_ID = "AUTH_ID";
        public static final String CURR_CODE = "CURR_CODE";
        public static final String SURCHARGE = "SURCHARGE";
        
        private Tag() 
        { 
            // this class should not be instantiated
        }
    } 
    
    /**
     * Instantiates a new, empty mini statement object
     */
    public MiniStatement()
    {
    }
        
    /**
     * Instantantiates a mini statement object from the given string.  
     * Note that the end result may differ from the given string's 
     * content if it is not formatted in accordance with the mini-
     * statement format.
     * 
     * @param    mini_stmt_data        The mini statement data in string format
     * @throws    XFieldUnableToConstruct
     *             If the source data are unaccceptable.
     */
    public MiniStatement( String mini_stmt_data )
        throws XFieldUnableToConstruct 
    {   
        fromString( mini_stmt_data );
    }
    
    /**
     * Adds a line or new mini-statement entry to the mini statement
     * object, ensuring that all necessary tags are included
     *
     * @param    line
     *            The line to add
     * @return    the current number of lines.
     *            -1 if line was null
     * @throws    XFieldUnableToAddSubfield
     * @throws    XFieldUnableToPutSubfield
     */    
    public final int putLine( Hashtable line )
        throws    XFieldUnableToAddSubfield
                , XFieldUnableToPutSubfield
    {
        if( line == null ) return -1;
        
        scanTags(line); 
        
        sortTags();

        lines.addElement( line );

        return lines.size();
    }


    /**
     * Gets line n from mini-statement. 
     *
     * @param    line_nr    which line to get (0 to getNrLines()-1) 
     * @return  the retrieved line.  Returns null if requested line
     *             is beyond the last line
     */    
    public final Hashtable getLine( int line_nr )
    {   
        if( line_nr < lines.size() )    
            return (Hashtable) (lines.elementAt( line_nr )); 
        else
            return null;
    }

    /**
     * Gets the total number of mini-statement lines.
     *
     * @return    number of lines
     */    
    public final int getNrLines()
    {
        return lines.size();
    }

    /**
     * Initializes the mini-statement with the given string data
     *
     * @param    mini_stmt_data the string data to draw a mini-statement from 
     * @throws   XFieldUnableToConstruct
     */
    public final void fromString( String mini_stmt_data ) 
        throws XFieldUnableToConstruct
    {
        if (mini_stmt_data != null && !scan( mini_stmt_data ))
        {
            int len = mini_stmt_data.length();
            byte[] data = new byte[len];
            mini_stmt_data.getBytes(0, len, data, 0);
            throw new XFieldUnableToConstruct( "MiniStatement(String)", data );
        }
    }

    /**
     * Returns a string representation of the mini-statement object
     *
     * @return the string representation
     */
    public final String toString()
    {   
        if( getNrLines() == 0 ) return "";
        
        byte[] data = getData();
        return new String( data, 0 ,0, data.length );
    }   
    
    /**
     * Returns a string representation of the mini-statement object
     * with the account identifiers masked
     *
     * @return the masked string representation, or null if there are no lines
     */
    public final String toDesensitizedString()
    {   
        if( getNrLines() == 0 ) return null;
        
        byte[] data = getData(true);
        return new String( data, 0 ,0, data.length );
    }  

    /**
     * Gets the raw mini statement data
     * 
     * @return the string data not including the length bytes
     */
    final byte[] getData()
    {   
        return getData(false);
    }   
    
    /**
     * When get_desensitized_lines is true, ACC_ID1 and ACC_ID2 values are replaced by asterisks of
     * the same byte length.
     */
    final byte[] getData(boolean get_desensitized_lines)
    {   
        // The buffer is a fixed 999 bytes, so the tag line plus all formatted lines must fit in
        // 999 characters or the copy into it throws.
        byte[] data = new byte[999];
        int offset = 0;
        int len = 0;
        
        String formatted_line= null;

        String tag_identification = getFormattedTags();
        if(tag_identification != null)
        {
            tag_identification.getBytes(0,tag_identification.length(),data,offset);
            offset += tag_identification.length();
        }

        // With no lines, a second terminator follows the tag line, so the output ends in "~~".
        if(lines.size() == 0)
        {
            data[offset] = LINE_TERMINATOR;
            offset++;
        }
        else
            for(int i = 0; i < lines.size(); i++)
                if(lines.elementAt(i) != null) {
                    formatted_line = formatLine(i,get_desensitized_lines);
                    formatted_line.getBytes(0,formatted_line.length(),data,offset); 
                    offset += formatted_line.length();  
                }
        
        len = offset;
        byte[] result = new byte[len];
        System.arraycopy(data, 0, result, 0, len);
        return result;
    }

    /**
    * Gets the tags used in this mini-statement.
    * An empty Vector will be returned if there are no tags.
    *
    * @return  the tags used in this mini-statement
    */
    public final Vector getTags()
    {
        return tags;
    }
    
    /**
     * Gets lines in this mini-statement.
     * An empty Vector will be returned if there are no lines.
     *
     * @return  the lines in this mini-statement
     */
    public final Vector getLines()
    {
        return lines;
    }

    /**
     * Returns the text between the separator at ix1 and the next separator at ix2, or null when
     * the field is empty. When no further separator exists, it reads up to the line terminator and
     * sets done_return; end_line_return stays true only if a terminator was found.
     */
    private String findField( String str, int ix1, int ix2, boolean[] done_return, boolean[] end_line_return)
    {
        done_return[0] = false;
        if( ix2 > ix1+1 ) 
            return str.substring( ix1+1, ix2 );
        else if( ix2 == -1 )
        {
            done_return[0] = true;
            end_line_return[0] = true;
            // The last field of a line ends at '~' rather than '|', so this search finds its end.
            ix2 = str.indexOf( LINE_TERMINATOR, ix1+1 );
            if( ix2 == -1 )
                end_line_return[0] = false;
            else if( ix2 > ix1+1 )
                return str.substring( ix1+1, ix2 );
        }
        return null;    
    } 

    /**
     * Fields are written in tag order, one per tag, so a line without a value for some tag still
     * keeps its position, e.g. tags A|B|C with only C set gives "||c~".
     */
    private String formatLine(int line_nr, boolean should_mask_tag)
    { 
        String tag = null;
        byte [] data = new byte[999];
        int ix = 0; 
        int offset = 0;
        int len = 0;    
        String field= null; 

        if (line_nr>=lines.size()) return null;
        Hashtable line = (Hashtable)lines.elementAt(line_nr);
        if ( line==null ) 
        { 
            data[ 0 ] = LINE_TERMINATOR;
            return new String( data, 0, 0, 1 );
        }
        
        for( int i=0; i<tags.size(); i++ )
        {
            tag = (String)tags.elementAt(i);
            field = (String)line.get(tag); 
            if(field != null) 
            {
                if (should_mask_tag) 
                {
                    // Only the two account identifier tags are masked; every other field is
                    // written as stored.
                    if (tag.equals( Tag.ACC_ID1.replace("\"", "") )||tag.equals
                    ( Tag.ACC_ID2.replace("\"", "") ))
                    {
                        byte[] field_data = Transform.getData(field);
                        field = Pack.resize("", field_data.length, '*', true);
                    }
                }
                
                field.getBytes(0,field.length(),data,offset);
                offset += field.length();
            }
                   
            // The last tag gets '~' instead of '|', and offset is not advanced past it; len adds
            // that byte back below.
            if(i != tags.size()-1) 
            { 
                data[offset] = FIELD_SEPERATOR;
                offset++; 
            }
            else
                data[offset] = LINE_TERMINATOR;
        }
    
        len = offset+1;
        
        // drop trailing empty fields
        if (len>1) 
        {
            // Walks back over trailing separators, e.g. "a|b||~" has len 6 and ends with ix at 2,
            // so the line becomes "a|b~" with len 4.
            for (ix = len - 2; ix>=0; ix--) 
                if (data[ix] != FIELD_SEPERATOR) break;
            if (ix != len - 2)
            {
                data[ix+1] = LINE_TERMINATOR;
                len = ix+2;
            }
        }

        return len != 0 ? new String( data, 0, 0, len ) : null; 
    }
     
    /**
     * If there are no tags, tag_identification is still null when the terminator is appended, so
     * string concatenation yields "null~".
     */
    private final String getFormattedTags()
    {
        String tag = null, tag_identification = null;
        Enumeration e = tags.elements();

        while( e.hasMoreElements() )
        {
            tag = (String) e.nextElement();
            if( tag_identification == null )
                tag_identification = tag;
            else
                tag_identification += (char) FIELD_SEPERATOR + tag;
        }
        
        tag_identification += (char) LINE_TERMINATOR;

        return tag_identification;
    }

    /**
     * Splits a '|'-separated tag line into the tags vector, replacing any previous tags; empty tag
     * names are dropped. Returns false if the line has no '~' terminator.
     */
    private boolean scanTags( String str )
    {
        boolean[] done = new boolean[] { false };
        boolean[] end_line = new boolean[] { true };
        String field;
        int ix1 = -1, ix2 = -1;

        tags = new Vector();

        while(!done[0])
        {
            ix2 = str.indexOf( FIELD_SEPERATOR, ix1+1 );

            field = findField( str, ix1, ix2, done, end_line );

            if( field != null )
                tags.addElement( field );

            ix1 = ix2;
        }
        if( end_line[0] )       
            return true;
        else
            return false;
    }

    /**
     * Keeps every line holding the same key set: a tag new to this line is added as "" to all
     * existing lines, and tags this line lacks are added to it as "".
     */
    private void scanTags(Hashtable line)
    { 
        String tag = null;
        Enumeration e = null;
        
        e = line.keys();        

        while ( e.hasMoreElements() )
        {
            tag = (String)e.nextElement();
            if (!tags.contains(tag))
            {
                tags.addElement(tag); 
                for (int i=0; i<lines.size(); i++)
                { 
                    Hashtable existing_line = (Hashtable)lines.elementAt(i);
                    existing_line.put(tag,"");
                }
            }
        }
        
        e = tags.elements();        

        while( e.hasMoreElements() )
        {
            tag = (String) e.nextElement();
            if (!line.containsKey(tag))
                line.put(tag,"");
        }  
        
        sortTags();     
    }   

    /**
     * Insertion sort is stable, so unknown tags, which all get priority 99, keep their relative
     * order after the known ones.
     */
    private void sortTags()
    {
        int num_tags = tags.size();
        if( num_tags < 2 ) return;
        
        // convert from Vector to Array
        TagNode[] elements = new TagNode[ num_tags ];
        for( int i=0; i<num_tags; i++ )
        {
            String tag_name = (String) tags.elementAt(i);
            TagNode node = new TagNode( tag_name );
            elements[ i ] = node;
        }
        
        //perform insertion sort
        for( int i = 1; i < num_tags; i++ ) 
        {
            TagNode key = elements[ i ];
            int j = i-1;
            while( (j >= 0 ) && ( elements[j].getPriority() > key.getPriority() ) ) 
            {
                elements[j+1] = elements[j];
                j--;
            }
            elements[j+1] = key;
        }
        
        // overwrite the tags vector with the sorted nodes
        tags = new Vector();
        for( int i=0; i<num_tags; i++ )
            tags.addElement( elements[i].getName() );
    }
    
    /**
     * Maps each field to the tag at the same position; fields beyond the number of tags are
     * ignored and empty fields are not stored. Returns null when no terminator ends the line.
     */
    private Hashtable newLine(String str)
            throws XFieldUnableToPutSubfield
    {
        boolean[] done = new boolean[] { false };
        boolean[] end_line = new boolean[] { true };
        String field;
        String tag;
        Hashtable h = new Hashtable();
        String[] s = new String[1];
        int ix1, ix2, index;

        if(str == null)
            return h;

        index = 0;
        ix1 = -1;
        // The loop stops at the last field or when tags run out, whichever comes first.
        while(!done[0] && index < tags.size())
        {
            tag = (String) tags.elementAt(index);
            ix2 = str.indexOf( FIELD_SEPERATOR, ix1+1 );
            field = findField( str, ix1, ix2, done, end_line );
            if( field != null )
            {
                s[0] = field;
                h.put(tag, s[0] );
            }
            ix1 = ix2;
            index++;
        }
        
        if (end_line[0])
            return h;
        else
            return null;
    }

    private final void putFormattedTags(String value)
        throws XFieldUnableToPutSubfield
    {
        if(value == null)
                throw new XFieldUnableToPutSubfield(this, "TagIdentification", value);
                
        int len = value.length();
        byte[] data = new byte[len];
        value.getBytes(0,len,data,0);

        if( !Validator.isValidAns( data, 0, len) )
                throw new XFieldUnableToPutSubfield(this, "TagIdentification", value);

            scanTags(value);
            if( tags == null )
                throw new XFieldUnableToPutSubfield( this, "TagIdentification", value );
    }


    private final int addLine(String value)
            throws    XFieldUnableToAddSubfield
                                    , XFieldUnableToPutSubfield
    {

        if(value == null) return -1;
        
        lines.addElement(newLine(value)); 
        return lines.size(); 
    }

    private boolean scan( String mini_stmt_data )
    {
        int ix1, ix2, offset = 0;
        // Lines are reset, but tags are only replaced when a terminator is found, so data without
        // any '~' keeps the previous tags.
        lines = new Vector();

        try
        {
            ix1 = mini_stmt_data.indexOf( LINE_TERMINATOR, offset );
            if(ix1 != -1)
            {
                // The tag line is passed with its terminator so that scanTags can detect the end
                // of the line.
                putFormattedTags(mini_stmt_data.substring(offset, ix1+1));
                offset = ix1+1;
            }

            ix2 = mini_stmt_data.indexOf( LINE_TERMINATOR, ix1+1 );
            while(ix2 != -1)
            {
                // A line that newLine rejects is stored as null and then skipped when the data are
                // written out.
                addLine(mini_stmt_data.substring(offset, ix2+1));
                ix1 = ix2;
                ix2 = mini_stmt_data.indexOf( LINE_TERMINATOR, ix1+1 );
                offset = ix1+1;
            }

            sortTags();
        }
        catch(Exception e)
        {
            // Any failure while parsing, including invalid tag characters, is reported as false,
            // which fromString turns into XFieldUnableToConstruct.
            return false;
        }
        return true;
    }

    private static class TagNode
    {
        private String name;
        private int priority;
        
        public TagNode( String name )
        {
            this.name = name;
            this.setPriority( name );
        }
        
        public String getName()
        {
            return this.name;
        }
        
        public int getPriority()
        {
            return this.priority;
        }
        
        private void setPriority( String name )
        {
            // The lookup is upper-cased, so tag names match the known priorities regardless of
            // case.
            Integer known_priority = (Integer) known_tag_priorities.get( name.toUpperCase() );
            if( known_priority != null )
                this.priority = known_priority.intValue();
            else
                this.priority = 99;
        }
        
        /**
         * a map of all the known mini-statement tag priorities
         */
        private static Hashtable known_tag_priorities = new Hashtable();
        
        /**
         *  adds all the known prioritized tags to the static map of known tags
         */
        static
        {
            known_tag_priorities.put(Tag.SEQ_NR, new Integer(1) );
            known_tag_priorities.put(Tag.DATE_TIME, new Integer(2) );
            known_tag_priorities.put(Tag.TERM_ID, new Integer(3) );
            known_tag_priorities.put(Tag.TRAN_TYPE, new Integer(4) );
            known_tag_priorities.put(Tag.FROM_ACC, new Integer(5) );
            known_tag_priorities.put(Tag.TO_ACC, new Integer(6) );
            known_tag_priorities.put(Tag.TRAN_AMOUNT, new Integer(7) );
            known_tag_priorities.put(Tag.CURR_CODE, new Integer(8) );
            known_tag_priorities.put(Tag.ACC_ID1, new Integer(9) );
            known_tag_priorities.put(Tag.ACC_ID2, new Integer(10) );
            known_tag_priorities.put(Tag.AUTH_ID, new Integer(11) );
            known_tag_priorities.put(Tag.SURCHARGE, new Integer(12) );
            
        }
    }

}
