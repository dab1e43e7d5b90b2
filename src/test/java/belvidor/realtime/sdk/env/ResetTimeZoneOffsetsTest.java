package belvidor.realtime.sdk.env;

import static belvidor.realtime.sdk.util.ToolRun.query;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

/**
 * ResetTimeZoneOffsets, run as its user runs it against the stand-in database (cfg_timezones and
 * cfg_timezones_full, src/main/sql/70_maintenance.sql): -force sets the offsets of the three-letter
 * zones, adds every zone the JVM knows and deprecates a generated zone that it no longer knows;
 * -uninstall does nothing, and any other argument shows the usage and exits with 1.
 */
public class ResetTimeZoneOffsetsTest
{
    @Test
    public void forceSetsTheOffsetsAddsTheZonesAndDeprecatesAnUnknownOne() throws Exception
    {
        // Both rows are cleared, so "Added new timezone entry: Europe/London" appears on every
        // run. Mars/Olympus is then inserted as a zone the JVM does not know.
        update("DELETE FROM cfg_timezones_full WHERE timezone_id IN ('Europe/London', 'Mars/Olympus')");
        update("INSERT INTO cfg_timezones_full VALUES ('Mars/Olympus', 'Olympus Time', 0, 0, 0, NULL, NULL, 0)");
        // JST is set to a wrong offset so that the asserted 540 can only come from the forced
        // update.
        update("UPDATE cfg_timezones SET current_utc_time_offset = 1, current_local_time_offset = 1 WHERE timezone_code = 'JST'");

        String output = run(0, ResetTimeZoneOffsets.class.getName(), "-force");
        assertTrue(output, output.contains("Updating timezone time offsets in cfg_timezones (forced update)"));
        assertTrue(output, output.contains("Added new timezone entry: Europe/London"));
        assertTrue(output, output.contains("Deprecated timezone: Mars/Olympus"));

        // The local offset in minutes of the default zone now. The tool's child JVM is taken to
        // share it. In a UTC+1 zone this is 60, so JST's local offset is 540 - 60 = 480.
        int local = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        assertEquals("540", query("SELECT current_utc_time_offset FROM cfg_timezones WHERE timezone_code = 'JST'"));
        assertEquals(String.valueOf(540 - local), query("SELECT current_local_time_offset FROM cfg_timezones WHERE timezone_code = 'JST'"));
        assertEquals("0", query("SELECT standard_utc_offset FROM cfg_timezones_full WHERE timezone_id = 'Europe/London'"));
        assertEquals("60", query("SELECT next_dst_change_delta FROM cfg_timezones_full WHERE timezone_id = 'Europe/London'"));
        // 2 is the status the forced run writes for the zone it reports as deprecated.
        assertEquals("2", query("SELECT status FROM cfg_timezones_full WHERE timezone_id = 'Mars/Olympus'"));
        update("DELETE FROM cfg_timezones_full WHERE timezone_id = 'Mars/Olympus'");
    }

    @Test
    public void uninstallDoesNothingAndAnUnknownArgumentShowsTheUsage() throws Exception
    {
        // SLF4J start-up lines are stripped, so only the tool's own output has to be empty.
        assertEquals("", run(0, ResetTimeZoneOffsets.class.getName(), "-uninstall").replaceAll("SLF4J.*\n", ""));
        String output = run(1, ResetTimeZoneOffsets.class.getName(), "-now");
        assertTrue(output, output.contains("ResetTimeZoneOffsets [args]"));
    }
}
