package belvidor.realtime.sdk.util;

/**
 * Interface implemented by an object that holds a resource which can be released.
 */
public interface IResource {
    /**
     * Releases this resource.
     */
    void release();
}
