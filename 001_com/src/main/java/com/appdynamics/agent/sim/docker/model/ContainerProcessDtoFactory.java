/*
 * Turns a ps-style listing (a header row plus one row of string columns per process) into
 * immutable ContainerProcess objects. convertToContainerProcesses looks up each column's position
 * in a header-name-to-index map from buildOrReturnHeaderMap, then reads every row at those
 * positions, using defaults for columns the header lacks. The map is built once from the first
 * header seen and kept in a static field, so later listings are read with that same column layout.
 */
package com.appdynamics.agent.sim.docker.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.Setter;

public class ContainerProcessDtoFactory implements IContainerProcessDtoFactory {

    /**
     * Column map shared by all instances and calls; null means it is built from the next header
     * received, and tests can preset it through the package-level setter.
     */
    @VisibleForTesting
    @Setter(AccessLevel.PACKAGE)
    private static Map<String, Integer> headerMap;
    private final static String UNKNOWN = "unknown";

    /**
     * Each row yields one ContainerProcess, in row order; a missing column gives "unknown", -1 for
     * ids, 0 for counters and sizes, "0.0" or "00:00:00". A non-numeric cell in a parsed column
     * throws NumberFormatException, and a row too short for an indexed column throws from
     * List.get.
     */
    public List<ContainerProcess> convertToContainerProcesses(@NotNull ContainerProcessDto containerProcessDto) {
        // Uses the cached map when one exists, so this listing's header is read only on the first
        // call.
        Map<String, Integer> propertyNameToIndexMap = buildOrReturnHeaderMap(containerProcessDto.getHeaderList());
        Integer commIndex = propertyNameToIndexMap.get("COMMAND");
        Integer eUserIndex = propertyNameToIndexMap.get("EUSER");
        Integer eGroupIndex = propertyNameToIndexMap.get("EGROUP");
        Integer rUserIndex = propertyNameToIndexMap.get("RUSER");
        Integer rGroupIndex = propertyNameToIndexMap.get("RGROUP");
        Integer pidIndex = propertyNameToIndexMap.get("PID");
        Integer pMemIndex = propertyNameToIndexMap.get("%MEM");
        Integer pCpuIndex = propertyNameToIndexMap.get("%CPU");
        Integer timeIndex = propertyNameToIndexMap.get("TIME");
        Integer elapsedTimeIndex = propertyNameToIndexMap.get("ELAPSED");
        Integer niceIndex = propertyNameToIndexMap.get("NI");
        Integer majFlIndex = propertyNameToIndexMap.get("MAJFL");
        Integer minFlIndex = propertyNameToIndexMap.get("MINFL");
        Integer nlwpIndex = propertyNameToIndexMap.get("NLWP");
        Integer pgidIndex = propertyNameToIndexMap.get("PGID");
        Integer ppidIndex = propertyNameToIndexMap.get("PPID");
        Integer rssIndex = propertyNameToIndexMap.get("RSS");
        Integer statIndex = propertyNameToIndexMap.get("STAT");
        Integer vszIndex = propertyNameToIndexMap.get("VSZ");
        Integer nameIndex = propertyNameToIndexMap.get("NAME");

        ImmutableList.Builder<ContainerProcess> containerProcesses = ImmutableList.builder();

        for (List<String> process : containerProcessDto.getProcessList()) {
            // COMMAND here is the second COMMAND column, since the first is stored under NAME;
            // with only one COMMAND column, comm falls back to "unknown".
            String comm = commIndex != null ? process.get(commIndex) : UNKNOWN;
            String eUser = eUserIndex != null ? process.get(eUserIndex) : "";
            String eGroup = eGroupIndex != null ? process.get(eGroupIndex) : "";
            String rUser = rUserIndex != null ? process.get(rUserIndex) : "";
            String rGroup = rGroupIndex != null ? process.get(rGroupIndex) : "";
            Long pid = pidIndex != null ? Long.valueOf(process.get(pidIndex)) : -1;
            String pMem = pMemIndex != null ? process.get(pMemIndex) : "0.0";
            String pCpu = pCpuIndex != null ? process.get(pCpuIndex) : "0.0";
            String cpuTime = timeIndex != null ? process.get(timeIndex) : "00:00:00";
            String elapsedTime = elapsedTimeIndex != null ? process.get(elapsedTimeIndex) : "00:00:00";
            String nice = niceIndex != null ? process.get(niceIndex) : "0";
            Long majFl = majFlIndex != null ? Long.valueOf(process.get(majFlIndex)) : 0L;
            Long minFl = minFlIndex != null ? Long.valueOf(process.get(minFlIndex)) : 0L;
            Long threadCount = nlwpIndex != null ? Long.valueOf(process.get(nlwpIndex)) : 0L;
            Long pgid = pgidIndex != null ? Long.valueOf(process.get(pgidIndex)) : -1L;
            Long ppid = ppidIndex != null ? Long.valueOf(process.get(ppidIndex)) : -1L;
            Long memoryUsedKb = rssIndex != null ? Long.valueOf(process.get(rssIndex)) : 0L;
            String stat = statIndex != null ? process.get(statIndex) : "";
            Long virtualMemSizeKb = vszIndex != null ? Long.valueOf(process.get(vszIndex)) : 0L;
            String name = nameIndex != null ? process.get(nameIndex) : UNKNOWN;

            ContainerProcess newProcess = new ContainerProcess(comm, eUser, eGroup, rUser, rGroup, pid, pMem, pCpu, cpuTime,
                    elapsedTime, nice, majFl, minFl, threadCount, pgid, ppid, memoryUsedKb, stat,
                    virtualMemSizeKb, name);
            containerProcesses.add(newProcess);
        }

        return containerProcesses.build();
    }

    static synchronized @VisibleForTesting Map<String, Integer> buildOrReturnHeaderMap(@NonNull List<String> header) {
        if (headerMap != null) return headerMap;
        headerMap = buildMapFromHeader(header);
        return headerMap;
    }

    /*
      In polling responses the key corresponding to the process name is COMMAND.
      Its first occurrence is stored under the key NAME instead.
     */
    private static Map<String, Integer> buildMapFromHeader(List<String> header) {
        ImmutableMap.Builder<String, Integer> mapBuilder = ImmutableMap.builder();
        Set<String> headers = new HashSet<>();
        for (int i = 0; i < header.size(); i++) {
            // Only the first COMMAND is renamed: header [PID, COMMAND, %CPU, COMMAND] gives PID=0,
            // NAME=1, %CPU=2, COMMAND=3.
            if (header.get(i) != null && header.get(i).equals("COMMAND") && (!headers.contains(header.get(i)))) {
                mapBuilder.put("NAME", i);
            } else if (header.get(i) != null) {
                mapBuilder.put(header.get(i), i);
            }
            // Null entries get no key, but the index still advances, so later columns keep their
            // real positions.
            headers.add(header.get(i));
        }

        // Guava's builder rejects duplicate keys, so any other repeated header, or a third
        // COMMAND, makes build throw IllegalArgumentException.
        return mapBuilder.build();
    }

}
