// Stand-in for the IAIK iaik.security.random.SeedGenerator class: supplies seed bytes for pseudo
// random number generators, taken from the JDK's seed source (SecureRandom.generateSeed).
package iaik.security.random;

import java.security.SecureRandom;

public class SeedGenerator
{
    private static final int SEED_LENGTH = 20;

    private static final SeedGenerator default_generator = new SeedGenerator();

    private final SecureRandom source = new SecureRandom();

    public static SeedGenerator getDefault()
    {
        return default_generator;
    }

    public byte[] getSeed()
    {
        return source.generateSeed(SEED_LENGTH);
    }
}
