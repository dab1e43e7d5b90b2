package belvidor.realtime.sdk.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * An Iterator on the concrete objects in a Collection at the moment it is instantiated. If the Collection changes after instantiation then the Iterator will not return the changed objects. Modifications on the Iterator, other than invoking {@link #remove}, will not be reflected in the Collection.
 */
public class SnapshotIterator implements Iterator
{
    /*
     * Holds the items on which the iteration is performed.
     */
    private Object items[];

    /*
     * Index to the item that is currently being iterated.
     */
    private int iterator_index = 0;

    /*
     * The current item.
     */
    private Object current_item = null;

    /*
     * If this iterator was created on a Map, then this reference remains
     * available to delegate remove() operations to it.
     */
    private Map map = null;
    /**
     * Only meaningful when map is set; remove() is refused for a value snapshot because a value
     * cannot be used as a key.
     */
    private boolean keys = true;

    /*
     * If this iterator was created on a Collection, then this reference
     * remains available to delegate remove() operations to it.
     */
    private Collection collection = null;

    /**
     * Constructs a SnapshotIterator on the elements or keys in the specified Map.
     */
    public SnapshotIterator(Map map, boolean keys)
    {
        // We want the map to stay the way we find it while we create our
        // snapshot of it.
        //
        synchronized (map)
        {
            items = new Object[map.size()];

            Iterator iter = null;
            if (keys)
            {
                iter = map.keySet().iterator();
            }
            else
            {
                iter = map.values().iterator();
            }
            int index = 0;
            while (iter.hasNext())
            {
                items[index++] = iter.next();
            }
        }

        // The map is kept so remove() can delete by key; the snapshot itself is not changed by
        // removal.
        this.map = map;
        this.keys = keys;
    }

    /**
     * Constructs a SnapshotIterator on the elements in the specified Collection. The Iterator will iterate over a snapshot of the state of the Collection for its duration. This means that any changes to the Collection during this snapshot's lifetime will not be reflected in the snapshot.
     *
     * @param collection the Collection to iterate over
     */
    public SnapshotIterator(Collection collection)
    {
        // We want the collection to stay the way we find it while we create
        // our snapshot of it.
        //
        synchronized (collection)
        {
            // toArray gives a fresh array, so later changes to the collection never reach the
            // snapshot.
            items = collection.toArray();
        }

        this.collection = collection;
    }

    /**
     * Tests if this iteration contains more elements.
     */
    public boolean hasNext()
    {
        return iterator_index < items.length;
    }

    /**
     * Returns the next element of this iteration if this iteration object has more elements. Throws <code>NoSuchElementException</code> if no more elements exist.
     */
    public Object next()
    {
        if (iterator_index >= items.length)
        {
            throw new NoSuchElementException("Invalid index " + iterator_index + " >= " + items.length);
        }

        Object item = items[iterator_index];
        items[iterator_index++] = null;
        current_item = item;

        return item;
    }

    /**
     * Removes the last element returned by {@link #next} from the underlying Map or Collection.
     */
    public void remove()
    {
        // A null element cannot be removed this way: after next() returns null, remove() throws as
        // if next() had not been called.
        if (current_item == null)
        {
            throw new IllegalStateException("Iterator.next() should be invoked before Iterator.remove()");
        }

        if (map != null)
        {
            if (!keys)
            {
                throw new IllegalStateException("Iterator.remove() not support for value iterator");
            }

            this.map.remove(current_item);
        }
        else
        {
            // Collection.remove deletes the first equal element, which may not be the one this
            // iterator returned if duplicates exist.
            this.collection.remove(current_item);
        }

        // Prevent calls to remove() until next() is called again.
        //
        current_item = null;
    }
}
