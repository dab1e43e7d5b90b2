package belvidor.realtime.sdk.util;

/**
 * Second fixed part of the password of the Belvidor keystores; it follows {@link PWC1} (see KeyStoreManager).
 * <p>
 * The keystores are created with the same fixed parts, so they must not change once keystores exist.
 */
public class PWC2
{
    /**
     * Kept private so that only copies ever leave the class.
     */
    private static final char [] VALUE = { 'r', '2', 'V', 'm' };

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
