package belvidor.realtime.sdk.ipc;

import java.io.ByteArrayInputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.CmsUnserializableRequest;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/*****************************************************************************************************************************

* This class holds the status of a client exchange on a secure connection, such as the
* current phase and the details of the last received request.
*
*****************************************************************************************************************************/
public class SSLExchangeStatus {

    // messages as if from the client....

    /** Address message - Received on a Server-Initialised connection to indicate the members own address. */
    public static final byte MSG_ADDR = 0x01;
    /** Get message - Received to indicate that the server wants something from the client */
    public static final byte MSG_GET = 0x02; // fetch next message from client.

    public static final String UNKNOWN_ALIAS = "UNKNOWN_ALIAS";

    // different types of 'get' messages

    /** request key and cert */
    public static final byte REQ_KEY_AND_CERT = 0x01;
    /** request just the cert - the keys are supplied with the request */
    public static final byte REQ_CERT = 0x02;
    /** request just the key - the cert is mapped to the key with the same id */
    public static final byte REQ_KEY = 0x03;
    /** request key and cert for a specific alias from the keystore */
    public static final byte REQ_KEY_BY_ALIAS = 0x04;
    /** request the whole certificate chain validated */
    public static final byte REQ_CERT_VALIDATION = 0x05;
    /** request the whole certificate chain by its alias */
    public static final byte REQ_CERT_CHAIN_BY_ALIAS = 0x06;

    /** nothing more to do, ready for app request */
    public static final byte REQ_DONE = 0x64;

    // different types of responses

    /** response with key and cert */
    public static final byte RSP_KEY_AND_CERT = 0x01;
    /** response with cert only */
    public static final byte RSP_CERT = 0x02;
    /** response with the validation of the sent cert chain */
    public static final byte RSP_CERT_VALIDATION = 0x03;

    // different phases

    /** initial phase - waiting for connection from client */
    public static final int PHASE_NONE = -1;
    /** connection in */
    public static final int PHASE_CONN_IN = 0;
    /** client member address received */
    public static final int PHASE_HAVE_ADDRESS = 1;
    /** connection out to client member address */
    public static final int PHASE_CONN_OUT = 2;
    /** client key and cert received and registered in keystore */
    public static final int PHASE_HAVE_KEYS = 3;
    /** request received from client */
    public static final int PHASE_RCVD_REQ = 4;
    /** connection complete, this is set after first message is received. */
    public static final int PHASE_HAVE_REQ = 5;
    /** response sent to client */
    public static final int PHASE_SENT_RSP = 6;
    /** Have Insecure Commands */
    public static final int PHASE_INSECURE_COMMANDS = 7;

    /**
    * The insecure encrypt command.
    */
    public static final String ENCRYPT = "ENCRYPT";

    /**
    * The insecure decrypt command.
    */
    public static final String DECRYPT = "DECRYPT";

    /**
    * The insecure encrypt data command.
    */
    public static final String ENCRYPT_DATA = "ENCRYPT_DATA";

    /**
    * The insecure decrypt data command.
    */
    public static final String DECRYPT_DATA = "DECRYPT_DATA";

    /**
    * The insecure process hash key request.
    */
    public static final String PROCESS = "PROCESS";

    // hash commands

    /**
    * The insecure hmac using sha-1 command.
    */
    public static final String HASH_HMAC_SHA1 = "HASH_HMAC_SHA1";

    /**
    * The insecure hmac using sha-256 command.
    */
    public static final String HASH_HMAC_SHA256 = "HASH_HMAC_SHA256";

    public static final String HASH_PAN = "HASH_PAN";

    // members

    /** @see getPhase */
    private int phase=PHASE_NONE;

    private byte[] data = null;

    /** @see getAddress */
    private String address = null;
    /** @see getPort */
    private int port = -1;
    /** @see getOfferedAddress */
    private String offered_address = null;
    /** @see getEndpointAddress */
    private String endpoint_address = null;

    /** number of back connect attempts made */
    protected int back_connect_attempts = 0;

    /** @see getFirstContact */
    private DateTime first_contact = null;
    /** @see getStartExchange */
    private DateTime start_exchange = null;

    private boolean have_complete_message = false;
    /** @see setSecureClientConnected */
    private boolean secure_client_connected = false;

    /** @see setData */
    private byte message_type = 0x00;
    /** @see getMessageId */
    private int message_id = 0;
    private byte address_type = 0x00;
    /** @see getRequestType */
    private byte request_type = 0x00;

    // if this is a key request then the associated key number
    protected int key_nr = 0;
    // if this is a key request then the associated key alias
    protected String key_alias = null;

    // if this is a insecure request then the associated insecure information
    protected String insecure_cmd = null;
    /**
     * The insecure fields are set only by processInsecureCommand.
     */
    protected int insecure_id = 0;
    protected String insecure_random = null;
    protected String insecure_data = null;

    /** @see isResponseRequired */
    private boolean response_required = false;

    // if a certificate request then the associated alias, if a validation request the certificate chain
    private String alias = null;
    /**
     * This holds the serialized chain, and it is set only for REQ_CERT_VALIDATION.
     */
    private byte[] certificate_chain = null;

    /** @see setData */
    private int data_idx = 0;

    /**
     * The phase starts at PHASE_CONN_IN rather than PHASE_NONE, and first_contact records when
     * this status was created.
     */
    public SSLExchangeStatus() {

        phase = PHASE_CONN_IN;
        first_contact = new DateTime();
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getOfferedAddress() {
        return offered_address;
    }

    public String getEndpointAddress() {
        return endpoint_address;
    }

    public DateTime getFirstContact() {
        return first_contact;
    }

    public DateTime getStartExchange() {
        return start_exchange;
    }

    public int getMessageId() {
        return message_id;
    }

    public int getRequestType() {
        return request_type;
    }

    // if this is a key request then the associated key number and key alias
    public int getKeyNr() {
        return key_nr;
    }

    public String getKeyAlias() {
        return key_alias;
    }

    // if this is a insecure request then the associated insecure information
    public String getInsecureCmd() {
        return insecure_cmd;
    }

    public int getInsecureId() {
        return insecure_id;
    }

    public String getInsecureRandom() {
        return insecure_random;
    }

    public String getInsecureData() {
        return insecure_data;
    }

    // if a certificate request then the associated alias, if a validation request the certificate chain
    public String getAlias() {
        return alias;
    }

    public byte[] getCertificateChain() {
        return certificate_chain;
    }

    public int getBackConnectAttempts() {
        return back_connect_attempts;
    }

    public void incBackConnectAttempts() {
        back_connect_attempts++;
    }

    public boolean isSecureClientConnected() {
        return secure_client_connected;
    }

    /** @see isSecureClientConnected */
    public void setSecureClientConnected(boolean on) {
        secure_client_connected = on;
    }

    public void setEndpoint(IEndpoint ep) {
        // The failure events in setData name this address, which is null until this method has
        // been called.
        endpoint_address = ep.getRemoteAddress();
    }

    public boolean isResponseRequired() {
        return response_required;
    }

    /*******************************************************************************************************************************

    * Sets the data contained in this request.
    * <p>
    * The data is read as a serialized request; if it is not a serialized stream it is processed as an insecure command.
    *
    * @param new_data Dynamic data to be used in the particular exchange.
    *
    *******************************************************************************************************************************/
    public void setData(byte[] new_data) {
        // The payload is a serialized Vector: a Byte message type, an Integer message id, then
        // fields that depend on the type.
        try
        {
            ByteArrayInputStream bis = new ByteArrayInputStream(new_data);
            ObjectInputStream ois = new CertMgrMsgWhiteListInputStream(bis);

            Vector data_items = (Vector) ois.readObject();

            // The index is reset for each message. Fields that the message does not carry keep the
            // values from earlier calls, including response_required.
            data_idx = 0;
            // A missing element or one of the wrong type throws inside the try block. It is
            // recorded as an event, and the phase is left unchanged.
            message_type = ((Byte)data_items.elementAt(data_idx++)).byteValue();
            message_id = ((Integer)data_items.elementAt(data_idx++)).intValue();

            // An unknown message type updates only message_type and message_id, and the phase
            // stays as it was.
            switch (message_type) {
    
            case MSG_ADDR:
                // next is the address and port

                address = (String)data_items.elementAt(data_idx++);
                port = ((Integer)data_items.elementAt(data_idx++)).intValue();
                offered_address = address+","+port;

                setPhase(PHASE_HAVE_ADDRESS);        // address known, next go dial it up
                break;

            case MSG_GET :
                // next is the get data request type

                request_type = ((Byte)data_items.elementAt(data_idx++)).byteValue();

                // An unknown request type reads no further fields but still moves the phase to
                // PHASE_HAVE_REQ.
                switch (request_type) {

                case REQ_KEY_AND_CERT :
                case REQ_CERT :
                    // next is the alias
                    alias = (String)data_items.elementAt(data_idx++);

                    // next is the response required status
                    if (data_items.size()>data_idx) {
                        // The response flag is optional. A trailing element that is not a Boolean
                        // is consumed but leaves response_required unchanged.
                        Object data = data_items.elementAt(data_idx++);
                        if (data instanceof Boolean)
                            response_required = ((Boolean)data).booleanValue();
                    }
                    break;

                case REQ_KEY :
                    // next is the key number
                    key_nr = ((Integer)data_items.elementAt(data_idx++)).intValue();

                    // next is the response required status
                    if (data_items.size()>data_idx) {
                        Object data = data_items.elementAt(data_idx++);
                        if (data instanceof Boolean)
                            response_required = ((Boolean)data).booleanValue();
                    }
                    break;

                case REQ_KEY_BY_ALIAS:
                    // next is the key alias
                    key_alias = (String)data_items.elementAt(data_idx++);

                    // next is the response required status
                    if (data_items.size()>data_idx) {
                        Object data = data_items.elementAt(data_idx++);
                        if (data instanceof Boolean)
                            response_required = ((Boolean)data).booleanValue();
                    }
                    break;

                // Validation and chain-by-alias requests read no response flag.
                case REQ_CERT_VALIDATION :
                    // next is the certificate chain to be validated
                    certificate_chain = (byte[])data_items.elementAt(data_idx++);
                    break;

                case REQ_CERT_CHAIN_BY_ALIAS:
                    // next is the alias
                    alias = (String)data_items.elementAt(data_idx++);
                    break;
                }

                // The start of the exchange is stamped only the first time this phase is reached.
                setPhase(PHASE_HAVE_REQ);
                break;
            }
        }
        catch (InvalidClassException e)
        {
            // A rejected serialized request is only recorded; nothing is thrown to the caller.
            EventRecorder.recordEvent(new CmsUnserializableRequest(new AContext[] {new ExceptionContext(e)}, new String[] {e.getMessage(),endpoint_address}));
        }
        catch (StreamCorruptedException e)
        {
            // try insecure commands
            String []cmd = Pack.splitParams(Transform.getString(new_data));
            // Data without a serialization stream header is treated as text and split into command
            // fields.
            processInsecureCommand(cmd);
        }
        catch (Exception e)
        {
            EventRecorder.recordEvent(new CmsUnserializableRequest(new AContext[] {new ExceptionContext(e)}, new String[] {e.getMessage(),endpoint_address}));
        }
    }

    /*******************************************************************************************************************************

    * process the insecure command
    *
    * @param cmd insecure command array.
    *
    *******************************************************************************************************************************/
    private void processInsecureCommand(String []cmd) {

        // The phase is set before the fields are checked, so a command with the wrong field count
        // still ends in this phase with its fields unchanged.
        setPhase(PHASE_INSECURE_COMMANDS);

        // Only 3- or 4-field commands are accepted. The 3-field form leaves insecure_data as an
        // earlier call set it.
        if (cmd.length==3) {
            insecure_cmd = cmd[0];
            // A non-numeric id throws NumberFormatException out of setData, because it is raised
            // inside a catch handler. For example, the fields {"ENCRYPT","7","r"} give id 7.
            insecure_id = Integer.parseInt(cmd[1]);
            insecure_random = cmd[2];
        }
        else if (cmd.length==4) {
            insecure_cmd = cmd[0];
            insecure_id = Integer.parseInt(cmd[1]);
            insecure_random = cmd[2];
            insecure_data = cmd[3];
        }
    }

    /** @see setPhase */
    public int getPhase() {
        return phase;
    }

    /** @see getPhase */
    public void setPhase(int new_phase)  {
        phase = new_phase;
        // The start time is stamped once. Returning to PHASE_HAVE_REQ later keeps the first time.
        if (new_phase==PHASE_HAVE_REQ && start_exchange==null)
            start_exchange = new DateTime();
    }

    @Override
    public String toString() {

        // Only the phase is reported, not the request details.
        switch (phase) {
            case PHASE_NONE :
                return "PHASE_NONE";
            case PHASE_CONN_IN :
                return "PHASE_CONN_IN";
            case PHASE_HAVE_ADDRESS :
                return "PHASE_HAVE_ADDRESS";
            case PHASE_CONN_OUT :
                return "PHASE_CONN_OUT";
            case PHASE_HAVE_KEYS :
                return "PHASE_HAVE_KEYS";
            case PHASE_RCVD_REQ :
                return "PHASE_RCVD_REQ";
            case PHASE_HAVE_REQ :
                return "PHASE_HAVE_REQ";
            case PHASE_SENT_RSP :
                return "PHASE_SENT_RSP";
            case PHASE_INSECURE_COMMANDS :
                return "PHASE_INSECURE_COMMANDS";
       }
        // This covers any phase value that is not one of the constants above.
        return "UNKNOWN";
    }
}
