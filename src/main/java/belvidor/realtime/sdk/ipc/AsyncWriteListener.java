package belvidor.realtime.sdk.ipc;

/**
 * Receives the outcome of the writes queued on an AsyncSocketOutputStream. The calls come on a
 * completion thread, not on the thread that wrote.
 */
public interface AsyncWriteListener
{
	/**
	 * A write has been handed to the connection in full.
	 * 
	 * @param key Always null; writes carry no key.
	 * @param bytes_written Number of bytes written.
	 */
	void dataWritten(Object key, int bytes_written);

	/**
	 * A write failed or did not finish within the socket's send timeout; the writes queued after
	 * it are dropped.
	 * 
	 * @param flag AsyncSocket.ABNORMAL_DISCONNECT.
	 * @param result_message What ended the write.
	 */
	void disconnectDataWritten(int flag, String result_message);
}
