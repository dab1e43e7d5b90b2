/*
 * Describes one instance of a performance object as a header plus a null-terminated Unicode name,
 * packed directly into a fixed-length shared buffer. A real instance checks for space and packs
 * itself in its constructor, then remembers buffer and offset so it can be re-packed in place.
 * refreshIfNeeded re-packs when the stored length no longer matches. adjustOffset moves the
 * instance, with its counter block, when an earlier instance is removed. A dummy instance, built
 * with the name-only constructor, marks that no instances follow: it reports size 0 and skips
 * packing, moving and refreshing.
 */
package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.util.win32.StructUtil;

class Win32InstanceDefnImpl 
	extends InstanceDefnImpl
	implements IWin32Packable
    {
	//---------------------------------------------------------------------------------------------
    // CLASS DATA 
    //---------------------------------------------------------------------------------------------

    private static final int BASIC_STRUCT_SIZE = 24;

    /**
     * Per-instance reservation that Win32ObjectDefnImpl.getInstancePaddingSize multiplies by its
     * padding factor to size the space left for instances.
     */
    static final int PREALLOC_STRUCT_SIZE = 
			StructUtil.adjustSizeToDWordBoundary(BASIC_STRUCT_SIZE + 40);
    
    //---------------------------------------------------------------------------------------------
    // MEMBER DATA
    //---------------------------------------------------------------------------------------------
    
    private long 			byte_length;
    private long            parent_object_title_index;
    private long            parent_object_instance;
    private long            unique_id;
    private long			name_offset;
    private long			name_length;
    private String			asciiz_name;
    
	/**
	 * When true, the size, pack, move and total-size methods return early with no effect or zero.
	 */
	private boolean         dummy_instance;
	
	/**
	 * Set by the real-instance constructor and by every toMsg; stays null for a dummy instance,
	 * which makes refreshIfNeeded do nothing.
	 */
	private byte[]          buffer;
	private int				buf_offset;
	
	private int             struct_size;
    
    //---------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------------------------------------------------------
    
    Win32InstanceDefnImpl(String name)
    	{
    	// dummy instance to indicate no instances to follow
    	super(name);
    	
    	dummy_instance = true;
    	// A dummy instance keeps a terminated name too, though it is never packed.
    	asciiz_name = name + '\0';	// Win32 wants null-terminated string
    	}
    
    Win32InstanceDefnImpl(String name, byte[] buffer, int buf_offset)
    	throws OutOfMapSpaceException
    	{
    	// real instance
    	super(name);
    	
    	dummy_instance = false;
    	asciiz_name = name + '\0';	// Win32 wants null-terminated string
    	
    	// packs into PerfMon's fixed-length byte array when it is sent
    	this.buffer = buffer;
    	this.buf_offset = buf_offset;
    	
    	// Written as the unique ID DWORD; the parent title index and parent instance keep their
    	// default of 0.
    	unique_id = -1;
    	// The name follows the header directly, so this offset is relative to the instance's own
    	// start.
    	name_offset = BASIC_STRUCT_SIZE;
    	// Two bytes per character, terminator included: "ab" becomes three characters and 6 bytes.
    	name_length = asciiz_name.length() * 2;	// Unicode format required
    	
    	// set length and make sure there's room in the fixed-length buffer
    	byte_length = toMsgSize();
    	// byte_length is set first because it is the first DWORD written; the check fails when the
    	// instance would run past the buffer end, before anything is written.
    	if (byte_length > (this.buffer.length - this.buf_offset))
    		throw new OutOfMapSpaceException("<init>()");
    	
    	// physically pack into buffer
    	toMsg(buffer, buf_offset);
    	}
    
    //---------------------------------------------------------------------------------------------
    // Implementation of abstract Pack methods
    //---------------------------------------------------------------------------------------------
    
    public int toMsgSize()
    	{
    	if (dummy_instance)
    		return 0;
        
        // the counter block is not included here
    	return BASIC_STRUCT_SIZE + 
    		StructUtil.adjustSizeToDWordBoundary((int)name_length);
        }

	public int toMsg(byte[] buf, int offset)
		{
		if (dummy_instance)
			return offset;
		
		// Recording the target here lets adjustOffset and refreshIfNeeded re-pack later without
		// arguments; a move therefore also updates buf_offset to the new location.
		buffer = buf;
		buf_offset = offset;
		
        PerfMonDebugFile.getInstance().writeLine("Instance Name: " + asciiz_name);
        PerfMonDebugFile.getInstance().writeLine("Offset before Win32InstanceDefnImpl.toMsg(): " + buf_offset);
		
		offset = StructUtil.store_long_as_DWORD(byte_length, buf, offset);
        PerfMonDebugFile.getInstance().writeLine("Offset after storing byte_length: " + offset + " value: " + byte_length);
		
		offset = StructUtil.store_long_as_DWORD(parent_object_title_index, buf, offset);
        PerfMonDebugFile.getInstance().writeLine("Offset after storing parent_object_title_index: " + offset + " value: " + parent_object_title_index);

		offset = StructUtil.store_long_as_DWORD(parent_object_instance, buf, offset);
        PerfMonDebugFile.getInstance().writeLine("Offset after storing parent_object_instance: " + offset + " value: " + parent_object_instance);

		offset = StructUtil.store_long_as_DWORD(unique_id, buf, offset);
        PerfMonDebugFile.getInstance().writeLine("Offset after storing unique_id: " + offset + " value: " + unique_id);

        offset = StructUtil.store_long_as_DWORD(name_offset, buf, offset);
        PerfMonDebugFile.getInstance().writeLine("Offset after storing name_offset: " + offset + " value: " + name_offset);

		offset = StructUtil.store_long_as_DWORD(name_length, buf, offset);
        PerfMonDebugFile.getInstance().writeLine("Offset after storing name_length: " + offset + " value: " + name_length);

		offset = StructUtil.store_UnicodeString(asciiz_name, buf, offset);
        PerfMonDebugFile.getInstance().writeLine("Offset after storing  asciiz_name: " + offset + " value: " + asciiz_name);

        // pad typeless Unicode string to DWORD boundary
        PerfMonDebugFile.getInstance().writeLine("Amount of padding: " + (offset - buf_offset));
        // Padding is worked out from the bytes written since buf_offset, so the following data
        // starts on a DWORD boundary measured from the instance's start.
        offset = StructUtil.padToDWordBoundary(offset - buf_offset, buf, offset);
        PerfMonDebugFile.getInstance().writeLine("Offset after Win32InstanceDefnImpl padding: " + offset);
        
        Win32CounterBlockImpl counter_block_impl = 
            (Win32CounterBlockImpl)getCounterBlockImpl();
         
        // The counter block is only logged here; it is positioned and moved by its own impl.
        if (counter_block_impl != null)
        	{
            PerfMonDebugFile.getInstance().writeLine("Current counter block offset: " + counter_block_impl.getBufferOffset());
            PerfMonDebugFile.getInstance().writeLine("Current counter block length: " + counter_block_impl.toMsgSize());
        	}

		return offset;
		}

	public void markPackFinish(int offset)
		{
		if (dummy_instance)
			return;
			
		int test_byte_length = offset - buf_offset;
		}

	//---------------------------------------------------------------------------------------------
	// Exposes buffer offset to calling code
	//---------------------------------------------------------------------------------------------
	
	int getBufferOffset()
		{
		return buf_offset;
		}
	
	//---------------------------------------------------------------------------------------------
	// Adjust buffer offset, necessary when preceeding instance has been
	// freed.
	//---------------------------------------------------------------------------------------------
	
	void adjustOffset(int delta)
		{
		if (dummy_instance)
			return;
		
		// Re-packing at the shifted offset also updates buf_offset; delta is negative when
		// Win32ObjectDefnImpl.removeInstance shifts later instances down.
		toMsg(buffer, buf_offset + delta);
		
		Win32CounterBlockImpl counter_block_impl = 
            (Win32CounterBlockImpl)getCounterBlockImpl();
         
        if (counter_block_impl != null)
        	{
        	// The counter block follows the instance, so it moves by the same delta.
        	counter_block_impl.adjustOffset(delta);
        	}
		}
	
	//---------------------------------------------------------------------------------------------
	// Number of bytes this instance and its counter block occupy in the
	// buffer.
	//---------------------------------------------------------------------------------------------
	
	int getTotalByteCount()
		{
		// Win32ObjectDefnImpl.removeInstance uses this as the shift for later instances; a real
		// instance needs its counter block impl set here.
		if (dummy_instance)
			return 0;
		else
			return toMsgSize() + ((Win32CounterBlockImpl)getCounterBlockImpl()).toMsgSize();
		}
	
	//---------------------------------------------------------------------------------------------
	// Re-packs this instance if the length stored in the buffer no longer
	// matches byte_length.
	//---------------------------------------------------------------------------------------------
	
	void refreshIfNeeded()
		{
		if (buffer != null)
			{
			// The first DWORD of the packed record is byte_length, so a mismatch shows the bytes
			// at this offset were overwritten.
			long buffer_len = StructUtil.read_DWORD_as_long(buffer, buf_offset);
		
			if (buffer_len != byte_length)
				{
	        	PerfMonDebugFile.getInstance().writeLine(
	        		"Instance refresh needed for " + asciiz_name + "." +
	        		"\n\tmap_buffer[" + buf_offset + "] = " + buffer_len + 
	        		"\n\tbyte_length = " + byte_length);
	        	
	        	// Re-packs at the same offset, restoring the header and name.
	        	toMsg(buffer, buf_offset);
	        	
	        	PerfMonDebugFile.getInstance().writeLine(
	        		"Refreshed instance " + asciiz_name + "." +
	        		"\n\tmap_buffer[" + buf_offset + "] = " + StructUtil.read_DWORD_as_long(buffer, buf_offset));
				}
			}
		}
	
	//---------------------------------------------------------------------------------------------
	// Diagnostic 
	//---------------------------------------------------------------------------------------------
	
	public String toString()
		{
		StringBuilder sb = new StringBuilder();
	
		sb.append("Instance details: name=" + getName() + ", ");
		sb.append("offset=" + buf_offset + ", ");
		sb.append("len=" + byte_length + ", ");
		// Reports the name's absolute offset, so an instance at offset 100 shows 124.
		sb.append("name offset=" + (buf_offset + name_offset) + ", ");
		sb.append("name len=" + name_length);
	
		return sb.toString();
		}
    }
