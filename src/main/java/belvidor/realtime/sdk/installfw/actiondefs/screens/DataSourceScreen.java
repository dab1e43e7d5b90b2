/*
 * Collects connection settings for one DataSource through a wizard screen and optionally proves
 * them by opening a connection before the wizard moves on. init() resolves a referenced DataSource
 * and registers the SQL Server and DB2 platforms, and createContent() then builds a four-column
 * grid of widgets and fills the combos, so init() must run first or the platform combo is empty.
 * On first show a default platform is selected, and handlePlatformChanged prefills every field
 * from the DataSource or the platform defaults. Later edits flow through FieldModifyListener into
 * handleFieldChanged, which copies the edited value onto the DataSource and re-validates.
 * complete() copies everything again and may run ConnectionThread, waiting on a shared mutex under
 * a progress monitor.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Status;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.installfw.ui.dialogs.ErrorDialog;
import belvidor.realtime.sdk.jdbc.IBMDB2UniversalDriverStrategy.EEncryptionAlgorithm;
import belvidor.realtime.sdk.jdbc.IBMDB2UniversalDriverStrategy.ESecurityMechanism;

/**
 * A configuration screen for {@link belvidor.realtime.sdk.installfw.typedefs.DataSource}
 * nested types.
 *
 */
public class DataSourceScreen extends AScreen {

	/**
	 * Set by addDataSource and replaced in init() by the DataSource it refers to; every handler
	 * writes the user's input straight into this object.
	 */
	private DataSource datasource = null;
	/**
	 * Keyed by each platform's display name, which is also the text shown in platform_field, so
	 * handlePlatformChanged can look up the selection by the combo text alone.
	 */
	private Map<String, ADatabasePlatform> database_platforms = new HashMap<String, ADatabasePlatform>();
	
	/**
	 * Map the description shown in each combo back to its enum value; each map is rebuilt whenever
	 * its combo is refilled from empty, so both stay in step.
	 */
	private Map<String, EEncryptionAlgorithm> encryption_algorithms;
	private Map<String, ESecurityMechanism> security_mechanisms;

	private Composite composite;
	private ADatabasePlatform selected_platform = null;

	private Combo platform_field = null;

	private Text server_field = null;
	private Text port_field = null;
	private Label schema_label = null;
	private Text schema_field = null;
	private Text database_field = null;
	private Combo authentication_field = null;
	private Combo security_mechanism_field = null;
	private Label security_mechanism_label ;
	private Combo encryption_algorithm_field = null;
	private Label encryption_algorithm_label ;
	private Label login_label = null;
	private Text login_field = null;
	private Label password_label = null;
	private Text password_field = null;
	/**
	 * Starts disabled so that text set while the screen is being built is not pushed into the
	 * DataSource; handlePlatformChanged turns it on at its end.
	 */
	private FieldModifyListener field_modify_listener = new FieldModifyListener(false);
	/**
	 * Holds one of the CheckAvailabilityAttribute values, possibly with properties that are
	 * expanded on each read; the three strings below stay null until configured.
	 */
	private String check_availability = CheckAvailabilityAttribute.TRUE;
	private String choose_db_platform;
	private String default_db_platform;
	private String default_server;
	private Button availability_checkbox = null;

	public void addDataSource(DataSource datasource) {
		this.datasource = datasource;
	}

	/**
	 * Writes every field onto the DataSource, then returns the connection test's result when a
	 * check applies, otherwise true.
	 */
	public boolean complete() {

		datasource.setType(selected_platform.getType());
		datasource.setServer(getServer());
		datasource.setPort(getPort());
		datasource.setDatabase(getDatabase());
		datasource.setSchema(getSchema());
		// A description missing from the map, such as empty text after the combo was cleared for
		// SQL Server, leaves the DataSource's current value untouched.
		if(getSecurityMechanism()!=null) {
			ESecurityMechanism security_mechanism = security_mechanisms.get(getSecurityMechanism());
			if(security_mechanism!=null)datasource.setSecurityMechanism(security_mechanism.getShortValue().toString());
		}
		if(getEncryptionAlgorithm()!=null) {
			EEncryptionAlgorithm encryption_algorithm = encryption_algorithms.get(getEncryptionAlgorithm());
			if(encryption_algorithm!=null)datasource.setEncryptionAlgorithm(encryption_algorithm.getShortValue().toString());
		}

		// With trusted authentication no database credentials are kept, so any username or
		// password typed earlier is cleared to null.
		if (isTrustedAuthentication()) {
			datasource.setUsername(null);
			datasource.setPassword(null);
		} else {
			datasource.setUsername(getUsername());
			datasource.setPassword(getPassword());
		}

		if (shouldCheckAvailability()) {
			return testConnection();
		} else {
			return true;
		}
	}

	/**
	 * The grid has four columns: a label in the first, and a field spanning the other three,
	 * except the server row, which holds server, port label and port in one column each.
	 */
	public Control createContent(Composite parent) {

		composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());

		initializeDialogUnits(parent);

		GridLayout grid_layout = new GridLayout(4, false);
		grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);

		composite.setLayout(grid_layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createPlatformField(composite);
		createServerField(composite);
		createSchemaField(composite);
		createDatabaseField(composite);
		createAuthenticationField(composite);
		createSecurityMechanismField(composite);
		createEncryptionAlgorithmField(composite);
		createLoginField(composite);
		createPasswordField(composite);
		createCheckAvailabilityCheckbox(composite);

		// Must come last, because it fills combos that the create methods have just made.
		initDefaults();

		return composite;
	}

	/**
	 * Fails with code 1 when no DataSource was added or a reference cannot be resolved through the
	 * project.
	 */
	public void init() throws InstallException {

        /*
         * Ensure that the datasource object is set
         */

		if (datasource == null) {
			throw new InstallException(this, "A nested \"datasource\" is required for the \"datasource\" screen.", 1);
		}

		/*
		 * If the datasource object represents a reference, get the actual
		 * datasource object by its reference id
		 */

		if (datasource.isReference()) {

			String ref_id = datasource.getRefId().getReferenceId();
			datasource = (DataSource) getProject().getReference(ref_id);

			if (datasource == null) {
				throw new InstallException(this, "The referenced \"datasource\" does not exist.", 1);
			}
		}

		initDatabasePlatforms();
	}

	public String getCheckAvailability() {
		return replaceProperties(check_availability);
	}

	public void setCheckAvailability(String availability) {
		this.check_availability = availability;
	}

	/**
	 * Null gives false; parseBoolean is true only for "true" in any case, so a value such as "yes"
	 * also gives false.
	 */
	public boolean getChooseDatabasePlatform() {

		boolean can_choose = false;

		if (choose_db_platform != null) {

			String can_choose_val = replaceProperties(choose_db_platform);
			can_choose = Boolean.parseBoolean(can_choose_val);
		}

		return can_choose;
	}

	public void setChooseDatabasePlatform(String choose_db_platform) {
		this.choose_db_platform = choose_db_platform;
	}

	public String getDefaultDatabasePlatform() {
		return replaceProperties(default_db_platform);
	}

	public void setDefaultDatabasePlatform(String default_db_platform) {
		this.default_db_platform = default_db_platform;
	}

	public String getDefaultServer() {
		return replaceProperties(default_server);
	}

	public void setDefaultServer(String default_server) {
		this.default_server = default_server;
	}

	/**
	 * selected_platform stays null until handlePlatformChanged first runs, so defaults are chosen
	 * only on the first showing and later showings keep the user's choice.
	 */
	public void show() {

		setTitle(Messages.getString("DataSourceScreen.Title", datasource.getDescription()));
		setMessage(Messages.getString("DataSourceScreen.Message", datasource.getDescription()));

		/*
		 * Set presentable defaults
		 */

		if (selected_platform == null) {
			setDefaultsForFirstShowing();
		}

		// Only "optional" shows the checkbox; for "true" or "false" the decision is made in
		// shouldCheckAvailability without asking the user.
		if (getCheckAvailability().equalsIgnoreCase(CheckAvailabilityAttribute.OPTIONAL)) {
			availability_checkbox.setVisible(true);
		} else {
			availability_checkbox.setVisible(false);
		}

		/*
		 * Enable the platform field only if the platform may be chosen
		 */

		platform_field.setEnabled(getChooseDatabasePlatform());
	}

	/**
	 * Example: no default platform, no type on the DataSource, Windows host gives "sqlserver",
	 * which maps to "Microsoft SQL Server", and that index is selected in the combo.
	 */
	protected void setDefaultsForFirstShowing() {

		/*
		 * Datasource type preference is as follows:
		 * 
		 * [1] The specified platform
		 * [2] The type of the datasource element
		 * [3] A platform determined by the operating system family
		 */

		String datasource_type = null;

		if (getDefaultDatabasePlatform() != null) {
			datasource_type = getDefaultDatabasePlatform();
		} else if (datasource.getType() != null) {
			datasource_type = datasource.getType();
		} else if (PlatformHelper.getInstance().isFamily("windows")) {
			datasource_type = "sqlserver";
		} else if (PlatformHelper.getInstance().isFamily("unix")) {
			datasource_type = "db2luw";
		}

		String platform_name = null;

		if (datasource_type != null) {

			// Types are matched ignoring case; any type other than the two known ones leaves
			// platform_name null.
			if ("sqlserver".equalsIgnoreCase(datasource_type)) {
				platform_name = new SQLServerDatabasePlatform().getName();
			} else if ("db2luw".equalsIgnoreCase(datasource_type)) {
				platform_name = new DB2DatabasePlatform().getName();
			}
		}

		int selection = platform_field.indexOf(platform_name);

		platform_field.select(selection);

		// Applied after the platform selection, so a configured server wins over the server
		// prefilled by handlePlatformChanged.
		if (getDefaultServer() != null) {
			server_field.setText(getDefaultServer());
		}
	}

	/**
	 * Its entries are added by handlePlatformChanged, and each change re-enables or disables the
	 * login and password rows.
	 */
	protected void createAuthenticationField(Composite parent) {

		Label authentication_label = new Label(parent, SWT.NONE);
		authentication_label.setText("Authentication:");
		authentication_label.setFont(parent.getFont());

		authentication_field = new Combo(parent, SWT.READ_ONLY);
		authentication_field.setFont(parent.getFont());
		authentication_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
		authentication_field.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				handleAuthenticationChanged(event);
			}
		});
	}

	/**
	 * The empty label fills the first column so the checkbox lines up with the fields; it starts
	 * ticked and hidden until show() decides.
	 */
	protected void createCheckAvailabilityCheckbox(Composite parent) {

		Label availability_label = new Label(parent, SWT.NONE);
		availability_label.setText("");
		availability_label.setFont(parent.getFont());

		availability_checkbox = new Button(parent, SWT.CHECK);
		availability_checkbox.setFont(parent.getFont());
		availability_checkbox.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
		availability_checkbox.setSelection(true);
		availability_checkbox.setText("Check database availability");
		availability_checkbox.setVisible(false);
	}

	protected void createDatabaseField(Composite parent) {

		Label database_label = new Label(parent, SWT.NONE);
		database_label.setText("Database:");
		database_label.setFont(parent.getFont());

		database_field = new Text(parent, SWT.BORDER);
		database_field.setFont(parent.getFont());
		database_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
		database_field.addModifyListener(field_modify_listener);
	}

	protected void createLoginField(Composite parent) {

		login_label = new Label(parent, SWT.NONE);
		login_label.setText("Login:");
		login_label.setFont(parent.getFont());

		login_field = new Text(parent, SWT.BORDER);
		login_field.setFont(parent.getFont());
		login_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
		login_field.addModifyListener(field_modify_listener);
	}

	protected void createPasswordField(Composite parent) {

		password_label = new Label(parent, SWT.NONE);
		password_label.setText("Password:");
		password_label.setFont(parent.getFont());

		password_field = new Text(parent, SWT.BORDER | SWT.PASSWORD);
		password_field.setFont(parent.getFont());
		password_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
		password_field.addModifyListener(field_modify_listener);
	}

	protected void createPlatformField(Composite parent) {

		Label platform_label = new Label(parent, SWT.NONE);
		platform_label.setText("Platform:");
		platform_label.setFont(parent.getFont());

		/*
		 * Use a GridData to specify a width for the label column, ensuring
		 * that all fields are aligned correctly.
		 */

		GridData label_column_grid_data = new GridData();
		// A fixed 120-pixel width on this first label sets the width of the whole label column, so
		// every row's field starts at the same place.
		label_column_grid_data.widthHint = 120;
		platform_label.setLayoutData(label_column_grid_data);

		platform_field = new Combo(parent, SWT.READ_ONLY);
		platform_field.setFont(parent.getFont());
		platform_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
		platform_field.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				handlePlatformChanged(event);
			}
		});
	}

	protected void createSchemaField(Composite parent) {

		schema_label = new Label(parent, SWT.NONE);
		schema_label.setText("Schema:");
		schema_label.setFont(parent.getFont());

		schema_field = new Text(parent, SWT.BORDER);
		schema_field.setFont(parent.getFont());
		schema_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
		schema_field.addModifyListener(field_modify_listener);
	}

	protected void createServerField(Composite parent) {

		Label server_label = new Label(parent, SWT.NONE);
		server_label.setText("Server:");
		server_label.setFont(parent.getFont());

		server_field = new Text(parent, SWT.BORDER);
		server_field.setFont(parent.getFont());
		// Unlike the other rows, the server field takes just one column, leaving room for the port
		// label and port field on the same row.
		server_field.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		server_field.addModifyListener(field_modify_listener);

		Label port_label = new Label(parent, SWT.NONE);
		port_label.setText("Port:");
		port_label.setFont(parent.getFont());

		GridData port_label_grid_data = new GridData();
		// Indents the port label by the dialog's horizontal spacing to separate it from the server
		// field.
		port_label_grid_data.horizontalIndent = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		port_label.setLayoutData(port_label_grid_data);

		port_field = new Text(parent, SWT.BORDER);
		port_field.setFont(parent.getFont());
		// Fixed width hint of 50 pixels with the default height (-1), enough for a five-digit
		// port.
		port_field.setLayoutData(new GridData(50, -1));
		port_field.addModifyListener(field_modify_listener);
	}
	
	protected void createSecurityMechanismField(Composite parent){
		security_mechanism_label = new Label(parent, SWT.NONE);
		security_mechanism_label.setText("Security Mechanism:");
		security_mechanism_label.setFont(parent.getFont());
		security_mechanism_field = new Combo(parent,SWT.READ_ONLY);
		security_mechanism_field.setFont(parent.getFont());
		security_mechanism_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
		security_mechanism_field.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent event) {
				handleSecurityMechanismChanged(event);
			}}
		);
	}
	
	/**
	 * Only the clear and encrypted credential descriptions change the encryption row; any other
	 * mechanism leaves it as it is before the relayout.
	 */
	protected void handleSecurityMechanismChanged(ModifyEvent event) {
		String security_mech = security_mechanism_field.getText();
		if(ESecurityMechanism.CLEAR_CREDENTIALS.getDescription().equals(security_mech)){
			hideEncryptionAlgorithm();
		}else if(ESecurityMechanism.ENCRYPTED_CREDENTIALS.getDescription().equals(security_mech)){
			showEncryptionAlgorithm();
		}
		relayoutScreen();
	}

	/**
	 * Has no listener; its value is read only in complete(), through encryption_algorithms.
	 */
	protected void createEncryptionAlgorithmField(Composite parent){
		encryption_algorithm_label = new Label(parent, SWT.NONE);
		encryption_algorithm_label.setText("Encryption Algorithm:");
		encryption_algorithm_label.setFont(parent.getFont());
		encryption_algorithm_field = new Combo(parent,SWT.READ_ONLY);
		encryption_algorithm_field.setFont(parent.getFont());
		encryption_algorithm_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));
	}
	protected String getAuthentication() {
		return authentication_field.getText();
	}

	protected String getDatabase() {
		return database_field.getText();
	}

	protected String getPassword() {
		return password_field.getText();
	}

	protected String getPlatform() {
		return platform_field.getText();
	}

	protected String getPort() {
		return port_field.getText();
	}

	protected String getSchema() {
		return schema_field.getText();
	}

	protected String getServer() {
		return server_field.getText();
	}

	protected String getUsername() {
		return login_field.getText();
	}
	/**
	 * SWT text getters return an empty string, not null, when nothing is entered or selected.
	 */
	protected String getSecurityMechanism(){
		return security_mechanism_field.getText();
	}
	
	protected String getEncryptionAlgorithm(){
		return encryption_algorithm_field.getText();
	}

	/**
	 * Disables the combo rather than hiding it, so the authentication row keeps its place in the
	 * grid.
	 */
	protected void hideAuthenticationField() {
		authentication_field.setEnabled(false);
	}

	protected void showAuthenticationField() {
		authentication_field.setEnabled(true);
	}
	protected void hideSecurityMechanism(){
		// Emptying the combo matters: initSecurityMechanismDefaults refills it only when it has no
		// items, so the next showSecurityMechanism rebuilds the list.
		security_mechanism_field.removeAll();
		toggleVisibility(security_mechanism_label,false);
		toggleVisibility(security_mechanism_field,false);
	}
	protected void showSecurityMechanism(){
		initSecurityMechanismDefaults();
		toggleVisibility(security_mechanism_field,true);
		toggleVisibility(security_mechanism_label,true);
		// Index 1 is the second ESecurityMechanism value in declaration order, since the combo
		// lists all values in that order.
		security_mechanism_field.select(1);
	}
	protected void hideEncryptionAlgorithm(){
		encryption_algorithm_field.removeAll();
		toggleVisibility(encryption_algorithm_field, false);
		toggleVisibility(encryption_algorithm_label, false);
	}
	protected void showEncryptionAlgorithm(){
		initEncryptionAlgorithmDefaults();
		toggleVisibility(encryption_algorithm_field, true);
		toggleVisibility(encryption_algorithm_label, true);

		// Index 0 is the first algorithm listed, which is the first enum value other than DES_56.
		encryption_algorithm_field.select(0);
			
	}

	/**
	 * Login and password are enabled only when the platform's database authentication term is
	 * chosen; validate() skips the username check while the login field is disabled.
	 */
	protected void handleAuthenticationChanged(ModifyEvent event) {

		boolean database_authentication = authentication_field.getText()
			.equals(selected_platform.getDatabaseAuthenticationTerm());

		login_label.setEnabled(database_authentication);
		login_field.setEnabled(database_authentication);
		password_label.setEnabled(database_authentication);
		password_field.setEnabled(database_authentication);

		handleFieldChanged(event);

		validate();
	}

	/**
	 * The event source is compared by identity, so only the field that changed is copied; events
	 * from other widgets, such as the combos, just re-validate.
	 */
	protected void handleFieldChanged(ModifyEvent event) {

		Object source = event.getSource();

		if (server_field == source) {
			datasource.setServer(getServer());
		}

		if (port_field == source) {
			datasource.setPort(getPort());
		}

		if (schema_field == source) {
			datasource.setSchema(getSchema());
		}

		if (database_field == source) {
			datasource.setDatabase(getDatabase());
		}

		if (login_field == source) {
			datasource.setUsername(getUsername());
		}

		if (password_field == source) {
			datasource.setPassword(getPassword());
		}

		validate();
	}

	/**
	 * The listener is switched off while fields are filled so each setText does not write a
	 * half-built state back into the DataSource.
	 */
	protected void handlePlatformChanged(ModifyEvent event) {

		selected_platform = database_platforms.get(platform_field.getText());

		field_modify_listener.setEnabled(false);

		// A value already on the DataSource beats the platform default; for example DB2 with no
		// port fills "50001".
		if(datasource.getServer() == null) {
			server_field.setText(selected_platform.getDefaultServer());
		} else {
		    server_field.setText(datasource.getServer());
		}
		if(datasource.getPort() == null) {
			port_field.setText(String.valueOf(selected_platform.getDefaultPort()));
		} else {
			port_field.setText(datasource.getPort());
		}
		
		if(selected_platform.getType().equals("sqlserver")){
			// SQL Server always shows "dbo" here, whatever schema the DataSource holds; the field
			// is disabled below because this platform reports no schema support.
			schema_field.setText(selected_platform.getDefaultSchema());
			if(datasource.getDatabase() == null){
				database_field.setText(selected_platform.getDefaultDatabase());
			}else{
				database_field.setText(datasource.getDatabase());
			}
			hideEncryptionAlgorithm();
			hideSecurityMechanism();
			showAuthenticationField();
		}else{
			// DB2 gets the security and encryption rows and a disabled authentication combo, which
			// holds only its database authentication term.
			hideAuthenticationField();
			showEncryptionAlgorithm();
			showSecurityMechanism();
			if(datasource.getSchema() == null){
				schema_field.setText(selected_platform.getDefaultSchema());
			}else{
				schema_field.setText(datasource.getSchema());
			}
			// As in the SQL Server branch, a value already on the datasource is kept.
			if(datasource.getDatabase() == null){
				database_field.setText(selected_platform.getDefaultDatabase());
			}else{
				database_field.setText(datasource.getDatabase());
			}
		}

		// Re-lays out after rows were shown or hidden so no gaps remain where excluded controls
		// were.
		relayoutScreen();

		schema_label.setEnabled(selected_platform.supportsSchema());
		schema_field.setEnabled(selected_platform.supportsSchema());

		/*
		 * Set the authentication mode
		 */

		authentication_field.removeAll();
		authentication_field.add(selected_platform.getDatabaseAuthenticationTerm());

		if (selected_platform.supportsTrustedAuthentication()) {
			authentication_field.add(selected_platform.getTrustedAuthenticationTerm());
		}

		// The trusted term is selected only when the platform supports it and the DataSource is
		// already marked trusted; otherwise database authentication is the default.
		if (selected_platform.supportsTrustedAuthentication()
			&& datasource.isTrustedAuthentication()) {
			authentication_field.setText(selected_platform.getTrustedAuthenticationTerm());
		} else {
			authentication_field.setText(selected_platform.getDatabaseAuthenticationTerm());
		}

		/*
		 * Set the remaining values
		 */

		if(datasource.getUsername() != null) {
			login_field.setText(datasource.getUsername());
		}
		if(datasource.getPassword() != null) {
			password_field.setText(datasource.getPassword());
		}

		handleFieldChanged(event);
		validate();

		field_modify_listener.setEnabled(true);
	}

	/**
	 * Both platforms are always registered; because the map is a HashMap, the combo lists them in
	 * hash order, not in this order.
	 */
	protected void initDatabasePlatforms() {

		SQLServerDatabasePlatform sql_server_platform = new SQLServerDatabasePlatform();
		database_platforms.put(sql_server_platform.getName(), sql_server_platform);

		DB2DatabasePlatform db2_platform = new DB2DatabasePlatform();
		database_platforms.put(db2_platform.getName(), db2_platform);
	}

	protected void initDefaults() {

		initPlatformDefaults();
		initEncryptionAlgorithmDefaults();
		initSecurityMechanismDefaults();
	}
	/**
	 * Returns early when the combo already has items, so repeated shows never duplicate entries;
	 * DES_56 is left out of both the combo and the map.
	 */
	protected void initEncryptionAlgorithmDefaults(){
		if(encryption_algorithm_field!=null && encryption_algorithm_field.getItemCount()!=0){
			return;
		}else{
			encryption_algorithms = new HashMap<String, EEncryptionAlgorithm>();
			EEncryptionAlgorithm[] algorithms = EEncryptionAlgorithm.values();
			for (int algorithm = 0; algorithm < algorithms.length; algorithm++) {
				EEncryptionAlgorithm al_value = algorithms[algorithm];
				String al_desc = al_value.getDescription();
				if(!EEncryptionAlgorithm.DES_56.getDescription().equals(al_desc)){
					encryption_algorithm_field.add(al_desc);
					encryption_algorithms.put(al_desc, al_value);
				}
			}
		}
	}
	/**
	 * Lists every mechanism in declaration order, which showSecurityMechanism's select(1) depends
	 * on.
	 */
	protected void initSecurityMechanismDefaults(){
		
		if(security_mechanism_field!=null && security_mechanism_field.getItemCount()!=0){
			return;
		}
		security_mechanisms = new HashMap<String,ESecurityMechanism>();
		ESecurityMechanism[] mechanisms = ESecurityMechanism.values();
		for (int mechanism = 0; mechanism < mechanisms.length; mechanism++) {
			ESecurityMechanism mech_value = mechanisms[mechanism];
			String mech_desc = mech_value.getDescription();
			security_mechanism_field.add(mech_desc);
			security_mechanisms.put(mech_desc, mech_value);
		}
	}
	protected void initPlatformDefaults() {

		Iterator<ADatabasePlatform> platform_iter = database_platforms.values().iterator();

		while (platform_iter.hasNext()) {
			ADatabasePlatform platform = platform_iter.next();
			platform_field.add(platform.getName());
		}
	}

	/**
	 * For DB2 this is always false, because supportsTrustedAuthentication short-circuits before
	 * its empty trusted term is compared.
	 */
	protected boolean isTrustedAuthentication() {

		return ((selected_platform.supportsTrustedAuthentication())
			&& (authentication_field.getText().equals(selected_platform.getTrustedAuthenticationTerm())));
	}

	/**
	 * A visible checkbox, shown only for "optional", wins; otherwise only "true" in any case means
	 * check, and "false" or any other value means skip.
	 */
	protected boolean shouldCheckAvailability() {

		if (availability_checkbox.isVisible()) {
			return availability_checkbox.getSelection();
		} else if (getCheckAvailability().equalsIgnoreCase(CheckAvailabilityAttribute.TRUE)) {
			return true;
		} else {
			return false;
		}
	}

	protected boolean testConnection() {

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

				// The task has 30 units and one is added per 500 ms tick, so the bar fills after
				// about 15 seconds while the loop may keep waiting.
				monitor.beginTask("Connecting ...", 30);

				Object mutex = new Object();

				ConnectionThread connection_thread = new ConnectionThread(mutex);
				connection_thread.start();

				// The wait releases the mutex so ConnectionThread can enter it to notify; the 500
				// ms timeout and the loop test cover a notification sent before this thread began
				// waiting.
				synchronized(mutex) {

					while (!connection_thread.isConnected()	&& connection_thread.getException() == null) {
						mutex.wait(500);
						monitor.worked(1);
					}
				}

				/*
				 * Connection failed, throw an exception ...
				 */

				if (!connection_thread.isConnected()) {
					// The cause is the exception ConnectionThread stored, so the error dialog can
					// show why connecting failed.
					throw new InvocationTargetException(connection_thread.getException());
				}

			}
		};

		try {
			run(runnable, false);
		} catch (InterruptedException e) {
		} catch (InvocationTargetException e) {

			// Builds an error status naming the DataSource, shows it in a dialog, and returns
			// false so complete() reports the screen as incomplete.
			Status status = new Status(this, null, "Error occurred while attempting to connect to the \"" + datasource.getName() + "\" datasource.\n\n"
				+ "Ensure that the datasource details are correct and that the database server has been started and "
				+ "is enabled for TCP communications before continuing.", 1, e);

			ErrorDialog.openError(getWizardPage().getShell(), "Data Source Error", null, status, true);

			return false;
		}

		return true;
	}

	/**
	 * Checks run in screen order and stop at the first failure, so only one message is shown;
	 * missing values get a plain message, invalid ports an error message.
	 */
	protected void validate() {

		setMessage(Messages.getString("DataSourceScreen.Message", datasource.getDescription()));
		clearErrorMessage();

		if (getServer().length() == 0) {
			setMessage("Enter a server name.");
			setComplete(false);
			return;
		}

		if (getPort().length() == 0) {
			setMessage("Enter a port number.");
			setComplete(false);
			return;
		}
		try {
			// Valid ports are 1 to 65535: "0" and "65536" fail the range test, and "abc" fails
			// parsing, both giving the same error.
			int port = Integer.parseInt(getPort());
			if ((port <= 0) || (port >= 65536)) {
				setErrorMessage("\"" + getPort() + "\" is not a valid port number.");
				setComplete(false);
				return;
			}
		} catch (NumberFormatException e) {
			setErrorMessage("\"" + getPort() + "\" is not a valid port number.");
			setComplete(false);
			return;
		}

		// The schema is required only when its field is enabled, which is for platforms that
		// support schemas, here DB2.
		if (schema_field.isEnabled() && getSchema().length() == 0) {
			setMessage("Enter a schema name.");
			setComplete(false);
			return;
		}

		if (getDatabase().length() == 0) {
			setMessage("Enter a database name.");
			setComplete(false);
			return;
		}

		if (login_field.isEnabled() && getUsername().length() == 0) {
			setMessage("Enter a username.");
			setComplete(false);
			return;
		}

		setComplete(true);
	}
	/**
	 * Toggle the visibility of the given control.
	 * 
	 * @param control The control to toggle.
	 * @param visible boolean indicating if the control is to be visible 
	 *                or not.
	 */
	private void toggleVisibility(Control control, boolean visible) {
		if (control != null) {
			GridData data = (GridData)control.getLayoutData();
			if (data != null) {
				// Excluded controls take no grid cell, so a hidden row leaves no blank gap; the
				// visible flag alone would keep its space.
				data.exclude = !visible;
			}
			control.setVisible(visible);
			control.getShell().layout(); //re-layout the screen from the top.
		}
	}
	/**
	 * Re-layout the screen's composite.
	 */
	private void relayoutScreen() {
		// The composite is null until createContent runs, so calls made before then do nothing.
		if (composite != null) {
			composite.layout();
		}		
	}

	/**
	 * Enumerated attribute class for the "check_availability" "attribute".
	 */
	public static class CheckAvailabilityAttribute extends AEnumeratedAttribute {

		/**
		 * The accepted values for the check availability attribute, compared ignoring case by
		 * show() and shouldCheckAvailability.
		 */
		public static final String TRUE = "true";
		public static final String FALSE = "false";
		public static final String OPTIONAL = "optional";

		public String[] getValues() {
			return new String[] { CheckAvailabilityAttribute.TRUE, CheckAvailabilityAttribute.FALSE,
				CheckAvailabilityAttribute.OPTIONAL };
		}
	}

	/**
	 * Describes one database platform: getName is the combo text and map key, getType is the value
	 * stored on the DataSource, and the authentication terms become the authentication combo's
	 * entries.
	 */
	protected abstract class ADatabasePlatform {

		public abstract String getCatalogTerm();

		public abstract String getDatabaseAuthenticationTerm();
		
		public abstract String getDefaultDatabase();
		
		public abstract int getDefaultPort();
		
		public abstract String getDefaultSchema();
		
		public abstract String getDefaultServer();

		public abstract String getName();
		
		public abstract String getPortTerm();
		
		public abstract String getSchemaTerm();

		public abstract String getServerTerm();
	
		public abstract String getTrustedAuthenticationTerm();
		
		public abstract String getType();

		public abstract boolean isSupported();

		public abstract boolean supportsSchema();
	
		public abstract boolean supportsTrustedAuthentication();
	}

	protected class ConnectionThread extends Thread {

		/**
		 * Written by this thread and read by the waiting thread; the synchronized notify at the
		 * end of run() makes the writes visible to it.
		 */
		private boolean connected = false;
		private Object mutex = null;
		private Exception exception = null;

		public ConnectionThread(Object mutex) {
			this.mutex = mutex;
		}

		public Exception getException() {
			return exception;
		}

		public boolean isConnected() {
			return connected;
		}

		/**
		 * Opens a server connection, validates the schema, and either marks success or keeps the
		 * failure's cause, then always closes the connection and wakes the waiter.
		 */
		public void run() {

			Connection cn = null;
			
			try {
                /*
                 * Checking the connection
                 */
                cn = datasource.getServerConnection();
                
                /*
                 * Now that we have a connection, check that the schema
                 * exists
                 */
                validateSchema(cn);
                
                connected = true;
                
			} catch (InstallException e) {
				// The cause, not the InstallException, is kept; for a missing DB2 schema that is
				// the SQLException carrying the "Unable to locate the schema" text.
				exception = (Exception) e.getCause();
			} finally {

				/*
				 * Ensure the connection is closed if it has been opened
				 */
				try {
					if (cn != null) cn.close();
				} catch (SQLException e) {
					/* Ignore */
				}
			}

			synchronized (mutex) {
				mutex.notifyAll();
			}
		}

		/**
		 * Only db2luw DataSources are checked; the schema is bound as a parameter and the query
		 * must return at least one row.
		 */
		protected void validateSchema(Connection cn) throws InstallException {
		
			DataSource datasource = DataSourceScreen.this.datasource;

			if (datasource.getType().equalsIgnoreCase("db2luw")) {

				PreparedStatement stmt = null;
				ResultSet rs = null;

				try {

					stmt = cn.prepareStatement(
						"SELECT SCHEMANAME FROM SYSCAT.SCHEMATA WHERE SCHEMANAME = ?"
					);
					stmt.setString(1, datasource.getSchema());
					rs = stmt.executeQuery();
					boolean exists = rs.next();
					if (!exists) {
						throw new SQLException(
							"Unable to locate the schema \"" + datasource.getSchema() + "\""
								+" in the database \"" + datasource.getDatabase() + "\"."
						);
					}
				} catch(SQLException e) {
					throw new InstallException("Error occurred while validating schema \"" 
						+ datasource.getSchema() + "\".", 1, e
					);
				}
			}
		}
	}

	/**
	 * Gives empty defaults for server and schema, so the user must type both before validate()
	 * passes, and never offers trusted authentication.
	 */
	protected class DB2DatabasePlatform extends ADatabasePlatform {
	
		protected DB2DatabasePlatform() {
			/* Empty */
		}

		public String getCatalogTerm() {
			return "Database";
		}

		public String getDatabaseAuthenticationTerm() {
			return "Database Authentication";
		}
		
		public String getDefaultDatabase() {
			return "realtime";
		}
		
		public int getDefaultPort() {
			return 50001;
		}
		
		public String getDefaultSchema() {
			return "";
		}
		
		public String getDefaultServer() {
			return "";
		}

		public String getName() {
			return "IBM DB2 Universal Database";
		}
		
		public String getPortTerm() {
			return "Port";
		}
		
		public String getSchemaTerm() {
			return "Schema";
		}

		public String getServerTerm() {
			return "Server";
		}
		
		public String getTrustedAuthenticationTerm() {
			return "";
		}

		public String getType() {
			return "db2luw";
		}

		public boolean isSupported() {
			return PlatformHelper.getInstance().isFamily("unix");
		}

		public boolean supportsSchema() {
			return true;
		}
	
		public boolean supportsTrustedAuthentication() {
			return false;
		}
	}

	/**
	 * Lets handlePlatformChanged pause field-to-DataSource updates while it fills fields
	 * programmatically; when disabled, events are dropped rather than queued.
	 */
	protected class FieldModifyListener implements ModifyListener {

		private boolean enabled = true;

		public FieldModifyListener() {
			this(true); // enabled by default ...
		}

		public FieldModifyListener(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void modifyText(ModifyEvent event) {

			if (!this.enabled) {
				return;
			}

			handleFieldChanged(event);
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	protected class SQLServerDatabasePlatform extends ADatabasePlatform {

		protected SQLServerDatabasePlatform() {
		}

		public String getCatalogTerm() {
			return "Database";
		}

		public String getDatabaseAuthenticationTerm() {
			return "SQL Server Authentication";
		}
		
		public String getDefaultDatabase() {
			return "realtime";
		}
		
		public int getDefaultPort() {
			return 1433;
		}
		
		public String getDefaultSchema() {
			return "dbo";
		}
		
		/**
		 * Uses the local host name in upper case, falling back to "localhost" when the local host
		 * cannot be resolved.
		 */
		public String getDefaultServer() {
		    try {
				return InetAddress.getLocalHost().getHostName().toUpperCase();
			} catch (UnknownHostException e) {
				return "localhost";
			}
		}

		public String getName() {
			return "Microsoft SQL Server";
		}

		public String getPortTerm() {
			return "Port";
		}
		
		public String getSchemaTerm() {
			return "Schema";
		}

		public String getServerTerm() {
			return "Server";
		}

		public String getTrustedAuthenticationTerm() {
			return "Windows Authentication";
		}

		public String getType() {
			return "sqlserver";
		}

		public boolean isSupported() {
			return PlatformHelper.getInstance().isFamily("windows");
		}

		/**
		 * False disables the schema field and skips its check in validate(), although "dbo" is
		 * still written to the DataSource.
		 */
		public boolean supportsSchema() {
			return false;
		}

		public boolean supportsTrustedAuthentication() {
			return true;
		}
	}
}
