package belvidor.realtime.sdk.eventrecorder;

public abstract class ACategory {
	
	/** prevent unwanted derivation externally **/
	protected ACategory() {
	}

}
