package belvidor.realtime.sdk.util.perfmon;

import java.util.concurrent.locks.ReentrantLock;

import belvidor.realtime.sdk.util.win32.StructUtil;

/** Win32 support for CounterBlock, to marshal the block and its members into a byte array message. */
class Win32CounterBlockImpl extends CounterBlockImpl implements IWin32Packable
{

	static final int STRUCT_SIZE = 4;
	
	private long byte_length;
	
	private byte[] buffer;
	private int buf_offset;

	private ReentrantLock refresh_lock = new ReentrantLock();


	// ----------------------------------------------------------------------

	Win32CounterBlockImpl(PerfCounter[] counters)
		throws OutOfMapSpaceException
	{
		super(counters);

		// The 4-byte ByteLength header is padded to a DWORD boundary before counter sizes are
		// added.
		byte_length = StructUtil.adjustSizeToDWordBoundary(STRUCT_SIZE);

		int i = 0;
		try
		{
			for (; i < counters.length; ++i)
			{
				CounterDefn ctr_defn = counters[i].getCounterDefn();
				CounterDefn base_ctr_defn = ctr_defn.getBase();

				// Each counter takes up its own DWORD-aligned data size. A counter with a base
				// counter also reserves the base's aligned size, and toMsg must skip exactly the
				// same amount.
				byte_length += StructUtil.adjustSizeToDWordBoundary(((Win32CounterDefnImpl) ctr_defn.getImpl()).getDataSize());
				if (base_ctr_defn != null)
					byte_length += StructUtil.adjustSizeToDWordBoundary(((Win32CounterDefnImpl) base_ctr_defn.getImpl()).getDataSize());
			}
		}
		catch (ArrayIndexOutOfBoundsException ex) // thrown when you try to get too many counters
		{
			throw new OutOfMapSpaceException(ex.toString()+": int Win32Structure.<init>(PerfCounter[])");
		}
	}

	Win32CounterBlockImpl(PerfCounter[] counters, byte[] buf, int buf_offset)
		throws OutOfMapSpaceException
	{
		this(counters);

		try
		{
			toMsg(buf, buf_offset);
		}
		catch (ArrayIndexOutOfBoundsException ex) // thrown when you try to get too many counters
		{
			throw new OutOfMapSpaceException(ex.toString()+": int Win32Structure.<init>(PerfCounter[], byte[], int)");
		}
	}

	/** Gets the size of message which will be returned by {@link #toMsg} from this structure. */
	@Override
	public int toMsgSize()
	{
		return (int)byte_length;
	}

	/** Converts this structure and its members to an MS Windows-compatible buffer of data, and returns the end offset. */
	@Override
	public int toMsg(byte[] buf, int offset)
	{
		this.buffer = buf;

		buf_offset = offset;

		PerfMonDebugFile.getInstance().writeLine("Offset before Win32CounterBlockImpl.toMsg(): "+buf_offset);

		//PERF_COUNTER_BLOCK
		// DWORD ByteLength;
		offset = StructUtil.store_long_as_DWORD(byte_length, buf, offset);

		PerfMonDebugFile.getInstance().writeLine("Offset before Win32CounterBlockImpl padding: "+offset);
		// Padding is measured from the start of the block, so the counter data starts
		// DWORD-aligned relative to buf_offset.
		offset = StructUtil.padToDWordBoundary(offset - buf_offset, buf, offset);
		PerfMonDebugFile.getInstance().writeLine("Offset after Win32CounterBlockImpl padding: "+offset);

		PerfCounter[] counters = getCounters();
		for(int i = 0; i < counters.length; ++i)
		{
			CounterDefn ctr_defn = counters[i].getCounterDefn();
			int ctr_data_size = ((Win32CounterDefnImpl)ctr_defn.getImpl()).getDataSize();
			
			PerfMonDebugFile.getInstance().writeLine("Counter "+ctr_defn.getID().getIdStr()+" is at offset "+offset+" (size: "+ctr_data_size+")");

			CounterDefn base_ctr_defn = ctr_defn.getBase();

			// Point the counter at its slot in the buffer, then refresh it to write its data...
			((Win32PerfCounterImpl)counters[i].getImpl()).setBuffer(buf, offset);

			counters[i].refresh();
			offset += StructUtil.adjustSizeToDWordBoundary(ctr_data_size);

			if (base_ctr_defn != null)
			{
				// skip the space of the base counter...
				offset += StructUtil.adjustSizeToDWordBoundary(((Win32CounterDefnImpl)base_ctr_defn.getImpl()).getDataSize());
			}
		}
		
		PerfMonDebugFile.getInstance().writeLine("Offset after Win32CounterBlockImpl packing counter data: "+offset);
		
		return offset;
	}

	@Override
	public void markPackFinish(int offset)
	{
		int test_byte_length = offset - buf_offset;
	}

	// ----------------------------------------------------------------------

	int getBufferOffset()
	{
		return buf_offset;
	}

	// ----------------------------------------------------------------------

	void adjustOffset(int delta)
	{
		// Repacking at the shifted offset re-points every counter at its new slot.
		toMsg(this.buffer, this.buf_offset+delta);
	}

	// ----------------------------------------------------------------------

	/** Carefully ensures that the buffer actually needs a refresh before refreshing it. */
	void refreshIfNeeded()
	{
		// If another thread is already refreshing, this call returns without waiting rather than
		// refreshing twice.
		if (!refresh_lock.tryLock()) return;

		try
		{
			if (buffer != null)
			{
				long buffer_len = StructUtil.read_DWORD_as_long(buffer, buf_offset);

				// A stored ByteLength that differs from the computed one means the block in the
				// buffer is not this block's packed form, so it is repacked at the same offset.
				if (buffer_len != byte_length)
				{
					PerfMonDebugFile.getInstance().writeLine("Counter block refresh needed.\n\tmap_buffer[" + buf_offset + "] = " + buffer_len + "\n\tbyte_length = " + byte_length);

					toMsg(this.buffer, this.buf_offset);

					PerfMonDebugFile.getInstance().writeLine("Refreshed counter block.map_buffer[" + buf_offset + "] = " + StructUtil.read_DWORD_as_long(buffer, buf_offset));
				}
			}
		}
		finally
		{
			refresh_lock.unlock();
		}
	}

	// ----------------------------------------------------------------------
}
