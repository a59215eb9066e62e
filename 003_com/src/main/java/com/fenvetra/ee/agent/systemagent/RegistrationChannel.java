/*
 * Registers a machine agent with the controller over REST and polls the controller to ask whether
 * it wants the agent to register again. The constructor fixes everything the request sends.
 * registerMachine sends it and, when the response carries initialization info, stores the machine
 * ID and node ID and sets the registered flag. checkIfReregistrationRequested sends the stored
 * machineID, so it identifies this machine only after a successful registerMachine. Failures are
 * logged rather than thrown: callers learn the outcome from isRegistered or from a null ticket.
 * The result fields are volatile so that other threads reading the getters see values written by
 * whichever thread ran the calls.
 */
package com.fenvetra.ee.agent.systemagent;

import com.fenvetra.ee.agent.appagent.kernel.AgentRestRequestFactory;
import com.fenvetra.ee.agent.resolver.AgentRegistrationInfo;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.spi.ISystemAgentRegistrationRequest;
import com.fenvetra.ee.rest.controller.request.spi.ISystemAgentReregistrationRequest;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.Map;
import java.util.Set;

public class RegistrationChannel {

	private final ILogger logger;
	private final String controllerHost;
	private final int controllerPort;
	private final String resolvedHostInfo;
	private final AgentRegistrationInfo agentRegistrationInfo;
	private final String installDir;
	private final String agentVersion;
	private final Map<String, String> agentProperties;
	private final AgentType agentType;
	
	/**
	 * Null until a registration response carries initialization info; it is also the ID sent by
	 * checkIfReregistrationRequested.
	 */
	private volatile String machineID;
	private volatile String nodeID;
	private volatile boolean registered;
	/**
	 * Set from any registration response that can be read, even one without initialization info,
	 * so it can be non-null while registered is still false.
	 */
	private volatile String accountKey;
	private volatile boolean isReregistrationCheckDisabled;
	
	public RegistrationChannel(String controllerHost, int controllerPort, String resolvedHostInfo,
			AgentRegistrationInfo agentRegistrationInfo, AgentType agentType, String installDir, String agentVersion, 
			Map<String, String> agentProperties, boolean isReregistrationCheckDisabled, ILogger logger) {
		this.controllerHost = controllerHost;
		this.controllerPort = controllerPort;
		this.resolvedHostInfo = resolvedHostInfo;
		this.agentRegistrationInfo = agentRegistrationInfo;
		this.agentType = agentType;
		this.installDir = installDir;
		this.agentVersion = agentVersion;
		this.agentProperties = agentProperties;
		this.logger = logger;
		// logger is assigned on the line above, and it must be, because the switch method logs
		// through it; going through the switch also logs the starting setting in the same way as
		// later changes.
		switchReregistrationCheckDisabled(isReregistrationCheckDisabled);
	}

	public boolean isRegistered() {
		return registered;
	}

	public String getMachineID() {
		return machineID;
	}

	public String getNodeID() {
		return nodeID;
	}

	public void switchReregistrationCheckDisabled(boolean isDisabled) {
		logger.info("Reregistration Check is : [" + (isDisabled ? "disabled" : "enabled") + "].");
		this.isReregistrationCheckDisabled = isDisabled;
	}
	
	/**
	 * Returns null for four cases: the check is disabled, the request fails, the response is
	 * unusable, or no re-registration is requested. Callers therefore act only on a non-null
	 * ticket.
	 */
	public ReregisterNodeTicket checkIfReregistrationRequested() {
		//If re-registration check is disabled, always act as if it is not requested.
		if (isReregistrationCheckDisabled) {
			return null;
		}
		// machineID is still null here if registerMachine has not yet succeeded.
		ISystemAgentReregistrationRequest reRegistrationRequest = AgentRestRequestFactory
				.getAgentRESTRequestFactory().getSystemAgentReregistrationRequest(controllerHost, controllerPort,
						machineID, logger);
		ReregisterNodeTicket ticket = null;
		try {
			logger.debug("Sending agent re-registration request");
			IHttpExecutionResponse response = reRegistrationRequest.sendRequest();
			// A response counts only if it is non-null, has a non-empty body, raised no exception
			// and has an OK status; anything else falls to the else branch and the ticket stays
			// null.
			if (response!=null && response.getResponseBody()!=null && 
				!StringOperations.isEmpty(response.getResponseBody()) && 
				!response.isExceptionHappened() && !response.isStatusNotOk() ) {
				logger.debug("Response received for re-registration request from controller ["+
						response.getResponseBody()+"]");
				try {
					ISystemAgentReregistrationRequest reRegistrationResponse = 
						AgentRestRequestFactory.getAgentRESTRequestFactory().getSystemAgentReregistrationResponse(response, logger);
					if (reRegistrationResponse.isSystemAgentReregistrationRequested()){
						ticket = reRegistrationResponse.getReregisterNodeTicket();
						// A request that comes without a ticket becomes a plain reset ticket with
						// moveNode false, so the caller still sees a non-null ticket and
						// re-registers under the configured names.
						if (ticket == null) {
							ticket = new ReregisterNodeTicket();
							ticket.setMoveNode(false);
						}
					}
				} catch(ResponseReadException e) {
					logger.debug("Error reading response for agent re-registration request", e);
				}
			} else {
				logger.debug("Could not connect to the controller/invalid response from controller, cannot determine if agent should re-register");	
			}
		} catch(Throwable e) {
			logger.debug("Error checking if agent should re-reregister ", e);
		}
		return ticket;
	}
	
	/**
	 * Builds the request from the constructor values, sends it, and records the machine ID, node
	 * ID, account key and registered flag from the response. It never throws, so a failed attempt
	 * just leaves isRegistered false for the caller to retry.
	 */
	public void registerMachine(ReregisterNodeTicket ticket) {
		logger.info("using controller host [" + controllerHost + "]; controller port [" + controllerPort + "]");
		ISystemAgentRegistrationRequest registrationRequest = AgentRestRequestFactory.getAgentRESTRequestFactory()
				.getSystemAgentRegistrationRequest(controllerHost, controllerPort, logger);
		try {
			registrationRequest.setHostIdentifyingInfo(resolvedHostInfo);
			logger.info("setting unique host information Host Name [" + resolvedHostInfo + "]");
			registrationRequest.setAgentVersion(agentVersion);
			logger.info("setting agent version [" + agentVersion + "]");
			registrationRequest.setAgentProperties(agentProperties);
			logger.info("setting agent properties [" + agentProperties + "]");
			registrationRequest.setInstallDir(installDir);
			logger.info("setting agent install dir [" + installDir + "]");
			registrationRequest.setAgentType(agentType);
			logger.info("setting agent type [" + agentType + "]");
			
			AgentRegistrationInfo latestAgentRegistrationInfo;
			// A move-node ticket swaps the configured names for the ticket's new application,
			// component and node names, sets the force flag to false, and is attached to the
			// request. A null ticket or a reset ticket keeps agentRegistrationInfo unchanged.
			if (ticket != null && ticket.isMoveNode()) {
				latestAgentRegistrationInfo = new AgentRegistrationInfo(ticket.getNewApplicationName(),
						ticket.getNewComponentName(), ticket.getNewNodeName(),
						false);
				registrationRequest.setReregisterNodeTicket(ticket);
			} else {
				latestAgentRegistrationInfo = agentRegistrationInfo;
			}
			
			String componentName = latestAgentRegistrationInfo.getApplicationComponentName();
			String nodeName = latestAgentRegistrationInfo.getApplicationComponentNodeName();
			registrationRequest.setForceAgentRegistrationConfig(latestAgentRegistrationInfo.isForceAgentRegistrationConfig());
			
			// Either the whole set of application names or the single name is sent; a null single
			// name, component or node name is left off the request.
			if(latestAgentRegistrationInfo.isMultipleApplicationRegistration()){

				Set<String> applicationNames = latestAgentRegistrationInfo.getApplicationNames();
				registrationRequest.setSetOfApplicationNames(applicationNames);
				logger.info("setting agent application(s) " + applicationNames);
			}else{
				String applicationName = latestAgentRegistrationInfo.getApplicationName();
				if (applicationName != null) {
					registrationRequest.setApplicationName(applicationName);
					logger.info("setting agent application [" + applicationName + "]");
				}
				
			}
			// The component and node names are sent whichever of the two application branches ran.
			if (componentName != null) {
				registrationRequest.setApplicationComponentName(componentName);
				logger.info("setting agent tier name [" + componentName + "]");
			}
			if (nodeName != null) {
				registrationRequest.setApplicationComponentNodeName(nodeName);
				logger.info("setting agent node name [" + nodeName + "]");
			}
			logger.info("Sending Registration request");
			IHttpExecutionResponse response = registrationRequest.sendRequest();
			if (response!=null && response.getResponseBody()!=null && 
				!StringOperations.isEmpty(response.getResponseBody()) && 
				!response.isExceptionHappened() && !response.isStatusNotOk() ) {
				// the body carries the account key, so it is not logged
				logger.debug("Response received for registration request from controller");
				try {
					ISystemAgentRegistrationRequest registrationResponse = AgentRestRequestFactory
							.getAgentRESTRequestFactory().getSystemAgentRegistrationResponse(response, logger);
					
					accountKey = registrationResponse.getAccountKey();
					
					// This block only logs the auto-registration outcome when full info is given
					// for this agent type; the state change below happens either way.
					if (latestAgentRegistrationInfo.isFullAgentRegistrationInfoSpecified(agentType)) {
						logger.info("Auto agent registration attempted: Application Name ["
								+ latestAgentRegistrationInfo.getApplicationNamesAsString()+ "] Component Name ["
								+ componentName + "] Node Name [" + nodeName + "]");
						if (registrationResponse.hasInitializationInfo()){
							logger.info("Auto agent registration SUCCEEDED!");
						} else {
							logger.warn("Auto agent registration FAILED! Check the controller log for details.");
						}
					} 
					
					// Only a response with initialization info marks the agent registered. An OK
					// response without it still sets accountKey but leaves registered false, so
					// the caller retries.
					if (registrationResponse.hasInitializationInfo()) {
						machineID = registrationResponse.getMachineID();
						nodeID = registrationResponse.getNodeID();
						logger.debug("Registration information received Machine ID[" + machineID + "], registered agent.");
						registered = true;
					}
					
				} catch(ResponseReadException e) {
					logger.debug("Error reading response for agent registration request", e);
				}				
			} else {
				logger.warn("Could not connect to the controller/invalid response from controller, cannot get registration information");	
			}
		} catch(Exception e) {
			logger.debug("Error registering application server ", e);
		}
	}

	public String getAccountKey() {
		return accountKey;
	}
	
	
	
}
