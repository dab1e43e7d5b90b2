package belvidor.realtime.sdk.util;

/**
 * Interface for a collection that has a size.
 */
public interface ICollection {
    
    /**
     * Returns the number of elements in this collection.
     *
     * @return the number of elements in this collection.
     */
    int size();
    
}
