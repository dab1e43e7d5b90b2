package belvidor.realtime.sdk.ipc;

/**
 * Timeout exception used when retrieval of an SSL context times out.
 */
class XSSLContextRetrievalTimeout extends belvidor.realtime.sdk.util.XBelvidor {

  XSSLContextRetrievalTimeout() {
	// The Sap is not known when this is built; initSap adds it to the same event record later.
	super.setEventRecord(new belvidor.realtime.sdk.eventrecorder.events.SslContextRetrievalTimeout());  
  }
  
  void initSap(belvidor.realtime.sdk.ipc.Sap sap)
  {
	 // Each call appends another Sap context, so it should be called once per instance.
	 super.getEventRecord().addContext(new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap));
  }
}
