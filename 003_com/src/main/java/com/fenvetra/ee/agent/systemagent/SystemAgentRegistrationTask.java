/*
 * Registers through a RegistrationChannel and, once registered, gives the machine agent its
 * machine ID and account key and starts it. When it was built with a ticket, it also records a
 * success event, either a move-node event or a reset event. Any run that does not reach the end of
 * that path, including one where an exception escapes, reschedules itself on the agent's scheduler
 * 20 seconds later.
 */
package com.fenvetra.ee.agent.systemagent;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.events.EventMessage;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * Task used by the Agent to register itself with the controller.
 * It reschedules itself until registration succeeds.
 *
 * @see IAgentRunnable
 * @see IMachineAgent
 */
class SystemAgentRegistrationTask implements IAgentRunnable {
	IMachineAgent machineAgent;
	private final RegistrationChannel registrationChannel;
	private final ILogger logger;
	private final ReregisterNodeTicket ticket;
	
	/**
	 * Allocates and initializes a newly constructed instance of this class, with some necessary variables.
	 * See {@link IMachineAgent}
	 */
	public SystemAgentRegistrationTask(IMachineAgent machineAgent, RegistrationChannel registrationChannel, ILogger logger,
			ReregisterNodeTicket ticket) {
		this.machineAgent = machineAgent;
		this.registrationChannel = registrationChannel;
		this.logger = logger;
		this.ticket = ticket;
	}

	/**
	 * Runs the registration task
	 */
	@Override
	public void run() {
		boolean cancel = false;
		try {
			// A run that follows a failed start skips sending again, because the channel is
			// already registered, and goes straight to starting the agent.
			if(!registrationChannel.isRegistered()) {
				registrationChannel.registerMachine(ticket);
			}

			if (registrationChannel.isRegistered()) {
				// cancel scheduler, and start the agent for real.
				String machineID = registrationChannel.getMachineID();
				registrationChannel.getNodeID();
				logger.info("Registered Machine Agent with machine ID [" + machineID + "]");
				machineAgent.setBootstrapMachineInstanceID(machineID);
				machineAgent.setAccountKey(registrationChannel.getAccountKey());
				machineAgent.start();
				logger.debug("canceling registration task.....");
				// cancel is set only after start returns; an exception before this point leaves it
				// false, so the finally block reschedules.
				cancel = true;
				if (ticket != null) {
					MachineEventData eventData;
					
					// The move event records the application and tier the node came from. Both
					// events carry the machine ID parsed as a long, so the ID has to be numeric.
					if (ticket.isMoveNode()) {
						Map<String, String> eventDetails = new HashMap<String, String>();
						eventDetails.put("From Application", ticket.getCurrentApplicationName());
						eventDetails.put("From Tier", ticket.getCurrentComponentName());
						eventData = new MachineEventData(
								ClockUtils.getCurrentTime(), 
								NotificationSeverity.INFO, 
								EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS, 
								eventDetails, 
								EventMessage.MACHINE_AGENT_MOVE_NODE_SUCCEEDED, 
								Long.parseLong(machineID));
					} else {
						 eventData = new MachineEventData(
								ClockUtils.getCurrentTime(), 
								NotificationSeverity.INFO, 
								EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS, 
								null, 
								EventMessage.MACHINE_AGENT_RESET_SUCCEEDED, 
								Long.parseLong(machineID));
					}
					machineAgent.addMachineAgentEvent(eventData);
				}
			}
		} finally {
			if (!cancel) {
				// Rescheduled with the same instance, so the ticket and channel state carry over
				// to the next attempt.
				machineAgent.getScheduler().schedule(this, 20L, AgentTimeUnit.SECONDS);
			}
		}
	}

	/**
	 * Returns null when the task was built with no channel.
	 */
	public String getAccountKey() {
		if(registrationChannel != null) {
			return registrationChannel.getAccountKey();
		}
		return null;
	}
}
