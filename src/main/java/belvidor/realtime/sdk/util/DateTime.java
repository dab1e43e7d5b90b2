package belvidor.realtime.sdk.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import belvidor.realtime.sdk.util.convert.Pack;

/**
* This class provides date and time support.  It's primary
* functions are to provide:
* <ul>
* <li>text formatting support for dates and times;
* <li>qualification of the 2 digit year to a 4 digit year (eg. "84" -> "1984").
* </ul>
* <P>The static helper method {@link belvidor.realtime.sdk.util.DateTime#getSystemTime()} 
* provides the time extracted from the UTC time zone.
*/
public class DateTime
{
   // ************************* private instance fields ************************

   private TimeZone time_zone;

   private Date date;

   // --------------------------------------------------------------------------

   /**
   * Constructs an object with the current system date.  The <tt>local</tt> 
   * time zone is set as default.
   * 
   * @see #DateTime(Date)
   * @see #DateTime(int)
   * @see #DateTime(int,Date)
   */
   public DateTime()
   {
      time_zone = TimeZone.getDefault();
      date      = new Date();
   }

   /**
   * Constructs an object with supplied date. The <tt>local</tt> time zone
   * is set as default.
   *
   * @param date  a user-specified Java date object.
   * @see #DateTime()
   * @see #DateTime(int)
   * @see #DateTime(int,Date)
   */
   public DateTime(java.util.Date date)
   {
      this.time_zone = TimeZone.getDefault();
      // Copies the supplied Date so later changes to the caller's object do not alter this one.
      this.date      = new java.util.Date(date.getTime());
   }

   /**
   * Constructs an object with the current system date and a time zone at the
   * user-specified offset (in milliseconds) from UTC.
   *
   * @param offset  a user-specified time zone offset in <b>milliseconds</b>.
   * @see #DateTime()
   * @see #DateTime(Date)
   * @see #DateTime(int,Date)
   */
   public DateTime(int offset)
   {
      // The offset is fixed, with no daylight saving rules, and the zone ID is empty.
      this.time_zone = new SimpleTimeZone(offset, "");
      this.date      = new java.util.Date();
   }

   /**
   * Constructs an object with the user-specified date and a time zone at the
   * user-specified offset (in milliseconds) from UTC.
   *
   * @param offset  a user-specified time zone offset in <b>milliseconds</b>.
   * @param date  a user-specified Java date object.
   * @see #DateTime()
   * @see #DateTime(Date)
   * @see #DateTime(int)
   */
   public DateTime(int offset, java.util.Date date)
   {
      this.time_zone = new SimpleTimeZone(offset, "");
      this.date      = new java.util.Date(date.getTime());
   }


   /**
   * Constructs an object of a date string in the supplied format with the default time zone.
   * The formatting and corresponding reading of the data/time must follow the conventions of the
   * JDK patterned formats.  For example, 
   * "EEE MMM d HH:mm:ss zzzz yyyy". <b>Please note that this
   * example pattern does not have the pattern characters aligned one to one"</b>
   * 
   * @param pattern  a user-specified date format pattern
   *                 which must follow that defined in the JDK API specification.
   * @param date  a date String built specification defined in JDK API specification.   
   * @see #DateTime()
   * @see #DateTime(int)
   * @see #DateTime(Date)
   * @see #DateTime(int,Date)
   * @see #DateTime(int,String,String)
   */
   public DateTime(String pattern, String date) throws java.text.ParseException
   {
      this.time_zone = TimeZone.getDefault();

      java.text.DateFormat formatter = getDateFormat(pattern);
      // Formatters are shared across all DateTime objects through the cache, so the time zone must
      // be set and used under the same lock, or another thread could switch the zone between the
      // two calls.
      synchronized (formatter)
      {
         formatter.setTimeZone(this.time_zone);
         this.date = formatter.parse(date);
      }
   }

   /**
   * Constructs an object of a date string in the supplied format with a time zone at the
   * supplied offset from UTC.
   * The formatting and corresponding reading of the data/time must follow the conventions of the
   * JDK patterned formats.  For example, 
   * "EEE MMM d HH:mm:ss zzzz yyyy". <b>Please note that this
   * example pattern does not have the pattern characters aligned one to one"</b>
   * @param offset  a user-specified time zone offset in <b>milliseconds</b>.
   * @param pattern  a user-specified date format pattern
   *                 which must follow that defined in the JDK API specification.
   * @param date  a date String built specification defined in JDK API specification.   
   * @see #DateTime()
   * @see #DateTime(int)
   * @see #DateTime(Date)
   * @see #DateTime(int,Date)
   * @see #DateTime(String,String)
   */
   public DateTime(int offset, String pattern, String date) throws java.text.ParseException
   {
      this.time_zone = new SimpleTimeZone(offset, "");

      java.text.DateFormat formatter = getDateFormat(pattern);
      synchronized (formatter)
      {
         formatter.setTimeZone(this.time_zone);
         this.date = formatter.parse(date);
      }
   }

   /**
   * Returns this object's date represented as a String in this object's
   * time zone and the date format given by <tt>pattern</tt>.
   * <P>The formatting and corresponding reading of the data/time must follow the 
   * conventions of the
   * JDK patterned formats.  For example, 
   * "EEE MMM d HH:mm:ss zzzz yyyy". <b>Please note that this
   * example pattern does not have the pattern characters aligned one to one"</b>
   *
   * @param pattern  a user-specified date format pattern
   *                 which must follow that defined in the JDK API specification.
   * @return  a <tt>String</tt> bearing the date information represented 
   *          in the specified format.
   */
   public String get(String pattern)
   {
      DateFormat formatter = getDateFormat(pattern);
      // Same lock as in the constructors: setting the zone and formatting must not be split by
      // another thread using the same cached formatter.
      synchronized (formatter)
      {
         formatter.setTimeZone(this.time_zone);
         return formatter.format(this.date);
      }
   }

   /**
   * Returns this object date time representation as a <tt>Date</tt> object.
   *
   * @return  a <tt>Date</tt> object bearing this object current
   *          time.
   */
   public final java.util.Date toDate()
   {
      // Returns the internal Date itself, so a caller that mutates it changes this object.
      return this.date;
   }

   /**
   * Returns this object class date time representation as a <tt>java.sql.Date</tt> object.
   * Please note that the year, month and day are taken in the JVM default
   * time zone, not in the time zone of this object, therefore the resulting date
   * may be interpreted as a different date.
   *
   * @return  a java.sql.Date object bearing this object current date.
   */
   public final java.sql.Date toSqlDate()
   {
      // Uses the deprecated field getters, which read the JVM default zone rather than this
      // object's time_zone.
      return new java.sql.Date(this.date.getYear(), this.date.getMonth(), this.date.getDate());
   }

   /**
   * Returns this object class date time representation as a <tt>java.sql.Time</tt> object.
   * The time zone of this object is not taken into account.
   * @return  a <tt>java.sql.Time</tt> object bearing this object current date and time.
   */
   public final java.sql.Time toSqlTime()
   {
      return new java.sql.Time(this.date.getTime());
   }

   /**
   * Returns this object class date time representation as a <tt>java.sql.Timestamp</tt> object.
    * @return  a <tt>java.sql.Timestamp</tt> object bearing this object current date and time.
  */
   public final java.sql.Timestamp toSqlTimestamp()
   {
      return new java.sql.Timestamp(this.date.getTime());
   }




   // ************************* private static fields *************************

   private static Hashtable date_formatters = new Hashtable();

   // ****************************  static methods ****************************

   /**
   * Provides detail of the <i>system</i> "local" time.  System time from
   * the <tt>TimeZone.getDefault()</tt> is composed into a 
   * {@link belvidor.realtime.sdk.util.DateTime.SystemTime} object.
   * 
   * @return a {@link belvidor.realtime.sdk.util.DateTime.SystemTime} 
   *        object the local time.
   */
   public final static SystemTime getLocalTime()
   {
      return new SystemTime(TimeZone.getDefault());
   }

   /**
   * Provides detail of the system "UTC" time.  System time from
   * the UTC time zone is composed into a 
   * {@link belvidor.realtime.sdk.util.DateTime.SystemTime} object.
   * @return a {@link belvidor.realtime.sdk.util.DateTime.SystemTime}
   *         object the UTC time.
   * @see  TimeZone#getTimeZone(String)
   */
   public final static SystemTime getSystemTime()
   {
      return new SystemTime(TimeZone.getTimeZone("UTC"));
   }

   /**
   * Expand a 2-digit year to a 4-digit year.  The 2-digit year is qualified as
   * representing a year at most 50 years before or 49 years after the current year.
   * For example, if the current year is 2006 then
   * the 2-digit year (yy) 56-99 represents 1956 to 1999 and  
   * the 2-digit year (yy) 00-55 represents 2000 to 2055.
   * @param yy  a 2-digit year String.
   * @return the 4-digit year represented by the 2-digit year <tt>yy</tt>.
   */
   public final static String getYYYY(String yy)
   {
      java.util.Date date = new java.util.Date();

      // Date.getYear() counts years from 1900.
      int year_now = date.getYear() + 1900;
      // Throws NumberFormatException if yy is not numeric.
      int yy_int = Integer.parseInt(yy);

      // Move forward a century at a time until the year is no more than 50 years before now.
      while( year_now > yy_int + 50 ) yy_int += 100;

      return String.valueOf(yy_int);
   }

   /**
   * Returns the 2-digit year of a transaction, determined from the current date
   * and the transaction month <tt>transaction_month</tt>.
   * <p>
   * A transaction month no more than one month after the current month is taken
   * to fall in the current year (so January falls in the next year when the current
   * month is December); any other month is taken to fall in the previous year.
   * @param transaction_month the month of the transaction in format MM 
   * @return the 2-digit year of the transaction.
   * @exception XSoftwareFailure  if the <tt>transaction_month</tt> paramter isn't
   *                              two characters in length.
   */
   public final static String getYY(String transaction_month)
   {
      DateTime date_time = new DateTime();
      if (transaction_month.length() != 2)
      {
         throw new XSoftwareFailure("The transaction_month parameter must be of length 2");
      }

      int post_mm = Integer.parseInt(date_time.get("MM"));
      int post_yy = Integer.parseInt(date_time.get("yy"));
      int tran_mm = Integer.parseInt(transaction_month);
      int tran_yy = 0;

      // For months 1 to 10 the transaction may be at most one month ahead; e.g. now 03,
      // transaction 04 gives this year, transaction 05 gives last year.
      if (post_mm < 11)
      {
         if (tran_mm <= post_mm+1)
         {
            tran_yy = post_yy;
         }
         else
         {
            tran_yy = post_yy-1;
         }
      }
      else if (post_mm == 11)
      {
         tran_yy = post_yy;
      }
      else   // post_mm == 12
      {
         if (tran_mm == 1)
         {
            tran_yy = post_yy+1;
         }
         else
         {
            tran_yy = post_yy;
         }
      }
      // Wraps a year of -1 (from "00") to 99 and 100 to 0 so the result stays two digits.
      tran_yy = (tran_yy+100)%100;
      return Pack.resize(Long.toString(tran_yy), 2, '0', false);
   }

   /**
   * Expand a 4-digit date mmdd to a 8-digit date yyyymmdd.  The 4-digit month day 
   * is qualified using the {@link #getYY} and then {@link #getYYYY} static methods.
   * @param transaction_mmdd  a 4-digit month and day String in format mmdd
   * @return the 8-digit date represented by the <tt>mmdd</tt>.
   * @exception XSoftwareFailure  if the <tt>transaction_mmdd</tt> paramter isn't
   *                              four characters in length.
   */
   public final static String getYYYYMMDD(String transaction_mmdd)
   {
      if (transaction_mmdd.length() != 4)
      {
         throw new XSoftwareFailure("The transaction_mmdd parameter must be of length 4");
      }

      // Only the first two characters, the month, decide the year, and the month and day are
      // appended unchanged.
      return getYYYY(getYY(transaction_mmdd.substring(0,2))) + transaction_mmdd;
   }

   /**
   * Calculates the number of milli-seconds until the next occurance of this specific
   * time of day.  The hour_of_occurance, minute_of_occurance and 
   * second_of_occurance parameters, when combined with the system time, specify the
   * next occurance.<p> 
   *
   * For example, to find the number of milli-seconds until 10:05 (HH:mm) on the system
   * clock you would call this method with 10, 5, 0.
   *
   * @param hour_of_occurance the hour of occurance in 24 hour time (must be between 0 and 23).
   * @param minute_of_occurance the minute of occurance (must be between 0 and 59).
   * @param second_of_occurance the seconds of occurance (must be between 0 and 59).
   * @exception XInputParameterError if the hour_of_occurance, minute_of_occurance 
   *                                 or second_of_occurance parameters are out-of-range.
   * @return the number of milli-seconds until the next occurance of this time of day.
   */
   public static long getNumMillisUntilNextOccurance(int hour_of_occurance, int minute_of_occurance,
                                                     int second_of_occurance) throws XInputParameterError
   {
      if (hour_of_occurance<0 || hour_of_occurance>23 ||
          minute_of_occurance<0 || minute_of_occurance>59 ||
          second_of_occurance<0 || second_of_occurance>59)
      {
         throw new XInputParameterError("getNumMillisUntilNextOccurance", "(hour_of_occurance, minute_of_occurance, second_of_occurance)", "(" + hour_of_occurance + ", " + minute_of_occurance + ", " + second_of_occurance + ")");   
      }

      java.util.Date now = new java.util.Date();

	   // The occurance time today.
      java.util.Date occurance_time_today = new java.util.Date(now.getYear(), now.getMonth(), now.getDate(), hour_of_occurance, minute_of_occurance, second_of_occurance);
      
      // Returns 0 is the time zone is GMT and +120 if the time zone is -2 GMT.
      int now_offset = now.getTimezoneOffset();  // (+-min from GMT)

      // Adjust for daylight saving time (summer time) if applicable.
      // Returns 0 is the time zone is GMT and +120 if the time zone is -2 GMT.
      int occurance_offset = occurance_time_today.getTimezoneOffset();

      // Get the occurance time and the current time based on 00:00:00 in seconds.
      long current_time_in_seconds    = now.getHours()*3600+now.getMinutes()*60+now.getSeconds();
      long occurance_time_in_seconds  = hour_of_occurance*3600+minute_of_occurance*60+second_of_occurance;

      // Take the difference and add the change in timezone offset, converted from minutes to seconds.
      long seconds_before_occurance = (occurance_time_in_seconds-current_time_in_seconds+(occurance_offset-now_offset)*60);

      // The occurance time has already passed today.
      if(seconds_before_occurance <= 0)
      {
         // The next occurance time is tomorrow.
         java.util.Date occurance_time_tomorrow = new java.util.Date(now.getYear(), now.getMonth(), now.getDate()+1, hour_of_occurance, minute_of_occurance, second_of_occurance);
         
         // Get tomorrow's timezone offset (GMT) in minutes.
         occurance_offset = occurance_time_tomorrow.getTimezoneOffset(); 
         
         // Take the difference and add the change in timezone offset, converted from minutes to seconds.
         seconds_before_occurance = (occurance_time_in_seconds-current_time_in_seconds+(occurance_offset-now_offset)*60);
         
         // Since we made it to be the next day, we need to add another day.
         final int secs_in_one_day = 86400; // 86400 secs = 1 day
         // Adding one day to the same-day difference gives the wait until tomorrow's occurrence,
         // with tomorrow's offset change already applied.
         seconds_before_occurance += secs_in_one_day;
      }
      
      // Return the seconds in milliseconds.
      return seconds_before_occurance * 1000L;
   }

   /**
   * Obtain a shared <tt>DateFormat</tt> object.
   */
   private final static DateFormat getDateFormat(String date_format)
   {
      // The cache is keyed by pattern and never evicted; Hashtable makes get and put thread safe
      // but the check-then-put can create two formatters for one pattern, which only costs a spare
      // object.
      DateFormat date_formatter = (DateFormat)date_formatters.get(date_format);
      if (date_formatter == null)
      {
         date_formatter = new SimpleDateFormat(date_format);
         date_formatters.put(date_format, date_formatter);
      }
      return date_formatter;
   }

   // **************************** local types ************************************

   /**
   * This object contains a composition of the system time in a given time zone.
   * The methods provided
   * allow for access to the year, month, day of week, date, hour, minutes, seconds,
   * and milliseconds of the system as a simple 
   * integer.
   * <p>
   * The value of Month
   * is in the range 1-12, with 1 = January.  The value of DayOfWeek
   * is the day of the week with 0 = Sunday, 1 = Monday, etc.
   */
   public static class SystemTime
   {
      private Calendar now; 
     
      /**
       * Captures the current instant once, so all getters report the same moment.
       */
      private SystemTime(TimeZone timezone)
      {
         this.now = Calendar.getInstance(timezone);
      }
 
      public int getYear() { return this.now.get(Calendar.YEAR); }
 
      /**
       * Calendar months start at 0, so 1 is added to give 1 for January.
       */
      public int getMonth() { return this.now.get(Calendar.MONTH)+1; }
 
      /**
       * Calendar gives Sunday as 1, so 1 is subtracted to give 0 for Sunday.
       */
      public int getDayOfWeek() { return this.now.get(Calendar.DAY_OF_WEEK)-1; }
 
      public int getDay() { return this.now.get(Calendar.DATE); }
 
      public int getHour() { return this.now.get(Calendar.HOUR_OF_DAY); }
 
      public int getMinute() { return this.now.get(Calendar.MINUTE); }
 
      public int getSecond() { return this.now.get(Calendar.SECOND); }
 
      public int getMilliseconds() { return this.now.get(Calendar.MILLISECOND); }
   }

   /**
   * Sets the date of an existing <tt>DateTime</tt> object to the last
   * millisecond of the day given by the supplied <tt>java.sql.Date</tt> object.
   * The time zone of this object is left unchanged.
   * @deprecated  The date may be interpreted as a different date if this
   *              object's time zone differs from the one the
   *              <tt>java.sql.Date</tt> was created in.
   */
   public void fromSqlDate(java.sql.Date sql_date)
   {
      // Adds one day less one millisecond, e.g. a midnight value of 0 becomes 86399999, the last
      // millisecond of that day; a day with a daylight saving change has a different length.
      date.setTime(sql_date.getTime() + (24*60*60*1000) - 1);
   }

   /**
   * Sets the date of an existing <tt>DateTime</tt> object to the time
   * of the supplied <tt>java.sql.Time</tt> object.
   * The time zone of this object is left unchanged.
   * @deprecated The time may be interpreted as a different time if this
   *             object's time zone differs from the one the
   *             <tt>java.sql.Time</tt> was created in.
   */
   public void fromSqlTime(java.sql.Time sql_time)
   {
      // Writes into the existing Date in place, so a Date obtained earlier from toDate sees the
      // change.
      date.setTime(sql_time.getTime());
   }

   /**
   * Sets the date of an existing <tt>DateTime</tt> object to the time
   * of the supplied <tt>java.sql.Timestamp</tt> object.
   * The time zone of this object is left unchanged.
   * @deprecated The time may be interpreted as a different time if this
   *             object's time zone differs from the one the
   *             <tt>java.sql.Timestamp</tt> was created in.
   */
   public void fromSqlTimestamp(java.sql.Timestamp sql_timestamp)
   {
      date.setTime(sql_timestamp.getTime());
   }


   // ************************  test driver **********************************/

   public static void main(String args[])
   {
      // "00" yields 2000 or later, depending on the current year.
      String m = "00";
      String nm = getYYYY(m);
      System.out.println(nm);
      
      // Display the UTC time and then the local time.
      System.out.println("DateTime.getSystemTime");
      DateTime.SystemTime st = DateTime.getSystemTime();
      System.out.println("  Year = " + st.getYear());
      System.out.println("  Month = " + st.getMonth()); 
      System.out.println("  DayOfWeek = " + st.getDayOfWeek());
      System.out.println("  Day = " + st.getDay());
      System.out.println("  Hour = " + st.getHour());
      System.out.println("  Minute = " + st.getMinute());
      System.out.println("  Second = " + st.getSecond());
      System.out.println("  Millisecond = " + st.getMilliseconds());
      System.out.println("DateTime.getLocalTime");
      st = DateTime.getLocalTime();
      System.out.println("  Year = " + st.getYear());
      System.out.println("  Month = " + st.getMonth()); 
      System.out.println("  DayOfWeek = " + st.getDayOfWeek());
      System.out.println("  Day = " + st.getDay());
      System.out.println("  Hour = " + st.getHour());
      System.out.println("  Minute = " + st.getMinute());
      System.out.println("  Second = " + st.getSecond());
      System.out.println("  Millisecond = " + st.getMilliseconds());
      
      // Display the current time in the default time zone using each pattern letter.
      System.out.println("DateTime.get:");
      DateTime dt = new DateTime();
      System.out.println("  Text:");
      System.out.println("    G: " + dt.get("G") + "; GGGG: " + dt.get("GGGG"));
      System.out.println("    E: " + dt.get("E") + "; EEEE: " + dt.get("EEEE"));
      System.out.println("    a: " + dt.get("a") + "; aaaa: " + dt.get("aaaa"));
      System.out.println("    z: " + dt.get("z") + "; zzzz: " + dt.get("zzzz"));
      System.out.println("  Number:");
      System.out.println("    y: " + dt.get("y") + "; yy: " + dt.get("yy") + "; yyyy: " + dt.get("yyyy"));
      System.out.println("    d: " + dt.get("d") + "; dd: " + dt.get("dd") + "; dddd: " + dt.get("dddd"));
      System.out.println("    h: " + dt.get("h") + "; hh: " + dt.get("hh") + "; hhhh: " + dt.get("hhhh"));
      System.out.println("    H: " + dt.get("H") + "; HH: " + dt.get("HH") + "; HHHH: " + dt.get("HHHH"));
      System.out.println("    m: " + dt.get("m") + "; mm: " + dt.get("mm") + "; mmmm: " + dt.get("mmmm"));
      System.out.println("    s: " + dt.get("s") + "; ss: " + dt.get("ss") + "; ssss: " + dt.get("ssss"));
      System.out.println("    D: " + dt.get("D") + "; DD: " + dt.get("DD") + "; DDDD: " + dt.get("DDDD"));
      System.out.println("    F: " + dt.get("F") + "; FF: " + dt.get("FF") + "; FFFF: " + dt.get("FFFF"));
      System.out.println("    w: " + dt.get("w") + "; ww: " + dt.get("ww") + "; wwww: " + dt.get("wwww"));
      System.out.println("    W: " + dt.get("W") + "; WW: " + dt.get("WW") + "; WWWW: " + dt.get("WWWW"));
      System.out.println("    k: " + dt.get("k") + "; kk: " + dt.get("kk") + "; kkkk: " + dt.get("kkkk"));
      System.out.println("    K: " + dt.get("K") + "; KK: " + dt.get("KK") + "; KKKK: " + dt.get("KKKK"));
      System.out.println("  Text & Number:");
      System.out.println("    M: " + dt.get("M") + "; MM: " + dt.get("MM") + "; MMM: " + dt.get("MMM") + "; MMMM: " + dt.get("MMMM"));

      // Offset 0 and the epoch, so the formatted value is the epoch in UTC.
      DateTime dt2 = new DateTime(0,new java.util.Date(0));
      System.out.println("Date Time" + dt2.get("EEE MMM dd HH:mm:ss zzz yyyy"));

      java.sql.Date sql_date = new java.sql.Date(90, 5, 20);
      System.out.println("java.sql.Date " + sql_date);
      dt2.fromSqlDate(sql_date);
      System.out.println("java.sql.Date  -> Date Time" + dt2.get("EEE MMM dd HH:mm:ss zzz yyyy"));
      System.out.println("java.sql.Date constr Date Time " + new DateTime(sql_date).get("EEE MMM dd HH:mm:ss zzz yyyy"));

      java.sql.Time sql_time = new java.sql.Time(10, 40, 10);
      System.out.println("java.sql.Time " + sql_time);
      dt2.fromSqlTime(sql_time);
      System.out.println("java.sql.Time -> Date Time" + dt2.get("EEE MMM dd HH:mm:ss zzz yyyy"));
      System.out.println("java.sql.Time constr Date Time " + new DateTime(0, sql_time).get("EEE MMM dd HH:mm:ss zzz yyyy"));

      java.sql.Timestamp sql_timestamp = new java.sql.Timestamp(90, 5, 20, 10, 40, 10, 0);
      System.out.println("java.sql.Timestamp " + sql_timestamp);
      dt2.fromSqlTimestamp(sql_timestamp);
      System.out.println("java.sql.Timestamp -> Date Time" + dt2.get("EEE MMM dd HH:mm:ss zzz yyyy"));
      System.out.println("java.sql.Timestamp constr Date Time " + new DateTime(0, sql_timestamp).get("EEE MMM dd HH:mm:ss zzz yyyy"));
      
	  for (int i=1; i<13; i++)
	  {
	     // Shows which year each month 01 to 12 falls in for the current date.
	     System.out.println("In what year was month "+i+"? " + DateTime.getYY(Convert.toString(i, 2)));   
	  }

	  // The program ends here, so nothing below this line runs.
	  System.exit(0);
	   
      
      java.util.Date date = new java.util.Date();
      
	  java.util.TimeZone GMT = new java.util.SimpleTimeZone(0, "GMT");
      java.text.DateFormat       DD = new java.text.SimpleDateFormat("dd");;
      DD.setTimeZone(GMT);
      java.text.DateFormat       hhmmss = new java.text.SimpleDateFormat("HHmmss");;
      hhmmss.setTimeZone(GMT);
      java.text.DateFormat       MMDDhhmmss = new java.text.SimpleDateFormat("MMddHHmmss");;
      MMDDhhmmss.setTimeZone(GMT);
      java.text.DateFormat       MMDDYY = new java.text.SimpleDateFormat("MMddyy");;
      MMDDYY.setTimeZone(GMT);
      java.text.DateFormat       MMDD = new java.text.SimpleDateFormat("MMdd");;
      MMDD.setTimeZone(GMT);
      java.text.DateFormat       YY = new java.text.SimpleDateFormat("yy");;
      YY.setTimeZone(GMT);
      java.text.DateFormat formatter = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
      System.out.println(date.toString());
      System.out.println(formatter.format(date));
      formatter.setTimeZone(java.util.TimeZone.getDefault());
      System.out.println(formatter.format(date));
      
      formatter.setTimeZone(GMT);
      System.out.println(formatter.format(date));
      System.out.println("DD: "+DD.format(date));
      System.out.println("hhmmss: "+hhmmss.format(date));
      System.out.println("MMDDhhmmss: "+MMDDhhmmss.format(date));
      System.out.println("MMDDYY: "+MMDDYY.format(date));
      System.out.println("MMDD: "+MMDD.format(date));
      System.out.println("YY: "+YY.format(date));
      
	  java.util.TimeZone zone_a = new java.util.SimpleTimeZone(1*60*60*1000, "");
      java.text.DateFormat   form_a = 
         new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
	  form_a.setTimeZone(zone_a);
	  System.out.println(zone_a.getRawOffset());
      java.text.DateFormat   form_b = 
         new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
	  java.util.TimeZone zone_b = new java.util.SimpleTimeZone(30*60*1000, "");
	  form_b.setTimeZone(zone_b);
	  System.out.println(form_a.format(date));
	  System.out.println(form_b.format(date));


	  DateTime temp = new DateTime(20*60*1000);
	  System.out.println(temp.get("HHmmss"));

	  try{System.in.read();}
      catch (Throwable e) {
	     System.out.println(e.toString());
	  }

	  try{System.in.read();}
      catch (Throwable e) {
	     System.out.println(e.toString());
	  }
   }
}
