package belvidor.realtime.sdk.crypto.impl.mcm;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;

/**
 * EDP Header format for MCM request and response messages.
 * <pre>
 * Magic Version         4 digits    BCD      [0-F]
 * Target (424, 480 etc) 2 digits    BCD      [0-F]
 * Flags                 2 digits    BCD      [0-F]
 * Error                 4 digits    BCD      [0-F]
 * Token                 8 digits    BCD      [0-F]  &lt;- only if rightmost flag bit set
 * </pre>
 * <p>
 */
public class EdpHeaderFormat {
    /** Magic Version (BCD) uses 2 bytes. */
    public static final int MAGIC_VERSION_PACKED_LENGTH = 2;
    /** Magic Version - uncompressed (Hex) length. */
    public static final int MAGIC_VERSION_UNPACKED_LENGTH = MAGIC_VERSION_PACKED_LENGTH*2;
    
    /** Target (BCD) uses 1 byte. */
    public static final int TARGET_PACKED_LENGTH = 1;
    /** Target - uncompressed (Hex) length. */
    public static final int TARGET_UNPACKED_LENGTH = TARGET_PACKED_LENGTH*2;

    /** Flags (BCD) uses 1 byte. */
    public static final int FLAGS_PACKED_LENGTH = 1;
    /** Flags - uncompressed (Hex) length. */
    public static final int FLAGS_UNPACKED_LENGTH = FLAGS_PACKED_LENGTH*2;

    /** Error (BCD) uses 2 bytes. */
    public static final int ERROR_PACKED_LENGTH = 2;
    /** Error - uncompressed (Hex) length. */
    public static final int ERROR_UNPACKED_LENGTH = ERROR_PACKED_LENGTH*2;

    /** Token (BCD) uses 4 bytes. */
    public static final int TOKEN_PACKED_LENGTH = 4;
    /** Token - uncompressed (Hex) length. */
    public static final int TOKEN_UNPACKED_LENGTH = TOKEN_PACKED_LENGTH*2;

    /** Field name for the MAGIC_VERSION field.    */ public static final String MAGIC_VERSION = "MAGIC_VERSION";
    /** Field name for the TARGET field.           */ public static final String TARGET = "TARGET";
    /** Field name for the FLAGS field.            */ public static final String FLAGS = "FLAGS";
    /** Field name for the ERROR field.            */ public static final String ERROR = "ERROR";
    /** Field name for the TOKEN field.            */ public static final String TOKEN = "TOKEN";

    private static final IStreamFormatter magic_version = getMagicVersionFormatter();
    private static final IStreamFormatter target = getTargetFormatter();
    private static final IStreamFormatter flags = getFlagsFormatter();
    private static final IStreamFormatter error = getErrorFormatter();
    private static final IStreamFormatter token = getTokenFormatter();

    private static final StreamFormatterContainer edp_header_format = new StreamFormatterContainer();
    static {
        // The order fixes the wire layout. TokenFormatter depends on FLAGS sitting exactly 3 bytes
        // before TOKEN, covering the 1-byte flags and the 2-byte error.
        edp_header_format.add(magic_version);
        edp_header_format.add(target);
        edp_header_format.add(flags);
        edp_header_format.add(error);
        edp_header_format.add(token);
    }

	
	/**
	 * Gets the EDP Header format.
	 * @return The format.
	 */
	public static IStreamFormatter getFormatter() { return edp_header_format; }
	
	/**
	 * This counts the token as always present: 2 + 1 + 1 + 2 + 4 = 10 bytes. The actual header is
	 * 6 bytes when the token flag is clear.
	 */
	public static int getMaxPackedLength() {
        int len = 0
            + MAGIC_VERSION_PACKED_LENGTH
        	+ TARGET_PACKED_LENGTH
        	+ FLAGS_PACKED_LENGTH
        	+ ERROR_PACKED_LENGTH
        	+ TOKEN_PACKED_LENGTH;
		return len;
	}
	
    private static IStreamFormatter getMagicVersionFormatter() {
    	// The length is given in hex digits, twice the packed byte count. The Magic Version uses 4
    	// digits in 2 bytes.
    	return new StreamFormatterFieldFixed(MAGIC_VERSION, FieldFormatter.getBcd(), Validator.getHex(), MAGIC_VERSION_PACKED_LENGTH*2);
    }
    private static IStreamFormatter getTargetFormatter() {
    	return new StreamFormatterFieldFixed(TARGET, FieldFormatter.getBcd(), Validator.getHex(), TARGET_PACKED_LENGTH*2);
    }
    private static IStreamFormatter getFlagsFormatter() {
    	return new StreamFormatterFieldFixed(FLAGS, FieldFormatter.getBcd(), Validator.getHex(), FLAGS_PACKED_LENGTH*2);
    }
    private static IStreamFormatter getErrorFormatter() {
    	return new StreamFormatterFieldFixed(ERROR, FieldFormatter.getBcd(), Validator.getHex(), ERROR_PACKED_LENGTH*2);
    }
    private static IStreamFormatter getTokenFormatter() {
    	return new TokenFormatter();
    }

    
    private static class TokenFormatter extends StreamFormatterFieldFixed implements IStreamFormatter {
    	public static final int length = TOKEN_PACKED_LENGTH*2;
    	public static final String name = TOKEN;
    	
        public TokenFormatter() {
        	super(name, FieldFormatter.getBcd(), Validator.getHex(), length);
        }

        public int fromMsg(byte in_msg[], int offset, Hashtable fields) throws XStreamBase {
        	// The flags byte lies 3 bytes back, past the 2-byte error field. If that would fall
        	// before the buffer start, the layout is broken and extraction fails.
        	int flag_offset = offset-3;
        	if (flag_offset<0) throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
        		
        	// check for presence of TOKEN depending on flags byte            	
        	if ((in_msg[flag_offset] & 0x01) == 0x01) {
        		return super.fromMsg(in_msg,offset,fields);
        	}
    		return offset;
        } // fromMsg

        public int toMsg(Hashtable fields, byte out_msg_buf[], int offset) throws XStreamBase {
        	int flag_offset = offset-3;
        	if (flag_offset<0) throw new XStreamUnableToConstruct(describeStructure(""));

            // leave token field in arrangement, depending on fields present
            if (fields.get(TOKEN) != null) {
        		// The flag bit is set to match whether a TOKEN field is present, so the encoded
        		// flags always agree with what was written.
        		out_msg_buf[flag_offset] |= 0x01;
        		return super.toMsg(fields,out_msg_buf,offset);
        	}
            
        	// make sure token flag is OFF
            if ((out_msg_buf[flag_offset] & 0x01) != 0x00) out_msg_buf[flag_offset] ^= 0x01;
            
            return offset;
        } // toMsg
        
        
    } // TokenFormatter

} // EdpHeaderFormat
