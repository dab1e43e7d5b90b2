// Stand-in for the IAIK iaik.security.cipher.DESParameterSpec class: parameters of a DES/triple DES
// cipher, of which the initialization vector is what the JDK ciphers use; it is an IvParameterSpec,
// so it can initialise the JDK "DESede" AlgorithmParameters. The callers pass null for the first two
// arguments, which are not used here.
package iaik.security.cipher;

import javax.crypto.spec.IvParameterSpec;

public class DESParameterSpec extends IvParameterSpec
{
    public DESParameterSpec(byte[] key, byte[] salt, byte[] iv)
    {
        super(iv);
    }
}
