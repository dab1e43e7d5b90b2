package belvidor.realtime.sdk.util;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An Enumerator on the concrete objects in a Dictionary at the moment it is instantiated. If the Dictionary changes after instantiation then the Enumerator will not return the changed objects.
 */
public class SnapshotEnumerator implements Enumeration
{
    /*
     * Holds the items on which the enumeration is performed.
     */
    private Object items[];

    /*
     * Index to the item that is currently being enumerated.
     */
    private int enumerator_index = 0;

    /**
     * Constructs a SnapshotEnumerator on the elements or keys in the specified Dictionary. The Enumeration will iterate over a snapshot of the state of the Dictionary for its duration. This means that any changes to the Dictionary during this snapshot's lifetime will not be reflected in the snapshot.
     */
    public SnapshotEnumerator(Dictionary table, boolean keys_flag)
    {
        // We want the table to stay the way we find it while we create our
        // snapshot of it.
        //
        synchronized (table)
        {
            // The array is sized before enumerating, so the lock on the table is what keeps the
            // count and the number of items enumerated equal; a table changed without taking its
            // monitor could overflow the array.
            items = new Object[table.size()];

            Enumeration e = keys_flag ? table.keys() : table.elements();
            int idx = 0;
            while (e.hasMoreElements())
            {
                items[idx++] = e.nextElement();
            }
        }
    }

    /**
     * Constructs a SnapshotEnumerator on the elements in the specified Vector. The Enumeration will iterate over a snapshot of the state of the Vector for its duration. This means that any changes to the Vector during this snapshot's lifetime will not be reflected in the snapshot.
     *
     * @param v the Vector to iterate over
     */
    public SnapshotEnumerator(Vector v)
    {
        // We want the vector to stay the way we find it while we create our
        // snapshot of it.        
        //
        synchronized (v)
        {
            items = new Object[v.size()];
            // copyInto fills exactly size() slots, which holds only while the vector's monitor is
            // held.
            v.copyInto(items);
        }
    }

    /**
     * Constructs a SnapshotEnumerator on the elements or keys in the specified CaselessHashtable. The Enumeration will iterate over a snapshot of the state of the table for its duration. This means that any changes to the table during this snapshot's lifetime will not be reflected in the snapshot.
     * 
     * @param keys_flag indicates whether or not keys (versus entries) are to be enumerated.
     */
    public SnapshotEnumerator(CaselessHashtable t, boolean keys_flag)
    {
        // We want the table to stay the way we find it while we create our
        // snapshot of it.
        //
        synchronized (t)
        {
            // Same rule as for Dictionary: size and enumeration must agree under the lock on the
            // table.
            items = new Object[t.size()];

            Enumeration e = keys_flag ? t.keys() : t.elements();
            int idx = 0;
            while (e.hasMoreElements())
            {
                items[idx++] = e.nextElement();
            }
        }
    }

    /*
     * Tests if this enumeration contains more elements.
     */
    public boolean hasMoreElements()
    {
        return enumerator_index < items.length;
    }

    /**
     * Returns the next element of this enumeration if this enumeration object has more elements. Throws <code>NoSuchElementException</code> if no more elements exist.
     */
    public Object nextElement()
    {
        if (enumerator_index >= items.length)
        {
            throw new NoSuchElementException("Invalid index " + enumerator_index + " >= " + items.length);
        }

        Object item = items[enumerator_index];
        // The slot is cleared once handed out so the snapshot no longer holds a reference to it;
        // each item can be read only once.
        items[enumerator_index++] = null;
        return item;
    }
}
