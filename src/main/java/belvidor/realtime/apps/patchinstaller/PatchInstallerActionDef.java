/*
 * Runs the patch installation screen as an install action: init creates and initializes the
 * screen, and execute then drives it by project mode. init must run before execute, because screen
 * stays null until then.
 */
package belvidor.realtime.apps.patchinstaller;

import belvidor.realtime.apps.patchinstaller.screen.PatchInstallationScreen;
import belvidor.realtime.sdk.installfw.actiondefs.AAction;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class
PatchInstallerActionDef extends AAction
{
	PatchInstallationScreen screen = null;
	
    /**
     * A mode other than silent or graphical leaves the screen untouched.
     */
    public void 
    execute(IProgressMonitor monitor)
    {
        // Mode 3: unattended installation
        if (getProject().getMode() == Project.InstallMode.SILENT)
        {
        	// The unattended run happens only when the screen reports that it handles unattended
        	// mode.
        	if (screen.handleUnattended())
        	{
        		screen.executeUnattended();
        	}
        }
        // Mode 1: interactive installation
        else if (getProject().getMode() == Project.InstallMode.GRAPHICAL)
        {
        	screen.setBlockOnOpen(true);
			screen.open();
        }
    }
    
    public void
    init()
    {
    	screen = new PatchInstallationScreen(this);
    	screen.init();
    }
}
