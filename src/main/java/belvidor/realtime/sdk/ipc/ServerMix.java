/*
 * Test driver thread that keeps disturbing a DummyServerSap without end: it closes and reopens the
 * sap's server sap, purges its queues, and closes connections picked at random, printing each
 * numbered step. Its timing comes from static constants of DummyClientSap, and the loop stops only
 * when something thrown reaches the outer catch.
 */
package belvidor.realtime.sdk.ipc;

import java.util.Enumeration;

class
ServerMix
extends Thread
{
    DummyServerSap ssap;

    ServerMix(DummyServerSap ssap)
    {
        this.ssap = ssap;
    }

    public void
    run()
    {
        // Protocol 11 raises the shared DummyClientSap timings. This must come before sleep_time
        // is computed below, because that value is derived from MIX_TIME. These fields are static,
        // so any other code reading them also sees the change.
        if(ssap.protocol == 11)
        {
            DummyClientSap.TIMER_TIME = 50000;
            DummyClientSap.CONNECT_TIME = 60000;
            DummyClientSap.MIX_TIME = 60000;
        }
        try
        {
            IEndpoint endpoint;
            String name;

            int j,q,rand;
            long sleep_time;

            // Base wait between steps, five mix periods: with MIX_TIME at 60000 this is 300000 ms.
            // The first sleep in each round is a random fraction of it.
            sleep_time = DummyClientSap.MIX_TIME*5;

            // Repeatedly close and reopen the sap, closing a random connection
            // and later all connections in between.
            Enumeration enumeration;
            while(true)
            {
                System.out.println("--------------------- Sap is open("+ssap.my_nr +")");
                try
                {
                    sleep((int)Math.round(Math.floor(Math.random()*sleep_time)));
                }
                catch (InterruptedException e)
                {
                }

                System.out.println("--------------------- 1. Closing sap("+ssap.my_nr +")");
                // Each close is followed by purging the sap's queues and waiting TIMER_TIME plus
                // 100 ms before setupStuff reopens the sap with the arguments kept in temp_args.
                ssap.server_sap.close();

                ssap.PurgeQueues();

                try
                {
                    sleep(DummyClientSap.TIMER_TIME + 100);
                }
                catch (InterruptedException e)
                {
                }

                System.out.println("--------------------- 2. Opening sap("+ssap.my_nr +")");
                ssap.setupStuff(ssap.temp_args);

                for(j=0;j<5;j++)
                {
                }

                try
                {
                    sleep(sleep_time);
                }
                catch (InterruptedException e)
                {
                }

                if(ssap.connections.size() > 0)
                {
                    enumeration = ssap.connections.keys();

                    // Picks rand in [0, size); the loop then skips rand-1 keys. So rand 0 and 1
                    // both pick the first key, and with four connections rand 3 skips two keys and
                    // picks the third.
                    rand = (int)Math.round(Math.floor(Math.random()*ssap.connections.size()));
                    System.out.println("--------------------- 3. Closing random connection for sap ("+ssap.my_nr +")");
                    for(q=rand-1;q>0;q--)
                        enumeration.nextElement();

                    endpoint = (IEndpoint) enumeration.nextElement();
                    name = DummyServerSap.getName(endpoint);
                    ssap.doClose(endpoint,name);
                }

                try
                {
                    sleep(sleep_time);
                }
                catch (InterruptedException e)
                {
                }

                System.out.println("--------------------- 4. Closing sap("+ssap.my_nr +")");
                ssap.server_sap.close();

                ssap.PurgeQueues();

                try
                {
                    sleep(DummyClientSap.TIMER_TIME + 100);
                }
                catch (InterruptedException e)
                {
                }

                System.out.println("--------------------- 5. Opening sap("+ssap.my_nr +")");
                ssap.setupStuff(ssap.temp_args);

                for(j=0;j<5;j++)
                {
                }

                try
                {
                    sleep(sleep_time);
                }
                catch (InterruptedException e)
                {
                }

                System.out.println("--------------------- 6. Closing all connections randomly for sap ("+ssap.my_nr +")");
                // The loop exits only when the connections table is empty, so each pass relies on
                // doClose taking the chosen endpoint out of it.
                while(ssap.connections.size() > 0)

                {
                    enumeration = ssap.connections.keys();

                    rand = (int)Math.round(Math.floor(Math.random()*ssap.connections.size()));
                    for(q=rand-1;q>0;q--)
                        enumeration.nextElement();

                    endpoint = (IEndpoint) enumeration.nextElement();
                    name = DummyServerSap.getName(endpoint);
                    ssap.doClose(endpoint,name);
                }

                System.out.println("--------------------- 7. Closing sap("+ssap.my_nr +")");
                ssap.server_sap.close();

                ssap.PurgeQueues();

                try
                {
                    sleep(DummyClientSap.TIMER_TIME + 100);
                }
                catch (InterruptedException e)
                {
                }

                System.out.println("--------------------- 8. Opening sap("+ssap.my_nr +")");
                ssap.setupStuff(ssap.temp_args);

                for(j=0;j<5;j++)
                {
                }

                try
                {
                    sleep(sleep_time);
                }
                catch (InterruptedException e)
                {
                }

                System.out.println("--------------------- 9. Closing sap("+ssap.my_nr +")");
                ssap.server_sap.close();

                ssap.PurgeQueues();

                try
                {
                    sleep(DummyClientSap.TIMER_TIME + 100);
                }
                catch (InterruptedException e)
                {
                }

                // Reopens without a printed step, then the round starts over at the random wait.
                ssap.setupStuff(ssap.temp_args);
            }
        }
        catch (Throwable t)
        {
            // Any Throwable, including runtime failures from the sap calls, ends the thread after
            // it is printed.
            System.out.println("Driver failed "+t.toString());
            return;
        }
    }
}
