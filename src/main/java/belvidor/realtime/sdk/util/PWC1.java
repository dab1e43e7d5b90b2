package belvidor.realtime.sdk.util;

/**
 * First fixed part of the password of the Belvidor keystores; {@link PWC2} follows it and the keystore's password file part comes last (see KeyStoreManager).
 * <p>
 * The keystores are created with the same fixed parts, so they must not change once keystores exist.
 */
public class PWC1
{
    /**
     * Kept private so that only copies ever leave the class.
     */
    private static final char [] VALUE = { 'k', '7', 'Q' };

    /**
     * @return a new copy of the value, which the caller may clear after use.
     */
    public static char [] getValue ()
    {
        // A clone, so a caller that clears its copy does not alter the fixed part for later
        // callers.
        return VALUE.clone ();
    }
}
