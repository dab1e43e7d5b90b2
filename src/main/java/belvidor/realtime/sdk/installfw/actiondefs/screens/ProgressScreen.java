/*
 * Shows the running install as a description, a task line, a shortened subtask line, a percentage
 * and a progress bar, and also serves as the progress monitor that receives the updates.
 * startTask, setTaskName, subTask, worked and done change the task, subtask and worked fields and
 * pass them to setProgress, which writes them into the widgets on the display thread;
 * createContent must therefore have built the widgets before the first update. worked adds to a
 * total capped at 100, and when setCanceled(true) has been called it asks the project to confirm
 * an abort and then clears the flag. show picks default title, message and description texts from
 * the process, which getProcess reduces to one of the four ProcessType values.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

/**
 * 
 * The progress screen is shown when the install is in progress.
 *  
 *  
 */
public class ProgressScreen extends AScreen implements IProgressMonitor
{
    /**
     * Marker inserted where shortenText removes the middle of a subtask that is too wide.
     */
    private static final String ELLIPSIS             = "...";

    /* the name of the project */
    private String              project_name         = null;

    /* a custom description that is entered on this screen */
    private String              description          = null;

    /* the task that is currently being performed (top section) */
    private String              task                 = null;

    /* the subtask that is currently being performed (bottom section) */
    private String              subtask              = null;

    /* amount of progress made on the current task */
    private double              worked               = 0;

    /* indicates if the user pressed cancel */
    private boolean             canceled             = false;

    private Label               install_image        = null;

    private Label               description_label    = null;

    private Label               task_label           = null;

    private Label               subtask_label        = null;

    private Label               percentage_label     = null;

    /**
     * Keeps SWT's default range of 0 to 100, so the worked percentage is passed to it directly.
     */
    private ProgressBar         progress_bar         = null;
    
    /* an indication of what is happening: "Install", "Upgrade", "Uninstall" or "Rollback" */
    private String              process              = ProcessType.INSTALL;

    /**
     * The constructor
     * 
     * @param project
     */
    public ProgressScreen(Project project)
    {
        super();

        /* set the project for this screen */
        setProject(project);

        /* set the element name */
        setElementName("progress");
    }

    public Control createContent(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        initializeDialogUnits(parent);

        // Two columns: the description, the task label and the progress bar span both, while the
        // subtask label and the percentage label share a row.
        GridLayout grid_layout = new GridLayout(2, false);
        grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        composite.setLayout(grid_layout);

        GridData grid_data = new GridData(GridData.FILL_HORIZONTAL);
        composite.setLayoutData(grid_data);

        // GridLayout places children in creation order, so this order gives the rows: description,
        // task, subtask beside percentage, then the bar.
        createDescriptionLabel(composite);
        createTaskLabel(composite);
        createSubTaskLabel(composite);
        createPercentageLabel(composite);
        createProgressBar(composite);

        return composite;
    }

    public void done()
    {
        // Forces the display to 100% while keeping the current task and subtask text.
        setProgress(task, subtask, 100);
    }

    public String getDescription()
    {
        return replaceProperties(description);
    }

    /**
     * Get process
     * 
     * @return Process
     */
    public String getProcess()
    {
        if (process != null)
        {
            // Matching is by case-insensitive prefix of the expanded value; for example, "upgrade
            // to 5" gives UPGRADE, while "Reinstall" falls through to INSTALL.
            String op = replaceProperties(process);
            
            if (op.toLowerCase().startsWith(ProcessType.UPGRADE.toLowerCase()))
            {
                return ProcessType.UPGRADE;
            }
            else if (op.toLowerCase().startsWith(ProcessType.ROLLBACK.toLowerCase()))
            {
                return ProcessType.ROLLBACK;
            }
            else if (op.toLowerCase().startsWith(ProcessType.UNINSTALL.toLowerCase()))
            {
                return ProcessType.UNINSTALL;
            }
        }
        
        // Also the result when process is null or when the value starts with none of the three
        // other names.
        return ProcessType.INSTALL;
    }

    public String getProjectName()
    {
        // The project's display name is cached on the first call, so only a setProjectName call
        // changes it afterwards.
        if (project_name == null)
        {
            project_name = getProject().getProjectDisplayName();
        }

        return replaceProperties(project_name);
    }

    /**
     * The initialization method
     * 
     * @ensure none
     */
    public void init() throws InstallException
    {
    };

    public boolean isCanceled()
    {
        return canceled;
    }

    public void setCanceled(boolean value)
    {
        canceled = value;
    }

    public void setDescription(String description)
    {
        this.description = description;
        if (description_label != null)
            description_label.setText(description);
    }

    /**
     * Set process
     * 
     * @param process Process
     */
    public void setProcess(String process)
    {
        this.process = process;
    }
    
    public void setProjectName(String app_name)
    {
        project_name = app_name;
    }
    
    public void setTaskName(String name)
    {
        task = name;
        // Keeps the current subtask and amount worked; the cast drops the fraction only for
        // display.
        setProgress(task, subtask, (int) worked);
    }
    
    public void show() throws InstallException
    {
        // A configured title is applied again unchanged; only a missing one gets the default built
        // from the process.
        String title = getTitle();
        if (title == null)
        {
            setTitle(Messages.getString("ProgressScreen.Title", getProcess()));
        }
        else
        {
            setTitle(title);
        }

        String message = getMessage();
        if (message == null)
        {
            String message_key = "ProgressScreen.Message";
            // Upgrades use their own message key; the other processes share the generic key, with
            // the process name filled in.
            if (getProcess().equals(ProcessType.UPGRADE))
            {
                message_key = "ProgressScreen.Message.Upgrade";
            }
            
            setMessage(Messages.getString(message_key, getProcess(), getProjectName()));
        }
        else
        {
            setMessage(message);
        }

        String description = getDescription();
        if (description == null)
        {
            String description_key = "ProgressScreen.Description";
            if (getProcess().equals(ProcessType.UPGRADE))
            {
                description_key = "ProgressScreen.Description.Upgrade";
            }
            
            // The description passes the process in lower case, for example "install".
            setDescription(Messages.getString(description_key, getProcess().toLowerCase(), getProjectName()));
        }
        else
        {
            setDescription(description);
        }

        setComplete(false);
        setReversible(false);
    }
    
    public void startTask(String name, int total_work)
    {
        // A new task clears the subtask and restarts the count at 0, since worked is counted in
        // percent, capped at 100.
        task = name;
        subtask = "";
        worked = 0;
        
        setProgress(task, subtask, (int) worked);
    }
  
    public void subTask(String name)
    {
        subtask = name;
        setProgress(task, subtask, (int) worked);
    }

    public void worked(double work)
    {
        // Fractions accumulate in the double and are only truncated for display: four calls with
        // 0.5 show 0%, 1%, 1% and 2%.
        worked += work;
        if (worked > 100)
            worked = 100;
        setProgress(task, subtask, (int) worked);

        // Cancel is only acted on here, between work units; the flag is cleared afterwards so that
        // one cancel request leads to one confirmation.
        if (isCanceled())
        {
            getProject().confirmAbort();
            setCanceled(false);
        }
    }

    protected void createDescriptionLabel(Composite parent)
    {
        description_label = new Label(parent, SWT.WRAP);
        description_label.setFont(parent.getFont());
        description_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
    }

    protected void createPercentageLabel(Composite parent)
    {
        percentage_label = new Label(parent, SWT.RIGHT);
        percentage_label.setFont(parent.getFont());
        // Sized to the text "100%", the widest value it shows, so the column keeps its width as
        // the percentage changes.
        percentage_label.setText("100%");

        GridData grid_data = new GridData(SWT.RIGHT, SWT.TOP, false, false);
        grid_data.widthHint = percentage_label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        percentage_label.setLayoutData(grid_data);
    }

    protected void createProgressBar(Composite parent)
    {
        progress_bar = new ProgressBar(parent, SWT.NONE);
        GridData grid_data = new GridData(GridData.FILL_HORIZONTAL);
        grid_data.horizontalSpan = 2;
        progress_bar.setLayoutData(grid_data);
        
        progress_bar.setSelection(50);
    }

    protected void createSubTaskLabel(Composite parent)
    {
        subtask_label = new Label(parent, SWT.WRAP);
        subtask_label.setFont(parent.getFont());
        subtask_label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    protected void createTaskLabel(Composite parent)
    {
        task_label = new Label(parent, SWT.WRAP);
        task_label.setFont(parent.getFont());
    
        GridData grid_data = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
        // Leaves 20 pixels between the description and the task line.
        grid_data.verticalIndent = 20;
        task_label.setLayoutData(grid_data);
    }

    protected void setProgress(final String task, final String subtask, final int worked) 
    {
        // syncExec runs the update on the display thread and blocks the caller until it finishes,
        // so progress can be reported from another thread; it needs getShell and all four widgets,
        // so createContent must have run.
        getShell().getDisplay().syncExec(new Runnable() 
        {
            public void run() 
            {
                task_label.setText((task == null) ? "" : task);
                // Lays the parent out again because the wrapped task text may take a different
                // number of lines.
                task_label.getParent().layout();
                
                // Only the subtask is shortened, using the label's current width.
                subtask_label.setText((subtask == null) ? "" : shortenText(subtask, subtask_label));
                percentage_label.setText(worked + "%");
                progress_bar.setSelection(worked);
            }
        });
    }
    
    protected String shortenText(String text, Control control) 
    {
        if (text == null)
        {
            return null;
        }
        
        // Every return path below disposes this GC, which holds a native resource.
        GC gc = new GC(control);
        // Five pixels of slack are kept below the control's width.
        int max_width = control.getBounds().width-5;
        if (gc.textExtent(text).x < max_width) 
        {
          gc.dispose();
          return text;
        }
        
        int length = text.length();
        int ellipsis_width = gc.textExtent(ELLIPSIS).x;
        // The prefix is never cut shorter than the text up to its second whitespace, so the first
        // words stay readable.
        int second_word = findSecondWhitespace(text, gc, max_width);
        // Cutting starts halfway between that point and the end: with length 40 and second_word
        // 10, pivot is 25, so the first try keeps characters 0 to 24, drops character 25 and keeps
        // 26 to 39.
        int pivot = (length - second_word)/2 + second_word;
        int start = pivot, end = pivot+1;
        
        while (start >= second_word && end < length) 
        {
          String prefix = text.substring(0, start);
          String suffix = text.substring(end, length);
          int prefix_length = gc.textExtent(prefix).x;
          int suffix_length = gc.textExtent(suffix).x;
          
          // Each pass widens the removed span by one character on each side; the loop ends once
          // the prefix would cut into the protected words or the suffix would be empty.
          start--;
          end++;
          
          if (prefix_length+ellipsis_width+suffix_length < max_width) 
          {
            gc.dispose();
            return prefix+ELLIPSIS+suffix;
          }
        }
        
        gc.dispose();
        
        // If no cut fits, the full text is returned and the label shows it as is.
        return text;
      }

    private int findSecondWhitespace(String text, GC gc, int max_width) 
    {
        // Zero doubles as "not found", so whitespace at index 0 is treated the same as no
        // whitespace at all.
        int first_character = 0;
        char[] chars = text.toCharArray();
        
        for (int i = 0; i < chars.length; ++i) 
        {
            if (Character.isWhitespace(chars[i])) 
            {
                first_character = i;
                break;
            }
        }
        
        if (first_character == 0)
        {
            return 0;
        }
        
        // Stays at the first whitespace if there is no second one.
        int second_character = first_character;
        for (int i = first_character + 1; i < chars.length; ++i) 
        {
            if (Character.isWhitespace(chars[i])) 
            {
                second_character = i;
                break;
            }
        }
        
        // Falls back to the first whitespace, then to 0, when the words before it are already
        // wider than max_width; for "Copying file a.txt" the result is 12 if "Copying file" fits,
        // 7 if only "Copying" fits, and 0 otherwise.
        if (gc.textExtent(text.substring(0, second_character)).x > max_width) 
        {
            if (gc.textExtent(text.substring(0, first_character)).x > max_width) 
            {
                return 0;
            }
            
          return first_character;
        }
      
        return second_character;
      }
    
    /**
     * The supported process types
     * 
     */
    public static class ProcessType extends AEnumeratedAttribute
    {
        public static final String INSTALL = "Install";
        public static final String UPGRADE = "Upgrade";
        public static final String UNINSTALL = "Uninstall";
        public static final String ROLLBACK = "Rollback";
        
        /**
         * The four allowed values of the process attribute; getProcess still accepts other text
         * and maps it by prefix.
         */
        public String[] getValues()
        {
            return new String[] {INSTALL, UPGRADE, UNINSTALL, ROLLBACK};
        }
    }
}
