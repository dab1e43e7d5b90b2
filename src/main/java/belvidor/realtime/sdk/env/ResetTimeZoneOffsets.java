/*
 * Command-line tool that rewrites timezone offsets in two tables from the JVM's timezone data,
 * with all offsets stored in minutes. main reads at most one argument and then runs two passes in
 * order. updateTimeOffsets rewrites the current offsets of IDs of three characters or fewer in
 * cfg_timezones, but only when forced or when some zone's DST state differs from a day earlier.
 * updateNewTimeOffsets always runs and reconciles cfg_timezones_full through stored procedures: it
 * inserts missing zones, refreshes system-generated rows whose stored DST change has passed, and
 * marks system-generated rows absent from the JVM as deprecated, then prints deprecated IDs and
 * records them as a warning event.
 */
package belvidor.realtime.sdk.env;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.ApplicationSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.DeprecatedTimezonesWarning;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.SupportFrameworkScribe;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Updates the daylight savings and time zone offsets in the 
 * CFG_TIMEZONES and CFG_TIMEZONES_FULL database tables.
 */
public class ResetTimeZoneOffsets 
{
    //  constants ---------------------------------------------------------------------
    //
    private static final int _1_min_in_ms = 60 * 1000;

    
    //  internal classes --------------------------------------------------------------
    //
    class TimezoneEntry
    {
        /**
         * The eight fields mirror, in order, the eight columns returned by cfg_timezones_get_all
         * and the eight parameters of the cfg_timezones procedures; timezone_id is the key of the
         * map built by getStoredIDs.
         */
        String    timezone_id;
        String    display_name;
        /**
         * Offsets are in minutes, as written by populatePreparedStatementForTimezone: the standard
         * one excludes DST and the current one includes it.
         */
        int       standard_utc_offset;
        int       current_utc_offset;
        /**
         * Minutes from the JVM default zone to this zone at the time the row was written, as
         * computed by calculateOffset.
         */
        int       current_local_offset;
        /**
         * Null when the zone had no DST when the row was written; the delta read alongside it then
         * comes back from getInt as 0, since JDBC maps SQL NULL to 0.
         */
        Timestamp next_daylight_savings_change;
        int       next_daylight_savings_change_delta;
        /**
         * One of the Status constants; it decides whether updateNewTimeOffsets refreshes, skips or
         * deprecates the row.
         */
        int       status;

        public TimezoneEntry
        (   String timezone_id_, 
            String display_name_, 
            int standard_utc_offset_, 
            int current_utc_offset_, 
            int current_local_offset_, 
            Timestamp next_daylight_savings_change_, 
            int next_daylight_savings_change_delta_, 
            int status_
        )
        {
            timezone_id                        = timezone_id_;
            display_name                       = display_name_;
            standard_utc_offset                = standard_utc_offset_;
            current_utc_offset                 = current_utc_offset_;
            current_local_offset               = current_local_offset_;
            next_daylight_savings_change       = next_daylight_savings_change_;
            next_daylight_savings_change_delta = next_daylight_savings_change_delta_;
            status                             = status_;
        }
        
        /**
         * Binds the stored values back in the same parameter order, so a row can be rewritten
         * through cfg_timezones_upd without rebuilding it from a TimeZone; the caller may override
         * parameter 8 afterwards, as the deprecation step does.
         */
        public void populatePreparedStatement (PreparedStatement upd_stmt) 
        throws SQLException
        {
            upd_stmt.setString (1, this.timezone_id);
            upd_stmt.setString (2, this.display_name);
            upd_stmt.setInt    (3, this.standard_utc_offset);
            upd_stmt.setInt    (4, this.current_utc_offset);
            upd_stmt.setInt    (5, this.current_local_offset);
            // A missing switch time makes both the time and the delta NULL, so a delta is written
            // only alongside a switch time.
            if (this.next_daylight_savings_change != null)
            {
                upd_stmt.setTimestamp (6, this.next_daylight_savings_change);
                upd_stmt.setInt       (7, this.next_daylight_savings_change_delta);                                
            }
            else
            {
                upd_stmt.setNull      (6, Types.TIMESTAMP);
                upd_stmt.setNull      (7, Types.INTEGER);
            }
            upd_stmt.setInt           (8, this.status);
        }

    }
    
    /**
     * Values stored in column 8 of cfg_timezones_full: rows are inserted as _0_SYSTEM_GENERATED,
     * only such rows are refreshed or deprecated, and _1_CUSTOM_USER_DEFINED rows are never
     * written here.
     */
    public static class Status
    {
        public static final int _0_SYSTEM_GENERATED = 0;
        public static final int _1_CUSTOM_USER_DEFINED = 1;
        public static final int _2_DEPRECATED = 2;
    }
    
    //  private methods ---------------------------------------------------------------
    //
    private ResetTimeZoneOffsets ()
    {
    }
    
    private static void showUsage () 
    {
        System.out.println ("ResetTimeZoneOffsets [args]");
        System.out.println ();
        System.out.println ("args is optional and may be one of:");
        System.out.println ("    -force         force database update");
        System.out.println ("    -?             show this usage");
    }
    
    /**
     * Reports a DST switch within the last day by comparing now with the instant one calendar day
     * earlier in the zone's own calendar, which is 23 or 25 hours back across a switch. Run the
     * day after clocks spring forward, yesterday is standard time and today is daylight time, so
     * the XOR is true and the ID is printed.
     */
    private static boolean hasDLTChangedForTimeZone (TimeZone timezone)
    {
        GregorianCalendar cal = new GregorianCalendar (timezone);
        Date today = cal.getTime ();
        cal.add (Calendar.DATE, -1);
        Date yesterday = cal.getTime ();

        boolean in_dst_today = timezone.inDaylightTime (today);
        boolean in_dst_yesterday = timezone.inDaylightTime (yesterday);

        if (in_dst_today ^ in_dst_yesterday)
        {
            System.out.println ("Zone shifted: " + timezone.getID ());
            return true;
        }

        return false;
    }

    /**
     * Scans every ID the JVM knows, not only the short ones updateTimeOffsets writes, and stops at
     * the first that switched, so a switch in any zone triggers the cfg_timezones pass.
     */
    private static boolean shouldUpdateTimeOffsets ()
    {
        // run through all the time zone ID's checking for changed daylight saving rules
        //
        String [] zones = TimeZone.getAvailableIDs ();
        for (int i = 0; i < zones.length; i++) 
        {
            TimeZone zone = TimeZone.getTimeZone (zones [i]);
            if (hasDLTChangedForTimeZone (zone)) 
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns two values through single-element arrays: the zone's current UTC offset and its
     * offset relative to the JVM default zone, both truncated to minutes by integer division. With
     * the default zone at UTC-4 (-14,400,000 ms) and a zone at UTC+5:30 (19,800,000 ms), the UTC
     * offset is 330 and the local offset is (19,800,000 + 14,400,000) / 60,000 = 570.
     */
    private static void calculateOffset (TimeZone timezone, int [] current_utc_offset, int [] current_local_offset)
    {
        // calculate current timezone offset ...
        //
        TimeZone local_zone = TimeZone.getDefault ();
        GregorianCalendar local_cal = new GregorianCalendar (local_zone);
        int utc_offset_local = local_zone.getOffset (local_cal.getTimeInMillis ());
        
        GregorianCalendar timezone_cal = new GregorianCalendar (timezone);
        int utc_offset_timezone = timezone.getOffset (timezone_cal.getTimeInMillis ());
        
        int utc_offset_local_to_timezone = utc_offset_timezone - utc_offset_local;
        
        current_utc_offset [0] = utc_offset_timezone / _1_min_in_ms;
        current_local_offset [0] = utc_offset_local_to_timezone / _1_min_in_ms;        
    }
    
    /**
     * Shares one connection and one prepared statement across all rows and commits once at the
     * end, so an exception from any update skips the commit and the finally block only runs
     * cleanup.
     */
    private void updateTimeOffsets (boolean forced_update)
    throws SQLException 
    {
        // inform the user what we're doing ...
        //
        System.out.println (
            "Updating timezone time offsets in " + "cfg_timezones" + 
            (forced_update ? " (forced update)" : " (DSV shift occurred)"));

        // run through all the time zone ID's updating daylight
        // saving rules for those that have changed ...
        //
        Connection cn = null;
        PreparedStatement stmt = null;
        try
        {
            cn = JdbcManager.getDefaultConnection ();
            stmt = cn.prepareStatement ("UPDATE cfg_timezones SET current_utc_time_offset=?, current_local_time_offset=? WHERE timezone_code=?");

            String[] zones = TimeZone.getAvailableIDs ();
            
            for (int i = 0; i < zones.length; i++)
            {
                // Only IDs of up to three characters, such as EST or UTC, are written; rows are
                // matched on timezone_code, and an ID with no row simply updates nothing.
                if (zones [i].length () <= 3)
                {
                    TimeZone zone = TimeZone.getTimeZone (zones [i]);
                    
                    // A forced run rewrites every short ID; otherwise only zones that switched
                    // within the last day are rewritten.
                    if (forced_update || hasDLTChangedForTimeZone (zone))
                    {
                        int [] current_utc_offset = {0};
                        int [] current_local_offset = {0};
                        calculateOffset (zone, current_utc_offset, current_local_offset);
        
                        stmt.setInt (1, current_utc_offset [0]);
                        stmt.setInt (2, current_local_offset [0]);
                        stmt.setString (3, zones [i]);
                        stmt.executeUpdate ();
                    }
                }
            }
            JdbcManager.commit (cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup (cn, stmt);
        }
    }
    
    /**
     * Each insert or update opens its own connection and commits at once, so rows written before a
     * failure stay written. The stored rows are read once up front into a map that the loop below
     * consumes.
     */
    private void updateNewTimeOffsets ()
    throws SQLException 
    {
        // inform the user what we're doing ...
        //
        System.out.println ("\nUpdating timezones in " + "cfg_timezones_full" + "...\n");

        // run through all the time zone ID's, adding new ones and updating
        // daylight saving rules for those that have changed ...
        //
        Connection cn = null;
        PreparedStatement upd_stmt = null;
        PreparedStatement ins_stmt = null;
        int count_ins = 0;
        int count_upd = 0;
        String [] zones = TimeZone.getAvailableIDs ();
        // Every ID matched in the loop is removed from this map, so afterwards it holds just the
        // stored rows whose IDs the JVM no longer lists.
        Hashtable zones_in_db = getStoredIDs (); // read all the IDs from the DB at once
        Vector deprecated_entries = new Vector ();
        
        for (int i = 0; i < zones.length; i++)
        {
            TimeZone zone = TimeZone.getTimeZone (zones [i]);
            // A zone missing from the table is inserted with freshly computed values and status
            // _0_SYSTEM_GENERATED.
            if (!zones_in_db.containsKey (zones [i]))
            {
                try
                {
                    cn = JdbcManager.getDefaultConnection ();
                    ins_stmt = cn.prepareStatement ("{CALL cfg_timezones_ins(?,?,?,?,?,?,?,?)}");
                    populatePreparedStatementForTimezone (ins_stmt, zone);
                    ins_stmt.executeUpdate ();
                    JdbcManager.commit (cn, ins_stmt);
                }
                finally
                {
                    JdbcManager.cleanup (cn, ins_stmt);
                }

                System.out.println ("Added new timezone entry: " + zones [i] + " (" + zone.getDisplayName () + ").");
                count_ins++;
            }
            else
            {
                // already exists, remove from the database list of known timezones
                //
                TimezoneEntry tze = (TimezoneEntry) zones_in_db.remove (zones [i]);
                // Custom rows are left untouched, and a deprecated row whose ID the JVM lists
                // again stays deprecated but is still reported.
                if (tze.status == Status._0_SYSTEM_GENERATED)
                {
                    Date right_now = new Date ();
                    // Since && binds tighter than ||, a row is refreshed when it has no stored
                    // switch but the zone now uses DST, or when its stored switch time has already
                    // passed. A zone without DST and with a null stored switch is left alone; once
                    // a stored switch passes, the refresh stores the following one, or NULLs if
                    // the zone no longer uses DST.
                    if (tze.next_daylight_savings_change == null  &&  zone.useDaylightTime () || 
                        tze.next_daylight_savings_change != null  &&  right_now.after (tze.next_daylight_savings_change))
                    {
                        // need to update ...
                        //
                        try
                        {
                            cn = JdbcManager.getDefaultConnection ();
                            upd_stmt = cn.prepareStatement ("{CALL cfg_timezones_upd(?,?,?,?,?,?,?,?)}");
                            populatePreparedStatementForTimezone (upd_stmt, zone);
                            upd_stmt.executeUpdate ();
                            JdbcManager.commit (cn, upd_stmt);
                        }
                        finally
                        {
                            JdbcManager.cleanup (cn, upd_stmt);
                        }

                        System.out.println ("Updated timezone entry: " + zones [i] + " (" + zone.getDisplayName () + ").");
                        count_upd++;
                    }
                }
                else if (tze.status == Status._2_DEPRECATED)
                {
                    deprecated_entries.add (tze.timezone_id);
                }
            }
        }
        
        // now all entries left in zones_in_db are unknown entries ...
        //
        for (Enumeration unknown_entries = zones_in_db.elements (); unknown_entries.hasMoreElements (); )
        {
            TimezoneEntry tze = (TimezoneEntry) unknown_entries.nextElement ();
            if (tze.status == Status._0_SYSTEM_GENERATED)
            {
                // an unknown, update its status to "deprecated" and report this ...
                //
                try
                {
                    cn = JdbcManager.getDefaultConnection ();
                    upd_stmt = cn.prepareStatement ("{CALL cfg_timezones_upd(?,?,?,?,?,?,?,?)}");
                    // The zone cannot be rebuilt from the JVM, so the stored values are rebound
                    // unchanged and only the status parameter is replaced with _2_DEPRECATED.
                    tze.populatePreparedStatement (upd_stmt);
                    upd_stmt.setInt (8, Status._2_DEPRECATED);
                    upd_stmt.executeUpdate ();
                    JdbcManager.commit (cn, upd_stmt);
                }
                finally
                {
                    JdbcManager.cleanup (cn, upd_stmt);
                }

                deprecated_entries.add (tze.timezone_id);
                System.out.println ("Deprecated timezone: " + tze.timezone_id + "");
            }
            else if (tze.status == Status._1_CUSTOM_USER_DEFINED)
            {
                // a custom user defined timezone id, ignore it ...
                //
                System.out.println ("Skipped custom/user defined timezone: " + tze.timezone_id + "");
            }
            else if (tze.status == Status._2_DEPRECATED)
            {
                deprecated_entries.add (tze.timezone_id);
                System.out.println ("Skipped previously deprecated timezone: " + tze.timezone_id + "");
            }
        }
        
        // any deprecated entries?
        //
        if (deprecated_entries.isEmpty ())
        {
            System.out.println ("\nNo deprecated timezone entries are present in the database.");
        }
        else
        {
            // yes, there were deprecated entries, give the user a warning
            //
            System.out.println ("\n" + deprecated_entries.size () + " deprecated timezone entries " +
                "are present in the database: \n");
            
            // The list starts with a newline and puts each ID on its own line, indented by three
            // spaces; the event receives the count and this list as its two strings.
            Enumeration e = deprecated_entries.elements ();
            String depr_entry_list = "\n";
            while (e.hasMoreElements ())
            {
                depr_entry_list = depr_entry_list + "   " + (String) e.nextElement () + "\n";
            }
            System.out.println (depr_entry_list);
            EventRecorder.recordEvent (new DeprecatedTimezonesWarning (
                new String [] 
            {
                String.valueOf (deprecated_entries.size ()),
                depr_entry_list
            }));
        }
        
        System.out.println ("new entries added: " + String.valueOf (count_ins));
        System.out.println ("  entries updated: " + String.valueOf (count_upd) + "\n");
    }
    
    /**
     * Binds the eight parameters shared by cfg_timezones_ins and cfg_timezones_upd from a JVM
     * zone. The standard offset comes from getRawOffset and excludes DST, so a zone at UTC-5
     * stores -300 here even while its current offset is -240 in daylight time.
     */
    private static void populatePreparedStatementForTimezone (PreparedStatement stmt, TimeZone zone)
    throws SQLException
    {
        // calculate offsets for zone ...
        //
        int standard_utc_offset = zone.getRawOffset () / _1_min_in_ms;
        int [] current_utc_offset = {0};
        int [] current_local_offset = {0};
        calculateOffset (zone, current_utc_offset, current_local_offset);
    
        stmt.setString (1, zone.getID ());
        stmt.setString (2, zone.getDisplayName ());
        stmt.setInt (3, standard_utc_offset);
        stmt.setInt (4, current_utc_offset [0]);
        stmt.setInt (5, current_local_offset [0]);

        // The switch time and delta are both NULL for zones without DST, matching how
        // TimezoneEntry binds a null switch.
        Calendar next_dst_change = nextDaylightSavingSwitch (zone);
        if (next_dst_change != null)
        {
            stmt.setTimestamp (6, new Timestamp (next_dst_change.getTimeInMillis ()));
            stmt.setInt (7, nextDaylightSavingsDelta (next_dst_change));
        }
        else
        {
            stmt.setNull (6, Types.TIMESTAMP);
            stmt.setNull (7, Types.INTEGER);
        }

        // entries written by this program are always system generated
        //
        stmt.setInt (8, Status._0_SYSTEM_GENERATED);
    }

    /**
     * Loads every stored row into a Hashtable keyed by timezone ID; if two rows share an ID, the
     * later row replaces the earlier. All rows are read before the commit and cleanup run.
     */
    private Hashtable getStoredIDs () 
    throws SQLException 
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Hashtable zones_in_db = new Hashtable ();
        try
        {
            cn = JdbcManager.getDefaultConnection ();
            stmt = cn.prepareStatement ("{CALL cfg_timezones_get_all}");
            rs = stmt.executeQuery ();
            while (rs.next ()) 
            {
                TimezoneEntry tze = new TimezoneEntry (
                    rs.getString (1), 
                    rs.getString (2), 
                    rs.getInt (3), 
                    rs.getInt (4), 
                    rs.getInt (5), 
                    rs.getTimestamp (6), 
                    rs.getInt (7), 
                    rs.getInt (8));

                zones_in_db.put (tze.timezone_id, tze);
            }
            JdbcManager.commit (cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup (cn, stmt, rs);
        }
        return zones_in_db;
    }

    /**
     * Finds the next DST transition in two stages. First it slides a 60-day window forward from
     * now until the DST state differs at its two ends; a switch 100 days away fails the window [0,
     * 60] and is caught by [60, 120]. Then it bisects that window by milliseconds, about 33 rounds
     * for 60 days, until last and next meet at the switch instant, and it returns last in the
     * zone's calendar.
     */
    private static Calendar nextDaylightSavingSwitch (TimeZone zone)
    {
        if (! zone.useDaylightTime ())
        {
            return null;
        }
        else
        {
            // get calendar objects representing last and next switch ...
            //
            Calendar last = new GregorianCalendar (zone);
            Calendar next = (Calendar) last.clone ();
            // mid uses the default zone, but only its instant is read, so its zone does not affect
            // the comparisons.
            Calendar mid = new GregorianCalendar ();
            
            // step forward in 60 day increments until the dst state differs ...
            //
            next.add (Calendar.DAY_OF_YEAR, 60);
            while (zone.inDaylightTime (last.getTime ()) == zone.inDaylightTime (next.getTime ()))
            {
                last.add (Calendar.DAY_OF_YEAR, 60);
                next.add (Calendar.DAY_OF_YEAR, 60);
            }
            
            // find switch in dst/std ...
            //
            long last_time = last.getTimeInMillis ();
            long next_time = next.getTimeInMillis ();
            long mid_time = 0;
            
            while (last_time < next_time)
            {
                // bisect ...
                //
                mid_time = (last_time + next_time) / 2;
                mid.setTimeInMillis (mid_time);
                if (zone.inDaylightTime (mid.getTime ()) == zone.inDaylightTime (last.getTime ()))
                {
                    last_time = mid_time + 1;
                    last.setTimeInMillis (last_time);
                }
                else
                {
                    next_time = mid_time;
                    next.setTimeInMillis (next_time);
                }
            }
    
            return last;
        }
    }
    
    /**
     * Measures the size of a switch by reading DST_OFFSET one second before and one second after
     * it, and returns the after value minus the before value in minutes. Springing forward by an
     * hour gives (3,600,000 - 0) / 60,000 = 60, and falling back gives -60.
     */
    private static int nextDaylightSavingsDelta (Calendar last)
    {
        TimeZone zone = last.getTimeZone ();
        Calendar one_sec_before_switch = (Calendar) last.clone ();
        Calendar one_sec_after_switch = (Calendar) last.clone ();
        one_sec_before_switch.add (Calendar.SECOND, -1);
        one_sec_after_switch.add (Calendar.SECOND, 1);

        if (zone.useDaylightTime () && 
            zone.inDaylightTime (one_sec_after_switch.getTime ()) != 
                zone.inDaylightTime (one_sec_before_switch.getTime ()))
        {
            long delta_ms = -(one_sec_before_switch.get (Calendar.DST_OFFSET) - 
                one_sec_after_switch.get (Calendar.DST_OFFSET));
            return (int) (delta_ms / _1_min_in_ms);
        }
        else
        {
            // DST delta could not be calculated. We should never get here,
            // as the zone should have DST saving support.
            //
            System.out.println ("\nDST delta could not be calculated for " + zone.getDisplayName () + ".");

            // 0 is stored as the delta when no DST state change is seen across the two-second span
            // around the given instant.
            return 0;
        }
    }

    /**
     * Calculates and updates the daylight and timezone offsets in the system
     * for all timezones supported by the java vm.
     * 
     * It is safe to call repeatedly for checking DST shifts.
     * 
     * @param args (optional)
     *   -force      forces the database update
     *   -uninstall  exits without doing anything
     *   anything else shows the usage
     */
    public static void main (String [] args) 
    {
        // initialize db access and event recording
        //
        JdbcManager.initialize (ResetTimeZoneOffsets.class.getName ());
        
        // Both scribes are registered before updateNewTimeOffsets or the error handler below
        // records any event.
        EventRecorder.register (new EventLogScribe ("ResetTimeZoneOffsets"));
        EventRecorder.register (new SupportFrameworkScribe (new ApplicationSupportStrategy ()));
        
        ResetTimeZoneOffsets reset_timezone_offsets = new ResetTimeZoneOffsets ();
        try 
        {
            boolean forced_update = false;
            // Only the first argument is examined and any further ones are ignored; with no
            // arguments, the cfg_timezones pass runs only if a DST shift is detected.
            if (args != null && args.length > 0)
            {
                if (args [0].equalsIgnoreCase ("-force"))
                {
                    forced_update = true;
                }
                else if (args [0].equalsIgnoreCase ("-uninstall"))
                {
                    // nothing to do on uninstall ...
                    //
                    System.exit (0);
                }
                else
                {
                    showUsage ();
                    // An unrecognised argument, including -?, prints the usage and exits with
                    // status 1 without touching the database.
                    System.exit (1);
                }
            }
            
            // The cfg_timezones pass depends on a detected shift or -force, but the
            // cfg_timezones_full pass below runs either way.
            if (forced_update || shouldUpdateTimeOffsets ()) 
            {
                // and do it ...
                //
                reset_timezone_offsets.updateTimeOffsets (forced_update);
            }
            else
            {
                System.out.println ("No DSV shifts occurred for old (three-letter) timezone IDs");
            }
            reset_timezone_offsets.updateNewTimeOffsets ();
        }
        catch (Exception e)
        {
            // Any exception from either pass is printed and recorded as an event, and the process
            // exits with status 1; since each full-table row commits separately, rows written
            // before the exception remain.
            e.printStackTrace ();
            System.out.println (e);
            EventRecorder.recordEvent (e);
            System.exit (1);
        }
        
        System.exit (0);
    }
}
