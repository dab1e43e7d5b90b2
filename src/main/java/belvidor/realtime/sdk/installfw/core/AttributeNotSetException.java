/*
 * Install failure for a component missing a required attribute, carried as an ERROR status
 * attributed to that component.
 */
package belvidor.realtime.sdk.installfw.core;

public class AttributeNotSetException extends InstallException {
	// Constructors -------------------------------------------------------------------------------

	public AttributeNotSetException(AComponent component, String attribute) {
        // The message names both the attribute and the component's element name.
        super(
            new Status(
                component,
                null, 
                    "Required attribute \"" + attribute + "\" has not been specified " +
                    "for component \"" + component.getElementName() + "\"",
                IStatus.ERROR
            )
        );
    }
}
