package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.message.stream.IStreamFormatter;

public class AtallaRequest extends AtallaMsg
{
    public AtallaRequest()
    {
        // This uses the default maximum size and formatter that AtallaMsg defines for requests.
        super (MAX_REQ_SIZE, atalla_request);
    }

    
    //-----------------------------------------------------------------------------------------
    /**
     *  Creates a message with the given maximum length and formatter.
     *
     *  @param  max_length      the max length of the core message.
     *  @param  formatter       the message formatter
     */
    public AtallaRequest 
    (
        int max_length, 
        IStreamFormatter formatter
    )
    {
        super (max_length, formatter);
    }
}
