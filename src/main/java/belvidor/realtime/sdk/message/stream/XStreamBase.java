package belvidor.realtime.sdk.message.stream;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 *
 * XStreamBase is a Stream exception that is thrown by various
 * areas of this package. You should have no trouble using this
 * package without knowing anything whatsoever about this class.
 *
 */
public abstract class XStreamBase extends XBelvidor
{
    //
    // sets param_2 to be pre + param_2 + post
    //
    /**
     * This method is used to wrap the second detail of the event record
     * with the given pre and post strings.
     */
    public void prependParam2(String pre, String post)
    {
        AEventRecord event = this.getEventRecord();
        // "Unknown" stands in for a missing second detail, so the wrapped text always has
        // something between pre and post.
        String detail = "Unknown";
        
        if ( event!=null && event.getDetail()!=null && event.getDetail().length >= 2 &&  event.getDetail()[ 1 ]!=null)
            detail = event.getDetail()[ 1 ].toString();
        // When the exception has no event record, this line throws a NullPointerException even
        // though the check above looks at event.
        event.setDetail( 1, pre + detail + post );
    }
    
    void setStreamMessage(StreamMessage msg)
    {
        // Detail slot 0 is left null by the subclass constructors so that it can be filled here
        // with the message class name.
        AEventRecord event = this.getEventRecord();
        if ( event!=null )
            event.setDetail( 0, msg.getClass().getName() );
    }
}
