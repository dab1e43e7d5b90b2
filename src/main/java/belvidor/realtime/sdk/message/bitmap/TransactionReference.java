/*
 * Keeps up to twelve transaction references, shared between an "original" list and a "matching"
 * list, and converts them to and from the message text handled by HashtableMessage. Each list has
 * a fixed twelve slots in which null marks an empty slot, and each list tracks the index of its
 * highest slot filled so far. addOriginalReference and addMatchingReference append after that
 * slot. get, put and remove take a key made of a type letter and a slot number, such as "O0" or
 * "M11". toMsgString copies both lists and the prioritize flag into the base table under those
 * keys before serializing. fromMsgString parses through the base class and then rebuilds the lists
 * from the same keys.
 */
package belvidor.realtime.sdk.message.bitmap;

import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.util.XSoftwareFailure;

public class TransactionReference extends HashtableMessage
{
   //---------------------------------------------------------------------------
   // Public constant definitions
   //---------------------------------------------------------------------------

   public static class RecordType
   {
      /**
       * Key prefixes: a table key is one of these letters followed by the decimal slot index, so
       * slot 4 of the matching list is stored under "M4".
       */
      public static final String ORIGINAL_REFERENCE = "O";
      public static final String MATCHING_REFERENCE = "M";

      // Additional Info
      private static final String PRIORITIZE_ORIGINAL_REFERENCES = "PrioritizeOriginalRefs";
   }


   //---------------------------------------------------------------------------
   // Private variable declarations
   //---------------------------------------------------------------------------

   private int                 max_original_ref_index      = -1;
   /**
    * Highest slot index written so far in each list, or -1 when that list has had nothing added
    * since the last reset; add* methods write to this value plus one.
    */
   private int                 max_matching_ref_index      = -1;
   /**
    * Both lists always hold exactly MAX_TRAN_REF_INDEX + 1 entries, because every write removes
    * and re-inserts at the same index, so get(i) works for any i from 0 to 11 and returns null for
    * an empty slot.
    */
   private List<String>        original_tran_ref_values    = null;
   private List<String>        matching_tran_ref_values    = null;
   /**
    * Written to the message as "1" or "0"; only read back as true when the stored text equals "1"
    * ignoring case.
    */
   private boolean             should_prioritize_original_tran_refs = false;

   //---------------------------------------------------------------------------
   // Private constant definitions
   //---------------------------------------------------------------------------

   private static final int    MAX_TRAN_REF_INDEX          = 11;
   private static final boolean DEFAULT_PRIORITIZE_ORIGINAL_TRAN_REFS = false;

   //---------------------------------------------------------------------------
   // Public method definitions
   //---------------------------------------------------------------------------

   public TransactionReference()
   {
      // Capacity only reserves space; resetLists adds the null entries that make the lists
      // indexable.
      original_tran_ref_values = new ArrayList<>(MAX_TRAN_REF_INDEX + 1);
      matching_tran_ref_values = new ArrayList<>(MAX_TRAN_REF_INDEX + 1);
      resetLists();
   }

   /**
    * Puts both lists back to twelve null slots and both highest-index markers back to -1; the
    * constructor, fromMsgString and clear all depend on this state.
    */
   private void resetLists()
   {
      max_original_ref_index = -1;
      max_matching_ref_index = -1;
      original_tran_ref_values.clear();
      matching_tran_ref_values.clear();
      for (int i = 0; i <= MAX_TRAN_REF_INDEX; i++)
      {
         original_tran_ref_values.add(null); //initialise the list with null objects
         matching_tran_ref_values.add(null);
      }
   }

   /**
    * Counts non-null slots rather than using the list size, which is always 12; gaps left by
    * remove are not counted.
    */
   public int getOriginalReferenceCount()
   {
      int count = 0;
      for (String tran_ref : original_tran_ref_values)
         if (tran_ref != null) count++;

      return count;
   }

   public int getMatchingReferenceCount()
   {
      int count = 0;
      for (String tran_ref : matching_tran_ref_values)
         if (tran_ref != null) count++;

      return count;
   }

   /**
    * Used by both put methods to enforce the shared cap, for example 7 originals plus 5 matching
    * give 12 and the next insert of either kind throws.
    */
   public int getTotalReferenceCount()
   {
      return getOriginalReferenceCount() + getMatchingReferenceCount();
   }

   /**
    * Index must be 0 to 11, otherwise ArrayList throws IndexOutOfBoundsException; an empty slot
    * returns null.
    */
   public String getMatchingReference(int index)
   {
      return matching_tran_ref_values.get(index);
   }

   /**
    * Appends after the highest slot used so far, not into the first empty slot, so after slots 0
    * and 5 are set the next add goes to slot 6.
    */
   public void addMatchingReference(String transaction_reference)
   {
      putMatchingReference(max_matching_ref_index + 1, transaction_reference);
   }

   /**
    * Writes a reference into slot ref_id and returns the value it replaced, or null when the slot
    * was empty or the value was a duplicate.
    */
   private String putMatchingReference(int ref_id, String transaction_reference)
   {
      String old_ref = null;

      if (transaction_reference == null) throw new XSoftwareFailure("'transaction_reference' may not be null");

      // The total-count check runs before the duplicate check, so when 12 references are held even
      // re-adding an existing value throws.
      if (getTotalReferenceCount() == MAX_TRAN_REF_INDEX + 1) throw new XSoftwareFailure("Only " + (MAX_TRAN_REF_INDEX + 1) + " original and matching references in total may be specified");

      // Fails once slot 11 has been written, even when lower slots are still empty.
      if (max_matching_ref_index == MAX_TRAN_REF_INDEX) throw new XSoftwareFailure("Only " + (MAX_TRAN_REF_INDEX + 1) + " matching references may be specified");

      // A length of 32 characters is still accepted; 33 or more throws.
      if (transaction_reference.length() > 32)
      throw new XSoftwareFailure("A matching reference may only be 32 characters in length");

      // A value already present anywhere in the matching list is silently ignored: nothing is
      // stored and null is returned.
      if (matching_tran_ref_values.contains(transaction_reference))
         return null;

      // The marker only moves upward, so writing into a lower slot leaves it unchanged.
      if (ref_id > max_matching_ref_index)
         max_matching_ref_index = ref_id;

      // Remove and then add at the same index replaces the slot while keeping the list at twelve
      // entries.
      old_ref = matching_tran_ref_values.remove(ref_id);
      matching_tran_ref_values.add(ref_id, transaction_reference);

      return old_ref;
   }

   /**
    * Return matching references as a comma separated list
    * if none is set, null returned.
    *
    * @return the matching references, or null
    */
   public String getMatchingReferences()
   {
      // Joins the non-null slots in index order with commas, for example slot 0 "A" and slot 3 "B"
      // give "A,B".
      StringBuffer s = new StringBuffer(256);

      for (int i = 0; i <= MAX_TRAN_REF_INDEX; i++)
      {
         String matching_tran_ref = getMatchingReference(i);
         if (matching_tran_ref != null)
         {
            s.append(matching_tran_ref);
            s.append(',');
         }
      }

      // A non-empty buffer always ends with a comma, which is cut off here; when no slot is filled
      // the result is null rather than an empty string.
      if (s.length() > 0)
         return s.substring(0, s.length() - 1);
      else
         return null;
   }

   public String getOriginalReference(int index)
   {
      return original_tran_ref_values.get(index);
   }

   /**
    * Returns original references as a comma separated list
    * If none is set, null is returned.
    *
    * @return the original references, or null
    */
   public String getOriginalReferences()
   {
      // Same joining as getMatchingReferences, applied to the original list.
      StringBuffer s = new StringBuffer(256);

      for (int i = 0; i <= MAX_TRAN_REF_INDEX ; i++)
      {
         String original_tran_ref = getOriginalReference(i);
         if (original_tran_ref != null)
         {
            s.append(original_tran_ref);
            s.append(',');
         }
      }

      if (s.length() > 0)
         return s.substring(0, s.length() - 1);
      else
         return null;
   }

   /**
    * Same append rule as addMatchingReference, applied to the original list and its own
    * highest-index marker.
    */
   public void addOriginalReference(String transaction_reference)
   {
      putOriginalReference(max_original_ref_index + 1, transaction_reference);
   }

   /**
    * Follows the same rule order as putMatchingReference: null check, shared total limit, per-list
    * limit, 32-character limit, then duplicate check. Each check and its error text apply to the
    * original list.
    */
   private String putOriginalReference(int ref_id, String transaction_reference)
   {
      String old_ref = null;

      if (transaction_reference == null)
         throw new XSoftwareFailure("'transaction_reference' may not be null");

      if (getTotalReferenceCount() == MAX_TRAN_REF_INDEX + 1)
         throw new XSoftwareFailure("Only " + (MAX_TRAN_REF_INDEX + 1) + " original and matching references in total may be specified");

      if (max_original_ref_index == MAX_TRAN_REF_INDEX)
         throw new XSoftwareFailure("Only " + (MAX_TRAN_REF_INDEX + 1) + " original references may be specified");

      if (transaction_reference.length() > 32)
         throw new XSoftwareFailure("An original reference may only be 32 characters in length");

      if (original_tran_ref_values.contains(transaction_reference))
         return null;

      if (ref_id > max_original_ref_index)
         max_original_ref_index = ref_id;

      old_ref = original_tran_ref_values.remove(ref_id);
      original_tran_ref_values.add(ref_id, transaction_reference);

      return old_ref;
   }

   /**
    * Indicates whether the original references should be used in favour of the 
    * matching references when matching the bitmap value to reference table values.
    * Default value = false
    *
    * @param prioritize_references true to prioritize the original references
    */
   public void setPrioritizeOriginalReferences(boolean prioritize_references)
   {
      this.should_prioritize_original_tran_refs = prioritize_references;
   }

   /**
    * Indicates whether the original references should be used in favour of the 
    * matching references when matching the bitmap value to reference table values.
    * 
    * Default value = false
    *
    * @return true if the original references are prioritized
    */
   public boolean areOriginalReferencesPrioritized()
   {
      return should_prioritize_original_tran_refs;
   }

   /**
    * The base class parses the text first, then the lists are rebuilt from the base table's
    * "O0".."O11" and "M0".."M11" entries.
    */
   public void fromMsgString(String str)
   {
      super.fromMsgString(str);
      resetLists();

      String original_tran_ref;

      max_original_ref_index = -1;
      for (int i = 0; i <= MAX_TRAN_REF_INDEX; i++)
      {
         // super.get reads the raw base table entry; this class's own get would read the lists,
         // which were just reset.
         original_tran_ref = super.get(RecordType.ORIGINAL_REFERENCE + i);

         // Re-adding through addOriginalReference packs the entries downward, so entries read from
         // "O0" and "O5" end up in slots 0 and 1, and duplicates are dropped.
         if (original_tran_ref != null)
            addOriginalReference(original_tran_ref);
      }

      max_matching_ref_index = -1;
      for (int i = 0; i <= MAX_TRAN_REF_INDEX; i++)
      {
         String matching_tran_ref = super.get(RecordType.MATCHING_REFERENCE + i);

         if (matching_tran_ref != null)
            addMatchingReference(matching_tran_ref);
      }

      // A missing flag falls back to the default. Any text other than "1", compared ignoring case,
      // gives false.
      String prioritize_original_references = super.get(RecordType.PRIORITIZE_ORIGINAL_REFERENCES);
      if (prioritize_original_references == null)
         should_prioritize_original_tran_refs = DEFAULT_PRIORITIZE_ORIGINAL_TRAN_REFS;
      else
         should_prioritize_original_tran_refs = prioritize_original_references.equalsIgnoreCase("1");
   }

   /**
    * Rebuilds the base table from the lists and the flag, then lets the base class produce the
    * text. The flag is always written, even when no references are set.
    */
   public String toMsgString()
   {
      // super.clear empties only the base table; this class's clear would also wipe the lists that
      // are about to be written out.
      super.clear();

      for (int i = 0; i <= MAX_TRAN_REF_INDEX; i++)
      {
         String original_tran_ref = original_tran_ref_values.get(i);
         if (original_tran_ref != null)
            super.put(RecordType.ORIGINAL_REFERENCE + i, original_tran_ref);
      }

      for (int i = 0; i <= MAX_TRAN_REF_INDEX; i++)
      {
         String matching_tran_ref = matching_tran_ref_values.get(i);

         if (matching_tran_ref != null)
            super.put(RecordType.MATCHING_REFERENCE + i, matching_tran_ref);
      }

      // Additional Info
      super.put(RecordType.PRIORITIZE_ORIGINAL_REFERENCES, should_prioritize_original_tran_refs ? "1" : "0");

      return super.toMsgString();
   }

   /**
    * Parses a key such as "O3": the first character selects the list and the rest is parsed as a
    * decimal slot number. Text that is not a number makes Integer.parseInt throw
    * NumberFormatException. An empty slot returns null.
    */
   public String get(String type_name)
   {
      if (type_name == null) throw new XSoftwareFailure("'type_name' may not be null");

      String type = type_name.substring(0, 1);
      int ref_id = Integer.parseInt(type_name.substring(1, type_name.length()));

      if (ref_id > MAX_TRAN_REF_INDEX || ref_id < 0)
         throw new XSoftwareFailure("The transaction reference ID must be in the range 0 - " + MAX_TRAN_REF_INDEX);

      if (type.equals(RecordType.ORIGINAL_REFERENCE))
         return getOriginalReference(ref_id);
      else if (type.equals(RecordType.MATCHING_REFERENCE))
         return getMatchingReference(ref_id);
      else
         throw new XSoftwareFailure("Invalid transaction reference type (" + type + ")");
   }

   /**
    * Stores image in the slot named by the key and returns the previous value, following the
    * put*Reference rules. It does not pass the value to the base table.
    */
   @Override public String put(String type_name, String image)
   {
      if (type_name == null) throw new XSoftwareFailure("'type_name' may not be null");

      // A null image is treated as a removal of that key.
      if (image == null)
      {
         return (String) remove(type_name);
      }
      else
      {
         String old_value = null;
         String type = type_name.substring(0, 1);
         int ref_id = Integer.parseInt(type_name.substring(1, type_name.length()));

         if (ref_id > MAX_TRAN_REF_INDEX || ref_id < 0)
            throw new XSoftwareFailure("The transaction reference ID must be in the range 0 - " + MAX_TRAN_REF_INDEX);

         if (type.equals(RecordType.ORIGINAL_REFERENCE))
         {
            old_value = putOriginalReference(ref_id, image);
         }
         else if (type.equals(RecordType.MATCHING_REFERENCE))
         {
            old_value = putMatchingReference(ref_id, image);
         }
         else
         {
            throw new XSoftwareFailure("Invalid transaction reference type ("
               + type
               + ")");
         }

         return old_value;
      }
   }

   /**
    * Empties the slot named by the key, for example "M2", and returns what it held. A type letter
    * other than O or M changes nothing and returns null.
    */
   public Object remove(String type_name)
   {
      String tran_ref = null;

      String type = type_name.substring(0, 1);
      int ref_id = Integer.parseInt(type_name.substring(1, type_name.length()));

      if (ref_id > MAX_TRAN_REF_INDEX || ref_id < 0)
         throw new XSoftwareFailure("The transaction reference ID must be in the range 0 - " + MAX_TRAN_REF_INDEX);

      if (type.equals(RecordType.ORIGINAL_REFERENCE))
      {
         tran_ref = original_tran_ref_values.remove(ref_id);
         // Re-inserting null keeps the list at twelve entries, so later indexes do not shift down.
         original_tran_ref_values.add(ref_id, null);

         // The marker is only lowered when the highest slot is removed. For example, with slots 0
         // and 2 filled and max 2, removing slot 2 steps max to 1, finds it null, then steps to 0
         // and stops. With only slot 0 filled and max 0, removing it gives -1.
         if (max_original_ref_index == ref_id)
            //find the maximum index again (next searched would be the present but already removed so be careful)
            while (--max_original_ref_index > 0 && original_tran_ref_values.get(max_original_ref_index) == null) { }
      }
      else if (type.equals(RecordType.MATCHING_REFERENCE))
      {
         tran_ref = matching_tran_ref_values.remove(ref_id);
         matching_tran_ref_values.add(ref_id, null);

         if (max_matching_ref_index == ref_id)
            //find the maximum index again (next searched would be the present but already removed so be careful)
            while (--max_matching_ref_index > 0 && matching_tran_ref_values.get(max_matching_ref_index) == null) { }
      }

      return tran_ref;
   }

   /**
    * Resets the base table, both lists and markers, and the prioritize flag, leaving the object as
    * after construction.
    */
   public void clear()
   {
      super.clear();
      resetLists();

      should_prioritize_original_tran_refs = DEFAULT_PRIORITIZE_ORIGINAL_TRAN_REFS;
   }
}
