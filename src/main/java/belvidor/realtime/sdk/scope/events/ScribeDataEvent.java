/*
 * Sends an event id, title, class name and description as one tagged string, converted to bytes
 * with Transform.getData; id 7 and title Start give a string beginning
 * <id>7</id><title>Start</title>. toMsg recomposes that string from the current fields. The
 * inherited toMsg then calls appendAllComponents, which writes the bytes as a single
 * length-prefixed block straight after the 8-byte timestamp. fromMsg reverses this by locating
 * each field between its tags. Setters change only the fields, and raw_message catches up at the
 * next toMsg.
 */
package belvidor.realtime.sdk.scope.events;

import belvidor.realtime.sdk.util.convert.Transform;

/**
 * <pre>
 * Raw data format:
 * &lt;id&gt;[event id]&lt;/id&gt;&lt;title&gt;[title]&lt;/title&gt;&lt;classname&gt;[class name]&lt;/classname&gt;&lt;desc&gt;[description]&lt;/desc&gt;
 * </pre>
 */
public class ScribeDataEvent extends RealtimeViewableEvent
{

    // private member variables

    private int     event_id;
    private String  event_title;
    private String  event_description;
    private String  event_class_name;
    /**
     * Bytes of the last composed tagged string. toMsg overwrites them on every call, and fromMsg
     * does not set them because it fills the four fields instead.
     */
    private byte[]  raw_message     = null;



    /*
     * data static constants
     */
    private static final String ID_PREFIX = "<id>";
    /**
     * Each field is found by its opening tag and then the first closing tag after it, so a value
     * that contains its own closing tag is cut short when read back.
     */
    private static final String ID_SUFFIX = "</id>";
    private static final String TITLE_PREFIX = "<title>";
    private static final String TITLE_SUFFIX = "</title>";
    private static final String CLASS_NAME_PREFIX = "<classname>";
    private static final String CLASS_NAME_SUFFIX = "</classname>";
    private static final String DESCRIPTION_PREFIX = "<desc>";
    private static final String DESCRIPTION_SUFFIX = "</desc>";


    // constructors

    public ScribeDataEvent()
    {
        // default constructor
    }

    /**
     * The raw message is built here and rebuilt by toMsg from the current field values.
     */
    public ScribeDataEvent(int event_id, String location, String event_title, String event_description, String event_class_name)
    {
        super(location);

        this.event_id = event_id;
        this.event_title = event_title;
        this.event_description = event_description;
        this.event_class_name = event_class_name;

        // String concatenation turns a null title, class name or description into the text null,
        // and fromMsg later reads that back as the four-letter string.
        String composed_string = ID_PREFIX + event_id + ID_SUFFIX
                               + TITLE_PREFIX + event_title + TITLE_SUFFIX
                               + CLASS_NAME_PREFIX + event_class_name + CLASS_NAME_SUFFIX
                               + DESCRIPTION_PREFIX + event_description + DESCRIPTION_SUFFIX;

        raw_message = Transform.getData(composed_string);
    }


    public int getEventId()
    {
        return event_id;
    }


    public void setEventId(int event_id)
    {
        this.event_id = event_id;
    }    


    public String getEventDescription()
    {
        return event_description;
    }


    public void setEventDescription(String event_description)
    {
        this.event_description = event_description;
    }


    public String getEventClassName()
    {
        return event_class_name;
    }


    public void setEventClassName(String event_class_name)
    {
        this.event_class_name = event_class_name;
    }


    public String getEventTitle()
    {
        return this.event_title;
    }


    public void setEventTitle(String event_title)
    {
        this.event_title = event_title;
    }


    // override overrideable methods

    public byte[] toMsg()
    {
        String composed_string = ID_PREFIX + event_id + ID_SUFFIX
                               + TITLE_PREFIX + event_title + TITLE_SUFFIX
                               + CLASS_NAME_PREFIX + event_class_name + CLASS_NAME_SUFFIX
                               + DESCRIPTION_PREFIX + event_description + DESCRIPTION_SUFFIX;
        // Recomposed here so that values changed through the setters reach the message;
        // super.toMsg clears the data and calls appendAllComponents, which reads raw_message.
        raw_message = Transform.getData(composed_string);

        return super.toMsg();
    }


    /**
     * Called by super.toMsg on empty data, so this block comes straight after the timestamp.
     */
    protected void appendAllComponents()
    {
        super.appendAllComponents();
        appendByteArrayDataToData(raw_message);
    }


    public int fromMsg(byte[] byte_array_message)
    {
        super.fromMsg( byte_array_message );
        // The inherited fromMsg has consumed the timestamp, so this block is the tagged string
        // written by appendAllComponents.
        byte[] added_data = retrieveByteArrayData();

        // decompose the full message to the individual member variables      
        String composed_string = Transform.getString(added_data);
        
        int id_prefix_index = composed_string.indexOf(ID_PREFIX);
        // Searching from the prefix index skips any closing tag that appears earlier in the
        // string.
        int id_suffix_index = composed_string.indexOf(ID_SUFFIX, id_prefix_index);
        String event_id_str = composed_string.substring(id_prefix_index + ID_PREFIX.length(), id_suffix_index);
        // Integer.parseInt throws NumberFormatException when the text between the id tags is not
        // an int.
        this.event_id = Integer.parseInt( event_id_str );

        int title_prefix_index = composed_string.indexOf(TITLE_PREFIX);
        int title_suffix_index = composed_string.indexOf(TITLE_SUFFIX, title_prefix_index);
        this.event_title = composed_string.substring(title_prefix_index + TITLE_PREFIX.length(), title_suffix_index);

        int class_name_prefix_index = composed_string.indexOf(CLASS_NAME_PREFIX);
        int class_name_suffix_index = composed_string.indexOf(CLASS_NAME_SUFFIX, class_name_prefix_index);
        this.event_class_name = composed_string.substring(class_name_prefix_index + CLASS_NAME_PREFIX.length(), class_name_suffix_index);

        int description_prefix_index = composed_string.indexOf(DESCRIPTION_PREFIX);
        int description_suffix_index = composed_string.indexOf(DESCRIPTION_SUFFIX, description_prefix_index);
        this.event_description = composed_string.substring(description_prefix_index + DESCRIPTION_PREFIX.length(), description_suffix_index);

        // Returns the read position after the timestamp, which is the block's 4-byte length plus
        // its bytes.
        return getOffset();
    }


    public String toString()
    {
        return (new StringBuilder(super.toString() ))
            .append( "EventId: " ).append( event_id ).append( "\r\n" )
            .append( "EventTitle : " ).append( event_title ).append( "\r\n" )
            .append( "EventDescription : " ).append( event_description ).append( "\r\n" )
            .toString();
    }
}
