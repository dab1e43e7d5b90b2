/*
 * Refuses both IPEK operations for this key implementation. derive and exportUnderPublicKey each
 * throw at once the XCrypto built by XCryptoHsmFailure.getOperationNotSupported, without reading
 * the key, building a request or using the connection.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.HsmType;

public class McmDesVisaIpekImpl  
	extends belvidor.realtime.sdk.crypto.impl.mcm.McmDesKeyImpl
	implements belvidor.realtime.sdk.crypto.IDesIpekImpl
{
//  =========================================================================================================================
//  implementation of IDesIpekImpl
//  =========================================================================================================================

	public void derive(belvidor.realtime.sdk.crypto.DesIpek key,belvidor.realtime.sdk.crypto.ICryptoConnection connection) 
		throws belvidor.realtime.sdk.crypto.XCrypto
	{	
		// The exception names HsmType.RACAL and the operation "derive IPEK from specified BDK and
		// KSN"; no McM request is built.
		throw belvidor.realtime.sdk.crypto.XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL,"derive IPEK from specified BDK and KSN");
	}


    public belvidor.realtime.sdk.crypto.DesIpek.ExportedKeyData exportUnderPublicKey(
                 belvidor.realtime.sdk.crypto.PkiPublicKey                     public_key
                ,belvidor.realtime.sdk.crypto.EPkiPaddingMode                  padding_mode
                ,belvidor.realtime.sdk.crypto.OAEPaddingConfig                 oaep_config
                ,belvidor.realtime.sdk.crypto.KeyBlockTemplate                 key_block
                ,belvidor.realtime.sdk.crypto.EPkiSignatureHashAlgo            hash_algo
                ,byte[]                                                         header_block
                ,byte[]                                                         footer_block
                ,belvidor.realtime.sdk.crypto.PkiPrivateKey                    private_key
                ,belvidor.realtime.sdk.crypto.DesIpek                          key
                ,belvidor.realtime.sdk.crypto.ICryptoConnection                crypto_connection) 
        throws belvidor.realtime.sdk.crypto.XCrypto
    {
        // Every argument, including the padding, key block and signing settings, is ignored; each
        // call fails with the not-supported error for this operation.
        throw belvidor.realtime.sdk.crypto.XCryptoHsmFailure.getOperationNotSupported(HsmType.RACAL,"export IPEK under Public Key provided");
    }


}
