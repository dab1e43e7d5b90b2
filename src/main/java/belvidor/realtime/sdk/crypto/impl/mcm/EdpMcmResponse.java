package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * (&lt;-- <i>In</i> --&gt;) Represents an EDP MCM response.
 * <p>
 * EDP MCMs use the same EDP header format for requests and responses, and the
 * TOKEN field has a length of 4 bytes.
 * <p>
 */
public class EdpMcmResponse extends McmResponse {
    private static final StreamFormatterContainer format = new StreamFormatterContainer();
    static
    {
    	format.add(EdpHeaderFormat.getFormatter());
        format.add(McmMsg.mcm_response);
    }

    /**
     * Create an EDP MCM response.
     */
    public EdpMcmResponse()
    {
    	// The buffer is sized for the largest header, token included, plus the largest response
    	// body.
    	super(EdpHeaderFormat.getMaxPackedLength()+McmMsg.MAX_RSP_SIZE, format);
    }

    public EdpMcmResponse(int max_length, IStreamFormatter formatter) {
    	super(max_length, formatter);
    }

    /**
     * Sets the echo-data.
     * <p>
     * @param echo_data the echo data.
     * @exception XInvalidParameter
     * <ul>
     * <li>The echo data passed is null.
     * <li>The echo data passed is not the correct length for the particular MCM response type.
     * </ul>
     * @see #getEchoData
     */
    public void setEchoData(byte[] echo_data){
    	if (echo_data==null) throw new XInvalidParameter("setEchoData", "echo_data", "null");
    	// The token must be exactly 4 binary bytes, the same rule as for requests.
    	if (echo_data.length!=EdpHeaderFormat.TOKEN_PACKED_LENGTH) throw new XInvalidParameter("setEchoData", "echo_data", Transform.getString(Transform.fromBinDataToHexData(echo_data)));
    	    	
    	// The value is stored as hex, 8 digits. Its presence turns on the token flag when the
    	// message is built.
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
        	// This returns the 4 binary bytes decoded from the hex field, or null if the response
        	// carried no token.
        	return Transform.fromHexDataToBinData(Transform.getData(getField(EdpHeaderFormat.TOKEN)));
        }
        return null;
    }
}
