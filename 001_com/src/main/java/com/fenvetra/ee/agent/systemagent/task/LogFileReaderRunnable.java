/*
 * Follows a log file as it grows and passes each new line to the registered stream consumers. The
 * constructor records the length of a file that already exists, so only text appended afterwards
 * is delivered; a file created later is read from its start. On each pass, run reopens the file at
 * the saved position and reads lines until end of file. It then stores the position, closes the
 * file and sleeps 250 ms before trying again, so the file is not held open while idle. The loop
 * ends when no consumer is active or after too many consecutive I/O errors.
 */
package com.fenvetra.ee.agent.systemagent.task;

import com.fenvetra.ee.agent.systemagent.api.IStreamConsumer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogFileReaderRunnable implements Runnable{
    
    private Logger logger = LogManager.getLogger(LogFileReaderRunnable.class.getName());
    /**
     * Number of consecutive failures tolerated. Because the check is errorIndex > 5, the loop
     * gives up on the sixth failure in a row.
     */
    public static final int CONSECUTIVE_READ_ATTEMPTS = 5;
    
    private String logFilePath;
    private RandomAccessFile logFile;
    
    private List<IStreamConsumer> consumerList = new ArrayList<IStreamConsumer>();
    
    /**
     * Offset where the next read starts. It is kept across close and reopen, and it stays zero if
     * the file did not exist at construction.
     */
    private long filePointer;
    
    public LogFileReaderRunnable(String logFilePath){
        this.logFilePath = logFilePath;
        setupFilePointer();
    }
    
    public void addStreamConsumer(IStreamConsumer consumer){
        consumerList.add(consumer);
    }
    
    /**
     * Opens the file only to measure it and closes it at once, leaving logFile null so run opens
     * it afresh. An I/O error leaves the offset at zero.
     */
    private void setupFilePointer(){
        if(new File(logFilePath).exists()){
            try {
                logFile = new RandomAccessFile(new File(logFilePath), "r");
                filePointer = logFile.length();
                logger.debug("log file exists before process started at["+logFilePath+"]");
            } catch (IOException e) {
                logger.debug("Error setting up log file verification",e);
            } finally {
                closeFile();
            }
        }
    }
    
    /**
     * A missing file is reported as IOException, so it counts toward the error limit in run
     * instead of ending the loop at once.
     */
    private void recreateRandomAcessFile() throws IOException{
        if(new File(logFilePath).exists()){
        	System.out.println("(((((((((((((((((((((((((((((((((((((((((((((((((((((Log file reader runnable ***Found file -" + logFilePath );
            try {
                logFile = new RandomAccessFile(new File(logFilePath), "r");
                System.out.println("(((((((((((((((((((((((((((((((((((((((((((((((((((((Log file reader runnable ***seeking pointer at -" + filePointer );
                // The file is now shorter than the saved offset, as after truncation, so reading
                // restarts from the beginning. For example, an offset of 5000 against a 1200-byte
                // file resets to 0.
                if(logFile.length() < filePointer){
                    System.out.println("(((((((((((((((((((((((((((((((((((((((((((((((((((((Log file reader runnable ***resetting pointer at -" );
                	filePointer = 0;
                }
                logFile.seek(filePointer);
                logger.debug("reopened random access file to read from log file["+logFilePath+"]");
            } catch (IOException e) {
                logger.debug("Error setting up log file verification for file["+logFilePath+"]",e);
                throw e;
            } 
        }else {
        	System.out.println("(((((((((((((((((((((((((((((((((((((((((((((((((((((Log file reader runnable ***cannot find file -" + logFilePath );
            logger.debug("Could not find log file to verify at ["+logFilePath+"] at "+new Date(System.currentTimeMillis()) );
            throw new IOException("Cannot find file at"+logFilePath);
        }
    }
    
    private void closeFile(){
        try{
            if(logFile != null){
                logFile.close();
            }
        } catch(IOException e){
            logger.trace("Error closing random access file",e);
        } finally {
            logFile = null;
        }
    }
    
	@Override
	public void run() {
		System.out.println("(((((((((((((((((((((((((((((((((((((((((((((((((((((Log file reader runnable ***" );
		// Counts consecutive failures. It is cleared only when a line is actually read, not when
		// end of file is reached.
		int errorIndex = 0;
		String lineRead = null;
		while(true){
			try{
			    if(logFile == null){
			    	System.out.println("(((((((((((((((((((((((((((((((((((((((((((((((((((((Log file reader runnable ***recreating RAF" );
			        recreateRandomAcessFile();
			    }
			    // Checked before every read, so the loop stops soon after the last consumer turns
			    // inactive. With no consumers registered, it stops on the first pass.
			    if(hasActiveConsumers()){
			        lineRead = logFile.readLine();
			        logger.trace("Line read from the log file["+logFilePath+"] -"+ lineRead );
			        if(lineRead != null){
			            if(errorIndex > 0){
			                errorIndex = 0;
			            }
			            feedActiveConsumers(lineRead);
			        } else {
			            logger.trace("Read EOF Random Axs file length ->"+  logFile.length() +", pointer " + logFile.getFilePointer() + " For log file ["+logFilePath+"]");
			            // remember where reading stopped and reopen the file later
			            filePointer = logFile.getFilePointer();
			            closeFile();
			            sleep(250);
			        }
			        
			    } else {
			        // no listeners
			        break;
			    }
			} catch(IOException e){
				logger.debug("Error reading log file ",e);
			    sleep(250);
			    errorIndex++;
			    if(errorIndex > CONSECUTIVE_READ_ATTEMPTS){
			        logger.debug("Exceeded "+ CONSECUTIVE_READ_ATTEMPTS +" attempts to access log file to verify at [" + logFilePath+ "] at "+new Date(System.currentTimeMillis()) );
			        logger.error("Could not access log file for ["+logFilePath+"], aborting verification.");
			        break;
			    }
			}
		}
		// Reached from either break; it releases the file if it is still open.
		closeFile();
	}

	/**
	 * Removes inactive consumers as it goes. After a removal the index steps back, so the element
	 * that shifts into the current slot is not skipped.
	 */
	private void feedActiveConsumers(String lineRead){
		IStreamConsumer consumer = null;
		for(int index =0; index < consumerList.size(); index++){
			consumer = consumerList.get(index);
			if(!consumer.isActive()){
				consumerList.remove(consumer);
				index--;
			} else {
				consumer.consumeLine(lineRead);
			}
		}		
	}
	
	private boolean hasActiveConsumers(){
		for(IStreamConsumer consumer : consumerList){
			if(consumer.isActive()){
				return true;
			}
		}
		return false;
	}
    
    /**
     * Any exception from Thread.sleep, including interruption, is only logged, and the caller
     * carries on.
     */
    public void sleep(long time){
    	try{
    		Thread.sleep(time);
    	} catch(Exception e){
    		logger.debug("Error sleeping - log monitor",e);
    	}
    }

}
