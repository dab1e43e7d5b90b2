package belvidor.realtime.sdk.ipc;

/**
 * Receives the outcome of the reads started with AsyncSocketInputStream.asyncRead. The calls come
 * on a completion thread, not on the thread that started the read.
 */
public interface AsyncReadListener
{
	/**
	 * A read has placed bytes_read bytes at the start of the area given to asyncRead.
	 * 
	 * @param key The key given to asyncRead.
	 * @param bytes_read Number of bytes read.
	 */
	void dataReceived(Object key, int bytes_read);

	/**
	 * The connection ended while a read was pending.
	 * 
	 * @param flag AsyncSocket.NORMAL_DISCONNECT when the other side closed the connection,
	 *        AsyncSocket.ABNORMAL_DISCONNECT when the read failed.
	 * @param result_message What ended the read.
	 */
	void disconnectDataReceived(int flag, String result_message);
}
