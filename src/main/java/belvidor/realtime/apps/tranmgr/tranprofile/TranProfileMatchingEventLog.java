package belvidor.realtime.apps.tranmgr.tranprofile;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTranProfileMatchingInfo;
import belvidor.realtime.sdk.extract.ATranProxy;

/**
 * This class performs all logging functionality for
 * the TranProfile matching processing.
 */
class TranProfileMatchingEventLog {
	/**
	 * Arguments are transaction number, title and the profile/filter info, e.g. "Tran 42: [TRAN
	 * PROFILE] Error occurred [Profile: P1, Filter: F1]".
	 */
	public static final String TITLE_TEMPLATE = "Tran %1$s: [TRAN PROFILE] %2$s [%3$s]";


	/**
	 * Retrieves a boolean indicating whether of not events should be logged
	 * for tran profile matching processing.
	 * @return A boolean indicating whether of not events should be logged
     * for tran profile matching processing.
	 */
	public static boolean shouldLogEvents() {
		return SystemProperties.shouldTraceTranProfileMatching();
	}

	/**
	 * Logs the given event, title, message and additional arguments to the event logger.
	 * This will create an event record of type TranMgr tran profile matching info.
	 * @param matchContext A properly initialised TranMatchContext containing all
	 *                         required information for logging.
	 * @param exception The exception that caused this event to be logged. Provide
	 *                  null if no specific exception message needs to be logged.
	 * @param eventTitle The event title. Provide null if the event title can be left blank.
	 * @param eventMessage The event message.
	 * @param arguments Arguments containing context information.
	 */
    public static void logEventIfRequired(TranMatchContext matchContext, Exception exception, String eventTitle, String eventMessage, Object... arguments) {
		if (shouldLogEvents()) {
			String additionalInfoStr;
			String mergedMessage = eventMessage;

            // The message is used as a format string only when arguments are given, so a message
            // containing a literal '%' is safe when it is passed without arguments.
            if (arguments != null && arguments.length > 0) {
                mergedMessage = String.format(eventMessage, arguments);
            }

			String tranNrStr = getTranNr(matchContext);
			if (tranNrStr == null) {
				tranNrStr = "[unknown]";
			}

            // If no profile data is available, this stays empty in the title.
            StringBuilder profileMatchInfo = new StringBuilder();

            // Get profile match info
            String profileName = matchContext.getTranProfileName();
            String profileFilterName = matchContext.getTranProfileFilterName();

            // Append whatever is available to profileMatchInfo
            if (profileName != null){
                profileMatchInfo.append("Profile: ");
                profileMatchInfo.append(profileName);
            }

            if (profileFilterName != null){
                // With no profile name, the info begins with ", Filter: ".
                profileMatchInfo.append(", Filter: ");
                profileMatchInfo.append(profileFilterName);
            }

            // Format the event title with the current title, and the profile match info in [].
            eventTitle = String.format(TITLE_TEMPLATE, tranNrStr, eventTitle, profileMatchInfo.toString());
			Object additionalInfo = null;

			additionalInfoStr = constructAdditionalInfo(matchContext);
			if (additionalInfoStr != null) {
				// The wrapper keeps the info apart from plain strings, while toString still
				// returns the text unchanged.
				additionalInfo = new PretagString(additionalInfoStr);
			}else {
				additionalInfo = "";
			}

			TranmgrTranProfileMatchingInfo matchingInformation = new TranmgrTranProfileMatchingInfo(
				new Object[] { eventTitle, mergedMessage, additionalInfo });

            /*
             * Add the exception context if we have a context to add
             */
            if(exception != null){
                matchingInformation.addContext(new ExceptionContext(exception));
            }

			EventRecorder.recordEvent(matchingInformation);
		}
	}

    /**
	 * Logs the given event, title, message and additional arguments to the event logger.
	 * This will create an event record of type TranMgr tran profile matching info.
	 * @param matchContext A properly initialised TranMatchContext containing all
	 *                         required information for logging.
	 * @param eventTitle The event title. Provide null if the event title can be left blank.
	 * @param eventMessage The event message.
	 * @param arguments Arguments containing context information.
	 */
    public static void logEventIfRequired(TranMatchContext matchContext, String eventTitle, String eventMessage, Object... arguments){
        logEventIfRequired(matchContext, null, eventTitle, eventMessage, arguments);
    }

	/**
	 * Returns null when there is no transaction data, no proxy, or the transaction number is -1,
	 * which is treated as unknown.
	 */
	private static String getTranNr(TranMatchContext matchContext) {
		/*
		 * Get the tran number from the transaction proxy, if there is one and
		 * it has a valid tran number.
		 */
		TransactionData tranData = matchContext.getTransactionData();
		String tranNrStr = null;
		if (tranData != null){
			ATranProxy tran = tranData.getTransactionProxy();
			if (tran != null){
				long tranNr = tran.getTranNr();
				if (tranNr != -1){
					tranNrStr = String.valueOf(tranNr);
				}
			}
		}

		return tranNrStr;
	}

	/**
	 * Plug-in name and parameters are the last rule values set on the context; they show as "null"
	 * before any rule has been evaluated.
	 */
	private static String constructAdditionalInfo(TranMatchContext matchContext){
		if (matchContext == null){
			return null;
		}

		String pluginName = matchContext.getTranProfileFilterRulePluginName();
		String fieldMatchParams = matchContext.getTranProfileFilterRulePluginParams();

		TransactionData tranData = matchContext.getTransactionData();

        StringBuilder builder = new StringBuilder();

		builder.append("Additional info:\n\n");
		if(tranData != null){
            String tranInfoTemplate = "Tran info: Tran Nr: %1$s, Source Node: %2$s, Source Node Key: %3$s";
            
			String tranNrStr = "[unknown]";
			String sourceNode = "[unknown]";
			String sourceNodeKey = "[unknown]";

			ATranProxy tran = tranData.getTransactionProxy();
			if (tran != null) {
				long tranNr = tran.getTranNr();
				if (tranNr != -1) {
					tranNrStr = String.valueOf(tranNr);
				} else {
					tranNrStr = "[unknown]";
				}

				sourceNode = tran.getSourceNodeName();
				if (sourceNode == null){
					sourceNode = "[unknown]";
				}

				sourceNodeKey = tran.getSourceNodeKey();
				if (sourceNodeKey == null){
					sourceNodeKey = "[unknown]";
                }
			}
            builder.append(String.format(tranInfoTemplate, tranNrStr, sourceNode, sourceNodeKey));
		} else{
			builder.append("Tran info: [unknown]");
		}

        builder.append("\nPlug-in: ").append(pluginName);
        builder.append("\nParameters: ").append(fieldMatchParams);

		return builder.toString();
	}

	private static class PretagString {
		private String output = "";

		public PretagString(String input){
			this.output = input;
		}

		@Override
		public String toString(){
			return this.output;
		}
	}
}
