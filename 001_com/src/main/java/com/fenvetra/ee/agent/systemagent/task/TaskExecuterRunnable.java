/*
 * Runs one agent task, reports its outcome to the controller, and races it against a scheduled
 * timeout. run arms a TimeoutTask, executes the task, pauses two seconds, runs any custom
 * verifier, then sends its own success status only when no timeout fired and no verifier is
 * enabled. The running thread and the timeout callback share the volatile isAlive and timedOut
 * flags. When run ends, the output and error gatherers are set inactive and the registered capture
 * schedules are cancelled, unless output capture is set to outlive the task.
 */
package com.fenvetra.ee.agent.systemagent.task;

import com.fenvetra.ee.agent.systemagent.api.IOutputPropertyGatherer;
import com.fenvetra.ee.agent.systemagent.api.ITask;
import com.fenvetra.ee.agent.systemagent.api.ITaskVerifier;
import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.TaskOutput;
import com.fenvetra.ee.controller.api.constants.TaskExecutionStatus;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskExecuterRunnable implements IAgentRunnable, ITimeout
{
	private final ITask task;
	private final String taskID;
	private final Map<String,String> taskArguments;
	private final TaskExecutionContext context;
	private final ControllerUtil controllerUtil;
	/**
	 * When true, run sends no success status of its own, so a report comes only from
	 * customVerifier if one is set.
	 */
	private volatile boolean isVerifierEnabled;
	/**
	 * True only while run is executing, so timeOut sends nothing once the task has finished.
	 */
	private volatile boolean isAlive;
	/**
	 * Set by timeOut so that run skips its plain success report after TIMEDOUT has been sent.
	 */
	private volatile boolean timedOut;
	private final long timeOut;
	private final IAgentScheduledExecutorService scheduler;
	private volatile ITaskVerifier customVerifier;
    private volatile boolean stopOutputWhenTaskExits = true;
    
    private volatile OutputGatherer outputGatherer;

    private volatile OutputGatherer errGatherer;

    
    private Logger logger = LogManager.getLogger(TaskExecuterRunnable.class.getName());
    private final IOutputPropertyGatherer outputPropertyGatherer;
    /**
     * Futures added through addOutputCaptureSchedule. stopOutput cancels them with interruption
     * when output capture stops with the task.
     */
    private List<ScheduledFuture<?>> schedules = new ArrayList<ScheduledFuture<?>>(2);
    
	TaskExecuterRunnable(ITask task, String taskID, Map<String,String> taskArguments, 
            TaskExecutionContext context, int taskTimeOut, ControllerUtil controllerUtil,
            IAgentScheduledExecutorService scheduler, boolean isVerifierEnabled, 
            IOutputPropertyGatherer outputPropertyGatherer)
	{
		this.scheduler = scheduler;
		this.controllerUtil = controllerUtil;
        this.task = task;
        this.taskID = taskID;
        this.taskArguments = taskArguments;
        this.context = context;
        this.outputPropertyGatherer = outputPropertyGatherer;
        // For example, a taskTimeOut of 30 gives 30000 ms, and -1 selects the five-minute default.
        timeOut = getTimeOut(taskTimeOut);
        this.isVerifierEnabled = isVerifierEnabled;
	}

	void setCustomVerifier(ITaskVerifier verifier)
	{
		customVerifier = verifier;
	}

    void setStopOutputCaptureWhenTaskExits(boolean stopOutputWhenTaskExits)
    {
        this.stopOutputWhenTaskExits = stopOutputWhenTaskExits;
    }
	
    @Override
	public void run()
	{
        isAlive = true;
		try
		{
		    // The timeout is armed before execute, so it measures the task's own run time. Its
		    // future is not kept or cancelled, so it relies on isAlive being false by the time it
		    // fires.
		    setupTimeout();
		    
		    
			TaskOutput output = task.execute(taskArguments, context);
			
			// Short pause after execution before verifying and reporting the status
			Thread.sleep(2000);
			

			
			// Verification runs even after a timeout, so a verifier can send SUCCESSFUL or FAILED
			// after the TIMEDOUT status.
			verifyTaskIfNeeded();
			
            if (!timedOut)
    		{
    		    if (!isVerifierEnabled)
    		    {
                    logger.debug("Sending successful task output to the controller task id-" + taskID + "; status-" + output.getStatusMessage());	
                    controllerUtil.sendExecutionStatus(taskID, output.getStatusMessage(), 
                    		TaskExecutionStatus.SUCCESSFUL, true,outputPropertyGatherer.getProperties());
    		    }
    		}
            else
            {
                logger.debug("Task timedout - task id-" + taskID + " Status-" + output.getStatusMessage());
            }
			
		}
		catch (Exception e)
		{
			logger.warn("Task Execution failed",e);
	        // Any exception from execute, the pause or the verifier lands here, including an
	        // interrupted sleep. Its message is appended directly after the fixed text, and the
	        // finally block still clears isAlive and stops output.
	        controllerUtil.sendExecutionStatus(taskID, "Error executing task" + e.getMessage(), TaskExecutionStatus.FAILED, true,
	                    outputPropertyGatherer.getProperties());
	        return;
		}
		finally 
		{
		    isAlive = false;
		    stopOutput();
		}
            
		
	}

    void setOutputGatherer(OutputGatherer outputGatherer)
    {
        this.outputGatherer = outputGatherer;
    }

    void setErrGatherer(OutputGatherer errGatherer)
    {
        this.errGatherer = errGatherer;
    }

	private void stopOutput()
	{	
	    // When false, the gatherers keep running and the capture schedules stay active after the
	    // task exits.
	    if (stopOutputWhenTaskExits) 
	    {
	    	
            try {
				// A one-second grace period lets the gatherers take in trailing output before they
				// are set inactive. If interrupted, the interrupt flag is restored and shutdown
				// continues.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				logger.error("Exception occurred while waiting to shutdown output gatherers: {}", e.getMessage());
				Thread.currentThread().interrupt();
			}
			
            if (outputGatherer != null) 
		    {
		    	logger.info("Task Finished Setting Output gatherer inactive ################### ))))))))))))");
                outputGatherer.setInactive();
		    }
                
	        if (errGatherer != null) 
	        {
                errGatherer.setInactive();
	        }

	        for (ScheduledFuture<?> schedule : schedules)
            {
	            // cancel(true) also interrupts a capture that is running at that moment.
	            schedule.cancel(true);
            }
	    }
	}
	
    private void verifyTaskIfNeeded()
	{
        if(customVerifier != null)  
        {
            boolean success = customVerifier.verify(taskArguments);
                            
            if (success)
                                
            {
                logger.debug("Task Verified successfully ");
                controllerUtil.sendExecutionStatus(taskID, "Task ["  + taskID + "] verified successfully", TaskExecutionStatus.SUCCESSFUL, true,outputPropertyGatherer.getProperties());
            }
            else
            {
                logger.warn("Task Execution failed");
                controllerUtil.sendExecutionStatus(taskID, "Task ["  + taskID + "] verification failed.", TaskExecutionStatus.FAILED, true,outputPropertyGatherer.getProperties());
            }
        }
	}

	private void setupTimeout()
	{
		TimeoutTask timeoutTask =  new TimeoutTask(this);
        scheduler.schedule(timeoutTask,timeOut,AgentTimeUnit.MILLISECONDS);
	}

	private long getTimeOut(int timeoutInSeconds)
	{
		long timeout;
		// Only -1 selects the default. A value of 0 schedules an immediate timeout.
		if (timeoutInSeconds == -1)
		{
			timeout = 5 * 60 * 1000;
		}
		else
		{
			timeout = (timeoutInSeconds * 1000L);
		}
		return timeout;
	}
	
	@Override
	public void timeOut(long currentTime)
	{
	    // Called on the scheduler's thread. If run has already finished, nothing is sent.
	    if (isAlive) {
            logger.info("Task Execution for Task [" + taskID + "] timed out");
            controllerUtil.sendExecutionStatus(taskID, "Task Execution Timed Out", TaskExecutionStatus.TIMEDOUT, true,outputPropertyGatherer.getProperties());
            timedOut = true;
        }
	}

	void addOutputCaptureSchedule(ScheduledFuture<?> captureFuture) {
		this.schedules.add(captureFuture);
		
	}

}
