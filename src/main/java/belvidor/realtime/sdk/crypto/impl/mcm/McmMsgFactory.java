/*
 * Creates McM messages in two shapes chosen by HSM type: plain McM for MCM and TSM310, and
 * EDP-wrapped McM for TSM410. The static newRequest and newResponse build field-based messages.
 * The AHsmMsgFactory methods wrap raw bytes, make synthetic timeout and capacity error responses,
 * build and check the 055 poll, judge setup replies and give a command's time category. For EDP
 * messages, setKey stamps a 4-byte counter value into the request's token and getKey reads a token
 * back as hex; that counter is one static value shared by the whole process.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.AHsmMsgFactory;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.util.convert.Transform;

public class McmMsgFactory extends AHsmMsgFactory
{
    /**
     * Uses the configured default HSM type; a type other than MCM, TSM310 or TSM410 throws
     * XInvalidParameter.
     */
    public static McmRequest newRequest() throws XCrypto {
        return newRequest(CryptoManager.getStaticConfiguration().getDefaultHsmType());
    }

    static McmRequest newRequest(HsmType hsm_type) {
        McmRequest req = null;
        if (hsm_type == HsmType.MCM || hsm_type == HsmType.TSM310) {
            req = new McmRequest();
        } else if (hsm_type == HsmType.TSM410) {
            // TSM410 requests get their EDP header fields preset, with TOKEN zeroed until setKey
            // writes a unique value into it.
            EdpMcmRequest edp_mcm_req = new EdpMcmRequest();
                edp_mcm_req.putField("MAGIC_VERSION","EDF1");
                edp_mcm_req.putField("TARGET","10");
                edp_mcm_req.putField("FLAGS","01"); // token flag set
                edp_mcm_req.putField("ERROR","FEED");
                edp_mcm_req.putField("TOKEN","00000000");
            return edp_mcm_req;
        } else {
            throw new belvidor.realtime.sdk.util.XInvalidParameter("newRequest","hsm_type",hsm_type.toString());
        }
        return req;
    }

    /**
     * Response counterpart of newRequest(): TSM410 gives an EdpMcmResponse, and MCM or TSM310 a
     * plain McmResponse.
     */
    public static McmResponse newResponse() throws XCrypto {
        return newResponse(CryptoManager.getStaticConfiguration().getDefaultHsmType());
    }

    static McmResponse newResponse(HsmType hsm_type) {
        McmResponse rsp = null;
        if(hsm_type ==  HsmType.MCM || hsm_type ==  HsmType.TSM310) {
            rsp = new McmResponse();
        } else if(hsm_type ==  HsmType.TSM410) {
            rsp = new EdpMcmResponse();
        } else {
            throw new belvidor.realtime.sdk.util.XInvalidParameter("newResponse","hsm_type",hsm_type.toString());
        }
        return rsp;
    }


    // ================================================================================================================
    //  implementation of AHsmMsgFactory
    // ================================================================================================================

    public IHsmMessage newRequest(byte[] data) throws belvidor.realtime.sdk.util.XBelvidor 
    {
        // Raw-byte message: SimpleEdpMcmRequest when the default type is TSM410, SimpleMcmRequest
        // for every other type, so unlike the static newRequest no type is rejected. Null data
        // skips parsing.
        IHsmMessage req = null;
        if (CryptoManager.getStaticConfiguration().getDefaultHsmType() == HsmType.TSM410) {
            req = new SimpleEdpMcmRequest();
        } else {
            req = new SimpleMcmRequest();
        }
        if (data != null) {
            req.fromMsg(data);
        }
        return req;
    }

    public IHsmMessage newResponse(byte[] data) throws belvidor.realtime.sdk.util.XBelvidor 
    {
        // Same choice as newRequest(byte[]), for responses.
        IHsmMessage  rsp = null;
        if (CryptoManager.getStaticConfiguration().getDefaultHsmType() == HsmType.TSM410) {
            rsp = new SimpleEdpMcmResponse();
        } else {
            rsp = new SimpleMcmResponse();
        }
        if (data != null) {
            rsp.fromMsg(data);
        }
        return rsp;
    }


    public IHsmMessage newDetailedRequest(byte[] request)
    throws belvidor.realtime.sdk.util.XBelvidor
    {        
        // Field-based counterpart; the bytes are parsed into fields when given.
        McmRequest req = McmMsgFactory.newRequest();    
        if (request != null) {
            req.fromMsg(request);
        }   
        return req;
    }

    public IHsmMessage newDetailedResponse(byte[] response)
    throws belvidor.realtime.sdk.util.XBelvidor
    {        
        McmResponse rsp = McmMsgFactory.newResponse();
        if (response != null) {   
            rsp.fromMsg(response);
        }
        return rsp;
    }

    public IHsmMessage newTimeoutResponse(IHsmMessage request)
    throws belvidor.realtime.sdk.util.XBelvidor
    {
        // A timeout becomes a synthetic response with result code 100; capacity errors below use
        // 101.
        return newErrorResponse(request, (byte)Integer.parseInt("100"));
    }

    public IHsmMessage newCapacityErrorResponse(IHsmMessage request)
    throws belvidor.realtime.sdk.util.XBelvidor
    {
        return newErrorResponse(request, (byte)Integer.parseInt("101"));
    }

    public IHsmMessage newPollRequest()
    throws belvidor.realtime.sdk.util.XBelvidor
    {
        McmRequest req = McmMsgFactory.newRequest();
        req.putField("CRC 16", "0000");
        // A successful reply to this 055 poll is command 056 with result 0.
        req.putField("Message Code", "055");
        return req;
    }

    public boolean isSuccessfulPollResponse(IHsmMessage poll_rsp)
    {
        byte[] rsp;

        // EDP responses are judged by their parsed command and result code; plain ones by raw
        // bytes.
        if (isEdpMsg(poll_rsp))
        {
            SimpleEdpMcmResponse edp_mcm_rsp = (SimpleEdpMcmResponse)poll_rsp;
            String rsp_cmd = edp_mcm_rsp.getCommand();
            return ("056".equals(rsp_cmd) && edp_mcm_rsp.isSuccessfulResponse());
        } else {
            try {
                rsp = poll_rsp.toMsg();
                // Plain McM layout: byte 2 is the command and byte 3 the result, so 56 and 0 mean
                // a successful 056 reply; short or unreadable messages count as failures.
                if (rsp.length > 3 && rsp[2] == 56 && rsp[3] == 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (belvidor.realtime.sdk.util.XBelvidor x) {
                return false;
            }
        }
    }

    /**
     * Checks if the given response is the successful response for a setup command
     * For TSM Edp messages, checks the result
     * For others, checks the result code byte of the response message
     */
    public boolean isSuccessfulSetupResponse(IHsmMessage rsp) {
        if (isEdpMsg(rsp)) {
            SimpleEdpMcmResponse edp_rsp = (SimpleEdpMcmResponse)rsp;            
            return  edp_rsp.isSuccessfulResponse();
        } else {
            byte[] rsp_data;
            try {
                rsp_data = rsp.toMsg();
            } catch (belvidor.realtime.sdk.util.XBelvidor x) {
                return false;
            }
            // Only the result byte is checked, not the command; a message of 3 bytes or fewer, or
            // one that cannot be serialised, is a failure.
            if (rsp_data.length > 3 && rsp_data[3] == 0)
            {
                return true;
            } else {
                return false;
            }
        }    
    }

    public String getKey(IHsmMessage response) throws belvidor.realtime.sdk.util.XBelvidor 
    {
        if (response == null) {
            throw new belvidor.realtime.sdk.util.XInvalidParameter("getKey","response","null");
        }
        if (!isEdpMsg(response)) {
            return null;//MCM messages do not have key;
        }        
        String key = null;
        // The EDP key is the 4-byte token as 8 hex characters, e.g. bytes 00 00 01 02 give
        // 00000102; it is null when the message returns no echo data.
        byte[] echo_data = response.getEchoData();
        if (echo_data != null) {
            key = Transform.getString(Transform.fromBinDataToHexData(echo_data));
        }
        return key;
    }
 
    public String setKey(IHsmMessage request) throws belvidor.realtime.sdk.util.XBelvidor 
    {
        if (request == null) {
            throw new belvidor.realtime.sdk.util.XInvalidParameter("getKey","response","null");
        }
        if (!isEdpMsg(request)) {
            return null;//MCM messages do not have key;
        }        
        //Generate 4-byte unique value
        byte[] echo_data = EchoDataGenerator.generate4ByteUniqueId();
        // Written into the request's token; the returned hex string has the same form getKey
        // produces.
        request.setEchoData(echo_data);

        String key = Transform.getString(Transform.fromBinDataToHexData(echo_data));//Return the unique value as hex string.
        return key;
    }

    @Override
    public int getCommandTimeCategory(IHsmMessage request) throws belvidor.realtime.sdk.util.XBelvidor 
    {
        String cmd = request.getCommand();
        // Null, or the "??" that raw EDP messages return when the command byte can't be read,
        // falls into category 0.
        if (cmd == null || cmd.equals("??")) {
            return 0;
        }
        return getCommandTimeCategory(cmd);
    }

    public static int getCommandTimeCategory(String command)
    {          
        // Commands 103 and 105 are in time category 2; every other command, including unknown
        // ones, is in 0.
        if ("103".equals(command) || "105".equals(command)) {
            return 2;
        }
        return 0;
    }

    // ================================================================================================================
    //  private helpers
    // ================================================================================================================
        
    private IHsmMessage newErrorResponse(IHsmMessage request, byte err_code)
    throws belvidor.realtime.sdk.util.XBelvidor
    {
     //prepare the error code response byte data
        byte[] req = request.toMsg();
        // Builds a 4-byte McM body of two zero bytes, the response command and the error code; for
        // TSM410 the request's full-size EDP header is copied in front, so the body starts at
        // EDP_HEADER_LENGTH, otherwise at 0.
        byte rsp_cmd = 0x00;
        byte[] rsp_data;
        int EDP_HEADER_LENGTH = 0;
        // Creates the necessary byte array buffer according to EDP header length
        if (CryptoManager.getStaticConfiguration().getDefaultHsmType() == HsmType.TSM410) {
            EDP_HEADER_LENGTH = EdpHeaderFormat.getMaxPackedLength();
            rsp_data = new byte[EDP_HEADER_LENGTH + 4];//EDP header length + response length
            System.arraycopy(req, 0, rsp_data, 0, EDP_HEADER_LENGTH);

        } else {        
            rsp_data = new byte[4];
        }

        // response command is usually request command + 1; for EDP this one is with header.
        if (req != null && req.length > EDP_HEADER_LENGTH + 2) {
            // The response command is the request's command byte plus one, e.g. 55 gives 56; a
            // request too short to hold it leaves the command 0.
            rsp_cmd = (req[EDP_HEADER_LENGTH + 2] += 0x01); 
        }
        rsp_data[EDP_HEADER_LENGTH + 0] = 0x00;
        rsp_data[EDP_HEADER_LENGTH + 1] = 0x00;
        rsp_data[EDP_HEADER_LENGTH + 2] = rsp_cmd;
        rsp_data[EDP_HEADER_LENGTH + 3] = err_code;

        // Parsed through newResponse(byte[]), so the type follows the default HSM type.
        return newResponse(rsp_data);
    }

    /**
     * EDP messages are either the field-based EdpMcm types or raw SimpleEdpMcmMsg ones.
     */
    private static boolean isEdpMsg(IHsmMessage msg) {
        return (msg instanceof EdpMcmRequest
            || msg instanceof EdpMcmResponse
            || msg instanceof SimpleEdpMcmMsg);
    }

    /**
     * Source of 4-byte tokens drawn from one static counter.
     */
    public static class EchoDataGenerator {

        // private last_unique_id is initialied to 0 when the class is loaded.
        private static int last_unique_id = 0;

        /** Returns a 4 byte unique echo data for each HSM message. 
         *  This will work withing same run time.
         * @return  byte array of size 4 
         */
        public static synchronized byte[] generate4ByteUniqueId() {
            
            // synchronized makes the read-and-increment atomic, so concurrent callers get
            // different values.
            int unique_id = last_unique_id++;
            byte[] echo_data = new byte[4];
            // Big-endian split: counter value 258 gives bytes 00 00 01 02.
            echo_data[0] = (byte) ((unique_id >> 24) & 0xff) ;
            echo_data[1] = (byte) ((unique_id >> 16) & 0xff) ;
            echo_data[2] = (byte) ((unique_id >>  8) & 0xff) ;
            echo_data[3] = (byte) ((unique_id >>  0) & 0xff) ;
            return echo_data;
        }
    }
}
