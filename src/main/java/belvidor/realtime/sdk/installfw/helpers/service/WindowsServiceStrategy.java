package belvidor.realtime.sdk.installfw.helpers.service;

import java.util.ArrayList;
import java.util.Iterator;

import belvidor.realtime.sdk.installfw.helpers.ServiceHelper;
import belvidor.realtime.sdk.installfw.typedefs.Service;
import belvidor.realtime.sdk.util.win32.Win32ServiceManager;
import belvidor.realtime.sdk.util.win32.Win32ServiceNotFound;

/**
 * This class encapsulates the code used to manage services under the
 * Windows environment.
 */
public class WindowsServiceStrategy extends AServiceStrategy
{
    //
    //  Implementation of AServiceStrategy abstract methods
    //
    /**
     * Creates the given service.
     *
     * @param serviceName the name of the service to create.
     * @param serviceDisplayName the display name of the service.
     * @param serviceDescription the description of the service.
     * @param serviceImagePath the path to the service executable.
     * @param username the user name to use for the logon account.
     * @param password the password for the logon account.
     *
     * @exception Exception Thrown if there was a problem in the creation of
     * the service.
     */
    public void createService(String serviceName, String serviceDisplayName, String serviceDescription, String serviceImagePath, String username, String password) throws Exception
    {
        Win32ServiceManager.getInstance().createService(serviceName, serviceDisplayName, serviceDescription, serviceImagePath, username, password);
    }

    /**
     * Deletes the given service.
     *
     * @param serviceName the name of the service to delete.
     *
     * @exception Exception Thrown if there was a problem in the deletion of
     * the service.
     */
    public void deleteService(String serviceName) throws Exception
    {
        Win32ServiceManager.getInstance().deleteService(serviceName);
    }

    /**
     * Retrieves the given service.
     *
     * @param serviceName the name of the service to look for.
     *
     * @return the queried service.
     *
     * @exception Exception Thrown if there was a problem in the retrieval of
     * the service.
     */
    public Service getService(String serviceName) throws Exception
    {
        Service service = new Service();
        // Each property is read in a separate call to the service manager.
        String displayName = Win32ServiceManager.getInstance().getDisplayName(serviceName);
        String description = Win32ServiceManager.getInstance().getDescription(serviceName);
        String imagePath = Win32ServiceManager.getInstance().getImagePath(serviceName);

        service.setDisplayName(displayName);
        service.setDescription(description);
        service.setImagePath(imagePath);

        return service;
    }

    /**
     * Retrieves all the services.
     *
     * @return an ArrayList of all services found on the system.
     *
     * @exception Exception Thrown if there was a problem in the retrieval of
     * the services.
     */
    public ArrayList getAllServices() throws Exception
    {
        return Win32ServiceManager.getInstance().getAllServices();
    }

    /**
     * Retrieves all Belvidor services.
     *
     * @return an ArrayList of all Belvidor services found on the system.
     *
     * @exception Exception Thrown if there was a problem in the retrieval of
     * the services.
     */
    public ArrayList getBelvidorServices() throws Exception
    {

        ArrayList belvidor_services = new ArrayList();
        ArrayList all_services = Win32ServiceManager.getInstance().getAllServices();

        Iterator services_iter = all_services.iterator();
        while (services_iter.hasNext())
        {
            String service_name = (String) services_iter.next();
            // This goes through ServiceHelper rather than this strategy, so it uses whichever
            // strategy that helper holds. A missing display name would throw NullPointerException
            // here.
            Service service = ServiceHelper.getInstance().getService(service_name);
            // Services are classified only by a display name that starts with "Belvidor", with
            // case mattering.
            if (service.getDisplayName().startsWith("Belvidor"))
            {
                belvidor_services.add(service_name);
            }
        }

        return belvidor_services;
    }

    /**
     * Grants the given user logon as a service rights.
     *
     * @param username the username to grant the logon rights to.
     *
     * @exception Exception Thrown if there was a problem in granting the
     * logon rights.
     */
    public void grantServiceLogonPrivilege(String username) throws Exception
    {
        Win32ServiceManager.getInstance().grantServiceLogonPrivilege(username);
    }

    /**
     * Checks to see if the given service account has the rights required to log on
     * as a service.
     *
     * @param serviceName the service name whose user account must be checked

     * @return true if the given account has the necessary rights, false otherwise.
     *
     * @exception Exception Thrown if there was a problem in the retrieval of the
     * logon rights.
     */
    public boolean hasServiceLogonPrivilege(String serviceName) throws Exception
    {
        return Win32ServiceManager.getInstance().hasServiceLogonPrivilege(serviceName);

    }

    /**
     * Checks to see if the given service has the paused status.
     *
     * @param serviceName the service name whose status must be checked.
     *
     * @return true if the given service has the paused status, false otherwise.
     *
     * @exception Exception Thrown if there was a problem in the retrieval of the
     * service.
     */
    public boolean isServicePaused(String serviceName) throws Exception
    {
        try
        {
            return Win32ServiceManager.getInstance().isServicePaused(serviceName);
        }
        catch (Win32ServiceNotFound ssnf)
        {
            // A service that is not found is reported as not paused rather than as an error.
            return false;
        }
    }

    /**
     * Checks to see if the given service has the started status.
     *
     * @param serviceName the service name whose status must be checked.
     *
     * @return true if the given service has the started status, false otherwise.
     *
     * @exception Exception Thrown if there was a problem in the retrieval of the
     * service.
     */
    public boolean isServiceStarted(String serviceName) throws Exception
    {
        try
        {
            return Win32ServiceManager.getInstance().isServiceStarted(serviceName);
        }
        catch (Win32ServiceNotFound ssnf)
        {
            return false;
        }
    }

    /**
     * Checks to see if the given service has the stopped status.
     *
     * @param serviceName the service name whose status must be checked.
     *
     * @return true if the given service has the stopped status or does not
     * exist, false otherwise.
     *
     * @exception Exception Thrown if there was a problem in the retrieval of the
     * service.
     */
    public boolean isServiceStopped(String serviceName) throws Exception
    {
        try
        {
            return Win32ServiceManager.getInstance().isServiceStopped(serviceName);
        }
        catch (Win32ServiceNotFound ssnf)
        {
            // A missing service counts as stopped, so a check that waits for the service to stop
            // succeeds after it has been deleted.
            return true;
        }
    }

    /**
     * Tests to see if the given user can log on as a service with the given username
     * and password.
     *
     * @param username the username of the account to test.
     * @param serviceAccessDomain the domain that the username belongs to.
     * @param serviceAccessPassword the password associated to the account.
     *
     * @exception Exception Thrown if the given users credentials used to
     * access a service could not be validated.
     */
    public void testLogonAsService(String username, String serviceAccessDomain, String serviceAccessPassword) throws Exception
    {
        Win32ServiceManager.getInstance().testLogonAsService(username, serviceAccessDomain, serviceAccessPassword);
    }
}
