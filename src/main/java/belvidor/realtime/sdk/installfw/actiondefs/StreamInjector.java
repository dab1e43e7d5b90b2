/*
 * Copies bytes from an input stream to an output stream on whichever thread runs it, in chunks of
 * the buffer size. It can flush after each chunk and close the output at the end. Other threads
 * can poll isFinished, block in waitFor until run signals completion, or call stop to end the copy
 * once the current read returns.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamInjector implements Runnable {

	private InputStream input_stream = null;
	private OutputStream output_stream = null;

	private boolean finished = false;
	private boolean close_when_exhausted = false;
	private boolean auto_flush = false;

	private int buffer_size = 128;
	
	public StreamInjector(InputStream input_stream, OutputStream output_stream) {
		this(input_stream, output_stream, false);
	}

	public StreamInjector(
		InputStream input_stream, 
		OutputStream output_stream, 
		boolean close_when_exhausted) {

		this.input_stream = input_stream;
		this.output_stream = output_stream;
		this.close_when_exhausted = close_when_exhausted;
	}

	public void setAutoFlush(boolean auto_flush) {
		this.auto_flush = auto_flush;
	}

	public void setBufferSize(int buffer_size) {
		this.buffer_size = buffer_size;
	}

	public void run() {
		
		synchronized(this) {
			finished = false;
		}
		
		byte buffer[] = new byte[buffer_size];
		int length = 0;

		try {

			// Copying ends when read returns -1 or 0, or when stop has set finished. The input
			// stream is never closed here.
			while (((length = input_stream.read(buffer)) > 0) && !finished) {
				output_stream.write(buffer, 0, length);
				if (auto_flush)
					output_stream.flush();
			}

		} catch (Exception e) {
			// A read or write failure just ends the injection.
		} finally {

			// Close the stream.
			if (close_when_exhausted) {
				try {
					output_stream.close();
				} catch (Exception e) {};
			}

			// Flag.
			synchronized(this) {
				// Setting finished and notifying under the lock wakes every thread blocked in
				// waitFor.
				finished = true;
				notifyAll();
			}
		}
	}
	
	public synchronized boolean isFinished() {
		return this.finished;
	}

	public synchronized void waitFor() throws InterruptedException {
		while (!this.isFinished())
			wait();
	}

	public synchronized void stop() {
		this.finished = true;
	}
}
