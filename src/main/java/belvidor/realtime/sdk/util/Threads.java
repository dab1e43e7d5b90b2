package belvidor.realtime.sdk.util;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import belvidor.realtime.sdk.env.ServiceApp;

/**
 * This class is used for Thread Monitoring. It provides various methods to snapshot and analyze thread states. Users should note that this class does not provide any Thread Control support. ie. It does not allow users to individually suspend, resume, stop, or interrupt threads. Also users should note that a Thread Dump snapshot is captured in situ. This means that while the System's threads are sampled, Threads can still continue to be activated, blocked, or terminated. All threads are snapshotted within a very short period of each other, but JVM does not guarantee this. Therefore, it is sometimes possible, via in situ Thread Dumps, to see what appears to be erroneous Thread behaviour when Threads are still being created and purged from the system.
 */
public class Threads
{
    /**
     * Takes a snapshot of the current thread state and returns a <code>ThreadInfo</code> array for all live threads.
     * 
     * @param locked_monitors Indicates if locked monitors is to be dumped.
     * @param locked_synchronizers Indicates if locked synchronizers is to be dumped.
     * 
     * @throws XThreadDebugUnsupported if the Java VM does not support thread dump.
     * @throws Exception if an unexpected exception occurred.
     */
    public static ThreadInfo[] getAllThreadInfo(boolean locked_monitors, boolean locked_synchronizers) throws Exception, XThreadDebugUnsupported
    {
        ThreadMXBean mx_bean = ManagementFactory.getThreadMXBean();
        return mx_bean.dumpAllThreads(locked_monitors, locked_synchronizers);
    }

    /**
     * Finds the array of <code>long</code> values identifying Threads that are deadlocked on object monitors or ownable synchronizers.
     * 
     * @return An array of <code>long</code> values identifying Threads that are deadlocked on object monitors or ownable synchronizers or <code>null</code> if none exist.
     * @throws XThreadDebugUnsupported if the Java VM does not support thread dump.
     * @throws Exception if an unexpected exception occurred.
     */
    public static long[] getDeadlockedThreads() throws Exception, XThreadDebugUnsupported
    {
        ThreadMXBean mx_bean = ManagementFactory.getThreadMXBean();
        return mx_bean.findDeadlockedThreads();
    }

    /**
     * Determines if any Threads are deadlocked on object monitors or ownable synchronizers.
     */
    public static boolean haveDeadlockedThreads() throws XThreadDebugUnsupported, Exception
    {
        long[] deadlocked_thread_ids = getDeadlockedThreads();
        return deadlocked_thread_ids != null && deadlocked_thread_ids.length > 0;
    }

    /**
     * Determines if any Threads of the indicated sub-class are deadlocked on object monitors or ownable synchronizers.
     * 
     * @param thread_class The specific Thread class to filter on (ie. only deadlocks on this class of Thread are of interest).
     */
    public static <T extends Thread> boolean haveDeadlockedThreads(Class<T> thread_class) throws XThreadDebugUnsupported, Exception
    {
        if (thread_class == null)
        {
            return haveDeadlockedThreads();
        }

        long[] deadlocked_thread_ids = getDeadlockedThreads();
        if (deadlocked_thread_ids != null && deadlocked_thread_ids.length > 0)
        {
            // Twice the active count gives room for threads started between the two calls;
            // enumerate drops any beyond the array length.
            Thread[] threads = new Thread[Thread.activeCount() * 2];
            // Only threads in the current thread's group and its subgroups are seen, so a
            // deadlocked thread in another group is not matched.
            int num_threads = Thread.enumerate(threads);
            for (int i = 0; i < num_threads; i++)
            {
                Thread thread = threads[i];
                for (long deadlocked_thread_id : deadlocked_thread_ids)
                {
                    // A match needs both the id to be deadlocked and the thread to be of the given
                    // class; ids of threads that already ended never match.
                    if (thread.getId() == deadlocked_thread_id && thread_class.isInstance(thread))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Generate a Thread Dump as a String. The Thread Dump contains information about live Threads. Typically, a Thread dump contains a stack trace for each thread. Note that the Thread dump is a snapshot of Threads. Although all Threads are snapshotted within a very short period of each other, JVM does not guarantee this. Therefore it is sometimes possible, via in situ Thread Dumps, to see what appears to be erroneous Thread behaviour when Threads are still being created and purged from the system.
     * 
     * @return String containing the Thread-Dump information.
     */
    public static String getThreadDump() throws XThreadDebugUnsupported, Exception
    {
        StringBuilder thread_dump = new StringBuilder();
        // Monitors and synchronizers are both requested so the description can show locks held at
        // each frame.
        ThreadInfo[] threads = getAllThreadInfo(true, true);

        if (threads != null)
        {
            for (ThreadInfo thread : threads)
            {
                thread_dump.append(getThreadInfoDescription(thread));
            }
        }

        // The deadlock search is a second snapshot taken after the dump, so the ids listed may not
        // match the states shown above.
        long[] deadlocked_threads = getDeadlockedThreads();
        if (deadlocked_threads != null && deadlocked_threads.length > 0)
        {
            thread_dump.append("Deadlocked thread IDs: ");

            for (int i = 0; i < deadlocked_threads.length; i++)
            {
                thread_dump.append(deadlocked_threads[i]);
                // Separator between ids only, so ids 12, 15 print as "12, 15" with no trailing
                // comma.
                if (i < deadlocked_threads.length - 1)
                {
                    thread_dump.append(", ");
                }
            }
        }

        return thread_dump.toString();
    }

    /**
     * Generate a Thread Dump of all current Threads in the JVM and dump it to the specified stream. e.g. An <code>OutputStream</code> can be the standard output, standard error stream, or a file. The Thread Dump contains information about live Threads. Typically, a Thread dump contains a stack trace for each thread. This Thread Information method is used for problem determination and deadlock detection in the JVM. Users should note that this is only a snapshot.
     */
    public static void saveThreadDump(OutputStream stream) throws XThreadDebugUnsupported, Exception
    {
        if (stream == null)
        {
            // Checked before opening a writer so nothing is written on bad input.
            throw new XInvalidParameter("saveThreadDump", "stream", "null");
        }

        OutputStreamWriter writer = null;
        try
        {
            writer = new OutputStreamWriter(stream);
            String thread_dump = getThreadDump();
            writer.write(thread_dump);
        }
        finally
        {
            if (writer != null)
            {
                // Closing the writer also closes the caller's stream.
                writer.flush();
                writer.close();
                writer = null;
            }
        }
    }

    /**
     * Generate a Thread Dump of all current Threads in the JVM and dump it to the specified file. The Thread Dump contains information about live Threads. Typically, a Thread dump contains a stack trace for each thread. This Thread Information method is used for problem determination and deadlock detection in the JVM. Users should note that this is only a snapshot.
     */
    public static void saveThreadDump(String filename) throws XThreadDebugUnsupported, XInvalidParameter, Exception
    {
        if (filename == null || filename.length() == 0)
        {
            throw new XInvalidParameter("saveThreadDump", "filename", "null or zero-length");
        }

        FileOutputStream file_stream = null;

        try
        {
            file_stream = new FileOutputStream(filename);
            // The inner call already closes file_stream, so the flush here acts on a closed
            // stream.
            saveThreadDump(file_stream);
        }
        finally
        {
            if (file_stream != null)
            {
                file_stream.flush();
                file_stream.close();
                file_stream = null;
            }
        }
    }

    /**
     * Writes a thread dump followed by the Service App processor debug information into <code>file_path</code>.
     * 
     * @throws Exception Occurs when the file associated with the file path cannot be written.
     */
    public static void writeServiceThreadInfoToFile(String file_path) throws Exception
    {
        saveThreadDump(file_path);

        // Opened in append mode so the processor information follows the dump written just above
        // instead of replacing it.
        FileOutputStream fos = new FileOutputStream(file_path, true);
        fos.write("\n\n".toString().getBytes());
        fos.write(ServiceApp.getProcessorDebugInfo().getBytes());
        fos.close();
    }

    /*
     *  Constructs a description of the thread for the indicated ThreadInfo object.
     */
    private static String getThreadInfoDescription(ThreadInfo thread_info) throws XThreadDebugUnsupported, Exception
    {
        StringBuilder thread_description = new StringBuilder();
        thread_description.append("\"" + thread_info.getThreadName() + "\"");
        thread_description.append(" Id=" + thread_info.getThreadId());
        thread_description.append(" " + thread_info.getThreadState());

        if (thread_info.getLockName() != null)
        {
            thread_description.append(" on " + thread_info.getLockName());
        }

        if (thread_info.getLockOwnerName() != null)
        {
            thread_description.append(" owned by \"" + thread_info.getLockOwnerName() + "\"");
            thread_description.append(" Id=" + thread_info.getLockOwnerId());
        }

        if (thread_info.isSuspended())
        {
            thread_description.append(" (suspended)");
        }

        if (thread_info.isInNative())
        {
            thread_description.append(" (in native)");
        }
        thread_description.append("\n");

        StackTraceElement[] stack_trace = thread_info.getStackTrace();
        MonitorInfo[] locked_monitors = thread_info.getLockedMonitors();
        LockInfo[] locked_synchronizers = thread_info.getLockedSynchronizers();

        LockInfo lock_info = thread_info.getLockInfo();
        // The top frame is printed here, with the lock the thread waits on, when there is lock
        // info; otherwise the loop below starts at index 0 and prints it.
        if (lock_info != null && stack_trace.length > 0)
        {
            // Top Stack Element
            StackTraceElement stack_element = stack_trace[0];
            thread_description.append("\tat " + stack_element.toString());
            thread_description.append("\n");

            Thread.State thread_state = thread_info.getThreadState();
            // Only blocked and waiting threads have a lock line; other states print just the top
            // frame.
            switch (thread_state)
            {
                case BLOCKED:
                {
                    thread_description.append("\t-  blocked on " + lock_info);
                    thread_description.append("\n");
                    break;
                }
                case WAITING:
                {
                    thread_description.append("\t-  waiting on " + lock_info);
                    thread_description.append("\n");
                    break;
                }
                case TIMED_WAITING:
                {
                    thread_description.append("\t-  waiting on " + lock_info);
                    thread_description.append("\n");
                    break;
                }
                default:
                {
                }
            }
        }

        // Rest of the Stack Element
        for (int i = (lock_info != null) ? 1 : 0; i < stack_trace.length; i++)
        {
            StackTraceElement stack_element = stack_trace[i];
            thread_description.append("\tat " + stack_element.toString());
            thread_description.append("\n");

            // A monitor locked at depth 0 is printed only when this loop prints the top frame,
            // because frames are matched from the loop's start index upward.
            for (MonitorInfo locked_monitor : locked_monitors)
            {
                int stack_depth = locked_monitor.getLockedStackDepth();
                if (stack_depth == i)
                {
                    thread_description.append("\t-  locked " + locked_monitor);
                    thread_description.append("\n");
                }
            }
        }

        // Locked synchronizers are listed as a group after the stack, as they have no frame depth.
        if (locked_synchronizers.length > 0)
        {
            thread_description.append("\n\tNumber of locked synchronizers = " + locked_synchronizers.length);
            thread_description.append("\n");

            for (Object lock : locked_synchronizers)
            {
                thread_description.append("\t- " + lock);
                thread_description.append("\n");
            }
        }
        thread_description.append("\n");
        return thread_description.toString();
    }
}
