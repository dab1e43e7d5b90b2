package belvidor.realtime.sdk.util;

import java.util.ArrayList;

/**
 * A binary heap of values ordered by a long key (such as an expiry time), smallest key at the
 * top. Values with equal keys come out in no particular order.
 * <p>
 * The heap is not synchronized; its users guard it with their own lock.
 */
public class MinimumBinaryHeap
{
	/** Heap order: the entry at i has a key no larger than those at 2i+1 and 2i+2. */
	private ArrayList<Entry> entries = new ArrayList<Entry>();

	public MinimumBinaryHeap()
	{
	}

	/**
	 * Adds a value under the given key.
	 */
	public void insert(long key, Object value)
	{
		entries.add(new Entry(key, value));
		// The new entry is at the bottom and may have a smaller key than its parents.
		siftUp(entries.size() - 1);
	}

	/**
	 * Adds a value at the end of the heap without ordering it. The heap stays in order only if
	 * the key is no smaller than every key already in the heap, as when values are added in
	 * non-decreasing key order.
	 */
	public void insertUnordered(long key, Object value)
	{
		// No sift is done, so a key smaller than its parent's breaks the order for every later
		// operation.
		entries.add(new Entry(key, value));
	}

	/**
	 * Returns the value with the smallest key without removing it, or null if the heap is empty.
	 */
	public Object getSmallest()
	{
		return entries.isEmpty() ? null : entries.get(0).value;
	}

	/**
	 * Removes and returns the value with the smallest key, or null if the heap is empty.
	 */
	public Object removeSmallest()
	{
		if (entries.isEmpty())
		{
			return null;
		}
		return removeAt(0);
	}

	/**
	 * Removes the first value found that equals the given value. Does nothing if no value
	 * equals it.
	 *
	 * @return true if a value was removed.
	 */
	public boolean removeValue(Object value)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			// Compares with equals, not identity, so the first of several equal values is the one
			// removed.
			if (entries.get(i).value.equals(value))
			{
				removeAt(i);
				return true;
			}
		}
		return false;
	}

	/** Returns true if the heap holds no values. */
	public boolean isEmpty()
	{
		return entries.isEmpty();
	}

	/** Returns the number of values in the heap. */
	public int size()
	{
		return entries.size();
	}

	/** Removes all values. */
	public void clear()
	{
		entries.clear();
	}

	/** Removes the entry at the index, moving the last entry into its place and reordering. */
	private Object removeAt(int index)
	{
		Entry removed = entries.get(index);
		Entry last = entries.remove(entries.size() - 1);
		// Removing the last entry itself leaves nothing to move into the gap.
		if (index < entries.size())
		{
			entries.set(index, last);
			// The last entry may be smaller than the new parent of the gap, since it came from
			// another branch; it then has to go up, and otherwise down.
			if (index > 0 && last.key < entries.get((index - 1) / 2).key)
			{
				siftUp(index);
			}
			else
			{
				siftDown(index);
			}
		}
		return removed.value;
	}

	private void siftUp(int index)
	{
		Entry entry = entries.get(index);
		while (index > 0)
		{
			int parent = (index - 1) / 2;
			Entry parent_entry = entries.get(parent);
			// It stops at an equal key, so equal keys keep no order of insertion.
			if (parent_entry.key <= entry.key)
			{
				break;
			}
			// The parent moves down into the gap; the entry itself is written only once, where it
			// stops.
			entries.set(index, parent_entry);
			index = parent;
		}
		entries.set(index, entry);
	}

	private void siftDown(int index)
	{
		Entry entry = entries.get(index);
		int size = entries.size();
		while (true)
		{
			int child = 2 * index + 1;
			if (child >= size)
			{
				break;
			}
			// The smaller child is taken, so that it can become the parent of the other child.
			if (child + 1 < size && entries.get(child + 1).key < entries.get(child).key)
			{
				child++;
			}
			Entry child_entry = entries.get(child);
			if (entry.key <= child_entry.key)
			{
				break;
			}
			entries.set(index, child_entry);
			index = child;
		}
		entries.set(index, entry);
	}

	/** A value with its key. */
	private static class Entry
	{
		final long key;
		final Object value;

		Entry(long key, Object value)
		{
			this.key = key;
			this.value = value;
		}
	}
}
