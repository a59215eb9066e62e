/*
 * Collects the non-empty lines of one task output stream in a shared buffer, each tagged with the
 * stream prefix. At construction, one intermediate send is scheduled for a minute later; it takes
 * and clears whatever has gathered by then. The final send happens when setInactive or timeOut is
 * called. That call also cancels the intermediate sender, so if it runs later it returns without
 * sending. The output buffer is the lock shared by consumeLine and the intermediate snapshot.
 */
package com.fenvetra.ee.agent.systemagent.task;

import com.fenvetra.ee.agent.systemagent.api.IStreamConsumer;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class buffers the lines of a task's output stream and sends them to the
 * controller once after an interval and again when the gatherer becomes
 * inactive.
 * 
 */
public class OutputGatherer implements IStreamConsumer, ITimeout {

    public static final long DEFAULT_INTERMEDIATE_OUTPUT_INTERVAL = 60 * 1000; // 1 minute
    public static final String STD_OUT = "stdout";
    public static final String STD_ERR = "stderr";
    private static Logger logger = LogManager.getLogger(OutputGatherer.class.getName());

    private final StringBuffer output = new StringBuffer();
    private final IntermediateOutputGenerator intermediateOutputGenerator;
    /**
     * Once false, timeOut does nothing, and stream readers that check isActive stop passing lines
     * here.
     */
    private volatile boolean isActive = true;
    private final String taskID;
    private final String prefix;
    private final ControllerUtil controllerUtil;


    public OutputGatherer(String taskID, String gathererPrefix, ControllerUtil controllerUtil, IAgentScheduledExecutorService scheduler) {
        this.taskID = taskID;
        this.prefix = gathererPrefix;
        this.controllerUtil = controllerUtil;
        intermediateOutputGenerator = new IntermediateOutputGenerator();
        scheduler.schedule(intermediateOutputGenerator, DEFAULT_INTERMEDIATE_OUTPUT_INTERVAL, AgentTimeUnit.MILLISECONDS);
    }
    
    
    @Override
    public void consumeLine(String line) {
        // ignore null or empty lines.
        if (line != null && !line.equals("")) {
            synchronized (output) {
                // Each line is stored as the prefix, then >>, then the line and a newline. For
                // example, the line done on the stdout gatherer becomes stdout>>done followed by a
                // newline.
                output.append(prefix).append(">>").append(line);
                output.append("\n");
            }
        }
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    public void setInactive() {
        this.isActive = false;
        sendOutputToController();
    }

    @Override
    public void timeOut(long currentTime) {
        // Prevents a second final send when the gatherer was already finished by setInactive or by
        // an earlier timeout.
        if(!isActive) {
            return;
        }
        logger.info("Output gatherer on [" + prefix + "] for TaskID [" + taskID
                + "] Timed out at " + new Date(currentTime));
        this.isActive = false;
        sendOutputToController();
    }

    private void sendOutputToController() {
        logger.info("Sending output to controller.....");
        intermediateOutputGenerator.cancel();
        // Standard output is sent even when the buffer is empty.
        if (prefix.equals(STD_OUT)) {
            // only send stderr if there is something meaningful
            controllerUtil.sendStdOutStreamDataForTask(taskID, output.toString());
        } else if (!output.toString().equals("")) {
            controllerUtil.sendStdErrStreamDataForTask(taskID, output.toString());
        }
    }
    
    /**
     * Run once by the scheduler. cancelled is volatile, so a cancel made on another thread is seen
     * when the run starts.
     */
    private class IntermediateOutputGenerator implements IAgentRunnable {
    	private volatile boolean cancelled;
    	
		@Override
		public void run() {
			if (cancelled) {
				return;
			}
	        String snapshot;
	        // Taken and cleared together so the final send carries only lines gathered afterwards.
	        synchronized (output) {
	            snapshot = output.toString();
	            output.setLength(0);
	        }
	        // An empty snapshot means nothing arrived since the last clear. Unlike the final send,
	        // an empty stdout snapshot is skipped here too.
	        if ("".equals(snapshot)) {
	            return;
	        }
	        if (prefix.equals(STD_OUT)) {
	            controllerUtil.sendStdOutStreamDataForTask(taskID, snapshot);
	        } else {
	            controllerUtil.sendStdErrStreamDataForTask(taskID, snapshot);
	        }
	        
		}
		
		public void cancel() {
			this.cancelled = true;
		}
    }

}
