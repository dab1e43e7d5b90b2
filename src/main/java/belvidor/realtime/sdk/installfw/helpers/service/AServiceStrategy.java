/*
 * Declares the service operations a platform strategy supplies: creating and deleting services,
 * looking one up, listing all or only Belvidor services, managing logon-as-service rights,
 * reporting run status and testing logon credentials. Every method declares a plain Exception, so
 * callers handle platform failures generically.
 */
package belvidor.realtime.sdk.installfw.helpers.service;

import java.util.ArrayList;

import belvidor.realtime.sdk.installfw.typedefs.Service;

/**
 * This is the base class for all service strategies.
 * <br><br>
 */
public abstract class AServiceStrategy
{
    public abstract void createService(String serviceName, String serviceDisplayName, String serviceDescription, String serviceImagePath, String username, String password) throws Exception;

    public abstract void deleteService(String serviceName) throws Exception;

    public abstract Service getService(String serviceName) throws Exception;

    public abstract ArrayList getAllServices() throws Exception;

    /**
     * Both shown subclasses return service names as strings here, not Service objects.
     */
    public abstract ArrayList getBelvidorServices() throws Exception;

    public abstract void grantServiceLogonPrivilege(String username) throws Exception;

    public abstract boolean hasServiceLogonPrivilege(String username) throws Exception;

    public abstract boolean isServicePaused(String serviceName) throws Exception;

    public abstract boolean isServiceStarted(String serviceName) throws Exception;

    public abstract boolean isServiceStopped(String serviceName) throws Exception;

    public abstract void testLogonAsService(String username, String domain, String password) throws Exception;

}
