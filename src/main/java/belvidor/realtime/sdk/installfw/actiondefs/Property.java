package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.IntrospectionHelper;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.helpers.PropertyHelper;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Sets a property to a value.
 *
 */
public class Property
  extends AAction
{
  /**
   * Used to specify that either the last token or all tokens have to
   * be returned.
   */
  public class TokenTypes {
    /**
     * Negative sentinels cannot collide with real token indices, which start at 0.
     */
    public static final int ALL_TOKENS = -1;
    public static final int LAST_TOKEN = -2;
  }

  private String name = null;

  private String value = null;

  private String ref_id = null;

  private String attribute = null;

  private String environment = null;

  private String registry = null;

  private String default_value = null;

  private boolean sensitive = false;

  private File file = null;

  private File cat_file = null;

  private String prefix = null;

  private String token_number = null;

  private String datasource = null;

  /**
   * The nested datasource object.
   */
  private DataSource datasource_object = null;

  private String sql = null;

  /**
   * Default constructor.
   */
  public Property()
  {
    super();
  }

  /**
   * Adds the nested datasource object.
   *
   * @param datasource_object the datasource object
   */
  public void addDatasource( DataSource datasource_object)
  {
    this.datasource_object = datasource_object;
  }

  /**
   * Returns the (replaced) "<code>datasource</code>" attribute.
   *
   * @return the (replaced) "<code>datasource</code>" attribute.
   */
  public String getDatasource()
  {
    return replaceProperties( datasource);
  }

  /**
   * Returns the "<code>registry</code>" attribute.
   *
   * @return the "<code>registry</code>" attribute.
   */
  public String getRegistry()
  {
    return replaceProperties( this.registry);
  }

  /**
   * Returns the (replaced) environment attribute.
   *
   * @return the (replaced) environment attribute.
   */
  public String getEnvironment()
  {
    return replaceProperties( this.environment);
  }

  /**
   * Returns the (replaced) "<code>sql</code>" attribute.
   *
   * @return the (replaced) "<code>sql</code>" attribute.
   */
  public String getSql()
  {
    return replaceProperties( this.sql);
  }

  /**
   * Returns the token number to use, or one of the {@link TokenTypes} values.
   *
   * @return the token number
   * @throws InstallException if the "<code>tokennumber</code>" attribute is invalid
   */
  public int getTokenNumber() throws InstallException
  {
    String token_number = replaceProperties( this.token_number);

    if ( token_number == null)
    {
      // With no tokennumber set, the whole value is kept.
      return TokenTypes.ALL_TOKENS;
    }

    if ( token_number.equalsIgnoreCase( "LAST"))
    {
      return TokenTypes.LAST_TOKEN;
    }
    else if ( token_number.equalsIgnoreCase( "FIRST"))
    {
      // FIRST is the same as index 0; numbers are zero-based.
      return 0;
    }
    else
    {
      try
      {
        return Integer.parseInt( token_number);
      }
      catch (NumberFormatException e)
      {
          // The message shows the raw attribute, before property replacement.
          throw new InstallException( "Invalid \"tokennumber\" specified: \"" +
            this.token_number + "\".", 1);
      }
    }
  }

  /**
   * Sets the name attribute.
   *
   * @param name the name attribute
   */
  public void setName( String name)
  {
    this.name = name;
  }

  /**
   * Sets the value attribute.
   *
   * @param value the value attribute
   */
  public void setValue( String value)
  {
    this.value = value;
  }

  /**
   * Sets the attribute attribute.
   *
   * @param attribute the attribute
   */
  public void setAttribute( String attribute)
  {
    this.attribute = attribute;
  }

  /**
   * Sets the setRefId attribute.
   *
   * @param ref_id the setRefId attribute
   */
  public void setRefId( String ref_id)
  {
    this.ref_id = ref_id;
  }

  /**
   * Sets the <code>location</code> attribute.
   *
   * @param location the <code>location</code> attribute
   */
  public void setLocation( String location)
  {
    // The path is resolved when the attribute is set, so location becomes an absolute path
    // relative to the current working directory at that moment.
    location = replaceProperties( location);

    // property should be set to the file represented by the path
    if ( location != null)
    {
      value = new File( location).getAbsolutePath();
    }
  }

  /**
   * Sets the file attribute.
   *
   * @param file the file attribute
   */
  public void setFile( String file)
  {
    file = replaceProperties( file);

    if ( file != null)
    {
      this.file = new File( file);
    }
  }

  /**
   * Sets the cat attribute.
   *
   * @param file the cat attribute
   */
  public void setCat( String file)
  {
    file = replaceProperties( file);

    if ( file != null)
    {
      cat_file = new File( file);
    }
  }

  /**
   * Sets the prefix attribute.
   *
   * @param prefix the prefix attribute
   */
  public void setPrefix( String prefix)
  {
    this.prefix = prefix;

    // A dot is appended when missing, so prefix "db" and "db." both give names like "db.host". A
    // null prefix throws NullPointerException here.
    if( !this.prefix.endsWith( "."))
    {
      this.prefix += ".";
    }
  }

  /**
   * Sets the environment attribute.
   *
   * @param environment the environment attribute
   */
  public void setEnvironment( String environment)
  {
    this.environment = environment;
  }

  /**
   * Sets the "<code>registry</code>" attribute.
   *
   * @param registry the registry attribute
   */
  public void setRegistry( String registry)
  {
    this.registry = registry;
  }

  /**
   * Sets the default for the environment property.
   *
   * @param default_value the default for the environment attribute
   */
  public void setDefault( String default_value)
  {
    this.default_value = default_value;
  }

  /**
   * Sets the sensitive attribute.
   *
   * @param sensitive the sensitive attribute
   */
  public void setSensitive( String sensitive)
  {
    this.sensitive = Boolean.parseBoolean( sensitive);
  }

  /**
   * Sets the "<code>tokennumber</code>" attribute.
   *
   * @param token_number the tokennumber attribute
   */
  public void setTokenNumber( String token_number)
  {
    this.token_number = token_number;
  }

  /**
   * Sets the "<code>datasource</code>" attribute.
   *
   * @param datasource the datasource name
   */
  public void setDatasource( String datasource)
  {
    this.datasource = datasource;
  }

  /**
   * Sets the "<code>sql</code>" attribute.
   *
   * @param sql the SQL statement
   */
  public void setSql( String sql)
  {
        this.sql = sql;
  }

  /**
   * {@inheritDoc}
   */
  public void init() throws InstallException
  {
    if ( name != null)
    {
      // Location is not listed separately because it is stored in value.
      if ( value       == null &&
           environment == null &&
           registry    == null &&
           cat_file    == null &&
           ref_id      == null &&
           sql         == null)
      {
        throw new InstallException( this,
          "Error initializing action \"property\": attributes \"value\", " +
          "\"location\", \"environment\", \"cat\", \"refid\" or \"sql\" " +
          "required if attribute \"name\" specified.",
          1);
      }

      // refid needs an attribute name to read from the referenced object.
      if ( ref_id != null && attribute == null)
      {
        throw new InstallException( this,
          "Error initializing action \"property\": attribute \"refid\" only " +
          "valid if attribute \"attribute\" specified.",
          1);
      }

      if ( sql != null)
      {
        if ( datasource_object == null && ( datasource == null || datasource.trim().length() == 0))
        {
          throw new InstallException( this,
            "Error initializing action \"property\": Either a datasource reference object " +
            "or a datasource name must be specified if the \"sql\" attribute is specified.",
            1);
        }
        else if ( datasource_object != null && datasource_object.isReference())
        {
          // A reference datasource is replaced by the object it points to, so execute can take the
          // name from a real datasource.
          String ref_id = datasource_object.getRefId().getReferenceId();
          datasource_object = (DataSource)getProject().getReference( ref_id);

          if (datasource_object == null)
          {
            throw new InstallException( this, "The referenced \"datasource\" does not exist.",
              1);
          }
        }
      }
    }
    else if ( file == null)
    {
      // Without a name, only the file form is allowed; cat still requires a name.
      throw new AttributeNotSetException( this, "file");
    }

    if( prefix != null && file == null)
    {
      throw new InstallException( this,
        "Error initializing action \"property\": attribute \"prefix\" only " +
        "valid if attribute \"file\" specified.",
        1);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void execute( IProgressMonitor monitor) throws InstallException
  {
    // Several sources may be set at once; each runs in turn, and a later one overwrites the
    // property set by an earlier one.
    if ( name != null && value != null)
    {
      addProperty( name, value, sensitive);
    }

    if ( name != null && environment != null)
    {
      String value = System.getenv( getEnvironment());

      if ( value != null)
      {
        addProperty( name, value, sensitive);
      }
      else if ( default_value != null)
      {
        addProperty( name, default_value, sensitive);
      }
    }

    if ( name != null && registry != null)
    {
      try
      {
        // The default is passed both to the registry lookup and checked here, so a missing key
        // with no default is only logged, not fatal.
        String value = RegistryHelper.getInstance().getValue( getRegistry(), default_value);

        if ( value != null)
        {
          addProperty( name, value, sensitive);
        }
        else if ( default_value == null)
        {
          getProject().log( "Property ${" + name + "} has not been replaced " +
            "because no value was found and no default value has " +
            "been provided.", 3);
        }
      }
      catch ( Exception e)
      {
        throw new InstallException( this,
          "Unable to retrieve registry key \"" + getRegistry() + "\"", 1, e);
      }
    }

    if ( name != null && sql != null)
    {
        String sql_stmt = getSql();
        String datasource_name = null;

        // Use datasource reference object by default
        if ( datasource_object != null)
        {
            datasource_name = datasource_object.getName();
        }
        // Otherwise use datasource name attribute
        else
        {
            datasource_name = getDatasource();
        }

        if ( sql_stmt != null)
        {
            try
            {
                String value = executeSql( sql_stmt, datasource_name, default_value);

                if ( value != null)
                {
                    addProperty( name, value, sensitive);
                }
                else if ( default_value == null)
                {
                    getProject().log( "Property ${" + name +"} has not been replaced " +
                        "because no value was returned by the SQL statement (\"" + sql_stmt +
                        "\") and no default value has " + "been provided.", 3);
                }
            }
            catch( SQLException e)
            {
                String msg = "A database exception occurred while attempting to execute " +
                    "a SQL statement (\"" + sql_stmt + "\") specified " +
                    "as a value for the \"sql\" property of a \"property\" " +"action.";

                throw new InstallException( this, msg, 1, e);
            }
        }
    }

    if( name != null && ref_id != null)
    {
      Project project = getProject();

      Object component = project.getReference( ref_id);

      if( component == null)
      {
        throw new InstallException( this, "Property ${" + name +
          "} has not been replaced because" +
          " no existing reference ${" + ref_id + "} was found.",
          1);
      }

      IntrospectionHelper introspection_helper =
        IntrospectionHelper.getInstance( component.getClass());

      // Now determine the value based on a call to
      // get<Attribute>() for the given attribute field...
      try
      {
        Object return_value = introspection_helper.getAttribute( project, component, attribute);

        // An empty string counts as no value and leaves the property unset.
        if ( return_value != null && return_value.toString().length() > 0)
        {
          addProperty( name, return_value.toString(), sensitive);
        }
        else
        {
          project.log( "Property ${" + name + "} has not been replaced" +
            " because no value was returned for the attribute " + "\"" +
            attribute + "\" provided.", 3);
        }
      }
      catch ( Exception e )
      {
        throw new InstallException( this, "Unable to retrieve attribute " +
          "\"" + attribute + "\" from reference ${" + ref_id + "}.",
          1, e);
      }
    }

    // file and cat are exclusive; cat is ignored when file is also given.
    if ( file != null)
    {
      loadProperties( file);
    }
    else if ( cat_file != null)
    {
      loadProperty( cat_file, default_value);
    }
  }

  /**
   * Adds the given property to the project.
   *
   * @param name the property name.
   * @param value the property value.
   */
  protected void addProperty( String name, String value)
  {
    addProperty( name, value, false);
  }

  /**
   * Adds the given property to the project, making it sensitive, if
   * indicated.
   *
   * @param name the property name.
   * @param value the property value.
   * @param sensitive true if the property value is sensitive
   */
  protected void addProperty( String name, String value, boolean sensitive)
  {
    // Token selection also applies to every property loaded from a file, since addProperties goes
    // through here.
    int token_number = getTokenNumber();

    // Handle a specific token, and not all tokens...
    if ( token_number != TokenTypes.ALL_TOKENS)
    {
      // Tokens are split on single spaces, so "a  b" gives ["a", "", "b"]; tokennumber 1 would
      // return the empty string.
      String[] tokens = value.split( " ");

      // Handle the last token...
      if ( token_number == TokenTypes.LAST_TOKEN)
      {
        // split never returns an empty array for these values, so the last index is always valid.
        value = tokens[ tokens.length - 1];
      }
      else if ( token_number < 0 || token_number >= tokens.length)
      {
        throw new InstallException( "Invalid \"tokennumber\" specified: \"" +
          this.token_number + "\". Allowable range is [0 to " +
          (tokens.length - 1) + "].", 1);
      }
      else
      {
        // Handle just the "tokennumber--th" token...
        value = tokens[ token_number];
      }
    }

    getProject().setProperty( name, value, sensitive);
  }

  /**
   * Adds all properties in the given properties object to the project.
   *
   * @param properties a properties object.
   */
  protected void addProperties( Properties properties)
  {
    Enumeration property_enum = properties.keys();

    while ( property_enum.hasMoreElements())
    {
      String property_name = (String)property_enum.nextElement();
      String property_value = properties.getProperty( property_name);
      // Values are replaced against the project a second time after resolveProperties has already
      // handled in-file references.
      property_value = getProject().replaceProperties( property_value);

      if( prefix != null)
      {
        property_name = prefix + property_name;
      }
      addProperty( property_name, property_value);
    }
  }

  /**
   * Loads the value for a property whose name is specified by
   * "<code>name</code>" attribute of this action from the given file.
   *
   * @param file the file.
   * @param default_value the default value.
   */
  protected void loadProperty( File file, String default_value)
    throws InstallException
  {
    Properties properties = new Properties();

    log( "Loading a property from file \"" + file.getPath() + "\"", 4);

    try
    {
      if ( !file.exists())
      {
        if ( this.default_value != null)
        {
          log( "Unable to load property from file \"" + file.getPath() +
            "\" as it does not " + "exist. Using default value \"" +
            this.default_value + "\".");

          // The default goes through the same resolve and add path as a value read from the file.
          properties.setProperty ( name, this.default_value);

          // Resolve properties specified in property files against other properties...
          resolveProperties( properties);

          addProperties( properties);

          return;
        }

        throw new InstallException ( this, "Unable to load property from file \"" +
          file.getPath() + "\" as it does not " + "exist.", 2);
      }

      BufferedReader reader = null;
      String value = null;

      try
      {
        reader = new BufferedReader( new FileReader( file));
        // Only the first line of the cat file is used; an empty file gives null, which
        // Properties.setProperty rejects with NullPointerException.
        value = reader.readLine();
      }
      finally
      {
        if ( reader != null)
        {
          reader.close();
        }
      }

      properties.setProperty( name, value);

      // Resolve properties specified in property files against other properties...
      resolveProperties( properties);

      addProperties( properties);
    }
    catch( IOException e)
    {
      throw new InstallException( this,
        "Error while loading property from file \"" + file.getPath() + "\".",
        1, e);
    }
  }

  /**
   * Loads the properties in "<code>file</code>" into the project.
   *
   * @param file the properties file to load.
   */
  protected void loadProperties( File file)
    throws InstallException
  {
    Properties properties = new Properties();

    // 1) Retrieve the properties file as specified...
    File project_file = new File( getLocation().getFilename());
    // A relative properties path is resolved against the directory of the project file, not the
    // working directory.
    File project_file_parent = new File( project_file.getParent());

    File properties_file = FileHelper.getInstance().resolveFile( project_file_parent, file.getPath());

    log( "Loading properties from file \"" + properties_file.getPath() + "\"", 4);

    try
    {
      if ( ! properties_file.exists())
      {
        throw new InstallException ( this, "Unable to load properties from file \"" +
         properties_file.getPath() + "\" as it does not " + "exist.", 2);
      }

      FileInputStream file_input_stream = new FileInputStream( properties_file);

      try
      {
       properties.load( file_input_stream);
      }
      finally
      {
        if ( file_input_stream != null)
        {
          file_input_stream.close();
        }
      }

      // Resolve properties specified in property files against other properties.
      resolveProperties( properties);

      addProperties( properties);
    }
    catch( IOException e)
    {
        throw new InstallException( this,
          "Error while loading properties from file \"" + properties_file.getPath() + "\".",
          1, e);
    }
  }

  /**
   * Resolve the specified property against properties in the
   * <code>Properties</code> object.
   *
   * @param name the name of the property.
   * @param properties properties object to search for values.
   * @param resolved_properties the properties currently being resolved.
   */
  protected void resolveProperty( String name, Properties properties, Stack resolved_properties)
    throws InstallException
  {
    // The stack holds the chain of names being expanded; seeing a name again means a cycle, such
    // as a=${b} and b=${a}.
    if( resolved_properties.contains( name))
    {
      throw new InstallException( this, "Unable to load property \"" + name +
        "\" due to a circular " + "dependency.", 1);
    }

    String value = properties.getProperty( name);

    List fragments = new ArrayList();
    List property_names = new ArrayList();

    PropertyHelper.getInstance( getProject()).parsePropertyString( value, fragments, property_names);

    if ( ! property_names.isEmpty())
    {
      // A name is pushed only when it has references, and popped after its value is rewritten, so
      // the stack matches the current recursion depth.
      resolved_properties.push( name);

      StringBuffer buffer = new StringBuffer();
      Iterator fragment_iter = fragments.iterator();
      Iterator property_name_iter = property_names.iterator();

      while ( fragment_iter.hasNext())
      {
        String fragment = (String)fragment_iter.next();

        // A null fragment marks where the next property name goes; both lists are walked in step.
        if ( fragment == null)
        {
          String property_name = (String)property_name_iter.next();
          // Project properties take precedence over values in the same file.
          fragment = getProject().getProperty( property_name);

          if ( fragment == null)
          {
            if ( properties.containsKey( property_name))
            {
              resolveProperty( property_name, properties, resolved_properties);
              fragment = properties.getProperty( property_name);
            }
            else
            {
              // Unknown references are left as literal ${name} text instead of failing.
              fragment = "${" + property_name + "}";
            }
          }
        }

        buffer.append( fragment);
      }

      value = buffer.toString();
      // The resolved value is written back, so later lookups of this name reuse it without
      // resolving again.
      properties.put( name, value);
      resolved_properties.pop();
    }
  }

  /**
   * Resolve the values in the <code>Properties</code> object against
   * the project properties and against other property values.
   *
   * @param properties the properties object.
   */
  protected void resolveProperties( Properties properties)
    throws InstallException
  {
    Enumeration property_enum = properties.keys();

    while ( property_enum.hasMoreElements())
    {
      String name = (String)property_enum.nextElement();
      // Each top-level name starts with a fresh stack, so shared dependencies are not mistaken for
      // cycles.
      Stack resolved_properties = new Stack();
      resolveProperty( name, properties, resolved_properties);
    }
  }

  /**
   * Executes the supplied SQL statement against the specified datasource.
   *
   * @param sql the SQL statement
   * @param datasource_name the datasource name
   * @param default_value the value returned when the query yields no value
   *
   * @return the first column of the first row, or the default value
   *
   * @throws SQLException if a database error occurs
   */
  private String executeSql( String sql, String datasource_name, String default_value)
    throws SQLException
  {
    Connection cn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    Object value = null;

    try
    {
      cn = JdbcManager.getConnection( datasource_name);
      stmt = cn.prepareStatement( sql);
      rs = stmt.executeQuery();

      if ( rs.next())
      {
        // Only the first column of the first row is read; any further rows are ignored.
        value = rs.getObject( 1);
      }

      // The commit happens even for this read-only query, before cleanup.
      JdbcManager.commit( cn, stmt, rs);
    }
    finally
    {
      JdbcManager.cleanup( cn, stmt, rs);
    }

    // A SQL NULL and an empty result both fall back to the default.
    if ( value != null)
    {
        return value.toString();
    }
    else
    {
        return default_value;
    }
  }
}
