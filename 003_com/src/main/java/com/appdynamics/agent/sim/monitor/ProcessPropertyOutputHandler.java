/*
 * Turns monitor output lines that start with "processes" into process observations and sends them
 * to the processes service under this agent's host id. A line goes through parseAndReportLine in
 * order: the prefix check, then parse splits at the first '=' and reads the right side as a JSON
 * array of observations, then removeMemberWithNullField drops entries missing a required field,
 * and report sends what remains. Lines with any other prefix are ignored without logging.
 */
package com.appdynamics.agent.sim.monitor;

import com.appdynamics.sim.agent.extensions.api.HostId;
import com.appdynamics.sim.controller.rest.processes.SimProcessObservationDto;
import com.appdynamics.sim.processes.agent.rest.SimProcessesAgentService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;
import com.google.inject.Inject;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProcessPropertyOutputHandler implements IMonitorOutputHandler {
    private static final Logger log = LoggerFactory.getLogger(ProcessPropertyOutputHandler.class);

    private static final String PROCESS_IDENTIFIER = "processes";
    /**
     * limit(2) splits only at the first '=', so any '=' inside the JSON stays in the second part;
     * for "processes = [ ... ]" the result is "processes" and "[ ... ]", both trimmed.
     */
    private static final Splitter EQUALS_SPLITTER = Splitter.on("=").limit(2).trimResults();
    private static final int FIELD_COUNT = 2;

    private final ObjectMapper objectMapper;
    private final SimProcessesAgentService processesService;
    private final String hostId;

    @Inject
    ProcessPropertyOutputHandler(ObjectMapper objectMapper, SimProcessesAgentService processesService,
            @HostId String hostId) {
        this.objectMapper = objectMapper;
        this.processesService = processesService;
        this.hostId = hostId;
    }

    @Override
    public void parseAndReportLine(@NonNull String monitorLine) {
        // The prefix match is case-sensitive. When splitting or deserialization fails, parse
        // returns an empty list, and that empty list is still passed to report.
        if (isProcess(monitorLine)) {
            List<SimProcessObservationDto> processList = parse(monitorLine);
            List<SimProcessObservationDto> cleanList = removeMemberWithNullField(processList);
            report(cleanList);
        }
    }

    @VisibleForTesting
    List<SimProcessObservationDto> parse(String monitorLine) {
        List<String> stringList = EQUALS_SPLITTER.splitToList(monitorLine);
        // A line with no '=' splits into a single part, so it fails this check and is only logged.
        if (stringList.size() >= FIELD_COUNT) {
            String jsonString = stringList.get(1);
            try {
                return objectMapper.readValue(jsonString,
                        new TypeReference<List<SimProcessObservationDto>>() {
                        });
            } catch (IOException e) {
                log.warn("Cannot deserialize the process property. Line read: " + monitorLine, e);
            }
        } else {
            log.warn("Unexpected process property format. Line read: " + monitorLine);
        }
        // Both failure paths end here after logging, so callers never receive null.
        return Collections.emptyList();
    }

    @VisibleForTesting
    boolean isProcess(String monitorLine) {
        return monitorLine.startsWith(PROCESS_IDENTIFIER);
    }

    @VisibleForTesting
    List<SimProcessObservationDto> removeMemberWithNullField(List<SimProcessObservationDto> originalList) {
        List<SimProcessObservationDto> cleanList = new ArrayList<>();
        for (SimProcessObservationDto processDto : originalList) {
            if (!isAnyRequiredFieldNull(processDto)) {
                cleanList.add(processDto);
            } else {
                log.warn("Process data contains null field. Dropping data: " + processDto);
            }
        }
        // Kept entries stay in their input order, and the returned list is read-only.
        return Collections.unmodifiableList(cleanList);
    }

    @VisibleForTesting
    boolean isAnyRequiredFieldNull(SimProcessObservationDto processDto) {
        // All seven getters must return non-null for an observation to be kept; a single null
        // drops the whole entry.
        return processDto.getClassId() == null || processDto.getName() == null
                || processDto.getProcessClass() == null || processDto.getCommandLine() == null
                || processDto.getEffectiveUser() == null || processDto.getProperties() == null
                || processDto.getState() == null;
    }

    private void report(List<SimProcessObservationDto> dtoList) {
        processesService.updateProcessMetadata(hostId, dtoList);
    }
}
