package belvidor.realtime.sdk.installfw.actiondefs.screens;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Status;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.ui.dialogs.ErrorDialog;
import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;

/**
 * Used to explain the forceguest policy that is enabled by default on XP when 
 * not installed to a domain and give an option to change it..
 * <p> 
 * <b>Description:</b>
 * <p>
 * Used to explain the forceguest policy that is enabled by default on XP when 
 * not installed to a domain and give an option to change it.. 
 */
public class XpForceGuestScreen extends MessageScreen {
    /**
     * The name of the registry key containing the forceguest value.
     */
    public static final String GUEST_KEY =
            "SYSTEM\\CurrentControlSet\\Control\\Lsa";
    
    /**
     * Initialize the screen. 
     */    
    public void init() {
        setTitle(Messages.getString("XpForceGuestScreen.Title"));
        setMessage(Messages.getString("XpForceGuestScreen.Message"));
        setText(Messages.getString("XpForceGuestScreen.Description"));
        setSeverity("warning");
        
    } // init

    /**
     * Called by the framework to complete the screen.
     * 
     * @return True if the screen completed successfully, otherwise false.
     */    
    public boolean complete() {
        try {
            // Root key 2 opened with access mode 2 (set value)
            RegistryKey key = new RegistryKey(2, GUEST_KEY, 2);
            
            // Writing 0 turns the forceguest policy off.
            key.setValue("forceguest", 0);
                        
        } // try
        catch (RegistryException e) {
            Status status = new Status(this, null,
                    Messages.getString("XpForceGuestScreen.UpdateError"),
                    1, e);
            
            // The failure is shown to the user, and returning false keeps the wizard on this
            // screen.
            ErrorDialog.openError(getShell(), getTitle(), null, status, true);
            
            return false;
        
        } // catch
        
        return true;
        
    } // complete
    
    /**
     * Determines if the screen should show or not.
     * 
     * @return True if the screen should be shown, otherwise false.
     */
    public boolean shouldShow() {
        // The base class check runs first, so a hidden message screen stays hidden even on XP.
        if(super.shouldShow() == false) {
            return false;        
        
        } // if 
        
        // The screen only applies to the Windows XP family; on all other platforms it is never
        // shown.
        if(PlatformHelper.getInstance().isFamily("windows xp")) {
            return isForceGuestEnabled();
        
        } // if
        
        return false;
        
    } // shouldShow

    //=========================================================================
    // Other methods
    //=========================================================================

    /**
     * Returns true if the force guest policy is enabled on the XP platform.
     * 
     * @return True if the force guest policy is enabled on the XP platform.
     */    
    public boolean isForceGuestEnabled() {
        try {
            // Root key 2 opened with access mode 1 (query value)
            RegistryKey key = new RegistryKey(2, GUEST_KEY, 1);

            // A missing value reads as 0, which counts as disabled.
            int value = key.getIntValue("forceguest", 0);

            // Only the exact value 1 counts as enabled; any other number is treated as disabled.
            if (value != 1) {
                return false;
                
            } // if
                        
            return true;

        } // try
        catch (RegistryException e) {
            // A failed registry read stops the install instead of silently skipping the screen.
            throw new InstallException("Unable to determine if force guest option is enabled (checking registry key \"SYSTEM\\CurrentControlSet\\Control\\Lsa\\forceguest\").",
                    1, e);
            
        } // catch
              
    } // isForceGuestEnabled
    
} // class XpForceGuestScreen
