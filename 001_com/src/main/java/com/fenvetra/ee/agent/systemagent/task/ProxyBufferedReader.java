/*
 * Presents one fixed BufferedReader object whose real source can be swapped at any time with
 * initReader, so holders keep the same reference across new streams. Reads, skips, mark and reset
 * go to the current delegate after two checks: initialisation must be complete and a delegate must
 * exist. If either check fails, IOException is thrown. ready returns false instead of throwing,
 * which lets callers poll it before any stream is attached.
 */
package com.fenvetra.ee.agent.systemagent.task;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A BufferedReader that delegates to an underlying reader which can be replaced
 * with a new stream, for example when a new process is started.
 * 
 *
 */
public class ProxyBufferedReader extends BufferedReader {

	private static Logger logger = LogManager.getLogger(ProxyBufferedReader.class.getName());
	private static final byte[] EMPTY_BYTE_ARRAY = "".getBytes();
	final private AtomicBoolean isInitialized = new AtomicBoolean(false);
	private volatile BufferedReader realReader;

	/**
	 * The argument is not used. The superclass wraps an empty stream, and every read goes through
	 * realReader instead.
	 */
	public ProxyBufferedReader(Reader in) {
		super(new InputStreamReader(new ByteArrayInputStream(EMPTY_BYTE_ARRAY)));
	}

	/**
	 * Replaces the underlying reader with one over the given stream, closing the old one.
	 * 
	 * @param is
	 */
	public void initReader(InputStream is) {
		// The flag is cleared during the swap, so reads that check it in the meantime fail with
		// IOException instead of using the reader being closed. A failure to close is logged, and
		// the swap continues.
		isInitialized.set(false);
		if (realReader != null) {
			try {
				// try to close the old stream
				realReader.close();
			} catch (IOException e) {
				logger.error("Error closing old stream:" + e);
			}
			realReader = null;
		}

		realReader = new BufferedReader(new InputStreamReader(is));
		isInitialized.set(true);
	}

	@Override
	public int read() throws IOException {
		check();
		return current().read();
	}

	@Override
	public int read(char cbuf[], int off, int len) throws IOException {
		check();
		return current().read(cbuf, off, len);
	}

	@Override
	public String readLine() throws IOException {
		check();
		return current().readLine();
	}

	@Override
	public long skip(long n) throws IOException {
		check();
		return current().skip(n);
	}

	@Override
	public boolean ready() throws IOException {

		// Copied to a local so that a concurrent swap or close cannot null it between the null
		// test and the ready call.
		BufferedReader reader = realReader;
		return isInitialized.get() && reader != null && reader.ready();
	}

	@Override
	public boolean markSupported() {
		return realReader.markSupported();
	}

	@Override
	public void mark(int readAheadLimit) throws IOException {
		check();
		current().mark(readAheadLimit);
	}

	@Override
	public void reset() throws IOException {
		check();
		current().reset();
	}

	/**
	 * After close, reads fail until initReader attaches a new stream.
	 */
	@Override
	public void close() throws IOException {
		isInitialized.set(false);
		if (realReader != null) {
			realReader.close();
			realReader = null;
		}
		realReader = null;
		isInitialized.set(false);
	}

	private void check() throws IOException {
		if (!isInitialized.get()) {
			throw new IOException("Underlying Input Stream not ready");
		}
	}

	private BufferedReader current() throws IOException {
		BufferedReader reader = realReader;
		if (reader == null) {
			throw new IOException("Underlying Input Stream not ready");
		}
		return reader;
	}
}
