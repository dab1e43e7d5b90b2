/*
 * Variant of the triple-DES BDK implementation whose MAC generation returns the whole MAB response
 * field instead of its first 8 characters. An added overload takes the KSN descriptor from the
 * caller rather than from the key, and applies no default to it. Everything else, including
 * authenticateAndDecrypt, is inherited. Because that method calls authenticate, the MAC it checks
 * here is the full MAB, so expected MACs must be at least that long.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class RG7000TripleDesCustomBdkImpl extends RG7000TripleDesBdkImpl
{
	/**
	 * Same value as the parent's default; the parent's constant is private, so this class declares
	 * its own.
	 */
	private static final String DEFAULT_KSN_DESCRIPTOR_605               = "605";

	
    /**
     * Builds the same request as the parent's authenticate: 0x00 padding to a multiple of 8, the
     * LMK or KSK form of the BDK, and the 605 fallback descriptor.
     */
    @Override
    public String authenticate(String key_serial_nr, byte[] msg, DesKey bdk, ICryptoConnection crypto_connection) throws XCrypto
    {
        // get the variants
        DesKeyContents bdk_contents = bdk.getContents();
        verifyDesKeyContents(bdk_contents);

        // if the bdk is not stored encrypted we encrypt it with terminals ksk.
        String key_under_lmk = bdk_contents.getValueUnderKsk();
        if (bdk_contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        	key_under_lmk = getKeyUnderLmk(bdk_contents);
        String ksn_descriptor = getKSNDescriptor(bdk_contents); 
        ksn_descriptor = ksn_descriptor == null ? DEFAULT_KSN_DESCRIPTOR_605 : ksn_descriptor;
        
        String msg_str = Transform.getString(msg);
        // Example: a 10-character message gains 6 padding characters and is sent as 16.
        String message_data = padData(msg_str, 8, (char) 0x00);

        int i = message_data.length();
        String length_block = Integer.toString(i);
        length_block = Pack.resize(length_block, 4, '0', false);
                                                                    
        // create request command
        RG7000Request req = new RG7000Request(CommandCode.GW_GENERATE_MAC_3DES_DUKPT);

        // set request fields
        req.putField(FieldName.MAC_MODE,                     "4");  //4 - Dukpt Message Authentication Key
        req.putField(FieldName.MAC_METHOD,                   "1");  //1 - ANSI X9.19
        req.putField(FieldName.BDK,                          key_under_lmk);
        req.putField(FieldName.KSN_DESCRIPTOR,               ksn_descriptor);
        req.putField(FieldName.KEY_SERIAL_NUMBER,            key_serial_nr);
        req.putField(FieldName.MESSAGE_BLOCK, message_data);
        // send request and wait for response
        RG7000Response rsp = sendAndReceive(bdk, req, crypto_connection);
        processResponseAndErrorCode(req, rsp, bdk_contents);

        // MAB is returned whole, so callers receive the full field length rather than 8
        // characters.
        return rsp.getField(FieldName.MAB);
	}
    
    /**
     * Overload for callers that choose the KSN descriptor themselves; getKSNDescriptor is not
     * consulted and no default replaces a null descriptor.
     */
    public  String authenticate(String ksn_descriptor, String key_serial_nr, byte[] msg, DesKey bdk, ICryptoConnection crypto_connection) throws XCrypto
	{
        // get the variants
        DesKeyContents bdk_contents = bdk.getContents();
        verifyDesKeyContents(bdk_contents);

        // if the bdk is not stored encrypted we encrypt it with terminals ksk.
        String key_under_lmk = bdk_contents.getValueUnderKsk();
        // BDK selection follows the same storage scheme rule as the other methods.
        if (bdk_contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        	key_under_lmk = getKeyUnderLmk(bdk_contents);
        
        String msg_str = Transform.getString(msg);
        String message_data = padData(msg_str, 8, (char) 0x00);

        int i = message_data.length();
        String length_block = Integer.toString(i);
        length_block = Pack.resize(length_block, 4, '0', false);
                                                                    
        // create request command
        RG7000Request req = new RG7000Request(CommandCode.GW_GENERATE_MAC_3DES_DUKPT);

        // set request fields
        req.putField(FieldName.MAC_MODE,                     "4");  //4 - Dukpt Message Authentication Key
        req.putField(FieldName.MAC_METHOD,                   "1");  //1 - ANSI X9.19
        req.putField(FieldName.BDK,                          key_under_lmk);
        req.putField(FieldName.KSN_DESCRIPTOR,               ksn_descriptor);
        req.putField(FieldName.KEY_SERIAL_NUMBER,            key_serial_nr);
        req.putField(FieldName.MESSAGE_BLOCK, message_data);
        // send request and wait for response
        RG7000Response rsp = sendAndReceive(bdk, req, crypto_connection);
        processResponseAndErrorCode(req, rsp, bdk_contents);

        return rsp.getField(FieldName.MAB);
		
	}
}
