// Stand-in for part of the IAIK provider class iaik.security.provider.IAIK: a secret key generator
// handed on to the JDK SunJCE generator of the given algorithm, with a fixed key size where the
// IAIK algorithm name implies one (AES256).
package iaik.security.provider;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

final class KeyGeneratorDelegate extends KeyGeneratorSpi
{
    private final KeyGenerator generator;
    private final int key_size;

    /** @param key_size the key size in bits, or 0 for the JDK default of the algorithm. */
    KeyGeneratorDelegate(String algorithm, int key_size) throws GeneralSecurityException
    {
        generator = KeyGenerator.getInstance(algorithm, "SunJCE");
        this.key_size = key_size;
        if (key_size > 0)
            generator.init(key_size);
    }

    protected void engineInit(SecureRandom random)
    {
        if (key_size > 0)
            generator.init(key_size, random);
        else
            generator.init(random);
    }

    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
    {
        generator.init(params, random);
    }

    protected void engineInit(int key_size, SecureRandom random)
    {
        generator.init(key_size, random);
    }

    protected SecretKey engineGenerateKey()
    {
        return generator.generateKey();
    }
}
