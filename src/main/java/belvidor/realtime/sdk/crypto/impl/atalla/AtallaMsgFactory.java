package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.AHsmMsgFactory;
import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Format;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

//----------------------------------------------------------------------------------------
/**
 *  Creates the request and response messages used to communicate with the Atalla HSM,
 *  and manages the context tags and echo data carried in those messages.
 */

public class AtallaMsgFactory extends AHsmMsgFactory
{
    //-----------------------------------------------------------------------------------------
    /**
     *  Constructor for the AtallaMsgFactory class.
     */
    public AtallaMsgFactory()
    {
        super();
    }

    
    // implementation of the IHsmMsgFactory interface
    //-----------------------------------------------------------------------------------------
    /**
     *  Implementation of {@link IHsmMsgFactory#newRequest}.
     *
     *  @param  data    the raw binary data contained in the message.
     *
     *  @return an {@link IHsmMessage} representing the specified data.
     *
     *  @exception  XBelvidor   if the message could not be instantiated, which may be because the supplied data was corrupted in some way.
     */
    @Override
    public IHsmMessage newRequest (byte[] data)
                                throws XBelvidor
    {
        // A null data array yields an empty request rather than an exception.
        SimpleAtallaRequest req = new SimpleAtallaRequest();
        if (data != null) req.fromMsg (data);
        return req;
    }


    // implementation of the IHsmMsgFactory interface
    //-----------------------------------------------------------------------------------------
    /**
     *  Implementation of {@link IHsmMsgFactory#newResponse}.
     *
     *  @param  data    the raw binary data contained in the message.
     *
     *  @return an {@link IHsmMessage} representing the specified data.
     *
     *  @exception  XStreamBase if the message could not be instantiated, which may be because the supplied data was corrupted in some way.
     */
    @Override
    public IHsmMessage newResponse (byte[] data)
                                throws XStreamBase
    {
        SimpleAtallaResponse rsp = new SimpleAtallaResponse();
        if (data != null) rsp.fromMsg (data);
        return rsp;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     *  Return the raw binary data for the specified response message; echoing any required
     *  data from the original request.
     *
     *  @param  response           the {@link IHsmMessage} whose data should be returned.
     *  @param  original_request   the original request message.
     *
     *  @return the data.
     *
     *  @exception  XBelvidor  if the data could not be returned for some reason.
     */
    @Override
    public byte[] getResponseData (IHsmMessage response, IHsmMessage original_request)
                                    throws XBelvidor
    {
        byte[] data_to_echo  = original_request.getEchoData();
        byte[] rsp_data      = response.toMsg();
        // The last context tag start is used, so any earlier occurrence in the message body is
        // ignored.
        int    echo_offset   = Transform.getString (rsp_data).lastIndexOf (AtallaMsg.MsgSequence.CONTEXT_TAG_START_SEQUENCE);

        
        // no context
        if (echo_offset < 0)  
        {
            // if no ECHO data, return original data
            if (data_to_echo == null)
            {
                return rsp_data;
            }
            // With no tag, the echo data overwrites the final byte, taken to be the closing '>',
            // and a new '>' is written after it.
            echo_offset = rsp_data.length - 1;
        }    
        else
        {
            // This skips the tag start sequence's first character and keeps the rest; the tag's
            // old contents are then overwritten or cut off by the resize.
            echo_offset ++;
        }

        // room enough for a ^ ECHO data and # delimiters (if needed)
        int echo_data_len = 0;
        if (data_to_echo != null)
        {
            // The two extra bytes are the '^' before the echo data and the '#' after it.
            echo_data_len = data_to_echo.length + 2; 
        }

        // make (or truncate) the array to hold all the data including ECHO data (if any)
        rsp_data = Pack.resizeData (rsp_data, echo_offset + echo_data_len + 1, (byte)'>', true);


        if (echo_data_len != 0) // need to add echo data
        {
            rsp_data[echo_offset ++] = '^';
            System.arraycopy (data_to_echo, 0, rsp_data, echo_offset, data_to_echo.length);
            echo_offset += data_to_echo.length;
            rsp_data[echo_offset ++] = '#';
        }

        // add end delimiter '>'
        rsp_data[echo_offset] = '>';

        return rsp_data;        
    }

    /**
     *  Implementation of {@link IHsmMsgFactory#newDetailedRequest}.
     * 
     *  @param  request    the raw binary data contained in the request.
     * 
     *  @return a detailed request object whose fields have all been unpacked.
     * 
     *  @exception  XBelvidor if the request message could not be unpacked for some reason.
     */
    @Override
    public IHsmMessage newDetailedRequest (byte[] request) 
        throws XBelvidor
    {
        AtallaRequest req = new AtallaRequest();
        try
        {
            if (request != null) req.fromMsg (request);
             return req;
        }
        catch (XBelvidor x)
        {
            // The partly filled request is printed with a hex dump of the raw bytes before the
            // error is passed on.
            System.out.println ("Bad request:\n" + req + Format.toHexDump (request, ""));
            throw x;
        }
    }

    /**
     *  Implementation of {@link IHsmMsgFactory#newDetailedResponse}.
     * 
     *  @param  response    the raw binary data contained in the response sent from the Atalla HSM.
     * 
     *  @return a detailed response object whose fields have all been unpacked.
     * 
     *  @exception  XBelvidor if the response message could not be unpacked for some reason.
     */
    @Override
    public IHsmMessage newDetailedResponse (byte[] response) 
        throws XBelvidor
    {
        AtallaResponse rsp = new AtallaResponse();
        try
        {
            if (response != null) rsp.fromMsg (response);
            return rsp;
        }
        catch (XBelvidor x)
        {
            System.out.println ("Bad response:\n" + rsp + Format.toHexDump (response, ""));
            throw x;
        }
    }


    // implementation of the IHsmMsgFactory interface
    //-----------------------------------------------------------------------------------------
    /**
     *  Implementation of {@link IHsmMsgFactory#newTimeoutResponse}.
     *
     *  @param  request the message that has evoked the response.
     *
     *  @return the timeout response message.
     */
    @Override
    public IHsmMessage newTimeoutResponse
    (
        IHsmMessage request
    )
    {
        return newErrorResponse ("99");
    }


    // implementation of the IHsmMsgFactory interface
    //-----------------------------------------------------------------------------------------
    /**
     *  Implementation of {@link IHsmMsgFactory#newCapacityErrorResponse}.
     *
     *  @param  request  the message that has evoked the response.
     *
     *  @return the capacity error response message.
     */
    @Override
    public IHsmMessage newCapacityErrorResponse
    (
        IHsmMessage request
    )
    {
        return newErrorResponse ("98");
    }


    // implementation of the IHsmMsgFactory interface
    //-----------------------------------------------------------------------------------------
    /**
     *  Implementation of {@link IHsmMsgFactory#newPollRequest}.
     *
     *  @return a poll request.
     *
     *  @exception  XBelvidor  if a valid poll request could not be instantiated for some reason.
     */
    @Override
    public IHsmMessage newPollRequest()
                                throws XBelvidor
    {
        // ECHO command tagged with a new context id
        SimpleAtallaRequest req = new SimpleAtallaRequest();
        // The new id is placed after '^' as the context tag, so the response can be matched to
        // this poll.
        req.fromMsg (Transform.getData ("<00#ECHO#^" + Long.toString (newId()) + "#>"));
        return req;
    }


    // implementation of the IHsmMsgFactory interface
    //-----------------------------------------------------------------------------------------
    /**
     *  Implementation of {@link IHsmMsgFactory#isSuccessfulPollResponse}.
     *
     *  @param  poll_rsp    the poll response.
     *
     *  @return true if poll_rsp is successful, else false.
     */
    @Override
    public boolean isSuccessfulPollResponse
    (
        IHsmMessage poll_rsp
    )
    {
        String rsp = poll_rsp.toString();
        
        // rsp = "00 0000 .. ECHO"
        if (rsp.length() > 17 && // minimum length
                "00"  .equals (rsp.substring (1,  3)) && // client msg
                "0000".equals (rsp.substring (4,  8)) && // no error code
                           "ECHO" .equals (rsp.substring (11,  15))) // ECHO echoed back
        {
            return true;
        }

        return false;
    }



    // implementation of the IHsmMsgFactory interface
    //-----------------------------------------------------------------------------------------
    /**
     *  Implementation of {@link IHsmMsgFactory#isSuccessfulSetupResponse}.
     *
     *  @param  msg    the setup response.
     *
     *  @return true if msg is successful, else false.
     */
    @Override
    public boolean isSuccessfulSetupResponse
    (
        IHsmMessage msg
    )
    {
        String     rsp_cmd;
        String     rsp = msg.toString();

        if (rsp.length() > 6)
        {
            // Characters 1 to 3 hold the command, and the character at index 5 is the flag after
            // the delimiter.
            rsp_cmd = rsp.substring (1, 4);

            // response to command 200 or 201 with a "Y" flag
            if ("Y".equals (rsp.substring (5, 6)) && ("200".equals (rsp_cmd) || 
                         "201".equals (rsp_cmd)))
            {
                return true;
            }
        }

        return false;
    }




    // implementation of the IHsmMsgFactory interface
    //-----------------------------------------------------------------------------------------
    /**
     *  Implementation of {@link IHsmMsgFactory#getKey}.
     *
     *  @param  response   the response message.
     *
     *  @return the key if found.
     */
    @Override
    public String getKey
    (
        IHsmMessage response
    )
    {
        SimpleAtallaMsg rsp;

        if (response instanceof SimpleAtallaMsg)
        {
            rsp = (SimpleAtallaMsg) response;
        }
        else
        {
            // Only SimpleAtallaMsg can carry a context tag, so any other message type is a
            // programming error.
            throw new XSoftwareFailure ("Invalid class " + "used as message object in AtallaMsgFactory");
        }

        byte[] context = rsp.extractContextTag();

        return context == null? null : Transform.getString (context);
    }



    // implementation of the IHsmMsgFactory interface
    //-----------------------------------------------------------------------------------------
    /**
     *  Implementation of {@link IHsmMsgFactory#setKey}.
     *
     *  @param  request   the message to modify.
     *
     *  @return the current key.
     */
    @Override
    public String setKey
    (
        IHsmMessage request
    )
                            throws XBelvidor
    {
        byte[]                  echo_data;
        String                  id;
        String                  cmd;
        String                  req_str = request.toString();

      
        if (req_str.length() >= 5)
        {
            // This reads four characters, so the two commands checked below are matched as
            // four-digit codes.
            cmd = req_str.substring (1, 5);  
               
            // these commands are not given a context tag
            if ("1101".equals (cmd) || "1214".equals (cmd))
            {
                 return null;
            }
            
        }
        
        int context_tag_index = req_str.lastIndexOf (AtallaMsg.MsgSequence.CONTEXT_TAG_START_SEQUENCE);
        
        id = Long.toString (newId());

        // no context
        if (context_tag_index < 0)
        {
            // point to last character
            context_tag_index = req_str.length() - 1;
        }
        else
        {
            context_tag_index ++;
        }
        
        echo_data = request.getEchoData();
        
        // Everything from the old tag onward is replaced by "^id#>". The echo data is saved first
        // and restored after, because fromMsg rebuilds the message.
        request.fromMsg (Transform.getData (     req_str.substring (0, context_tag_index) + "^" + id + "#>"));
        request.setEchoData (echo_data);
        
        return id;
    }


    // implementation of the IHsmMsgFactory interface
    //-----------------------------------------------------------------------------------------
    /**
     *  Implementation of {@link IHsmMsgFactory#getCommandTimeCategory}.
     *  @param  request    the request which constitutes the command.
     *  @return the command time category of the command.
     *      @exception  XBelvidor  if the time category is invalid for some reason.
     */
    @Override
    public int getCommandTimeCategory (IHsmMessage request) 
        throws XBelvidor
    {
        // Every command shares time category 0.
        return 0;
    }

    /**
     *  Return the time category of the command identified by the specified command code.
     *  
     *  @param  command the identifier for the command whose time category is needed.
     *  
     *  @return the time category of the command.
     */
    public static int getCommandTimeCategory (String command)
    {
        return 0;
    }


    //              PRIVATE METHODS
    //----------------------------------------------------------------------------
    // Local error response message factory method
    private IHsmMessage newErrorResponse (String err_code)
    {
         SimpleAtallaResponse rsp = new SimpleAtallaResponse();
         // The resulting body is "<00#" followed by the code and "0000#>", e.g. "<00#990000#>" for
         // a timeout.
         rsp.fromMsg (Transform.getData ("<00#" + err_code + "0000#>"));
         return rsp;
    }

    private static long    msg_id = 0;
    /**
     * Ids are shared across all factories in the process and are synchronized so concurrent
     * callers never receive the same id.
     */
    private static synchronized long newId ()
    {
        return ++ msg_id;
    }

}  // class AtallaMsgFactory
