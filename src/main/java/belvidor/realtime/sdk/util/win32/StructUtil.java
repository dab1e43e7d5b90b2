package belvidor.realtime.sdk.util.win32;

import java.io.UnsupportedEncodingException;

// ------------------------------------------------------------------------------
// Class StructUtil
// ----------------
//
/**
 * Provides static routines for standard Win32 to C structure population.
 *
 */
// ------------------------------------------------------------------------------

public class StructUtil
{
   // ---------------------------------------------------------------------------
   // never instantiated
   //
   private StructUtil () { }

   // ---------------------------------------------------------------------------
   // Stores the int value as a Win32 WORD.
   //
   public static int store_int_as_WORD (int val, byte [] buf, int offset)
   {
      // Only the low 16 bits are written, low byte first; the higher bits are dropped. Returns
      // offset + 2.
      buf[offset++] = (byte) (val & 0x000000FF);
      buf[offset++] = (byte) ((val & 0x0000FF00) >> 8);

      return (offset);
   }

   // ---------------------------------------------------------------------------
   // Stores the int value as a Win32 POINTER.
   //
   public static int store_int_as_POINTER (int val, byte [] buf, int offset)
   {
      // A pointer is stored as 4 bytes, like a DWORD.
      return ( store_long_as_DWORD (val, buf, offset) );
   }

   // ---------------------------------------------------------------------------
   // Stores the long value as a Win32 DWORD.
   //
   public static int store_long_as_DWORD (long val, byte [] buf, int offset)
   {
      // Four bytes, little-endian; the upper 32 bits of val are dropped. Returns offset + 4.
      buf[offset++] = (byte) (val & 0x00000000000000FFL);
      buf[offset++] = (byte) ((val & 0x000000000000FF00L) >> 8);
      buf[offset++] = (byte) ((val & 0x0000000000FF0000L) >> 16);
      buf[offset++] = (byte) ((val & 0x00000000FF000000L) >> 24);

      return (offset);
   }

   // ---------------------------------------------------------------------------
   // Reads the Win32 DWORD as a long value.
   //
   public static long read_DWORD_as_long (byte [] buf, int offset)
   {
      // Each byte is masked with 0xFF. The top byte is widened to long before its shift by 24,
      // so the result is unsigned, e.g. FF FF FF FF reads as 4294967295.
      return ( (long) (buf[offset++] & 0xFF) |
               (long)((buf[offset++] & 0xFF) << 8) |
               (long)((buf[offset++] & 0xFF) << 16) |
               ((long)(buf[offset++] & 0xFF) << 24));
   }

   // ---------------------------------------------------------------------------
   // Stores the long value as a Win32 LARGE_INTEGER.
   //
   public static int store_long_as_LARGE_INTEGER (long val, byte [] buf, int offset)
   {
      // Eight bytes, little-endian. Returns offset + 8.
      buf[offset++] = (byte) (val & 0x00000000000000FFL);
      buf[offset++] = (byte) ((val & 0x000000000000FF00L) >> 8);
      buf[offset++] = (byte) ((val & 0x0000000000FF0000L) >> 16);
      buf[offset++] = (byte) ((val & 0x00000000FF000000L) >> 24);
      buf[offset++] = (byte) ((val & 0x000000FF00000000L) >> 32);
      buf[offset++] = (byte) ((val & 0x0000FF0000000000L) >> 40);
      buf[offset++] = (byte) ((val & 0x00FF000000000000L) >> 48);
      // The mask makes a negative long, but the right shift is arithmetic and the byte cast keeps
      // only the low 8 bits, so the stored byte is still right.
      buf[offset++] = (byte) ((val & 0xFF00000000000000L) >> 56);

      return (offset);
   }

   // ---------------------------------------------------------------------------
   // stores the string "s" into buf[offset] as UTF-16LE without a byte order mark.
   //
   public static int store_UnicodeString (String s, byte [] buf, int offset)
   {
      byte [] b = null;

      try
      {
         // No terminator is added; the caller owns any NUL.
         b = s.getBytes ("UnicodeLittleUnmarked");

         // Throws ArrayIndexOutOfBoundsException if buf has too little room left.
         System.arraycopy (b, 0, buf, offset, b.length);
         offset += b.length;
      }
      catch (UnsupportedEncodingException x) {}

      // If the encoding is missing nothing is written and offset comes back unchanged.
      return (offset);
   }

   // ---------------------------------------------------------------------------
   // stores the given buffer starting at buf[offset] and returns the new offset.
   //
   public static int store_bytes (byte [] data, byte [] buf, int offset)
   {
      System.arraycopy (data, 0, buf, offset, data.length);
      return (offset + data.length);
   }

   // ---------------------------------------------------------------------------
   // adjusts the given value up to the next 8 byte boundary.
   // example: given 828, return 832.
   //          or: given 830, return 832.
   //
   public static int adjustSizeToDWordBoundary (int value)
   {
      // Rounds up to a multiple of 8, not 4, despite the DWord name; e.g. 9 gives 16. Negative
      // values give odd results because % keeps the sign.
      int mod = (value % 8);

      if (mod==0)
         return (value);
      else
         return (value + (8 - mod));
   }

   // ---------------------------------------------------------------------------
   // pads 0's from buf[offset] so that size reaches the next 8 byte boundary.
   // size is the number of bytes stored so far.
   //
   public static int padToDWordBoundary (int size, byte [] buf, int offset)
   {
      // The padding is based on size, not offset; e.g. size 13 writes 3 zeros at buf[offset].
      int mod = (size % 8);
      if (mod==0)
         return (offset);
      int pad_count = (8 - mod);
      for (int i=0; i<pad_count; i++)
         buf [offset + i] = 0;
      return (offset + pad_count);
   }
}
