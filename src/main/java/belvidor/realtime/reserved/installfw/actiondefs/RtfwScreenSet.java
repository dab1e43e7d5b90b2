/*
 * Extends the installer's screen set with two adder methods, one taking a sensitive-data migration
 * screen and one a remote monitor info screen, each passing its argument to the inherited add.
 */
package belvidor.realtime.reserved.installfw.actiondefs;

import belvidor.realtime.reserved.installfw.actiondefs.screens.RemoteMonitorInfoScreen;
import belvidor.realtime.reserved.installfw.actiondefs.screens.SensitiveDataMigrationScreen;
import belvidor.realtime.sdk.installfw.actiondefs.ScreenSet;

public class RtfwScreenSet extends ScreenSet
{
    public void addSensitiveDataPciMigration(SensitiveDataMigrationScreen protect_data)
    {
        this.add( protect_data);
    }
    
    public void addRemoteMonitorInfo( RemoteMonitorInfoScreen remote_monitor)
    {
        this.add( remote_monitor);
    }
}
