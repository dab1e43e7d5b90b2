package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.Iterator;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.ComponentWrapper;
import belvidor.realtime.sdk.installfw.core.Internal;
import belvidor.realtime.sdk.installfw.core.UnknownComponent;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Base for install actions. Edition and condition strings stay raw until use, where property
 * references are expanded.
 */
public abstract class AAction extends AComponent {

    private AAction parent = null;
    private String type = null;
    private String description = null;
    private ComponentWrapper wrapper = null;
    private UnknownComponent replacement = null;
    private String condition = null;
    private String edition = null;
    private String progress = null;

    public void configure() {
        if ( wrapper != null ) wrapper.configure( getProject() );
    }

    public void execute( IProgressMonitor monitor ) {}

    /**
     * Retrieves the action's description.
     */
    @Internal
    public final String getActionDescription() {
        return ( description );
    }

    /**
     * Retrieves the action's parent
     */
    @Internal
    public final AAction getActionParent() {
        return ( parent );
    }

    /**
     * Retrieves the action's type.
     */
    @Internal
    public final String getActionType() {
        return ( type );
    }

    /**
     * Retrieves the wrapper component that encapsulates this action.
     */
    @Internal
    public final ComponentWrapper getActionWrapper() {
        // If the wrapper has not been set yet, initialize it to keep the original tag name
        if ( wrapper == null ) wrapper = new ComponentWrapper( this, getElementName() );
        return ( wrapper );
    }

    /**
     * Retrieves the implicit condition inside this action that needs to be satisfied
     * for the action to be executed.
     */
    public String getCondition() {
        return ( this.condition );
    }

    /**
     * Retrieves the current progress message specified by the <code>progress</code>
     * attribute of this action.
     */
    public String getProgress() {
        // Expanded at each call, so property changes made by earlier actions show in the message.
        return ( replaceProperties( progress ) );
    }

    /**
     * Retrieves the progress size estimated for this action.
     */
    public int getProgressSize() {
        // Each action counts as one unit of progress unless a subclass overrides this.
        return ( 1 );
    }

    /**
     * Initializes this action. Does nothing by default.
     */
    public void init() {}

    /**
     * Stores the action's description.
     */
    @Internal
    public final void setActionDescription( String description ) {
        this.description = description;
    }

    /**
     * Stores the action's parent
     */
    @Internal
    public final void setActionParent( AAction parent ) {
        this.parent = parent;
    }

    /**
     * Stores the action's type.
     */
    @Internal
    public final void setActionType( String type ) {
        this.type = type;
    }

    /**
     * Stores the wrapper component associated with this component.
     */
    @Internal
    public final void setActionWrapper( ComponentWrapper wrapper ) {
        this.wrapper = wrapper;
    }

    /**
     * Stores the edition which the installation has to match in order for this action
     * to be executed.
     */
    public final void setEdition( String edition ) {
        this.edition = edition;
    }

    /**
     * Stores the implicit condition inside this action needs to be satisfied
     * for the action to be executed.
     */
    public final void setIf( String condition ) {
        this.condition = condition;
    }

    /**
     * Stores the progress message for this action.
     */
    public final void setProgress( String progress ) {
        this.progress = progress;
    }

    /**
     * Indicates whether or not this action should be executed, based on its edition
     * and condition.
     */
    public boolean shouldExecute() {
        boolean should_execute = true;

        if ( edition != null ) {
            // The edition match ignores case and is made after properties are expanded.
            should_execute &= getProject().getEdition().equalsIgnoreCase( replaceProperties( edition ) );
        }

        if ( condition != null ) {
            // Only the text "true", in any case, counts as true; any other expanded value skips
            // the action.
            should_execute &= new Boolean( replaceProperties( condition ) );
        }

        return ( should_execute );
    }

    /**
     * Retrieves an unknown component that stands in for this action, creating it
     * on first use.
     */
    private UnknownComponent getReplacement() {
        // Built once and cached. The wrapper is pointed at the replacement, so later configuration
        // goes through it.
        if ( replacement == null ) {
            replacement = new UnknownComponent( type );
            replacement.setElementName( getElementName() );
            replacement.setProject( getProject() );
            replacement.setLocation( getLocation() );
            replacement.setActionType( type );
            replacement.setActionWrapper( wrapper );
            wrapper.setComponent( replacement );

            // replace the nested elements as well
            replaceChildren( wrapper, replacement );

            replacement.configure();
        }
        return ( replacement );
    }

    /**
     * Recursively traverses the Wrapper Component's children and builds an Unknown Component
     * for each of them.
     */
    private void replaceChildren( ComponentWrapper wrapper, UnknownComponent parent ) {
        Iterator child_iter = wrapper.getChildren();
        while ( child_iter.hasNext() ) {
            ComponentWrapper child_wrapper = ( ComponentWrapper ) child_iter.next();

            UnknownComponent child_element = new UnknownComponent( child_wrapper.getElementName() );
            parent.addChild( child_element );

            child_element.setProject( getProject() );
            child_element.setActionWrapper( child_wrapper );

            child_wrapper.setComponent( child_element );

            replaceChildren( child_wrapper, child_element );
        }
    }
}
