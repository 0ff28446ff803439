/*
 * Runs a polling worker loop for subclasses and stages input streams as temporary files. run calls
 * prepareWorker once. While running, it waits on the shared lock in timeout-length slices until
 * isCondition is true, then calls work; failures go to handleError and releaseWorker runs in a
 * finally block. halt clears the running flag and calls broadcast, so a waiting thread wakes, sees
 * the flag and returns.
 */
package com.dalteria.scanner;

import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class Scanner implements Runnable {
	
	private Object lock = new Object();
	/**
	 * In milliseconds, passed to Object.wait in run, so by default isCondition is re-checked about
	 * once a second even without a broadcast.
	 */
	private final long defaultTimeout = 1000;
	private long timeout = defaultTimeout;
	/**
	 * Volatile so that a halt called on another thread is seen by the loop in run without locking.
	 */
	private volatile boolean running = true;
	public static int flag=0;
	private static final String[] strings;

	// Decodes the string table (XOR with a repeating five-value key)
	static {
		String[] encoded = new String[] {"", "", "", ""};
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 5) {
					case 0:
						key = 123;
						break;
					case 1:
						key = 6;
						break;
					case 2:
						key = 26;
						break;
					case 3:
						key = 15;
						break;
					default:
						key = 64;
						break;
				}
				chars[j] = (char) (chars[j] ^ key);
			}
			decoded[i] = new String(chars).intern();
		}
		strings = decoded;
	}
	
	public long getTimeout() {
		return timeout;
	}
	
	public void setTimeout(long timeout) {
		
		// Zero is accepted: wait(0) in run then blocks until broadcast or halt notifies the lock,
		// with no timeout.
		if(timeout < 0 )
			throw new IllegalArgumentException(strings[0] + timeout);
		
		this.timeout = timeout;
	}
	
	public boolean isRunning(){
		return this.running;
	}
	
	/**
	 * Wakes every thread waiting on the lock so it re-checks isCondition at once instead of
	 * sleeping out the timeout.
	 */
	public void broadcast(){
		synchronized (getLock()) {
			getLock().notifyAll();
		}
	}
	
	public void halt() {
		this.running = false;
		broadcast();
	}
	
	@Override
	public void run() {
		try {
			prepareWorker();
			while(isRunning()) {
				try {
					while(!isCondition()){
						// Stopped while waiting: leave without doing more work
						if (!this.isRunning())
							return;
						synchronized (getLock()) {
								getLock().wait(getTimeout());
						}
					}
					work();
				} catch (InterruptedException e) {
					// Interruptions and other throwables are reported but do not end the loop;
					// only a cleared running flag does.
					handleError(e);
				} catch (Throwable t){
					t.printStackTrace();
					handleError(t);
				}
			}
		} catch (Exception e) {
			// Reached when prepareWorker throws; work is then never called, but releaseWorker
			// still runs.
			handleError(e);
		} finally {
			try {
				releaseWorker();
			} catch (Exception e) {
				handleError(e);
			}
		}
	}
	
	protected abstract void work() throws Exception;
	
	protected abstract void handleError(Throwable e);
	
	protected abstract void prepareWorker() throws Exception;
	
	protected abstract void  releaseWorker() throws Exception;
	
	protected abstract boolean isCondition();
	
	public abstract void setCurrentIndex(Hashtable currentIndex);
	
	public abstract Hashtable getCurrentIndex();
	
	protected Object getLock(){
		return this.lock;
	}
	
	/**
	 * Copies the stream into a new, uniquely named file and returns only its name, which is what
	 * deleteTempDoc takes. On an IOException, for example a missing directory, it prints the stack
	 * trace and returns null; the try-with-resources header closes the stream either way.
	 */
	public String createTempDoc(InputStream stream) {
        try (stream) {
            String docDir = CollectionManager.getRealBasePath() + File.separator + strings[1];
            File dirFile = new File(docDir);
            File tempDocFile = File.createTempFile(strings[2], strings[3], dirFile);
            //Get file output stream
            try (FileOutputStream tempDocFileOS = new FileOutputStream(tempDocFile)) {
            //Write the object bytes to temp file
            byte[]           buff = new byte[1024];

            int bytesRead;

            // read returns -1 at end of stream, which ends the copy; each pass writes only the
            // bytesRead bytes actually filled.
            while ((bytesRead = stream.read(buff)) > 0) {
                try {
                    tempDocFileOS.write(buff, 0, bytesRead);
                } catch (IOException e) {
                    throw e;
                }
            }
            stream.close();
            tempDocFileOS.close();
            return tempDocFile.getName();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
	
    /**
     * Rebuilds the same directory path as createTempDoc; returns false if the file is absent or
     * cannot be removed.
     */
    public boolean deleteTempDoc(String docName) {
        String docDir = CollectionManager.getRealBasePath() + File.separator + strings[1];
        return new File(docDir + File.separator + docName).delete();
    }
    
    public abstract String getcurrentscanningUrl();
    

}
