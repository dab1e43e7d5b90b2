/*
 * Installs one AsyncSocketImplFactory as the socket factory for both ServerSocket and Socket, at
 * most once per process, guarded by a static lock and flag.
 */
package belvidor.realtime.sdk.ipc;

import java.net.ServerSocket;
import java.net.Socket;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

class
SocketFactoryManager
{
    private static boolean factory_has_been_set = false;
    private static Object mutex = new Object();
    
    static void
    setBelvidorSocketFactory()
    {
        synchronized(mutex)
        {
            if(!factory_has_been_set)
            {
                AsyncSocketImplFactory factory = new AsyncSocketImplFactory();
                try
                {  
                    ServerSocket.setSocketFactory(factory);
                    Socket.setSocketImplFactory(factory);
                    // Set only after both calls return, so a failure is recorded and a later call
                    // tries again.
                    factory_has_been_set = true;
                }
                catch(Exception e)
                {
                    // Setting the factories can throw IOException or SecurityException
                    EventRecorder.recordEvent(e);
                }
            }
        }
    }
}
