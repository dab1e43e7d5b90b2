package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/** Encapsulate a generic TSM MCM message. */
public class SimpleEdpMcmMsg implements IHsmMessage{

	/**
	 * Returned when no command byte can be read, and checked for in
	 * McmMsgFactory.getCommandTimeCategory.
	 */
	private static final String NO_CMD = "??";

    public final static int MCM_MSG_CMD_OFFSET = 2;

    public static final int FLAGS_OFFSET = 3;
    /**
     * The 4-byte token starts at offset 6, right after the flags at offset 3 and the two-byte
     * error field.
     */
    private static final int TOKEN_OFFSET = 6;
    private byte[] buffer;

	//  =========================================================================================================================
	//  implementation of IHsmMsg
	//  =========================================================================================================================

	public int fromMsg (byte[] msg) {
		// Stores the caller's array without copying it, so changes on either side are visible to
		// the other. A null msg throws here.
		buffer = msg;
		return buffer.length;
	}

	public byte[] toMsg() {
		return buffer;
	}

	public String toString() {
		return Transform.fromBinToHex(Transform.getString(buffer));
	}

	/**
	 * Extracts the MCM message's command code from the EDP request message. 
	 * @return the 3 digit command code 
	 */
    public String getCommand() {
		String result = NO_CMD;
		
        if (buffer != null && buffer.length > 3 && buffer.length > getCmdOffset()) { 
			byte byte_value = buffer[getCmdOffset()];
			int int_value = (byte_value) & 0xFF;
			// Unsigned byte as a zero-padded decimal string, so 0x38 becomes "056".
			result = Pack.resize(Integer.toString(int_value),3,'0',false);
        }

		return result;
	}

    public byte[] getEchoData() { // returns the token field when set.
		byte[] tmp = null;
		// Returns null when the token flag is clear or the buffer is too short to hold a token.
		if (isTokenFlagSet() && buffer.length>=TOKEN_OFFSET+4) {
			tmp = new byte[4];
	            System.arraycopy(buffer,TOKEN_OFFSET,tmp,0,4);
			}
		return tmp;
	}

    public void setEchoData(byte[] echo_data) {
        //The token is only written when the token flag is set and the buffer holds a full header
        int header_length = EdpHeaderFormat.getMaxPackedLength();
        if (echo_data != null && isTokenFlagSet() && buffer.length>=header_length) {
            // Stops at the header end, so a longer echo_data array is truncated.
            for (int index=TOKEN_OFFSET; index<TOKEN_OFFSET+echo_data.length && index<header_length; index++) {
                buffer[index] = echo_data[index-TOKEN_OFFSET];
			}
		}
	}

    public boolean isTokenFlagSet() {
        return isTokenFlagSet(buffer);
    }

    protected byte[] getMsgBuffer() {
        return buffer;
    }

    protected int getCmdOffset() {
        // With the token flag clear the header is 4 bytes shorter, which moves the command offset.
        return determineEdpHeaderLength(buffer) + MCM_MSG_CMD_OFFSET;
    }

    private static boolean isTokenFlagSet(byte[] buffer) {
        boolean is_set = false;
          if (buffer != null && buffer.length > 3) {
            byte flags = buffer[FLAGS_OFFSET];
            // Only bit 0 of the flags byte marks the token as present.
            is_set = ((flags & 1) == 1);
        }
        return is_set;
    }

    private static int determineEdpHeaderLength(byte[] buffer) {
        int edp_header_length = EdpHeaderFormat.getMaxPackedLength();
        if (!isTokenFlagSet(buffer)) {
            // the 4 byte token is absent from the header
            edp_header_length = edp_header_length - 4;
        }
        return edp_header_length;
    }
}
