package belvidor.realtime.sdk.util;

/**
 * Interface to be implemented by objects that own sequences of bytes
 * that they wish to expose outside of their boundaries.
 */
public interface IRawDataContainer {
    /**
     * Gets the raw data.
     *
     * @return the raw data.
     */
    byte[] getRawData();
}
