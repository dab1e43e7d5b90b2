/*
 * Runs a server that takes MCM request packets on one local port over both TCP and UDP, passes
 * each to a pool of NanoteqMcmHost devices, and sends the reply buffer back to the sender.
 * initialize builds the shared static pool from the program arguments and starts both listeners.
 * processEvent hands each data event to processDataRequest, which checks the length and calls
 * handleMcmRequest. That method reads the command byte at offset 2 to pick sizes from the length
 * tables, then either borrows one free device or waits for the whole pool and runs the command on
 * every device, with device_list serving as both pool and wait/notify monitor. processCommand
 * separately handles TRACE text commands that control the shared trace.
 */
package belvidor.realtime.apps.nanoteq;

import java.util.Vector;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.IpcTcpIncorrectPacketLength;
import belvidor.realtime.sdk.eventrecorder.events.McmDeviceError;
import belvidor.realtime.sdk.eventrecorder.events.McmDeviceInitFailed;
import belvidor.realtime.sdk.eventrecorder.events.NodeCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.NodeEventNotProcessed;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpRawServerSap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.ipc.UdpServerSap;
import belvidor.realtime.sdk.ipc.XPacketTooLarge;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Trace;

/**
 * Class to implement an MCM server. UDP or TCP/IP interface can be created to
 * control the device
 */
public class NanoteqMcmServer extends AppProcessor {
    // member variables
    private int local_port;

    /**
     * Pool of idle NanoteqMcmHost objects. A device is removed while a single-device command runs
     * on it and added back afterward, and this Vector is the monitor that waiting threads block
     * on.
     */
    private static Vector device_list = new Vector();

    /**
     * Number of devices created at startup. The broadcast path compares the pool size against it
     * to know when every device has been returned.
     */
    private static int device_count = 0;

    /**
     * Shared with NanoteqMcmHost through initTrace, and switched on and off by TRACE commands.
     */
    private static Trace trace = null;

    /**
     * Both listeners are built on the same local_port and given the application queue, so a client
     * may use either transport.
     */
    private static UdpServerSap udp_sap = null;

    private static TcpRawServerSap tcp_sap = null;

    public NanoteqMcmServer() {
    }

    public NanoteqMcmServer(Queue queue) {
        super(queue);
    }

    protected void initialize() {
        int devices_requested = 00;
        NanoteqMcmHost.getNumberOfDevices(); // query the device count
                                             // (result unused here)
        try {
            // get local port number for incomming requests
            local_port = Integer.parseInt(App.getArg(2));
            // create only X number of devices if X is specified, otherwise
            // create for each device present
            try {
                // Argument 3 is optional; if it is missing or not a number, the parse throws and
                // the count falls back to every device present.
                devices_requested = Integer.parseInt(App.getArg(3));
            } catch (Throwable e) {
                devices_requested = NanoteqMcmHost.getNumberOfDevices();
            }
            // initialize
            initTrace();
            // check if all requested devices are present, if not, use only
            // the devices present
            if (NanoteqMcmHost.getNumberOfDevices() < devices_requested) {
                // Asking for more devices than exist is not fatal: the event is recorded and the
                // count is cut down, so 4 requested with 2 present gives 2.
                String msg = "More devices request than present:\n"
                        + " Devices present = "
                        + NanoteqMcmHost.getNumberOfDevices() + "\n"
                        + " Devices requested = " + devices_requested;
                EventRecorder.recordEvent(new McmDeviceInitFailed(new String[] { msg }));
                devices_requested = NanoteqMcmHost.getNumberOfDevices();
            }
            // add devices to the queue
            synchronized (device_list) {
                // Devices are numbered from 0, so a request for 3 creates hosts 0, 1 and 2.
                // device_count is read inside the same lock, so it matches what was added.
                for (int i = 0; i != devices_requested; i++)
                    device_list.addElement(new NanoteqMcmHost(i));
                device_count = device_list.size();
            }
            tcp_sap = new TcpServerSap("TCP Sap", App.getQueue(), null, false,
                    Integer.MAX_VALUE, local_port); // have an "infinite"
                                                    // connection window
            tcp_sap.start();
            udp_sap = new UdpServerSap("UDP Sap", App.getQueue(), null,
                    false, Integer.MAX_VALUE, local_port); // have an "infinite"
                                                           // connection window
            udp_sap.start();
        } catch (Throwable e) {
            // Any failure, such as a missing or non-numeric port in argument 2, is recorded, the
            // usage line is printed and the process ends with status 1.
            EventRecorder.recordEvent(e);
            System.out
                    .println("usage: java belvidor.realtime.sdk.env.App <task_name> <nr_threads> "
                            + NanoteqMcmServer.class.getName()
                            + " <local_port> [<nr_mcm_devices_to_use>]");
            System.exit(1);
        }
    }

    /**
     * The trace path is the trace directory, then the application name as a folder, then the name
     * again, joined with backslashes. The same Trace is handed to NanoteqMcmHost so both log to
     * it.
     */
    private void initTrace() {
        // initialize tracing utility.
        trace = new Trace(SystemProperties.getTraceFileDirectory()+"\\" +
			App.getName()+"\\"+App.getName()
           
        );
        NanoteqMcmHost.initTrace(trace);
    }

    /**
     * Derives the state from the usage counts kept by NanoteqMcmHost; with 4 devices and 1 in use
     * it returns 3, and with 4 of 4 in use it returns 4.
     */
    protected int getAppState() {
        // 2: no device in use, 3: some devices in use, 4: all devices in use
        if (NanoteqMcmHost.getNumberOfDevicesInUse() == 0)
            return 2;
        else if (NanoteqMcmHost.getNumberOfDevicesInUse() < NanoteqMcmHost
                .getNumberOfDevices())
            return 3;
        else
            return 4;
    }

    /**
     * Handles text commands from an endpoint. Only TRACE is known, matched ignoring case, and its
     * first parameter (ON, OFF, CLEAR, NEW or ?) is also matched ignoring case; every reply is
     * short text on the same endpoint.
     */
    protected void processCommand(String cmd, String[] parm, IEndpoint ep)
            throws Exception {
        String rsp = null;
        try {
            String[] log_parameters = new String[] { cmd,
                    ep.getRemoteAddress().toString() };
            // Each command is recorded with its endpoint before its parameters are checked, so
            // rejected commands still appear in the event log.
            EventRecorder.recordEvent(new NodeCommandReceived(
                    new AContext[] { new EndpointContext(ep) },
                    new String[] { cmd }));
            // At least one non-null parameter is required even for an unknown command, so FOO
            // alone gets NOT ENOUGH PARAMETERS rather than UNKNOWN COMMAND.
            if (parm == null || parm.length <= 0 || parm[0] == null)
                ep.send("NOT ENOUGH PARAMETERS");
            else {
                if (cmd.toUpperCase().equals("TRACE")) {
                    if (parm[0].equalsIgnoreCase("ON")) {
                        trace.start();
                        ep.send("OK");
                    } else if (parm[0].equalsIgnoreCase("OFF")) {
                        trace.stop();
                        ep.send("OK");
                    } else if (parm[0].equalsIgnoreCase("CLEAR")) {
                        trace.clear();
                        ep.send("OK");
                    } else if (parm[0].equalsIgnoreCase("NEW")) {
                        trace.startNew();
                        ep.send("OK");
                    } else if (parm[0].equalsIgnoreCase("?")) {
                        if (trace.isTracing())
                            ep.send("ON");
                        else
                            ep.send("OFF");
                    } else
                        ep.send("UNKNOWN PARAMETER");
                } else
                    ep.send("UNKNOWN COMMAND");
            }
        } catch (Throwable e) {
            // Any failure while handling the command is recorded and answered with a generic error
            // text.
            EventRecorder.recordEvent(e);
            ep.send("COULD NOT PROCESS COMMAND");
        }
    }

    /**
     * The base class gets first chance at every event. Only a Sap.DataEvent it did not consume is
     * treated as a device request; anything else returns false as unhandled.
     */
    protected boolean processEvent(Object event) {
        try {
            if (super.processEvent(event))
                return true;
            if (event instanceof Sap.DataEvent) {
                processDataRequest((Sap.DataEvent) event);
                return true;
            } else
                return false;
        } catch (Throwable e) {
            // On failure the exception is recorded, then a second event carries the app name, the
            // exception and, for data events, the raw packet bytes.
            EventRecorder.recordEvent(e);
            String[] param = { App.getName(), event.getClass().getName() };
            byte[] data = null;
            if (event instanceof Sap.DataEvent)
                data = ((Sap.DataEvent) event).data;
            EventRecorder.recordEvent(new NodeEventNotProcessed(new AContext[] {
                    new ApplicationContext(App.getName()),
                    new ExceptionContext(e) }, new String[] {
                    event.getClass().getName(), e.getClass().getName() }, data));
            return false;
        }
    }

    /**
     * Process the request packet. Depending on the packet, handles the
     * packet
     */
    private void processDataRequest(Sap.DataEvent event) throws Exception {
        trace.log("Packet received from "
                + event.endpoint.getRemoteAddress().toString() + " :\n",
                event.data);
        // At least three bytes are needed because the command code is read from offset 2. Shorter
        // packets are recorded and get no reply.
        if (event.data.length > 2)
            handleMcmRequest(event);
        else {
            trace.log("Invalid packet");
            String msg = "Invalid UDP message from :"
                    + event.endpoint.getRemoteAddress().toString()
                    + "\nMessage : ";
            EventRecorder.recordEvent(new NodeEventNotProcessed(new AContext[] {
                    new ApplicationContext(App.getName()),
                    new EndpointContext(event.endpoint) },
                    new String[] { msg }, event.data));
        }
    }

    /**
     * Looks for any free device, then performs the command and free the device
     */
    private boolean performCommandOnOneDevice(byte[] request,
            int request_size, byte[] response, int response_size) {
        NanoteqMcmHost device = null;
        // wait for the first device returned to the queue
        synchronized (device_list) {
            // Blocks while every device is borrowed. An interrupt is ignored and the condition is
            // checked again, so this only moves on with a device in hand.
            while (device_list.isEmpty()) {
                try {
                    device_list.wait();
                } catch (InterruptedException e) {
                }
            }
            // Taking the first element and adding returned devices at the end rotates work across
            // the devices in turn.
            device = (NanoteqMcmHost) device_list.firstElement();
            device_list.removeElement(device);
            device_list.notifyAll();
        }
        // perform the command asked
        boolean result = device.rpc(request, request_size, response,
                response_size);
        // add the device to the list, once done
        synchronized (device_list) {
            // The rpc ran outside the lock, so other threads could use other devices meanwhile.
            // Returning the device and notifying wakes both single-device waiters and a broadcast
            // waiting for the full pool.
            device_list.addElement(device);
            device_list.notifyAll();
        }
        return result;
    }

    /**
     * Gets all the devices and performs the command
     */
    private boolean performCommandOnAllDevices(byte[] request,
            int request_size, byte[] response, int response_size) {
        // Starts true and is ANDed with each device result, so one failing device fails the whole
        // command. The non-short-circuit &= still sends the command to every device.
        boolean result = true;
        // Holding the lock while waiting for the size to reach device_count, and through all the
        // rpc calls, keeps single-device requests from borrowing any device until the broadcast
        // ends.
        synchronized (device_list) {
            // wait until every device has been returned to the pool
            while (device_list.size() < device_count) {
                try {
                    device_list.wait();
                } catch (InterruptedException e) {
                }
            }
            NanoteqMcmHost device = null;
            // The same request and the same response buffer are passed to each device in list
            // order.
            for (int i = 0; i != device_list.size(); i++) {
                device = (NanoteqMcmHost) device_list.elementAt(i);
                result &= device.rpc(request, request_size, response,
                        response_size);
            }
        }
        return result;
    }

    /**
     * Sizes the request and reply from the tables, runs the command, and sends the reply buffer
     * back. For cmd 0x27 (39) the index is (39-1)/2 = 19, so at most 35 request bytes are passed
     * on and a 4-byte reply is built. Codes above MAX_COMMAND_CODE keep the full packet length and
     * get a 1013-byte reply.
     */
    private void handleMcmRequest(Sap.DataEvent event) {
        // initialize variable
        int response_size = 1013;// default response size for commands
                                // outside the length tables
        int request_size = event.data.length;
        boolean success = true;
        // get the command ID sent by sender
        int cmd = event.data[2] & 0xFF;
        // calculate the appropriate response size and request size for the
        // command
        if (cmd <= MAX_COMMAND_CODE) {// if the command is valid
            // This only shortens the request; a packet shorter than its table entry keeps its own
            // length. A table entry of 0 gives an empty request and an empty reply.
            if (request_size > NanoteqMcmServer.REQ_LEN[(cmd - 1) / 2])
                request_size = NanoteqMcmServer.REQ_LEN[(cmd - 1) / 2];
            response_size = NanoteqMcmServer.RESP_LEN[(cmd - 1) / 2];
        }
        // The buffer length equals response_size, so the device may fill all of it. Replies of 3
        // bytes or fewer skip the byte 3 preset.
        byte[] response_buffer = new byte[response_size];
        // preset byte 3 of the response to 'c'
        if (response_buffer.length > 3)
            response_buffer[3] = 'c';
        // based on the command, perform command on device
        if (isForAllDevices(event.data[2]))
            success = performCommandOnAllDevices(event.data, request_size,
                    response_buffer, response_size);
        else
            success = performCommandOnOneDevice(event.data, request_size,
                    response_buffer, response_size);
        // A failed device call is recorded and traced, but it does not stop the reply; the sender
        // still gets the buffer with whatever it holds.
        if (!success) {
            EventRecorder.recordEvent(new McmDeviceError());
            trace.log("Error processing MCM request");
        }
        // A reply too large for the endpoint is recorded as a packet-length event instead of
        // failing the request, and the trace line below still runs.
        try {
            event.endpoint.send(response_buffer);// send response back to sender
        } catch (XPacketTooLarge e) {
            EventRecorder.recordEvent(new IpcTcpIncorrectPacketLength(
                    new AContext[] { new ExceptionContext(e) }));
        }
        trace.log("Reply send to "
                + event.endpoint.getRemoteAddress().toString(),
                response_buffer);
    }

    /**
     * Checks if the command needs to be done for all devices
     */
    private boolean isForAllDevices(byte command) {
        // Compares the raw signed byte with byte-cast constants, so 0x87 matches even though it is
        // negative as a Java byte. Only these five codes, 0x01, 0x27, 0x67, 0x6b and 0x87, go to
        // every device.
        if (command == (byte) 0x27)
            return true;
        if (command == (byte) 0x87)
            return true;
        if (command == (byte) 0x01)
            return true;
        if (command == (byte) 0x67)
            return true;
        if (command == (byte) 0x6b)
            return true;
        return false;
    }

    /**
     * The highest code that uses the length tables; (137-1)/2 = 68, which lies within the 70
     * entries each table holds.
     */
    static final int MAX_COMMAND_CODE = 137;

    // expected response and maximum request lengths, indexed by (command - 1) / 2
    static int[] RESP_LEN = new int[] { 4, 24, 40, 16, 24, 40, 8, 12, 40, 16,
            532, 4, 28, 12, 4, 4, 12, 12, 12, 4, 4, 24, 40, 16, 12, 12, 4, 34,
            4, 4, 12, 7, 4, 16, 8, 4, 6, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 16, 4, 24, 4, 16, 24, 40, 24, 12, 0, 12, 8, 20, 20, 5, 5, 8, 4,
            4, 0 };

    /**
     * Uses the same indexing as RESP_LEN, so codes 2n+1 and 2n+2 share entry n. For example, code
     * 1 allows at most 84 request bytes and expects a 4-byte reply.
     */
    static int[] REQ_LEN = new int[] { 84, 19, 19, 27, 27, 35, 50000, 73, 661,
            397, 8, 3, 62, 41, 101, 84, 18, 26, 5, 35, 9, 25, 25, 33, 81, 3,
            64, 3, 18, 26, 27, 53, 56, 89, 80, 4, 3, 89, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 3, 4, 9, 5, 35, 27, 28, 44, 117, 0, 143, 50000,
            124, 41, 3, 3, 3, 4, 72, 0 };
}
