/*
 * Periodically flushes each PerfMap passed to startInstance. The first call starts one daemon
 * thread, but only if the app queue exists and the refresh interval is positive; later maps are
 * still recorded even when no thread runs. The thread sleeps for the interval, then flushes every
 * listed map, until the app queue closes.
 */
package belvidor.realtime.sdk.util.perfmon;

import java.util.Vector;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;

class RefreshThread implements Runnable
{
    private static Thread thread;
    private static Vector maps = new Vector();
    private static PerfMap[] map_list = new PerfMap[0];
    
    
    private RefreshThread() 
    {
        thread = new Thread(this, "PerfMonMap Refresh Thread");
        thread.setDaemon(true);
        thread.start();
    }
    
    
    public static synchronized void startInstance(PerfMap map)
    {
        if(App.getQueue() != null && thread == null && refresh_interval > 0)
            new RefreshThread();
        
        maps.addElement(map);
        // The array is rebuilt under the class lock, and run() reads it under the same lock, so a
        // flush pass never sees a half-built list.
        map_list = new PerfMap[maps.size()];
        maps.copyInto(map_list);
    }
    

    public void run()
    {
        while(App.getQueue().isClosed() == false)
        {
            try
            {
                Thread.sleep(refresh_interval);   
            
                synchronized(RefreshThread.class)
                {
                    for(int i=0; i<map_list.length; i++)
                        map_list[i].flush();
                }
            }
            catch(Throwable e)
            {
                EventRecorder.recordEvent(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Read once when the class loads; a value of zero or less means startInstance never starts the
     * thread.
     */
    private static int refresh_interval = SystemProperties.getPerfmonRefreshInterval();
}
