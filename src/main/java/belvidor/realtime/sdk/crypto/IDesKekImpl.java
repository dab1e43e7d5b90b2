package belvidor.realtime.sdk.crypto;

/**
 * DES-specific implementation-type interface for {@link DesKek}.
 *
 */
public interface IDesKekImpl extends IDesKeyImpl {
    // This is just a placeholder type.
}
