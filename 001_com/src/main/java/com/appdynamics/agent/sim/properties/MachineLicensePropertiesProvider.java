/*
 * Gathers the machine's CPU counts for licensing and returns them as a map of three string
 * properties. get() calls getLicenseCpuInfo(), which picks a source by operating system: on AIX it
 * takes Oshi counts and then tries to replace the logical count with one parsed from lparstat
 * output, on HP-UX it uses Sigar, and elsewhere Oshi alone. A failure in that choice falls back to
 * Sigar, and any failure that still escapes leaves get() returning an empty map. The protected
 * hooks for the proxy, hardware layer and OS checks let tests replace each source.
 */
package com.appdynamics.agent.sim.properties;

import com.appdynamics.agent.sim.utils.BashPathProvider;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Provider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.SystemUtils;
import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;
import org.hyperic.sigar.SigarProxyCache;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;

@Slf4j
public class MachineLicensePropertiesProvider implements Provider<Map<String, String>> {

    /**
     * Prefix that marks the logical CPU token in an lparstat line; the same text is the grep
     * filter in the command below, so only matching lines reach the parser.
     */
    private static final String LCPU = "lcpu=";
    /**
     * Run through bash with -c so that the shell interprets the pipe to grep instead of passing it
     * on as arguments.
     */
    private static final String AIX_LPARSTAT_COMMAND = "/usr/bin/lparstat | /usr/bin/grep lcpu=";
    private static final String SPACE = " ";
    private static final String EQUALS = "=";

    @VisibleForTesting
    protected LicenseCpuInfo getLicenseCpuInfo() throws Exception {
        LicenseCpuInfo result;

        try {
            if (isOsAix()) {
                //In AIX Use lpatstat command to get the logical CPU counts
                log.trace("Detected OS is AIX. Using Oshi and lparstat");
                result = getOshiBasedLicenseCpuInfo();
                // Oshi's logical count is kept as the default, so if lparstat fails or yields no
                // parsable token the Oshi value stands.
                int lcpus = result.getLogicalCpuCount();
                boolean lcpuUpdatedWithLparstat = false;
                try {
                    // Standard output is read directly; a launch or read failure is caught below
                    // and only logged, leaving the Oshi count in place.
                    final Process process = new ProcessBuilder(
                            BashPathProvider.getBashPath(), "-c", AIX_LPARSTAT_COMMAND).start();
                    try (InputStream inputStream = process.getInputStream();
                         InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                         BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

                        String line;
                        int lineNumber = 0;
                        while ((line = bufferedReader.readLine()) != null) {
                            // Example: a line holding "lcpu=8" among space-separated fields yields
                            // the token "lcpu=8", which splits on "=" into "lcpu" and "8", giving
                            // 8.
                            final String [] tokens = line.split(SPACE);
                            for (String token : tokens) {
                                if (token.startsWith(LCPU)) {
                                    try {
                                        // A token of just "lcpu=" has no second element after the
                                        // split, so the index throws and is caught below, and
                                        // scanning moves on to the next token.
                                        lcpus = Integer.parseInt(token.split(EQUALS)[1].trim());
                                        log.debug("Got the logical cpu count: {} using lpatstat", lcpus);
                                        lcpuUpdatedWithLparstat = true;
                                        // Leaves only the token loop; the flag makes the check
                                        // after it end the line loop too.
                                        break;
                                    } catch (Exception e) {
                                        log.debug("Error while parsing lcpus from lparstat command for AIX, {}, exception = {}", token,
                                                e.getMessage());
                                    }
                                }
                            }

                            // Caps reading at four lines: the check sees 0, 1 and 2 on the first
                            // three lines and 3 on the fourth, which ends the loop even without a
                            // match.
                            if (lcpuUpdatedWithLparstat || lineNumber > 2) {
                                break;
                            }
                            lineNumber++;
                        }
                    }
                } catch (Exception e) {
                    log.debug("Error while executing lparstat using ProcessBuilder, {}", e.getMessage());
                }

                if (lcpuUpdatedWithLparstat) {
                    // Only the logical count is replaced; the physical and virtual counts stay as
                    // Oshi reported them.
                    result = new LicenseCpuInfo(result.getPhysicalCoreCount(), lcpus, result.getVirtualCpuCount());
                }
            } else {
                if (isOsHPUx()) {
                    log.trace("Detected OS is HP-UX. Using Sigar");
                    result = getSigarBasedLicenseCpuInfo();
                } else {
                    result = getOshiBasedLicenseCpuInfo();
                }
            }

        } catch (Exception e) {
            //If fetching the CPU info fails for any reason, fall back to Sigar
            log.warn("Error in fetching of CPU Info. Fall back to Sigar due to \"{}\"", e.getMessage());
            log.debug("Fall back exception", e);
            // Reached when the Oshi call or the HP-UX Sigar call throws; if this Sigar call throws
            // as well, the exception propagates to get().
            result = getSigarBasedLicenseCpuInfo();
        }
        return result;
    }

    @VisibleForTesting
    protected LicenseCpuInfo getSigarBasedLicenseCpuInfo() throws SigarException {
        SigarProxy sigarProxy = getSigarProxy();
        CpuInfo[] cpuInfos = sigarProxy.getCpuInfoList();
        if (cpuInfos != null) {
            // Only the first entry is read; Sigar's socket total becomes the physical count, and
            // its core total fills both the logical and the virtual count.
            LicenseCpuInfo licenseCpuInfo = new LicenseCpuInfo(cpuInfos[0].getTotalSockets(),
                    cpuInfos[0].getTotalCores(), cpuInfos[0].getTotalCores());

            log.trace("Sigar based output: {}", licenseCpuInfo);
            return licenseCpuInfo;
        }
        throw new UnsupportedOperationException("Error in fetching CPU Info");
    }

    @VisibleForTesting
    protected LicenseCpuInfo getOshiBasedLicenseCpuInfo() {
        HardwareAbstractionLayer hal = getHardwareAbstractionLayer();
        // Oshi's logical processor count is used for both the logical and the virtual count, so
        // those two always match on this path.
        LicenseCpuInfo licenseCpuInfo = new LicenseCpuInfo(hal.getProcessor().getPhysicalProcessorCount(),
                hal.getProcessor().getLogicalProcessorCount(), hal.getProcessor().getLogicalProcessorCount());
        log.trace("Oshi based output: {}", licenseCpuInfo);
        return licenseCpuInfo;
    }

    @VisibleForTesting
    protected SigarProxy getSigarProxy() {
        return SigarProxyCache.newInstance();
    }

    @VisibleForTesting
    protected HardwareAbstractionLayer getHardwareAbstractionLayer() {
        SystemInfo si = new SystemInfo();
        return si.getHardware();
    }

    @VisibleForTesting
    protected boolean isOsAix() {
        return SystemUtils.IS_OS_AIX;
    }

    protected boolean isOsHPUx() {
        return SystemUtils.IS_OS_HP_UX;
    }

    @Override
    public Map<String, String> get() {
        ImmutableMap.Builder<String, String> propertyBuilder = ImmutableMap.builder();

        try {
            LicenseCpuInfo licenseCpuInfo = getLicenseCpuInfo();

            log.info("Detected Virtual CPU Count: {}", licenseCpuInfo.virtualCpuCount);
            log.info("Detected Logical CPU Count: {}", licenseCpuInfo.logicalCpuCount);
            log.info("Detected Physical CPU Count: {}", licenseCpuInfo.physicalCoreCount);
            populateCpuInfoProperties(propertyBuilder, licenseCpuInfo);

        } catch (Exception e) {
            // Any exception, including a failed Sigar fallback, is logged here so the builder
            // below still yields a map, empty if nothing was added.
            log.error("Could not get license related properties. Unsupported Operation System", e);
        }
        return propertyBuilder.build();
    }

    @VisibleForTesting
    protected void populateCpuInfoProperties(ImmutableMap.Builder<String, String> propertyBuilder,
                                             LicenseCpuInfo licenseCpuInfo) {
        // Keys are fixed strings, and each count is stored as its decimal text, so 8 becomes "8".
        propertyBuilder.put("vCPU", String.valueOf(licenseCpuInfo.virtualCpuCount));
        propertyBuilder.put("Processor|Logical Core Count", String.valueOf(licenseCpuInfo.logicalCpuCount));
        propertyBuilder.put("Processor|Physical Core Count", String.valueOf(licenseCpuInfo.physicalCoreCount));
    }

    /**
     * Immutable holder of the three counts; constructor arguments go in the order physical,
     * logical, virtual.
     */
    static class LicenseCpuInfo {

        private final int physicalCoreCount;
        private final int logicalCpuCount;
        private final int virtualCpuCount;

        public LicenseCpuInfo(int physicalCoreCount, int logicalCpuCount, int vCPU) {
            this.physicalCoreCount = physicalCoreCount;
            this.logicalCpuCount = logicalCpuCount;
            this.virtualCpuCount = vCPU;
        }

        public int getPhysicalCoreCount() {
            return physicalCoreCount;
        }

        public int getLogicalCpuCount() {
            return logicalCpuCount;
        }

        public int getVirtualCpuCount() {
            return virtualCpuCount;
        }

        @Override
        public String toString() {
            return "LicenseCpuInfo{" +
                    "physicalCoreCount=" + physicalCoreCount +
                    ", logicalCpuCount=" + logicalCpuCount +
                    ", virtualCpuCount=" + virtualCpuCount +
                    '}';
        }
    }

}
