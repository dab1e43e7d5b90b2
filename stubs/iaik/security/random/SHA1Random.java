// Stand-in for the IAIK iaik.security.random.SHA1Random class: a pseudo random number generator
// based on SHA-1, handed on to the JDK "SHA1PRNG" SecureRandom.
package iaik.security.random;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SHA1Random
{
    /** Returns a new SHA-1 based generator. */
    public static SecureRandom getDefault()
    {
        try
        {
            return SecureRandom.getInstance("SHA1PRNG");
        }
        catch (NoSuchAlgorithmException e)
        {
            // SHA1PRNG is a required part of every JDK's SUN provider
            throw new IllegalStateException(e);
        }
    }
}
