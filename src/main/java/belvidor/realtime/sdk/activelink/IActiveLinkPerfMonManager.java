package belvidor.realtime.sdk.activelink;

/**
 * INTERNAL ONLY
 * 
 * The ActiveLink performance monitor manager interface, used to register
 * each ActiveLink owner for performance monitoring.
 */
public interface IActiveLinkPerfMonManager 
{
    /**
     * Register an owner.
     */
    IActiveLinkPerfMonInstance registerActiveLinkOwner(String owner);
}
