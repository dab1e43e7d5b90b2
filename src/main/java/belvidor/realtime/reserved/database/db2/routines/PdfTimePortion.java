package belvidor.realtime.reserved.database.db2.routines;

import java.sql.Timestamp;

/**
* This function returns the time portion of a time stamp.
*
* @param       ptTimestamp
* @return      a time stamp
*/
public class PdfTimePortion
{

   public static Timestamp pdTimePortion (Timestamp ptTimestamp)
   {
      if (ptTimestamp == null)
         return null;
      else
      {
         // The timestamp passed in is changed in place and returned, so the caller's object loses
         // its date. Year 0 is 1900 in the deprecated Date API, so the result is 1900-01-01 with
         // the original time of day.
         ptTimestamp.setYear (0);
         ptTimestamp.setMonth (0);
         ptTimestamp.setDate (1);
      }

      return ptTimestamp;
   }
}
