/*
 * Drains the lines a BufferedReader already has available and hands each one to the active
 * consumers, in a single pass per run. Consumers may be added from other threads, so each run
 * works on a snapshot of the list. Read errors are logged and end the pass without propagating.
 */
package com.fenvetra.ee.agent.systemagent.task;

import com.fenvetra.ee.agent.systemagent.api.IStreamConsumer;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the lines that are ready on a reader and passes them to the active consumers.
 * Lines are only read while "reader.ready()" reports true.
 */
public class StreamReaderRunnable implements Runnable{
	
	private Logger logger = LogManager.getLogger(StreamReaderRunnable.class.getName());
	final private BufferedReader reader;
	final private List<IStreamConsumer> consumerList = Collections.synchronizedList(new ArrayList<IStreamConsumer>());
	
	public StreamReaderRunnable(BufferedReader reader){
		this.reader = reader;
	}
	
	public void addStreamConsumer(IStreamConsumer consumer){
		consumerList.add(consumer);
	}

	@Override
	public void run() {		
		List<IStreamConsumer> finalConsumerList;
		// Iterating a synchronized list requires holding its own lock. The copy also keeps
		// consumers added mid-run out of this pass.
		synchronized (consumerList) {
			finalConsumerList = new ArrayList<>(consumerList);
		}
		if(hasActiveConsumers(finalConsumerList)){
			try {				
				// Stopping when ready is false keeps the run from waiting for new output; later
				// lines are left for the next run.
				while (reader.ready()) {
					String line = reader.readLine();
					if(line != null){
						logger.trace("intermediate read from stream " + line);				
						feedActiveConsumers(line, finalConsumerList);
					}
				}			
			} catch (Throwable e){
				logger.error("Error reading stream",e);
			}
		}
	}
	
	/**
	 * Inactive consumers are removed from the snapshot only. The shared list keeps them, so they
	 * are checked and skipped again on later runs.
	 */
	private void feedActiveConsumers(String lineRead, List<IStreamConsumer> consumerList) {
		IStreamConsumer consumer = null;
		for (Iterator<IStreamConsumer> iter = consumerList.iterator(); iter.hasNext();) {
			consumer = iter.next();
			if(!consumer.isActive()){
				iter.remove();
			} else {
				consumer.consumeLine(lineRead);
			}

		}
	}
	
	private boolean hasActiveConsumers(List<IStreamConsumer> consumerList){
		for(IStreamConsumer consumer : consumerList){
			if(consumer.isActive()){
				return true;
			}
		}
		return false;
	}
    
    public void sleep(long time){
    	try{
    		Thread.sleep(time);
    	} catch(Exception e){
    		logger.trace("Error sleeping in stream reader",e);
    	}
    }
}
