/*
 * Describes one performance counter as a fixed-size definition record packed into a byte buffer
 * for Win32. The record of any linked base impl is packed recursively right after it. The
 * constructor derives the name and help title indices from a Win32ObjectID and registers with that
 * ID. When the base index changes, refresh recomputes both indices and, if the record is already
 * packed, rewrites them in place at the offsets toMsg remembered. getDataSize tells the numeric
 * counter impl how many value bytes to reserve.
 */
package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.util.win32.StructUtil;

class Win32CounterDefnImpl
    extends CounterDefnImpl
	implements IWin32Packable, Win32ObjectID.ICallback
    {
	//---------------------------------------------------------------------------------------------
    // CLASS DATA 
    //---------------------------------------------------------------------------------------------

    private static final int STRUCT_SIZE = 40;
    
    /**
     * Counter data starts after the counter block header, rounded by adjustSizeToDWordBoundary;
     * the constructor adds this to each counter's data offset to get counter_offset.
     */
    private static final int CTR_BLOCK_PADDED_SIZE = 
			StructUtil.adjustSizeToDWordBoundary(Win32CounterBlockImpl.STRUCT_SIZE);
   
    //---------------------------------------------------------------------------------------------
    // MEMBER DATA
    //---------------------------------------------------------------------------------------------
   
    private long            byte_length;
    private long            counter_name_title_index;
    private int             counter_name_title;
    private long            counter_help_title_index;
    private int             counter_help_title;
    private long            default_scale;
    private long            detail_level;
    private CounterType     counter_type;
    private long            raw_counter_type;
    private long            counter_size;
    private long			counter_offset;
   
    private Win32ObjectID   id;

	/**
	 * buf, buf_offset and the two title offsets below are set by toMsg and stay unset until the
	 * record is first packed; refresh relies on them to patch indices in place.
	 */
	private int				buf_offset;
	private byte[]			buf;
	private int				name_id_buf_offset;
	private int				help_id_buf_offset;
	
	//---------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//---------------------------------------------------------------------------------------------
	
    Win32CounterDefnImpl(
    		Win32ObjectID id, 
    		long default_scale, 
    		DetailLevel detail_level, 
    		CounterType counter_type, 
    		int size,
    		int data_offset
    		)
        {
        this.id = id;
        
        this.default_scale = default_scale;
        // The record length is STRUCT_SIZE even when a base impl is linked, because the base
        // impl's record is counted separately by toMsgSize.
        byte_length = STRUCT_SIZE;
        this.detail_level = detail_level.toLong();
        counter_name_title_index = id.getSystemIndex();
        // Help text uses the index right after the name, so a system index of 600 gives name index
        // 600 and help index 601.
        counter_help_title_index = id.getSystemIndex() + 1;
        this.counter_type = counter_type;
        raw_counter_type = counter_type.toLong();
        counter_size = size;		// MaxValueSize
        
        // add this instance to notification list (notifies owner Object
        // of change in base index)
        this.id.addCallback(this);
        
       	// offset of data for this counter within the buffer sent to Win32
        counter_offset = CTR_BLOCK_PADDED_SIZE + data_offset;
        }
    
    //---------------------------------------------------------------------------------------------
    // Returns the number of bytes required to pack this object, including
    // the linked base impl object, if any.
    //---------------------------------------------------------------------------------------------

	public int toMsgSize()
		{
		// Each linked impl adds its own size recursively, so one base impl that has no base of its
		// own gives 2 * STRUCT_SIZE.
		int size = STRUCT_SIZE;
		if (getBaseImpl() != null)
			size += ((Win32CounterDefnImpl)getBaseImpl()).toMsgSize();
		return size;
		}
	
    //---------------------------------------------------------------------------------------------
    // Implementation of Pack/Packable interface
    //---------------------------------------------------------------------------------------------

	public int toMsg(byte[] buf, int offset)
		{
		this.buf = buf;
		this.buf_offset = offset;
		
		offset = StructUtil.store_long_as_DWORD(byte_length, buf, offset);
		
		// Remembered so refresh can overwrite just the name index without re-packing the whole
		// record; help_id_buf_offset serves the same purpose below.
		name_id_buf_offset = offset;
		offset = StructUtil.store_long_as_DWORD(counter_name_title_index, buf, offset);
		offset = StructUtil.store_int_as_POINTER(counter_name_title, buf, offset);
		
		help_id_buf_offset = offset;
		offset = StructUtil.store_long_as_DWORD(counter_help_title_index, buf, offset);
		offset = StructUtil.store_int_as_POINTER(counter_help_title, buf, offset);
		
		offset = StructUtil.store_long_as_DWORD(default_scale, buf, offset);
		offset = StructUtil.store_long_as_DWORD(detail_level, buf, offset);
		offset = StructUtil.store_long_as_DWORD(raw_counter_type, buf, offset);
		offset = StructUtil.store_long_as_DWORD(counter_size, buf, offset);
		offset = StructUtil.store_long_as_DWORD(counter_offset, buf, offset);
		
		// recurse if we have a linked base impl object
		if (getBaseImpl() != null)
			offset = ((Win32CounterDefnImpl)getBaseImpl()).toMsg(buf, offset);
		
		// Points past this record and any base records, ready for whatever is packed next.
		return offset;
		}

	public void markPackFinish(int offset)
		{
		int test_byte_length = offset - buf_offset;
		
		if (getBaseImpl() != null)
			test_byte_length /= 2;
			
		// Lets each linked base impl finish in turn with the same end offset.
		if (getBaseImpl() != null)
			((Win32CounterDefnImpl)getBaseImpl()).markPackFinish(offset);
		}
	
    //---------------------------------------------------------------------------------------------
    // Implementation of Win32ObjectID.ICallback interface
    //---------------------------------------------------------------------------------------------

	public void refresh(Win32ObjectID id)
		{
        counter_name_title_index = id.getSystemIndex();
        counter_help_title_index = id.getSystemIndex() + 1;
        // Before the first toMsg there is no buffer, so only the fields change and the new indices
        // go out on the next pack.
        if (buf != null)
        	{
        	StructUtil.store_long_as_DWORD(counter_name_title_index, buf, name_id_buf_offset);
        	StructUtil.store_long_as_DWORD(counter_help_title_index, buf, help_id_buf_offset);
        	}
        }

    //---------------------------------------------------------------------------------------------
    // ACCESSORS AND HELPERS
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // Needed by Win32PerfCounterNumericImpl to determine size of buffer
    // required for the data.
    //---------------------------------------------------------------------------------------------

	int getDataSize()
		{
		// Variable-size types report counter_size from the constructor; fixed types report the
		// size built into the counter type.
		if (counter_type.isVariableSizeCounter())
			return (int)counter_size;
		else
			return counter_type.getSize();
		}
    }
