package belvidor.realtime.sdk.installfw;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.ui.wizards.AWizardDialog;
import belvidor.realtime.sdk.installfw.ui.wizards.AWizardPage;

/**
 * Runs the Launcher (graphical mode) on the install script given as arguments and steps through its
 * wizard as a user would: prints the title and the widgets of the first screen that opens, presses
 * its Next button and prints the screen that follows, then exits (status 0; 2 when a screen does not
 * appear in time). The wizard test runs it in a JVM of its own, under an X display; the wizard's
 * widgets are read and pressed on the thread of the wizard's SWT display.
 * <pre>
 * screen: &lt;title&gt;
 *   Label: &lt;text&gt;
 *   Button: &lt;text&gt; [disabled]
 * </pre>
 */
public final class WizardDriver
{
    private static final long TIMEOUT_MILLIS = 60000;

    private WizardDriver()
    {
    }

    public static void main(final String[] args) throws Exception
    {
        // The Launcher gets a thread of its own so that this thread stays free to find, print and
        // press the wizard; that thread makes the wizard's display.
        Thread launcher = new Thread("launcher")
        {
            public void run()
            {
                try
                {
                    new Launcher().launch(args);
                }
                catch (InstallException e)
                {
                    // A failed launch is only printed; with no screen to find, the run then ends
                    // through timeout with status 2.
                    e.printStackTrace();
                }
            }
        };
        // Daemon, so this thread alone never keeps the JVM running.
        launcher.setDaemon(true);
        launcher.start();

        // One deadline covers finding the display and both screens, so the whole run stays within
        // about TIMEOUT_MILLIS.
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        Display display = findDisplay(deadline);
        AWizardDialog dialog = waitForScreen(display, null, deadline);
        // Kept so that the second wait tells the next page from this one by identity.
        final AWizardPage first_page = (AWizardPage) dialog.getCurrentPage();
        print(display, dialog);

        final AWizardDialog first_dialog = dialog;
        // SWT widgets may only be touched on their display's thread; syncExec also waits, so
        // "press:" is printed before the next wait starts.
        display.syncExec(new Runnable()
        {
            public void run()
            {
                Button next = first_dialog.getButton(IDialogConstants.NEXT_ID);
                System.out.println("press: " + next.getText());
                // Fires the button's selection listeners as a click would, without a real mouse
                // event or window focus.
                next.notifyListeners(SWT.Selection, new Event());
            }
        });

        dialog = waitForScreen(display, first_page, deadline);
        print(display, dialog);
        System.out.flush();
        // Exits with the wizard still open; status 0 tells the test that both screens were
        // printed.
        System.exit(0);
    }

    /** The display that the wizard's thread made, once there is one. */
    private static Display findDisplay(long deadline) throws InterruptedException
    {
        while (System.currentTimeMillis() < deadline)
        {
            // The first thread that has a display wins, so this relies on the process making only
            // one display.
            for (Thread thread : Thread.getAllStackTraces().keySet())
            {
                Display display = Display.findDisplay(thread);
                if (display != null)
                {
                    return display;
                }
            }
            Thread.sleep(100);
        }
        // timeout ends the JVM; the return only satisfies the compiler.
        return timeout("the wizard's display");
    }

    /** The wizard dialog, once it shows a screen's page other than the given one. */
    private static AWizardDialog waitForScreen(Display display, final AWizardPage previous, long deadline)
            throws InterruptedException
    {
        // Carries the found dialog out of the runnable, which can only capture final locals.
        final AtomicReference<AWizardDialog> shown = new AtomicReference<AWizardDialog>();
        while (System.currentTimeMillis() < deadline)
        {
            display.syncExec(new Runnable()
            {
                public void run()
                {
                    for (Shell shell : display.getShells())
                    {
                        // The dialog is found through the data of its shell.
                        if (shell.isVisible() && shell.getData() instanceof AWizardDialog)
                        {
                            AWizardDialog dialog = (AWizardDialog) shell.getData();
                            AWizardPage page = (AWizardPage) dialog.getCurrentPage();
                            // A page only counts once it has its screen and a visible control, so
                            // a page that is current but not yet shown is not printed. If several
                            // dialogs qualify, the last shell wins.
                            if (page != null && page != previous && page.getScreen() != null
                                    && page.getControl() != null && page.getControl().isVisible())
                            {
                                shown.set(dialog);
                            }
                        }
                    }
                }
            });
            if (shown.get() != null)
            {
                return shown.get();
            }
            Thread.sleep(100);
        }
        return timeout(previous == null ? "the first screen" : "the screen after \"" + previous.getTitle() + "\"");
    }

    /** Prints the title of the dialog's screen, the widgets of its page and the dialog's buttons. */
    private static void print(Display display, final AWizardDialog dialog)
    {
        display.syncExec(new Runnable()
        {
            public void run()
            {
                AWizardPage page = (AWizardPage) dialog.getCurrentPage();
                System.out.println("screen: " + page.getTitle());
                print(page.getControl());
                int[] buttons = { IDialogConstants.BACK_ID, IDialogConstants.NEXT_ID, IDialogConstants.CANCEL_ID,
                        IDialogConstants.FINISH_ID };
                for (int button : buttons)
                {
                    print(dialog.getButton(button));
                }
            }
        });
    }

    private static void print(Control control)
    {
        // SWT's isVisible is false when the control or any ancestor is hidden, so a hidden control
        // and all its children are left out.
        if (!control.isVisible())
        {
            return;
        }
        String text = null;
        if (control instanceof Label)
        {
            text = ((Label) control).getText();
        }
        else if (control instanceof Button)
        {
            text = ((Button) control).getText();
        }
        else if (control instanceof Text)
        {
            text = ((Text) control).getText();
        }
        if (text != null)
        {
            // Each line break and the blanks around it become one space, so every widget stays on
            // one output line: "Install\n  now" prints as "Install now".
            System.out.println("  " + control.getClass().getSimpleName() + ": " + text.replaceAll("\\s*\\n\\s*", " ")
                    + (control.isEnabled() ? "" : " [disabled]"));
        }
        if (control instanceof Composite)
        {
            for (Control child : ((Composite) control).getChildren())
            {
                print(child);
            }
        }
    }

    /**
     * Generic so that any caller can return its result; it always exits with status 2.
     */
    private static <T> T timeout(String what)
    {
        System.out.println("timeout: " + what + " did not appear within " + TIMEOUT_MILLIS + " ms");
        System.out.flush();
        System.exit(2);
        return null;
    }
}
