// Stand-in for part of the IAIK provider class iaik.security.provider.IAIK: a cipher handed on to
// the JDK SunJCE cipher of the same algorithm, mode and padding. As in the IAIK provider, an ECB
// cipher ignores parameters (an IV) given at initialisation.
package iaik.security.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

final class CipherDelegate extends CipherSpi
{
    private final String algorithm;
    private String mode;
    private String padding;
    private Cipher cipher;

    CipherDelegate(String algorithm, String mode, String padding) throws GeneralSecurityException
    {
        this.algorithm = algorithm;
        this.mode = mode;
        this.padding = padding;
        cipher = create();
    }

    private Cipher create() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        try
        {
            return Cipher.getInstance(algorithm + "/" + mode + "/" + padding, "SunJCE");
        }
        catch (NoSuchProviderException e)
        {
            throw new NoSuchAlgorithmException(e);
        }
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        this.mode = mode;
        try
        {
            cipher = create();
        }
        catch (NoSuchPaddingException e)
        {
            throw new NoSuchAlgorithmException(e);
        }
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException
    {
        this.padding = padding;
        try
        {
            cipher = create();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new NoSuchPaddingException(e.getMessage());
        }
    }

    protected int engineGetBlockSize()
    {
        return cipher.getBlockSize();
    }

    protected int engineGetOutputSize(int input_len)
    {
        return cipher.getOutputSize(input_len);
    }

    protected byte[] engineGetIV()
    {
        return cipher.getIV();
    }

    protected AlgorithmParameters engineGetParameters()
    {
        return cipher.getParameters();
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
    {
        cipher.init(opmode, key, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if ("ECB".equalsIgnoreCase(mode))
            cipher.init(opmode, key, random);
        else
            cipher.init(opmode, key, params, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if ("ECB".equalsIgnoreCase(mode))
            cipher.init(opmode, key, random);
        else
            cipher.init(opmode, key, params, random);
    }

    protected byte[] engineUpdate(byte[] input, int input_offset, int input_len)
    {
        return cipher.update(input, input_offset, input_len);
    }

    protected int engineUpdate(byte[] input, int input_offset, int input_len, byte[] output, int output_offset) throws ShortBufferException
    {
        return cipher.update(input, input_offset, input_len, output, output_offset);
    }

    protected byte[] engineDoFinal(byte[] input, int input_offset, int input_len) throws IllegalBlockSizeException, BadPaddingException
    {
        return (input == null) ? cipher.doFinal() : cipher.doFinal(input, input_offset, input_len);
    }

    protected int engineDoFinal(byte[] input, int input_offset, int input_len, byte[] output, int output_offset)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        return cipher.doFinal(input, input_offset, input_len, output, output_offset);
    }
}
