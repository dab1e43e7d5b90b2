package belvidor.realtime.sdk.eventrecorder.trend;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * A circular buffer of fixed size that overwrites first-in when full.
 */
class CircularBufferInt
{
    /**
     * tail is the next write slot. current_size counts valid entries, up to buffer.length. sum is
     * kept updated on every add so that sum() is O(1).
     */
    private int     head;
    private int     tail;
    private int[]   buffer;
    private int     current_size;
    private int     sum;
    
    
    public CircularBufferInt(int max_size)
    {
        // A size of 0 or less is rejected here and in resize.
        if (max_size <= 0)
        {
            throw new XSoftwareFailure("max_size cannot be " + max_size);
        }
        
        buffer = new int[max_size];
        reset();
    }
    
    
    /**
     * Add another entry
     */
    public void add(int i)
    {
        if (!isFull())
        {
            buffer[tail] = i;
            
            incPointers();
            current_size++;
            
            incSum(i);
        }
        else 
        {
            // When full, the value at tail is the oldest entry. It is replaced and the sum
            // adjusted by the difference. For example, with a sum of 3, an old value of 1 and a
            // new value of 0, the sum becomes 2.
            int old = buffer[tail];
            buffer[tail] = i;
            
            incPointers();
            incSum(i - old);
            
            expire(old);
        }
    }
    
    
    /**
     * Getter method
     */
    public int sum()
    {
        return sum;
    }
    
    
    /**
     * Getter method
     */
    public int getMaxSize()
    {
        return buffer.length;
    }

    
    /**
     * Getter method
     */
    public int getCurrentSize()
    {
        return current_size;
    }

    
    /**
     * Tester method
     */    
    public boolean isFull()
    {
        return current_size == buffer.length;
    }
    
    
    /**
     * Change the maximum size, keeping the most recent entries that fit.
     */
    public void resize(int max_size)
    {
        if (max_size <= 0)
        {
            throw new XSoftwareFailure("max_size cannot be " + max_size);
        }
        
        if (max_size == buffer.length)
        {
            return;
        }
        
        int[] new_buffer = new int[max_size];
        
        // 1) shrinking to no more than the current number of entries
        if (max_size <= buffer.length && current_size >= max_size)
        {
            int  new_sum = 0;
            // copy over most recent only
            for (int i = 0; i < max_size; i++)
            {
                // Writes the newest entry last, so the kept entries run oldest to newest from
                // index 0. Pointer state restarts with tail at 0, since the buffer is full.
                new_buffer[max_size-1-i] = mostRecent(i);
                new_sum += new_buffer[max_size-1-i];
            }
            buffer        = new_buffer;
            head          = 0;
            tail          = 0;
            current_size  = max_size;
            sum           = new_sum;
        }
        // 2) enlarging or reducing to greater than current size
        else
        {
            // This copies physical indices 0..current_size-1, which match insertion order only
            // when the buffer has not wrapped. The sum is not recalculated here. The only resize
            // caller resets first, so current_size is 0 there.
            System.arraycopy(buffer, 0, new_buffer, 0, current_size);
            buffer = new_buffer;
            head   = 0;
            tail   = current_size;
        }
    }
    
    
    /**
     * Return to starting state
     */
    public void reset()
    {
        // Leaves stale values in the array, but they are unreachable because current_size is 0.
        head         = 0;
        tail         = 0;
        current_size = 0;
        sum          = 0;
    }
    
    
    ////////////////////////// PRIVATE ///////////////////////////////////
    

    /**
     * Update the sum
     */
    private void incSum(int value)
    {
        sum += value;
    }
    
    
    /**
     * Subclasses can override to be notified
     */
    protected void expire(int i)
    {
        // noop
    }
    
    
    protected int getValue(int index)
    {
        return buffer[index];
    }
    
    
    /**
     * Returns the nth most recent entry in the buffer, where 0 is the most
     * recent.
     */
    protected int mostRecent(int n)
    {
        if (n >= current_size || n < 0)
        {
            throw new XSoftwareFailure("No Such Value: " + n);
        }
        
        // Entries before tail are the newest. Counting beyond them wraps to the end of the array.
        if (n < tail)
        {
            return buffer[tail - 1 - n];
        }
        else
        {
            int  diff = n - tail;
            return buffer[buffer.length -1 - diff];
        }
    }
    
    
    /**
     * Move the starting and end points of the buffer
     */
    private void incPointers()
    {
        // advance the tail, wrapping around at the end
        tail++;
        if (tail >= buffer.length)
        {
            tail = 0;
        }
        
        // once full, the head advances too so first-in is overwritten next
        if (isFull())
        {
            head++;
            if (head >= buffer.length)
            {
                head = 0;
            }
        }
    }

    
    public String toString()
    {
        StringBuffer s = new StringBuffer("[");
        for (int i = 0; i < buffer.length; i++)
        {
            s.append(String.valueOf(buffer[i]));
            s.append((i == buffer.length -1) ? "]" : ",");
        }
        s.append("\n\t head = " + head);
        s.append("\n\t tail = " + tail);
        s.append("\n\t current_size = " + current_size);
        s.append("\n\t max_size = " + buffer.length);
        s.append("\n\t sum = " + sum);
        return s.toString();
    }
}
