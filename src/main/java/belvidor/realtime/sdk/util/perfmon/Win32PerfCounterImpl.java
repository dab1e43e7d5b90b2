/*
 * Holds where a counter's value lives in the Win32 buffer. setBuffer records the location and at
 * once calls the subclass's store, which writes the current value through getBuffer and
 * getBufferOffset.
 */
package belvidor.realtime.sdk.util.perfmon;

/** an abstract NT implementation of system independent PerfCounterImpl Object.
  */
abstract class Win32PerfCounterImpl
    extends
        PerfCounterImpl
    {
    //-----------------------------------------------------------------------
    // MEMBER DATA
    //-----------------------------------------------------------------------

    private byte[] buf;
    private int buf_offset;

    //-----------------------------------------------------------------------
    // OPERATION PHASE
    //-----------------------------------------------------------------------
    
    void setBuffer(byte[] buf, int offset)
        {
        this.buf = buf;
        this.buf_offset = offset;

        // Writing immediately means the buffer holds a current value as soon as its location is
        // assigned.
        store();
        }
    
    //-----------------------------------------------------------------------
    // PROTECTED HELPER METHODS
    //-----------------------------------------------------------------------

    protected byte[] getBuffer()
        { return buf; }
        
    protected int getBufferOffset()
        { return buf_offset; }
    }
