/*
 * Install failure for a component missing a required nested element. The error status is
 * attributed to the component and names both the element and the component's element name.
 */
package belvidor.realtime.sdk.installfw.core;

public class ElementNotSetException extends InstallException {
	// Constructors -------------------------------------------------------------------------------

	public ElementNotSetException(AComponent component, String element) {
        super(
            new Status(
                component,
                null, 
                    "Required element \"" + element + "\" has not been " +
                    "specified for component \"" + component.getElementName() + "\"",
                IStatus.ERROR
            )
		);
    }
}
