package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.util.win32.StructUtil;

/**
 * Packs the object header and manages a preallocated area where instances are added and removed in
 * place.
 */
class Win32ObjectDefnImpl 
	extends ObjectDefnImpl
	implements IWin32Packable, Win32ObjectID.ICallback
    {
    //---------------------------------------------------------------------------------------------
    // CLASS DATA 
    //---------------------------------------------------------------------------------------------

    private static int INSTANCE_PADDING_FACTOR = 10;

    private static final int STRUCT_SIZE = 64;

    //---------------------------------------------------------------------------------------------
    // MEMBER DATA
    //---------------------------------------------------------------------------------------------

    private long            total_byte_length;
    private long            definition_length;
    private long            header_length;
    private long            object_name_title_index;
    private int             object_name_title;
    private long            object_help_title_index;
    private int             object_help_title;
    private long            detail_level;
    private long            num_counters;
    private long            default_counter;
    private long            num_instances;
    private long            code_page;
    private long            perf_time;
    private long            perf_freq;
   
    private Win32ObjectID   id;
  
    private byte[]			buf;
    private int				buf_offset;
    private int             num_instances_buf_offset;
    private int				name_id_buf_offset;
    private int             help_id_buf_offset;
    private int				instance_buf_offset;
    private int				instance_padding;
    private int				quick_ref_buf_offset;

    //---------------------------------------------------------------------------------------------
    // CONSTRUCTOR
	//---------------------------------------------------------------------------------------------

    Win32ObjectDefnImpl(
        ObjectDefn object_defn,
        Win32ObjectID id, 
        DetailLevel detail_level, 
        long num_counters, 
        Win32ObjectID default_counter_id, 
        long num_instances,
        int ctr_defns_size)
        {
        super(object_defn);
        
        this.id = id;
   
        header_length = STRUCT_SIZE;
        // The definition length covers the header and all counter definitions, but not the
        // instances.
        definition_length = header_length + ctr_defns_size;
        code_page = 0;
        this.detail_level = detail_level.toLong();
        object_name_title_index = id.getSystemIndex();
        object_help_title_index = id.getSystemIndex() + 1;
        this.num_counters = num_counters;
        
        this.num_instances = num_instances;		
        
        // offset of default counter definition
        default_counter = (default_counter_id.getRelativeIndex() - id.getRelativeIndex() - 2L) / 2;
        
        // add this instance to notification list (notifies owner Object
        // of change in base index)
        this.id.addCallback(this);
        
        perf_freq = 0;
        perf_time = 0;	
        }

    //---------------------------------------------------------------------------------------------
    // IPack & IPackable implementation
	//---------------------------------------------------------------------------------------------

    public int toMsgSize()
        {
        return STRUCT_SIZE;
        }

	public int toMsg(byte[] buf, int offset)
		{
		this.buf = buf;
		this.buf_offset = offset;
		
		// The total length is only known once everything after the header is packed;
		// markPackFinish() fills it in.
		offset += 4;		// leave space for total length which is unknown at this time
		
		offset = StructUtil.store_long_as_DWORD(definition_length, buf, offset);
		offset = StructUtil.store_long_as_DWORD(header_length, buf, offset);
		
        // object name is stored as a 4-byte system index followed
        // by a pointer
        name_id_buf_offset = offset;
		offset = StructUtil.store_long_as_DWORD(object_name_title_index, buf, offset);
		offset = StructUtil.store_int_as_POINTER(object_name_title, buf, offset);
		
        help_id_buf_offset = offset;
		offset = StructUtil.store_long_as_DWORD(object_help_title_index, buf, offset);
		offset = StructUtil.store_int_as_POINTER(object_help_title, buf, offset);

		offset = StructUtil.store_long_as_DWORD(detail_level, buf, offset);
		offset = StructUtil.store_long_as_DWORD(num_counters, buf, offset);
		offset = StructUtil.store_long_as_DWORD(default_counter, buf, offset);

        num_instances_buf_offset = offset;
		offset = StructUtil.store_long_as_DWORD(num_instances, buf, offset);
		offset = StructUtil.store_long_as_DWORD(code_page, buf, offset);

		offset = StructUtil.store_long_as_LARGE_INTEGER(perf_time, buf, offset);
		offset = StructUtil.store_long_as_LARGE_INTEGER(perf_freq, buf, offset);
		
		return offset;
		}

	public void markPackFinish(int offset)
		{
		// Must run after all definitions and instances are packed, since the total length is
		// measured up to that end offset.
		total_byte_length = offset - buf_offset;
		StructUtil.store_long_as_DWORD(total_byte_length, buf, buf_offset);
		}
	
	//---------------------------------------------------------------------------------------------
	// Offset in the buffer where the next instance must be stored.
	//---------------------------------------------------------------------------------------------
	
	int getNextInstanceOffset()
		{
		return instance_buf_offset;
		}
	
	//---------------------------------------------------------------------------------------------
	// INTERNAL METHODS 
	//---------------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------------
	// Implementation of Win32ObjectID.ICallback interface.  Called when
	// the base index changes, so the stored title indices are updated.
	//---------------------------------------------------------------------------------------------
	
	public void refresh(Win32ObjectID id)
		{
        object_name_title_index = id.getSystemIndex();
        object_help_title_index = id.getSystemIndex() + 1;
        if (buf != null)
        	{
        	StructUtil.store_long_as_DWORD(object_name_title_index, buf, name_id_buf_offset);
        	StructUtil.store_long_as_DWORD(object_help_title_index, buf, help_id_buf_offset);

        	// The quick reference entry holds the name index too, so it is rewritten whenever the
        	// index changes.
        	storeQuickReferenceEntry(quick_ref_buf_offset);
        	}
        }

	//---------------------------------------------------------------------------------------------
	// Advances internal pointer to next instance when a new instance 
	// has been added by the concrete Data Object to the buffer.
	//
	// Also serves to increase number of instances for internal 
	// accounting as well.
	//---------------------------------------------------------------------------------------------
	
	void advanceInstanceOffset(int delta) throws OutOfMapSpaceException 
		{
		// The instance is refused once the reserved padding is used up; the doubled factor only
		// takes effect when the padding is allocated again.
		if (delta > instance_padding)
			{
			INSTANCE_PADDING_FACTOR *= 2;	// double the padding for next time
			throw new OutOfMapSpaceException("advanceInstanceOffset()");
			}
		
		instance_buf_offset += delta;
		instance_padding -= delta;
		num_instances++;
		// The count is updated in the buffer straight away, so readers see the new instance.
		StructUtil.store_long_as_DWORD(num_instances, buf, num_instances_buf_offset);
		}
	
	//---------------------------------------------------------------------------------------------
	// Methods needed to calculate and control padding reserved for
	// instances, which are added and removed in place.
	//---------------------------------------------------------------------------------------------
	
	int getInstancePaddingSize()
		{
		// A count of -1 marks an object without instances, so no padding is reserved.
		if (num_instances == -1)
			return 0;
		else
			{
			// The remaining padding is reset to the full reserved amount every time the size is
			// requested.
			instance_padding = INSTANCE_PADDING_FACTOR * Win32InstanceDefnImpl.PREALLOC_STRUCT_SIZE;
			
			return instance_padding;
			}
		}
	
	int allocInstancePadding(int offset)
		{
		// New instances are placed from this offset, at the start of the reserved area.
		instance_buf_offset = offset;
		
		if (num_instances == -1)
			return offset;
		else
			return offset + instance_padding;
		}
	
	void removeInstance(InstanceDefnImpl[] instance_defns, int index)
		{
		// update counter block offsets and remove instance from definition
		int remove_block_size = ((Win32InstanceDefnImpl)instance_defns[index]).getTotalByteCount();

		PerfMonDebugFile.getInstance().writeLine("Block size of removed instance: " + 
			remove_block_size);
		
		PerfInstance cur_instance = null;
		
		// move down the blocks following the removed one
		for (int i = index + 1; i < instance_defns.length; i++)
			((Win32InstanceDefnImpl)instance_defns[i]).adjustOffset(-remove_block_size);
		
		removeInstance(remove_block_size);
		}
	
	//---------------------------------------------------------------------------------------------
	// Stores the quick reference entry for this object: name index,
	// buffer offset and total length.
	//---------------------------------------------------------------------------------------------
	
	int storeQuickReferenceEntry(int offset)
	   {
	   quick_ref_buf_offset = offset;
	   
	   offset = StructUtil.store_long_as_DWORD(object_name_title_index, buf, offset);
	   // The entry records where this object starts in the buffer and its total length as set by
	   // markPackFinish().
	   offset = StructUtil.store_long_as_DWORD(buf_offset, buf, offset);
	   offset = StructUtil.store_long_as_DWORD(total_byte_length, buf, offset);
	   
	   return offset;
	   }


	//---------------------------------------------------------------------------------------------
	// PRIVATE METHODS
	//---------------------------------------------------------------------------------------------

	private void removeInstance(int byte_count)
		{
		instance_buf_offset -= byte_count;
		// Bytes freed by the removal go back to the padding for later instances.
		instance_padding += byte_count;
		
		num_instances--;
		StructUtil.store_long_as_DWORD(num_instances, buf, num_instances_buf_offset);
		}
    }
