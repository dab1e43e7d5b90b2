/*
 * Registers an operating system service from a nested Service element, optionally run under a
 * ServiceAccount. execute starts from the credentials on the service itself and replaces them with
 * the account's when one is given. It may grant the account the service logon privilege, then
 * passes name, display name, description, image path and credentials to the shared ServiceHelper.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ServiceHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.Service;
import belvidor.realtime.sdk.installfw.typedefs.ServiceAccount;

public class CreateService extends AAction {
    // Members
    private Service        service = null;
    private ServiceAccount service_account = null;
    
    // Methods
    public void addService(Service service) {
        this.service = service;
    }
    
    
    /**
     * Holds the service account.
     * 
     * @param the service account.
     */
    public void addServiceAccount(ServiceAccount service_account) {
        this.service_account = service_account;
    }

    
    // Documentation Inherited
    @Override
    public void init() throws InstallException {
        // Only the service is required; the account is optional.
        if (service == null) {
            throw new AttributeNotSetException(this, "service");
        }
    }

    
    // Documentation Inherited
    @Override
    public void execute(IProgressMonitor monitor) throws InstallException {
        log("Creating service \"" + service.getName() + "\"", monitor);
        
        String username = service.getUsername();
        String password = service.getPassword();
        
        if (service_account != null) {
            username = service_account.getUsername();
            if (username == null || username.trim().length() == 0) {
                throw new InstallException(this, "Error occurred while creating the \"" + service.getName() + "\" service. The username for the service account has not been specified or is empty.", 1);
            }
            username = service_account.getDomain() + "\\" + username;
            password = service_account.getPassword();
            
            // Grant "run as service logon" privilege to the account
            if (service_account.shouldGrantServiceLogon()) {
                // This runs before the try block below, so a failure here is not wrapped in the
                // create-service InstallException.
                service_account.getServiceAccountStrategy().grantRunAsServicePrivilege();
            }
        }
        
        try {
            ServiceHelper.getInstance().createService(service.getName(), service.getDisplayName(), service.getDescription(), service.getImagePath(), username, password);
        }
        catch (Exception e) {
            throw new InstallException(this, "Error occurred while creating service \"" + service.getName() + "\".", 1, e);
        }
    }
}
