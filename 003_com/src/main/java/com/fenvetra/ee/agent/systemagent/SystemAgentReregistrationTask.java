/*
 * Asks the channel whether the controller wants re-registration and, when a ticket comes back,
 * hands the work to a new non-daemon thread. That thread logs the request, stops the machine agent
 * and schedules a new registration carrying the ticket. A null ticket, which covers a disabled
 * check, a failure or no request, does nothing.
 */
package com.fenvetra.ee.agent.systemagent;

import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.util.javaspecific.threads.AgentThreadImpl;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentThread;

class SystemAgentReregistrationTask implements IAgentRunnable {
	
	private final IMachineAgent machineAgent;
	private final RegistrationChannel registrationChannel;
	private final ILogger logger;
	
	/**
	 * Stops the agent before scheduling registration with the ticket. The registration task later
	 * uses the ticket's new names and records a move-node or reset event.
	 */
	private static class ReRegistrationThread implements IAgentRunnable {

		private final IMachineAgent machineAgent;
		private final ReregisterNodeTicket ticket;
		private final ILogger logger;
		
		public ReRegistrationThread(IMachineAgent machineAgent, ReregisterNodeTicket ticket, ILogger logger) {
			this.machineAgent = machineAgent;
			this.ticket = ticket;
			this.logger = logger;
		}
		@Override
		public void run() {
			// run() creates this runnable only for a non-null ticket, so the ticket is never null
			// here.
			if (ticket.isMoveNode()) {
				logger.info("Agent MOVE NODE request received...");
				logger.info("current application name: [" + ticket.getCurrentApplicationName() + "], " +
						"current tier name: [" + ticket.getCurrentComponentName() + "], " +
						"current node name: [" + ticket.getCurrentNodeName() + "]");
				logger.info("new application name: [" + ticket.getNewApplicationName() + "], " +
						"new tier name: [" + ticket.getNewComponentName() + "], " +
						"new node name: [" + ticket.getNewNodeName() + "]");
			} else {
				logger.info("Agent re-registration request received...");
			}
			machineAgent.stop();
			machineAgent.scheduleRegistration(ticket);
		}
		
	}

	public SystemAgentReregistrationTask(IMachineAgent machineAgent, RegistrationChannel registrationChannel, ILogger logger) {
		this.machineAgent = machineAgent;
		this.registrationChannel = registrationChannel;
		this.logger = logger;
	}
	@Override
	public void run() {
		ReregisterNodeTicket ticket = registrationChannel.checkIfReregistrationRequested();
		if (ticket != null) {
			// spawn a non-daemon sub-thread to do the re-registration
			ReRegistrationThread reRegistrationRunnable = new ReRegistrationThread(machineAgent, ticket, logger);
			IAgentThread reregistrationThread = new AgentThreadImpl(reRegistrationRunnable, logger);
			// A non-daemon thread keeps the JVM running until it finishes, so the stop and the new
			// registration are not cut short when other threads end.
			reregistrationThread.setDaemon(false);
			reregistrationThread.start();
		} 
	}

}
