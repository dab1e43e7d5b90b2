package belvidor.realtime.sdk.installfw.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import belvidor.realtime.sdk.installfw.actiondefs.ScreenSet;
import belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.ProgressScreen;
import belvidor.realtime.sdk.installfw.core.IStatus;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.ui.dialogs.ErrorDialog;
import belvidor.realtime.sdk.installfw.ui.dialogs.MessageDialog;
import belvidor.realtime.sdk.installfw.ui.wizards.AWizard;
import belvidor.realtime.sdk.installfw.ui.wizards.AWizardDialog;
import belvidor.realtime.sdk.installfw.ui.wizards.AWizardPage;
import belvidor.realtime.sdk.installfw.ui.wizards.InstallWizard;
import belvidor.realtime.sdk.installfw.ui.wizards.InstallWizardDialog;
import belvidor.realtime.sdk.installfw.ui.wizards.InstallWizardPage;

public class WizardHelper
{
	/*
	 * This thread is responsible for:<br>
	 * 1. Processing and/or routing wizard events.<br>
	 * 2. Creating and destroying the wizard and its dialog box.<br>
	 */
	protected class WizardProcessor extends Thread
	{
		private Project project = null;	
		private Display display = null;

		private AWizard wizard = null;
		private AWizardDialog wizard_dialog = null;

		private ProgressScreen progress_screen = null;

		private AWizardPage current_page = null;

		private BlockingQueue event_queue = null;
		private int last_action = -1;	
	
		public WizardProcessor(Project project, BlockingQueue event_queue)
		{
			// As a daemon, the endless processor loop does not keep the JVM alive after the other
			// threads end.
			this.setDaemon(true);

			this.project = project;
			this.event_queue = event_queue;

			//  Create the wizard objects.
			this.progress_screen = new ProgressScreen(this.project);
		}
	
		/*
		 * Add an event to the event queue asynchronously.
		 *
		 * @param event
		 *  The event to add.
		 */
		public void asyncAppendEvent(AWizardEvent event)
		{
			this.event_queue.offer(event);

			// display is null until the init event is processed; before that the loop is not
			// sleeping in SWT, so there is nothing to wake.
			if (this.display != null) this.display.wake();
		}
	
		/*
		 * Returns the last user action taken with the wizard e.g. BACK, NEXT, FINISH, etc.
		 *
		 * @return The last user action taken with the wizard e.g. BACK, NEXT, FINISH, etc.
		 */
		public int getLastAction()
		{
			return this.last_action;
		}
	
		public Shell getShell()
		{
			// When no shell is active, a new shell is created, so the return value is never null;
			// this must run on the display's thread.
			Shell shell = this.display.getActiveShell();
			if (shell == null)
			{
				shell = new Shell(this.display);
			}
		
			return shell;
		}
	
		public boolean isClosed()
		{
			return (this.wizard_dialog == null);
		}
	
		public boolean isOpen()
		{
			return (this.wizard_dialog != null);
		}
	
		/*
		 * The wizard processor's Java thread entry point.
		 */
		public void run()	
		{
			AWizardEvent event = null;
	
			// The loop never exits; it drains at most one queued wizard event per pass, then pumps
			// SWT events, so wizard changes and UI events share this one thread.
			while (true)
			{
				event = null;
				
				try
				{
	 								//  Check if we need to do anything wizard related.
					if ((event = (AWizardEvent)this.event_queue.poll()) != null)
					{    //  A wizard event was found on the queue.
				
						this.processEvent(event);

						event = null;
					}

					//  Check if the display is still alive.
					if (this.display != null)
					{   //  Take over the display processing.

						//  Take over the display processing i.e. any SWT events e.g. button clicks,
						//  etc. will be handled by this thread. Block if there are no more events
						//  to process. A new event added to the queue will unblock this thread.
						if (!this.display.readAndDispatch()) this.display.sleep();
					}
				}
				catch (Throwable t)
				{
						// Every Throwable is caught and printed so that one failing event or SWT
						// callback cannot end the loop, which would leave callers of
						// syncAppendEvent blocked.
						t.printStackTrace();				
				}
			}
		}
	
		/*
		 * Add an event to the event queue synchronously. This method will block until the calling Java
		 * Thread is notified that the event has been processed.
		 *
		 * @param event
		 *  The event to add.
		 */
		public void syncAppendEvent(AWizardEvent event)
		{
			// This method only applies when the project is in mode 1.
			if (this.project.getMode() != Project.InstallMode.GRAPHICAL) return;			

			this.event_queue.offer(event);
	
	 		if (this.display != null) this.display.wake();

			try
			{
				// The processed flag is checked and waited on while holding the event's monitor,
				// the same one processEvent takes to set it, so a notify sent between the check
				// and the wait cannot be lost.
				synchronized (event)
				{
					//  Wait until the wizard event is processed since we are running synchronously.
					while (!event.processed())
					{
						event.wait();
					}
				}
			}
			catch (InterruptedException e)
			{
			}
		}
		
		protected void close()
		{
			this.wizard_dialog.close();
			// The dispose listener added in open also clears this field and notifies waiters, so
			// close leads to two notifications.
			this.wizard_dialog = null;
	
			// Notify any threads that are waiting for the wizard to close.
			synchronized (WizardHelper.this.wizard_action_mutex)
			{
					WizardHelper.this.wizard_action_mutex.notifyAll();
			}
		}

		protected void create()
		{
			if (this.wizard_dialog != null) return;
				
			this.wizard_dialog = new InstallWizardDialog((InstallWizard)this.wizard);
			// Non-blocking open is required because this thread must go back to its own loop to
			// keep draining the event queue.
			this.wizard_dialog.setBlockOnOpen(false);

			// Initialise the wizard.
			this.wizard_dialog.create();
		}

		protected void open()
		{			
			//  Ensure we have a wizard dialog.

			if (this.wizard_dialog == null)
			{
				this.create();
			}

			// Trigger creation of the wizard widget.
			this.wizard_dialog.open();

			this.current_page = (AWizardPage)this.wizard_dialog.getCurrentPage();

			this.wizard_dialog.getShell().addDisposeListener(
				new DisposeListener()
				{
					public void widgetDisposed(DisposeEvent e)
					{
						// Clearing the reference makes isClosed true, so a later show recreates
						// the dialog instead of touching a disposed one.
						WizardProcessor.this.wizard_dialog = null;

						// A shell disposed by the user, for example through the window's close
						// box, is reported as CLOSE to threads waiting in waitForAction.
						WizardHelper.this.last_wizard_action = WizardHelper.WizardAction.CLOSE;

						// Notify any threads that are waiting for the wizard to close.
						synchronized (WizardHelper.this.wizard_action_mutex)
						{
							WizardHelper.this.wizard_action_mutex.notifyAll();
						}
					}
				}
			);
		}

		protected void processAddPageEvent(WizardEventAddPage event)
		{
			this.wizard.addPage(event.getWizardPage());
		}

		protected void processCloseEvent(WizardEventClose event)
		{
			this.close();
		}

		protected void processEvent(AWizardEvent event)
		{
			try
			{				
				if (this.project.getMode() == Project.InstallMode.GRAPHICAL)
				{
					if (event instanceof WizardEventInit)
					{
						this.processInitEvent((WizardEventInit)event);
					}
					else if (event instanceof WizardEventAddPage)
					{
						this.processAddPageEvent((WizardEventAddPage)event);
					}
					else if (event instanceof WizardEventOpen)
					{
						this.processOpenEvent((WizardEventOpen)event);
					}
					else if (event instanceof WizardEventClose)
					{
						this.processCloseEvent((WizardEventClose)event);
					}
					else if (event instanceof WizardEventShow)
					{
						this.processShowEvent((WizardEventShow)event);
					}
					else if (event instanceof WizardEventHide)
					{
						this.processHideEvent((WizardEventHide)event);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// This runs even when handling throws or the mode is not 1, so a thread waiting in
				// syncAppendEvent is always released once its event has been taken off the queue.
				synchronized (event)
				{
					// Indicate that the event has been processed and notify the caller.
					event.setProcessed(true);
					event.notifyAll();
				}
			}
		}

		protected void processHideEvent(WizardEventHide event)
		{
			if (!this.isClosed())
			{
				this.wizard_dialog.getShell().setVisible(false);
			}
		}

		protected void processInitEvent(WizardEventInit event) throws InstallException
		{
			//  Create the wizard objects.
			this.display = Display.getDefault();
	
			// The progress page is added before any screen's page, so it is always the wizard's
			// first page; this needs the init event to be processed before any add-page event.
			this.wizard = new InstallWizard(this.project);

			// Add the progress page first.
			this.wizard.addPage(
				new InstallWizardPage("progress", this.progress_screen)
			);
		}

		protected void processOpenEvent(WizardEventOpen event) throws InstallException
		{
			this.open();
		}

		protected void processShowEvent(WizardEventShow event)
		{
			this.show(event.getWizardPage());
		}

		protected void show(AWizardPage wizard_page)
		{
			// The closed state is captured before create so that open, which attaches the dispose
			// listener, runs only when this call built the dialog.
			boolean is_closed = this.isClosed();

			if (is_closed)
			{
				this.create();
			}
			
			AScreen screen = null;

			if (wizard_page != null)
			{
				wizard_page.setTitle(this.project.replaceProperties(wizard_page.getTitle()));
				wizard_page.setMessage(this.project.replaceProperties(wizard_page.getMessage()));

				screen = wizard_page.getScreen();

				// showPage is skipped when the page is already current, to avoid switching to the
				// same page again.
				if (this.wizard_dialog.getCurrentPage() != wizard_page)
				{
					this.wizard_dialog.showPage(wizard_page);
				}
			}

			if (is_closed)
			{
				this.open();
			}

			// Ensure that the wizard is visible.
			this.wizard_dialog.getShell().setVisible(true);			

			if (screen != null)
			{
				ScreenSet screen_set = screen.getScreenSet();

				// Disable the back button by default.
				screen.getButton(14).setEnabled(false);

				if (screen_set != null)
				{
					// Enable the back button if this is not the first screen.
					screen.getButton(14).setEnabled(!screen_set.isFirst(screen));					
				}

				// Get the screen's current title, then log that the screen is visible.
				String screen_name = screen.getTitle();
				if (screen_name == null)
				{
					// Untitled screens are logged by their class name, so the log line never reads
					// "null".
					screen_name = screen.getClass().getSimpleName();
				}				
				this.project.log("Screen \"" + screen_name + "\" is visible.", 3);

				try
				{
					// Tell the screen that it is visible.
					screen.show();
				}
				catch (Exception e)
				{
					// An exception from the screen's show is reported through the project rather
					// than thrown, so the dialog stays visible and the event is still marked
					// processed.
					this.project.reportException(
							new InstallException(screen, e.getMessage(), 0, e));
				}
			}
		}
	}

	protected abstract class AWizardEvent
	{
		private boolean processed = false;
	
		public boolean processed()
		{
			return this.processed;
		}
	
		public void setProcessed(boolean processed)
		{
			this.processed = processed;
		}
	}

	protected class WizardEventAddPage extends AWizardEvent
	{
		private AWizardPage wizard_page = null;

		public WizardEventAddPage(AWizardPage wizard_page)
		{
			this.wizard_page = wizard_page;
		}

		public AWizardPage getWizardPage()
		{
			return this.wizard_page;
		}
	}

	protected class WizardEventClose extends AWizardEvent
	{
	}

	protected class WizardEventHide extends AWizardEvent
	{
	}

	protected class WizardEventInit extends AWizardEvent
	{
	}

	protected class WizardEventOpen extends AWizardEvent
	{
	}

	protected class WizardEventShow extends AWizardEvent
	{
		private AWizardPage wizard_page = null;

		public WizardEventShow()
		{
		}

		public WizardEventShow(AWizardPage wizard_page)
		{
			this.wizard_page = wizard_page;
		}

		public AWizardPage getWizardPage()
		{
			return this.wizard_page;
		}

		public boolean hasWizardPage()
		{
			return (this.wizard_page != null);
		}
	}

	public class WizardAction
	{
		/**
		 * The values are distinct bits, 1, 2, 4, 8 and 16, so they could be combined into a mask.
		 */
		public static final int NONE = 0; 
		public static final int BACK = 1;
		public static final int NEXT = 2;
		public static final int FINISH = 4;
		public static final int CANCEL = 8;
		public static final int CLOSE = 16;
	}

	private static WizardHelper wizard_helper = null;
	
	// State fields.
	private Project project = null;
	
	private WizardProcessor wizard_processor = null;

	private Object wizard_action_mutex = new Object();
	private int last_wizard_action = WizardAction.NONE;
	private BlockingQueue event_queue = new LinkedBlockingQueue();
	private List <AScreen>screens  = new ArrayList<AScreen>();

	protected WizardHelper(Project project)
	{
		this.project = project;

		this.wizard_processor = new WizardProcessor(this.project, this.event_queue);

		// Start the wizard processor if the project is in mode 1.
		if (this.project.getMode() == Project.InstallMode.GRAPHICAL)
		{
			//  Start the wizard processor thread. This will call this.processEvent() once started.
			this.wizard_processor.start();

			//  Start it off with an init event.
			this.wizard_processor.syncAppendEvent(new WizardEventInit());
		}
		
	}

	public static WizardHelper getInstance(Project project)
	{
		// The check is unsynchronised, and a project passed on any later call is ignored in favour
		// of the first instance.
		if (WizardHelper.wizard_helper == null)
		{
			WizardHelper.wizard_helper = new WizardHelper(project);
		}

		return WizardHelper.wizard_helper;
	}

	/*
	 * Add a screen to the wizard. One should call this method for each screen that is in a wizard,
	 * in the precise order that the screen should occur in the wizard.
	 *
	 * @param screen
	 *  The screen to add to the wizard.
	 */
	public void addScreen(AScreen screen)
	{
		this.screens.add(screen);
		
		// Pages are added in call order, after the progress page, so screens must be added in the
		// order they appear.
		this.wizard_processor.syncAppendEvent(new WizardEventAddPage(new InstallWizardPage(screen)));
	}	

	/*
	 * Close the wizard.
	 */
	public void close()
	{
		this.wizard_processor.syncAppendEvent(new WizardEventClose());
	}


	public Shell getShell()
	{
		return this.wizard_processor.getShell();
	}

	public boolean isClosed()
	{
		return this.wizard_processor.isClosed();
	}

	public boolean isOpen()
	{
		return this.wizard_processor.isOpen();
	}

	/*
	 * Notify this handler that the user has taken a specified action with the wizard and wake any
	 * threads waiting for an action.
	 *
	 * @param action
	 *  One of WizardAction.BACK, WizardAction.NEXT, WizardAction.FINISH, 
	 *  WizardAction.CANCEL and WizardAction.CLOSE.
	 */
	public void notifyAction(int action)
	{
		synchronized (this.wizard_action_mutex)
		{
			// The action is stored under the same mutex that waitForAction waits on, so a woken
			// waiter reads this value.
			this.last_wizard_action = action;

			this.wizard_action_mutex.notifyAll();
		}
	}

	/*
	 * Open the wizard.
	 */
	public void open()
	{
		try
		{
			this.wizard_processor.syncAppendEvent(new WizardEventOpen());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/*
	 * Show a wizard screen.
	 *
	 * @param screen
	 *  The wizard screen to show.
	 */
	public void show(AScreen screen)
	{
		this.wizard_processor.syncAppendEvent(new WizardEventShow(screen.getWizardPage()));
	}

	/*
	 * Show an error dialog.
	 *
	 * @param status
	 *  The status to report.
	 *
	 * @return The user's response to the dialog.
	 */
	public int showErrorDialog(IStatus status)
	{
		return this.showErrorDialog(status, false);
	}

	/*
	 * Show an error dialog.
	 *
	 * @param status
	 *  The status to report.
	 *
	 * @param informational
	 *  true if the dialog must be informational only.
	 *
	 * @return The user's response to the dialog.
	 */
	public int showErrorDialog(IStatus status, boolean informational)
	{
		Display display = Display.getDefault();

		ErrorDialogHelper error_dialog_helper = new ErrorDialogHelper(status, informational);
		// syncExec runs the dialog on the display's thread and blocks until it is closed, so the
		// response has been set when it is read.
		display.syncExec(error_dialog_helper);

		return error_dialog_helper.getResponse();	
	}

	/*
	 * Display a Yes/No dialog to the user and wait for a response.
	 *
	 * @param title
	 *  The dialog's title.
	 *
	 * @param message
	 *  The dialog's question to the user.
	 *
	 * @return One of true or false to indicate whether the answer is Yes or No, respectively.
	 */
	public boolean showQuestionDialog(String title, String message)
	{
		Display display = Display.getDefault();

		QuestionDialogHelper question_dialog_helper = new QuestionDialogHelper(title, message);
		display.syncExec(question_dialog_helper);

		return question_dialog_helper.getResponse();	
	}

	/*
	 * Wait for the user to take an action with the wizard and then return it.
	 * 
	 * @return One of WizardAction.BACK, WizardAction.NEXT, WizardAction.FINISH,
	 *  WizardAction.CANCEL and WizardAction.CLOSE to indicate the user action.
	 */
  public int waitForAction()
	{
		try
		{
			synchronized (this.wizard_action_mutex)
			{
				// Waits until an action is pending, so an action stored before the wait is still
				// seen and a notify without a new action keeps waiting; the pending action is
				// consumed so it is returned only once.
				while (this.last_wizard_action == WizardAction.NONE)
				{
					this.wizard_action_mutex.wait();
				}

				int action = this.last_wizard_action;
				this.last_wizard_action = WizardAction.NONE;
				return action;
			}
		}
		catch (InterruptedException e)
		{
		}

		return this.last_wizard_action;
	}

	private class ErrorDialogHelper implements Runnable
	{
		private int response;
		private IStatus status;
		private boolean informational;

		public ErrorDialogHelper(IStatus status, boolean informational)
		{
			this.status = status;
			this.informational = informational;
		}

		public int getResponse()
		{
			return this.response;
		}

		@Override
		public void run()
		{
			this.response = ErrorDialog.openError(WizardHelper.this.getShell(), null, null, this.status,
			    this.informational);
		}
	}

	private class QuestionDialogHelper implements Runnable
	{
		private String title;
		private String message;
		private boolean response;

		public QuestionDialogHelper(String title, String message)
		{
			this.title = title;
			this.message = message;
		}

		public boolean getResponse()
		{
			return this.response;
		}

		@Override
		public void run()
		{
			this.response = MessageDialog.openQuestion(WizardHelper.this.getShell(), this.title, this.message);
		}
	}

}
