// Stand-in for part of the IAIK provider class iaik.security.provider.IAIK: a MAC handed on to the
// JDK SunJCE MAC of the given algorithm.
package iaik.security.provider;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;

final class MacDelegate extends MacSpi
{
    private final Mac mac;

    MacDelegate(String algorithm) throws GeneralSecurityException
    {
        mac = Mac.getInstance(algorithm, "SunJCE");
    }

    protected int engineGetMacLength()
    {
        return mac.getMacLength();
    }

    protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        mac.init(key, params);
    }

    protected void engineUpdate(byte input)
    {
        mac.update(input);
    }

    protected void engineUpdate(byte[] input, int offset, int len)
    {
        mac.update(input, offset, len);
    }

    protected byte[] engineDoFinal()
    {
        return mac.doFinal();
    }

    protected void engineReset()
    {
        mac.reset();
    }
}
