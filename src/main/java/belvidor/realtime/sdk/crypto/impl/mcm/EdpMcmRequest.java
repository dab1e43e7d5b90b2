package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * (&lt;-- <i>In</i> --&gt;) Represents an EDP MCM request.
 * <p>
 * EDP MCMs use the same EDP header format for requests and responses, and the
 * TOKEN field has a length of 4 bytes.
 * <p>
 */
public class EdpMcmRequest extends McmRequest {
    private static final StreamFormatterContainer format = new StreamFormatterContainer();
    static
    {
    	format.add(EdpHeaderFormat.getFormatter());
        format.add(McmMsg.mcm_request);
    }

    /**
     * Create an EDP MCM request.
     */
    public EdpMcmRequest()
    {
    	// The buffer is sized for the largest header, token included, plus the largest request
    	// body.
    	super(EdpHeaderFormat.getMaxPackedLength()+McmMsg.MAX_REQ_SIZE, format);
    }

    public EdpMcmRequest(int max_length, IStreamFormatter formatter) {
    	super(max_length, formatter);
    }

    /**
     * Sets the echo-data.
     * <p>
     * @param echo_data the echo data.
     * @exception XInvalidParameter
     * <ul>
     * <li>The echo data passed is null.
     * <li>The echo data passed is not the correct length for the particular MCM request type.
     * </ul>
     * @see #getEchoData
     */
    public void setEchoData(byte[] echo_data){
    	if (echo_data==null) throw new XInvalidParameter("setEchoData", "echo_data", "null");
    	// The token is exactly 4 binary bytes, shown as 8 hex digits in the field. The hex form of
    	// a wrong-length value is given as the error detail.
    	if (echo_data.length!=EdpHeaderFormat.TOKEN_PACKED_LENGTH) throw new XInvalidParameter("setEchoData", "echo_data", Transform.getString(Transform.fromBinDataToHexData(echo_data)));
    	    	
    	// The value is stored as hex text. Setting it makes the header formatter set the token
    	// flag when the message is built.
    	putField(EdpHeaderFormat.TOKEN, Transform.getString(Transform.fromBinDataToHexData(echo_data)));
    }

    
    /**
     * Gets the echo-data.
     * <p>
     * @see #setEchoData
     * @return the echo data.
     */
    public byte[] getEchoData() {
        if (isFieldSet(EdpHeaderFormat.TOKEN)) {
        	// This converts back from hex text to 4 binary bytes, reversing setEchoData. It
        	// returns null when no token was present.
        	return Transform.fromHexDataToBinData(Transform.getData(getField(EdpHeaderFormat.TOKEN)));
        }
        return null;
    }

    
}
