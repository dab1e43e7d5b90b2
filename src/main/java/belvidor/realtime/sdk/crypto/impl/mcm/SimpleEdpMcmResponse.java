/*
 * Reads the result code of a raw EDP-wrapped McM response, which is the byte right after its
 * command, and treats "000" as success.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

public class SimpleEdpMcmResponse extends SimpleEdpMcmMsg{

    public String getResultCode() {
        int result_code_offset = getCmdOffset() + 1; // +1 for the cmd code.
        String result_code = null;
        byte[] buffer = getMsgBuffer();
        if (buffer != null && buffer.length > 3 && buffer.length > result_code_offset) {                        
            // Written in decimal and padded to three characters, e.g. byte 0 becomes "000"; too
            // short a buffer throws XSoftwareFailure instead.
            result_code = Byte.toString(buffer[result_code_offset]);
            result_code = Pack.resize(result_code,3,'0',false);
        } else {
            throw new XSoftwareFailure("Result code could not be extracted from response message.");
        }
        return result_code;
    }

    public boolean isSuccessfulResponse() {
        //Check the result code for successful response
        String result_code = getResultCode();
        return ("000".equals(result_code));
    }
}
