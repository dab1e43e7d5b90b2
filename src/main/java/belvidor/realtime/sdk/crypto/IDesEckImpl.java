package belvidor.realtime.sdk.crypto;

/**
 * DES-specific implementation-type interface for {@link DesEck}.
 *
 */
public interface IDesEckImpl extends IDesKeyImpl {

    /**
     * Result holder for EMV PIN change translation: the byte sequence sent to the card and the MAC
     * over it. Fields are public and mutable.
     */
    public class EmvPinChangeData {
        public byte[] emv_pin_change_byte_sequence;
        public byte[] emv_mac;
    }

    /**
     * Translate for EMV PIN Change.
     * 
     * @param pan PAN
     * @param pin_block PIN block data
     * @param ksn Key serial number
     * @param iv Initialization Vector
     * @param cryptogram Cryptogram
     * @param amount Amount
     * @param card_sequence_number Card sequence number
     * @param padding_mode Padding mode
     * @param source_pin_block_format source PIN block format.
     * @param source_pin_block_key source PIN block key.
     * @param destination_pin_block_key destination PIN block key.
     * @param emk EMV master key.
     * @param key a DesEck key.
     * @param connection Crypto connection
     * 
     * @return An {@link EmvPinChangeData} object.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public EmvPinChangeData translatePinblockForEmvPinChange(String pan,
            String pin_block,
            String ksn,
            byte[] iv,
            byte[] cryptogram,
            byte[] amount,
            String card_sequence_number,
            String padding_mode,
            PinBlockFormat source_pin_block_format,
            DesKey source_pin_block_key,
            DesKey destination_pin_block_key,
            DesKey emk,
            DesKey key,
            ICryptoConnection connection) throws XCrypto;
    

    /**
     * Translate for EMV PIN Change.
     * 
     * @param pan PAN
     * @param pin_block PIN block data
     * @param ksn Key serial number
     * @param amount Amount
     * @param currency_code Currency code
     * @param iv Initialization Vector
     * @param cryptogram Cryptogram
     * @param card_sequence_number Card sequence number
     * @param padding_mode Padding mode
     * @param source_pin_block_format source PIN block format.
     * @param source_pin_block_key source PIN block key.
     * @param destination_pin_block_key destination PIN block key.
     * @param emk EMV master key.
     * @param key a DesEck key.
     * @param connection Crypto connection
     * 
     * @return An {@link EmvPinChangeData} object.
     * 
     * @throws XCrypto if this operation fails for any reason.
     */
    public EmvPinChangeData translatePinblockForEmvPinChange(String pan,
            String pin_block,
            String ksn,
            String amount,
            String currency_code,
            byte[] iv,
            byte[] cryptogram,
            String card_sequence_number,
            String padding_mode,
            PinBlockFormat source_pin_block_format,
            DesKey source_pin_block_key,
            DesKey destination_pin_block_key,
            DesKey emk,
            DesKey key,
            ICryptoConnection connection) throws XCrypto;

    /**
     * Translate for UnionPay EMV PIN Change.
     *
     * @param pan PAN
     * @param pin_block PIN block data
     * @param iv Initialization Vector
     * @param cryptogram Cryptogram
     * @param card_sequence_number Card sequence number
     * @param ksn Key serial number
     * @param source_pin_block_format source PIN block format.
     * @param source_pin_block_key source PIN block key.
     * @param destination_pin_block_key destination PIN block key.
     * @param emk EMV master key.
     * @param key a DesEck key.
     * @param connection Crypto connection
     *
     * @return An {@link EmvPinChangeData} object.
     *
     * @throws XCrypto if this operation fails for any reason.
     */
    public EmvPinChangeData translatePinblockForUnionPayEmvPinChange(String pan,
            String pin_block,
            byte[] iv,
            byte[] cryptogram,
            String card_sequence_number,
            String ksn,
            PinBlockFormat source_pin_block_format,
            DesKey source_pin_block_key,
            DesKey destination_pin_block_key,
            DesKey emk,
            DesKey key,
            ICryptoConnection connection) throws XCrypto;
}
