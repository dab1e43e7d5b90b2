package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.message.stream.IStreamFormatter;

public class AtallaResponse extends AtallaMsg
{
    public AtallaResponse()
    {
        // This uses the default maximum size and formatter that AtallaMsg defines for responses.
        super (MAX_RSP_SIZE, atalla_response);
    }

    
    //-----------------------------------------------------------------------------------------
    /**
     *  Creates a message with the given maximum length and formatter.
     *
     *  @param  max_length      the max length of the core message.
     *  @param  formatter       the message formatter
     */
    public AtallaResponse 
    (
        int max_length, 
        IStreamFormatter formatter
    )
    {
        super (max_length, formatter);
    }

}
