package belvidor.realtime.sdk.crypto;

/**
* This exception is thrown when a PKI key pair entry is not configured correctly.
* <p>
* Possible causes are:
* 	<UL>
* 	<LI> The a PKI key pair is null.
* 	<LI> This PKI key pair has an inconsistent state (i.e. the private key reference but no certificate for it).
*	</UL>
* */
public abstract class XKeyPairConfigError extends XCryptoConfigError
{
	/**
	* Constructor.
	*/
	protected XKeyPairConfigError()
	{
		// Subclasses supply the specific event record.
		super("PKI key pair configuration error");
	}
}
