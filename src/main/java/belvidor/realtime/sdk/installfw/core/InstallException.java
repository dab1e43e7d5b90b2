/*
 * Unchecked installation failure whose message, cause, string form and equality all come from a
 * wrapped IStatus. The constructors build that status from a message and severity, optionally tied
 * to a project or component, and optionally with a cause. Equality requires the same concrete
 * exception class and the same status string, and hashCode uses that string too, so the two stay
 * consistent.
 */
package belvidor.realtime.sdk.installfw.core;

/**
 * A runtime exception based on IStatus, that signals a failure has occurred during the
 * installation.
 */
public class InstallException extends RuntimeException {
    // Instance members ---------------------------------------------------------------------------
    
    private IStatus        status = null;

    // Constructors -------------------------------------------------------------------------------

    public InstallException(IStatus status) {
        // getCause, getMessage and toString all read this status, so it must not be null.
        this.status = status;
    }

    public InstallException(String message, int severity) {
        this(new Status(null, message, severity));
    }
    
    public InstallException(String message, int severity, Throwable cause) {
        this(new Status(null, message, severity, cause));
    }
    
    public InstallException(Project project, String message, int severity) {
        this(new Status(project, null, message, severity));
    }
    
    public InstallException(Project project, String message, int severity, Throwable cause) {
        this(new Status(project, null, message, severity, cause));
    }
    
    public InstallException(AComponent component, String message, int severity) {
        this(new Status(component, null, message, severity));
    }

    public InstallException(AComponent component, String message, int severity, Throwable cause) {
        this(new Status(component, null, message, severity, cause));
    }

    // Public Methods -----------------------------------------------------------------------------
    
    public final IStatus getStatus() {
        return status;
    }

    @Override
    public Throwable getCause() {
        // No cause is handed to the superclass, so the cause is taken from the status instead.
        return status.getException();
    }
    
    @Override
    public String getMessage() {
        return status.getMessage();
    }
    
    // equals and hashCode ------------------------------------------------------------------------
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
        
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        
        // Two distinct exceptions of the same class are equal when their statuses render the same
        // text.
        return this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return status.toString();
    }
}
