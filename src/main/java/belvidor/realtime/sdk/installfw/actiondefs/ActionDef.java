package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ComponentDefinition;
import belvidor.realtime.sdk.installfw.core.ComponentHelper;
import belvidor.realtime.sdk.installfw.core.Project;

/**
 * Registers a custom action element under the given name, so later elements with that tag load the
 * named class.
 */
public class ActionDef extends AAction {

    private String name = null;
    private String class_name = null;
    private String class_path = null;

    public void setName( String name ) {
        this.name = name;
    }

    public void setClass( String class_name ) {
        this.class_name = class_name;
    }

    public void setClassPath( String class_path ) {
        this.class_path = class_path;
    }

    public void configure() {
        // Configure the wrapper before checking the attributes
        super.configure();

        // Check to see if the mandatory attributes are present
        if ( name == null ) throw new AttributeNotSetException( this, "name" );
        if ( class_name == null ) throw new AttributeNotSetException( this, "class" );

        getProject().log(this, "Adding custom action \"<" + name + ">\" using class " +
        "\"" + class_name + "\".", 3 );

        // Get a this project's class loader using which the class could be loaded
        Project.ProjectClassLoader class_loader = getProject().getProjectClassLoader();

        // Add the new class path if one was specified
        if ( class_path != null ) class_loader.addFile( class_path );

        // Create the component definition which contains all the information for this new component
        ComponentDefinition component_defn = new ComponentDefinition();
        component_defn.setName( name );
        component_defn.setClassName( class_name );
        component_defn.setClassLoader( class_loader );
        ComponentHelper.getInstance( getProject() ).addComponentDefinition( name, component_defn );
    }
}
