/*
 * Warns, during an upgrade, how each sink node's maximum number of in-flight advices will be set,
 * reading the datasource given through addDataSource. shouldShow decides whether the screen
 * appears. It returns false when tm_nodes already has a max_inflight_advices column, or when no
 * sink node has a granularity other than 3. Otherwise it sets the texts and fills the shared
 * strings list through getUpgradeDescription. createContent builds a warning icon, a header label,
 * a hidden list and a trailer label, and show then binds strings to the list and makes it visible.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.SqlServerMetaDataHelper;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/** This screen will be shown if any <tt>tm_sink_nodes</tt> values will
  * change during an upgrade.
  */
public class SafqWarningScreen extends AScreen
{
    // variables
    private DataSource datasource = null;
    /**
     * One report line per joined sink node row, appended by getUpgradeDescription and handed to
     * the list viewer in show; getUpgradeDescription only appends, never clears.
     */
    private List strings = new ArrayList();
    
    // screen widget containers
    private ListViewer list_viewer = null;
    /**
     * Text kept here so createContent can apply a description that was set before the label
     * existed.
     */
    private String header_description = null;
    private Label header_description_label = null;
    private String trailer_description = null;
    private Label trailer_description_label = null;
    private Label image_label = null;

    public void addDataSource(DataSource datasource)
    {
        this.datasource = datasource;
    }

    public Control createContent(Composite parent)
    {
        // create the parent
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());

        // init the container
        initializeDialogUnits(parent);
        GridLayout grid_layout = new GridLayout(2, false);
        grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        composite.setLayout(grid_layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // the warning icon
        image_label = new Label(composite, SWT.NONE);
        image_label.setImage(composite.getDisplay().getSystemImage(SWT.ICON_WARNING));
        // The icon takes the first column, and its 20-pixel indent plus 60-pixel width hint set
        // that column's width.
        GridData image_data = new GridData(2, SWT.TOP,
            false, false); 
        image_data.horizontalIndent = 20;
        image_data.widthHint = 60;
        image_label.setLayoutData(image_data);

        // description that goes above the list
        header_description_label = new Label(composite, SWT.WRAP); 
        // Grabs horizontal space only, so the wrapped header text stays at the top of the second
        // column.
        header_description_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, 
            false, 1, 1));
        // Applies any header text set before the widgets existed, for example by init or
        // shouldShow.
        setHeaderDescription(header_description);
        
        // filler to push down list
        new Label(composite, SWT.NONE);

        // now the list
        list_viewer = new ListViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
        org.eclipse.swt.widgets.List list = list_viewer.getList();
        list.setFont(parent.getFont());
        // FILL_BOTH lets the list take the remaining room in the second column.
        list.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Stays hidden until show supplies the input, so an empty box is not displayed while the
        // screen is being built.
        list_viewer.getList().setVisible(false);

        // filler to pull up descriptive message
        new Label(composite, SWT.NONE);
        
        // description that goes below the list
        trailer_description_label = new Label(composite, SWT.WRAP); 
        trailer_description_label.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, 
            false, 1, 1));
        setTrailerDescription(trailer_description);
        
        // connect the list to the view
        list_viewer.setContentProvider(new ArrayContentProvider());

        // all done
        return composite;
    }

    /**
     * Every query goes through the datasource, so a missing one is rejected here with code 1. The
     * descriptions are reset to empty so they stay blank unless shouldShow finds the screen is
     * needed.
     */
    public void init()
    {
        // make sure that the datasource is set
        if (datasource == null)
            throw new InstallException(this, 
                "A nested \"datasource\" is required for the \"safqwarningscreen\" screen.", 1);
        
        // set title, message & description
        setTitle("Sink Node Configuration Warning");
        setMessage("Note the following changes to the Belvidor Realtime Framework database.");

        // initialize descriptions
        setHeaderDescription("");
        setTrailerDescription("");
    }
    
    public void setHeaderDescription(String header_description)
    {
        this.header_description = header_description;
        if (header_description_label != null)
            header_description_label.setText(header_description);
    }
    
    public void setTrailerDescription(String trailer_description)
    {
        this.trailer_description = trailer_description;
        if (trailer_description_label != null)
            trailer_description_label.setText(trailer_description);
    }
    
    /**
     * Requires createContent to have run, since list_viewer is only built there. The
     * ArrayContentProvider set there turns each entry of strings into one list row.
     */
    public void show() throws InstallException
    {
        // set the data into the list
        list_viewer.setInput(strings);

        // show the list
        list_viewer.getList().setVisible(true);
        list_viewer.getList().select(-1);
    }
    
    /**
     * Checks run in order: the inherited check first, then the column test, then the granularity
     * query. Texts are set and the list is built only when all three let the screen through. A
     * SQLException from the column test becomes an InstallException with code 1.
     */
    public boolean shouldShow()
    {
        if (!super.shouldShow())
            return false;
        
        try
        {
            // query the database to see if this screen is required
            if (SqlServerMetaDataHelper.getInstance(datasource).doesColumnExist("tm_nodes", "max_inflight_advices"))
                return false;
            
            // check to see if any other granuality exists
            if (!nonNodeGranualityExists())
                // other granularity for sink nodes do not exist, so
                // we don't show this warning screen
                return false;
        }
        catch (SQLException e)
        {
            throw new InstallException("Unable to determine whether any sink node configuration data" +
                "must be changed for SAFQ enhancements during the upgrade.", 1, e);
        }
        
        // show the user what is going to happen in the upgrade
        setTitle("Sink Node Configuration Warning");
        setMessage("Note the following changes to the Belvidor Realtime Framework database.");
        setHeaderDescription("From Belvidor Realtime Framework 4.3, the way that the store-and-forward queue " +
            "is managed has changed. You are now required to specify the maximum number of simultaneous in-flight" +
            " advice transactions that will be allowed per sink node.\n\n" + "Setup has chosen the following values " +
            "based on your existing configuration:");
        setTrailerDescription("After the upgrade has completed it is recommended that you refer to the User Guide and" +
            " then modify this value, if necessary, to meet your system's specific requirements.");
        
        // put the names and granularity of the entries 
        // in tm_sink_nodes into the list
        getUpgradeDescription();
        return true;
    }
    
    /**
     * Joins tm_nodes with tm_sink_nodes and reads only the first matching row, so the result is
     * true as soon as one sink node has a granularity other than 3. Result set, statement and
     * connection are closed in reverse order of opening, and errors while closing are ignored so
     * they cannot replace the result or an exception already being thrown.
     */
    protected boolean nonNodeGranualityExists()
    {
        Connection cn = null;
        Statement stmt = null;
        ResultSet rs = null;
        boolean exists = false;
        
        try
        {
            cn = datasource.getConnection();
            stmt = cn.createStatement();
            rs = stmt.executeQuery("SELECT * FROM tm_nodes, tm_sink_nodes WHERE " +
                    "tm_nodes.node = tm_sink_nodes.node AND tm_nodes.granularity <> 3");
            exists = rs.next();
        }
        catch (SQLException e)
        {
            throw new InstallException("Unable to determine whether any sink node configuration data" +
            "must be changed for SAFQ enhancements during the upgrade.", 1, e);
        }
        finally
        {
            // close all SQL stuff
            try
            {
                if (rs != null)
                    rs.close();
                
                if (stmt != null)
                    stmt.close();
    
                if (cn != null)
                    cn.close();
            }
            catch (SQLException e) { /* do nothing */ }
        }
      
        // all done
        return exists;
    }
    
    /**
     * The table name is placed into the SQL text while the node is bound as a parameter, so
     * callers pass only fixed table names. The count stays 0 if no row comes back, and a
     * SQLException becomes an InstallException with code 1.
     */
    protected int getNodeCount(String table, String node)
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int count = 0;
        
        try
        {
            cn = datasource.getConnection();
            stmt = cn.prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE node = ?");
            stmt.setString(1, node);
            rs = stmt.executeQuery();
            if (rs.next())
                count = rs.getInt(1);
        }
        catch (SQLException e)
        {
            throw new InstallException("Unable to determine whether any sink node configuration data" +
                     "must be changed for SAFQ enhancements during the upgrade.", 1, e);
        }
        finally
        {
            // close all SQL stuff
            try
            {
                if (rs != null)
                    rs.close();
                
                if (stmt != null)
                    stmt.close();
    
                if (cn != null)
                    cn.close();
            }
            catch (SQLException e) { /* do nothing */ }
        }
      
        // all done
        return count;
    }

    /**
     * Appends one line per joined sink node to strings. For example, node N1 with granularity 1
     * and 4 rows in tm_card_acceptor_batch_lookup becomes "N1, Reconcile per Card Acceptor,
     * In-flight advices: 10" after the clamp below raises 4 to 10.
     */
    protected void getUpgradeDescription()
    {
        Connection cn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            cn = datasource.getConnection();
            stmt = cn.createStatement();
            rs = stmt.executeQuery("SELECT tm_nodes.node, tm_nodes.granularity FROM tm_nodes, tm_sink_nodes WHERE " + 
                "tm_nodes.node = tm_sink_nodes.node");
            
            while (rs.next())
            {
                // these are the database values
                String node = rs.getString(1);
                int granuality = rs.getInt(2);
                
                // these are the variables for the screen string
                String granuality_string = null;
                // Starting value; it survives only for granularity 3, or for an unmatched
                // granularity before the clamp raises it.
                int max_inflight_advices = 1;
                
                // deal with the node 
                if (granuality == 3)
                {
                    // node granularity allows a single in-flight advice
                    granuality_string = "Node";
                    max_inflight_advices = 1;
                }
                else
                {
                    // base the value on the number of batch lookup
                    // entries for the node at this granularity
                    if (granuality == 0)
                    {
                        granuality_string = "Terminal";
                        // Each getNodeCount call opens its own connection, so this one runs while
                        // the outer result set on cn is still open.
                        max_inflight_advices = getNodeCount("tm_term_batch_lookup", node);
                    }
                    else if (granuality == 1)
                    {
                        granuality_string = "Card Acceptor";
                        max_inflight_advices = getNodeCount("tm_card_acceptor_batch_lookup", node);
                    }
                    else if (granuality == 2)
                    {
                        granuality_string = "Acquirer";
                        max_inflight_advices = getNodeCount("tm_acquirer_batch_lookup", node);
                    }
                    
                    // keep the value between 10 and 100
                    if (max_inflight_advices < 10)
                        max_inflight_advices = 10;
                    else if (max_inflight_advices > 100)
                        max_inflight_advices = 100;
                }
                
                // add the line to the report
                strings.add(node + ", Reconcile per " + granuality_string + 
                        ", In-flight advices: " + Integer.toString(max_inflight_advices));
            }
        }
        catch (SQLException e)
        {
            throw new InstallException("Unable to determine whether any sink node configuration data" +
                     "must be changed for SAFQ enhancements during the upgrade.", 1, e);
        }
        finally
        {
            // close all SQL stuff
            try
            {
                if (rs != null)
                    rs.close();
                
                if (stmt != null)
                    stmt.close();
    
                if (cn != null)
                    cn.close();
            }
            catch (SQLException e) { /* do nothing */ }
        }
    }
}
