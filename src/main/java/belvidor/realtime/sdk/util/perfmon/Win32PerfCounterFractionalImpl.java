/*
 * Stores a fraction counter as two adjacent numeric values, the numerator first and the
 * denominator after it at the next DWORD-aligned offset.
 */
package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.util.win32.StructUtil;

class Win32PerfCounterFractionalImpl
    extends Win32PerfCounterImpl
    {
    void setBuffer(byte[] buf, int offset)
        {
        PerfCounterFractional ctr = (PerfCounterFractional)getPerfCounter();
        Win32PerfCounterNumericImpl numer_impl = 
            (Win32PerfCounterNumericImpl)ctr.getNumerator().getImpl();
        Win32PerfCounterNumericImpl denom_impl = 
            (Win32PerfCounterNumericImpl)ctr.getDenominator().getImpl();
        
        numer_impl.setBuffer(buf, offset);
        // An 8-byte numerator puts the denominator at offset + 8; a 4-byte one puts it at offset +
        // 4.
        denom_impl.setBuffer(
        	buf, 
        	offset + StructUtil.adjustSizeToDWordBoundary((int)numer_impl.getDataSize()));

        // Records the pair's start offset and runs store, which writes both parts through their
        // own impls.
        super.setBuffer(buf, offset);
        }
    
	protected void store()
	    {
        PerfCounterFractional ctr = (PerfCounterFractional)getPerfCounter();
        
        ctr.getNumerator().getImpl().store();
        ctr.getDenominator().getImpl().store();
	    }
    }
