/*
 * Application install types, each with a description that toString returns instead of the constant
 * name.
 */
package belvidor.realtime.apps.systeminfo.enums;

public enum ERealtimeAppInstallType {
    PRINCIPAL_SERVER("Principal Server"), 
    AUXILIARY_SERVER("Auxiliary Server"),
    CONSOLE_CLIENT("Console Client");
    
    private String description;
    
    private ERealtimeAppInstallType(String description) {
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
