/*
 * Writes a numeric counter's current value into its buffer slot as one or two DWORDs. Before
 * writing, it re-packs the owning instance and its counter block if their stored lengths no longer
 * match.
 */
package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.util.win32.StructUtil;

class Win32PerfCounterNumericImpl 
    extends Win32PerfCounterImpl
    {
	protected void store()
        {
        InstanceDefn inst_defn = null;
        Win32InstanceDefnImpl inst_defn_impl = null;
        Win32CounterBlockImpl counter_block_impl = null;
        
        PerfCounter counter = getPerfCounter();
        if (counter != null)
        	{
            inst_defn = counter.getInstanceDefn();
            if (inst_defn != null)
            	{
                inst_defn_impl = (Win32InstanceDefnImpl)inst_defn.getImpl();
                if (inst_defn_impl != null)
                	{
                	// A missing counter, definition or impl in the chain only skips this refresh;
                	// the value is still written below.
                	inst_defn_impl.refreshIfNeeded();
                	
                    counter_block_impl = 
                        (Win32CounterBlockImpl)inst_defn_impl.getCounterBlockImpl();
                    
                    if (counter_block_impl != null)
                    	counter_block_impl.refreshIfNeeded();
                	}
            	}
        	}
        
        // The low DWORD is always written; an 8-byte counter also gets its high DWORD after it.
        long value = ((PerfCounterNumeric)getPerfCounter()).getValue();
        // For 0x100000002 with an 8-byte size, 2 goes at the offset and 1 at the offset plus 4;
        // with a 4-byte size only the 2 is written.
        StructUtil.store_long_as_DWORD(
        	value & 0xFFFFFFFFL, 
        	getBuffer(), 
        	getBufferOffset());
        if (getDataSize() == 8)
        	StructUtil.store_long_as_DWORD(value >>> 32, getBuffer(), getBufferOffset() + 4);
        }

	long getDataSize()
		{
		// The width comes from the counter's definition impl, so it follows that definition's type
		// or counter_size.
		return ((Win32CounterDefnImpl)getPerfCounter().getCounterDefn().getImpl()).getDataSize();
		}
	}
