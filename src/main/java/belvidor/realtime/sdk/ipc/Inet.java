package belvidor.realtime.sdk.ipc;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility methods for IP addresses.
 */
public class Inet
{
    private Inet()
    {
    };    // No instances of this class allowed
    
    /** 
     * Localhost address
     * 
     * 127.0.0.1 is the default address that refers to the local host or this machine.
     * 
     * */
    private static byte[] localhost =
    {
        127, 0, 0, 1 
    };
    /**
     * Filled once at class load. It stays null if the local host cannot be resolved, and then
     * getIp(String) with null returns null.
     */
    private static String local_ip;
    private static String local_hostname;
    
    public static final String UNKNOWN_HOST = "unknown host";
    
    static
    {
        try
        {
            InetAddress addr = InetAddress.getLocalHost();

            try
            {
                // Only the first four bytes are read by getIp(byte[]), which assumes an IPv4
                // address.
                byte[] raw_ip = addr.getAddress();
                local_ip = getIp(raw_ip);
            }
            catch (Throwable e)
            {
                System.out.println(e);
                System.out.println("Fatal Error: Local host can not be resolved");
            }

            try
            {
                local_hostname = addr.getHostName();
            }
            catch (Throwable e)
            {
                // not the end of the world
                local_hostname = UNKNOWN_HOST;
            }
        }
        catch (UnknownHostException e)
        {
            System.out.println(e);
            System.out.println("Fatal Error: Local host can not be resolved");
        }
    }
    
    /**
     * Return hostname of localhost
     * 
     * @return The host name, or UNKNOWN_HOST if it could not be resolved.
     */
    
    public static String getLocalHostName()
    {
        if(local_hostname == null)
        {
            return UNKNOWN_HOST;
        }

        return local_hostname;
    }
    
    public static boolean isValidIPv4Address(String ip_address)
    {
        return ip_address.matches("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b"); 
    }

    /**
     * Format the first four bytes of a raw address in dotted decimal notation.
     */
    private static String getIp(byte[] raw_ip)
    {
        return (
            String.valueOf(((int) raw_ip[0] & 0xff)) + "." + String.valueOf(((int) raw_ip[1] & 0xff)) + "." + String.valueOf(((int) raw_ip[2] & 0xff)) + "." + String.valueOf(((int) raw_ip[3] & 0xff)));
    }

    /** 
     * Resolve ip address and return it in dotted notation
     * 
     * @param address The address
     * @return Dotted decimal address
     */
    public static String getIp(InetAddress address)
    {
        byte[] raw_ip = address.getAddress();

        // resolve localhost to the address of this machine
        if((localhost.length == raw_ip.length)
            & (localhost[0] == raw_ip[0])
            & (localhost[1] == raw_ip[1])
            & (localhost[2] == raw_ip[2 ])
            & (localhost[3] == raw_ip[3 ]))
        {
            return local_ip;
        }
        else
        {
            return getIp(raw_ip);
        }
    }

    /** 
     * Resolve ip address and return it in dotted notation
     * 
     * @param address Dot notated address or host name
     * @return Dotted decimal address
     */
    public static String getIp(String address) throws UnknownHostException
    {
        // A null address means this machine.
        if(address == null)
        {
            return local_ip;
        }

        InetAddress ip = InetAddress.getByName(address);

        return getIp(ip);
    }  
}
