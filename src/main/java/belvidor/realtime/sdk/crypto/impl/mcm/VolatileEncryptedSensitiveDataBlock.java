/*
 * Describes the layout of an encrypted sensitive data block as a stream message. The block holds a
 * one-character version and a four-hex-digit length, then an initialization vector and the
 * encrypted data, each with its own hex length formatter. The formatter is built once in the
 * static block and shared by every instance. Each instance passes it to StreamMessage together
 * with the maximum size.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;

class VolatileEncryptedSensitiveDataBlock extends StreamMessage
{
    public static IStreamFormatter stream;
    public static int MAX_SIZE = 65535;
    
    static
    {
        IStreamFormatter block_version = new StreamFormatterFieldFixed
            (Field.ENCRYPTED_SENSITIVE_DATA_BLOCK_VERSION, Validator.getAn(), 1);

        IStreamFormatter block_length = new StreamFormatterFieldFixed
            (Field.ENCRYPTED_SENSITIVE_DATA_BLOCK_LENGTH, Validator.getHex(), 4);

        // The length formatter is given 2 and 255, and 255 is the largest value two hex digits can
        // hold (FF); the field itself has no validator.
        IStreamFormatter init_vector = new StreamFormatterFieldVar
            (Field.INITIALIZATION_VECTOR, Validator.getNone(),
             LengthFormatter.getVarHex(2, 255), true);

        // Here the formatter is given 4 and 65535, the largest four-hex-digit value (FFFF), which
        // is also the MAX_SIZE used for the whole block.
        IStreamFormatter sensitive_data = new StreamFormatterFieldVar
            (Field.ENCRYPTED_SENSITIVE_DATA, Validator.getNone(),
             LengthFormatter.getVarHex(4, 65535), true);

        // The fields are added in the same order in which they appear in the block.
        StreamFormatterContainer container = new StreamFormatterContainer();
        container.add(block_version);
        container.add(block_length);
        container.add(init_vector);
        container.add(sensitive_data);

        stream = container;
    }
    
    /**
     * The fields of the Encrypted Sensitive Data Block.
     */
    public static class Field
    {
        public static final String ENCRYPTED_SENSITIVE_DATA_BLOCK_VERSION = "Encrypted Sensitive Data Block Version";
        public static final String ENCRYPTED_SENSITIVE_DATA_BLOCK_LENGTH = "Encrypted Sensitive Data Block Length";
        public static final String INITIALIZATION_VECTOR = "Initialization Vector";
        public static final String ENCRYPTED_SENSITIVE_DATA = "Encrypted Sensitive Data";
        
        private Field() {}
    }
    
    public VolatileEncryptedSensitiveDataBlock()
    {
        super(MAX_SIZE, stream);
    }
}
