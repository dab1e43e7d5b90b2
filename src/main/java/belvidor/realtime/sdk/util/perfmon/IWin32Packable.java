package belvidor.realtime.sdk.util.perfmon;

/*
 * A class implementing the IWin32Packable can be packed to a byte array, 
 * packed to an existing array at an offset and also it can be queried for 
 * the packed size. 
 *
 *  Win32 specific.
 */
interface IWin32Packable {

    /* Returns the size of the array that would be produced by packing this
     * object. */
    public int toMsgSize();
    /* Packs this object to an array, starting at the specified offset. */
    public int toMsg(byte[] msg, int offset);
    /* Mark a callback that gets called when packing of this Win32Packable  has
     * finished. */
    public void markPackFinish(int base_index_offset);


    /**
     * Header values written when the performance data is packed.
     */
    class Constants {

        /* Win32::Registry related constants (see perf spec) */
        public static final int PERF_DATA_VERSION = 1; // perfmon version
        public static final int PERF_DATA_REVISION = 1;
        public static final int BIG_ENDIAN = 0; // REG_DWORD big endian
        public static final int LITTLE_ENDIAN = 1;
        public static final int NO_CODE_PAGE = 0; // For I18N
        /**
         * A value of -1 marks an object that has no instances.
         */
        public static final long PERF_NO_INSTANCES = -1L;
        public static final long PERF_NO_UNIQUE_ID = -1L;
    }

    /**
     * Byte sizes of the Win32 types used when packing.
     */
    class Win32TypeSizes {

        public static final int WCHAR = 2;
        public static final int WORD = 2;
        public static final int DWORD = 4;
        public static final int LONG = 4;    // signed 4-byte int (spec says DWORD but is signed)
        public static final int SYSTEMTIME = 16;
        public static final int LARGE_INTEGER = 8;    // signed 8-byte int
        /**
         * Pointers are packed as 4 bytes whatever JVM runs the code.
         */
        public static final int POINTER = 4;
    }
}
