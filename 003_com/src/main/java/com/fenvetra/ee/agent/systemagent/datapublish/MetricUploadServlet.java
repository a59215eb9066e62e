/*
 * Receives metric values and machine events over HTTP and forwards them to the agent's metric
 * reporters and its event service. A POST to the metrics URI carries a batch that
 * MetricPublishRequest parses. A GET to the metrics URI carries one name/type/value triple, a GET
 * to the event URI carries one event, and a GET to the shutdown URI ends the process. Each metric
 * first gets a cluster rollup type derived from its time rollup type. reportMetric then picks an
 * aggregator from the time rollup and reports the value through a reporter obtained from the
 * factory.
 */
package com.fenvetra.ee.agent.systemagent.datapublish;

import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporter;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporterFactory;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricOverflowException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricReporterTypeMismatchException;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.rest.RESTResponse;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.string.StringOperations;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetricUploadServlet extends HttpServlet {

    private static final Logger logger =
                    LogManager.getLogger(MetricUploadServlet.class.getName());
    //REST URLs
    public static String METRIC_UPLOAD_URL = "/machineagent/metrics";
    public static String EVENT_UPLOAD_URL = "/machineagent/event";
    public static final String SHUTDOWN_URL = "/machineagent/shutdown";

    // summary of the event
    public static final String SUMMARY = "summary";

    public static final String INFO_EVENT = "info";

    public static final String WARNING_EVENT = "warning";

    public static final String ERROR_EVENT = "error";


    private IMetricReporterFactory reporterFactory;

    // Event generation service
    private IEventGenerationService eventGenerationService;

    /**
     * Kept as a long that is parsed once in the constructor, and stamped on every machine event
     * this servlet creates.
     */
    private long machineID;

    public MetricUploadServlet(IMetricReporterFactory reporterFactory,
                               IEventGenerationService eventService,
                               String machineID) {
        super();
        this.reporterFactory = reporterFactory;
        this.eventGenerationService = eventService;
        // A machine id that is not a decimal number makes Long.parseLong throw
        // NumberFormatException, so the servlet is never constructed.
        this.machineID = Long.parseLong(machineID);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The match is exact against the request URI, which excludes any query string, so a
        // trailing slash or an extra path segment does not match.
        if (req.getRequestURI().equals(METRIC_UPLOAD_URL)) {
            MetricPublishRequest request = new MetricPublishRequest(req);
            Map<RawMetricIdentifier, Long> metricsUploaded = request.getUploadedMetrics();
            reportMetrics(metricsUploaded);
        }
        else {
            logger.warn("POST supported only for metric upload"); }
        // send back success response to client
        RESTResponse.sendSuccessResponse(res, "Metric Upload Successful", new Log4JLogger(logger));
    }


    /**
     * For each entry, the cluster rollup is set on the key before reportMetric runs, because
     * reportMetric copies that rollup into the reporter identifier. An empty map reports nothing.
     */
    protected void reportMetrics(Map<RawMetricIdentifier, Long> metricVsValue) {
        //report each metric
        for (RawMetricIdentifier metricID : metricVsValue.keySet()) {
            //update metric cluster rollup type
            setClusterRollupType(metricID);
            //report metric
            reportMetric(metricID, metricVsValue.get(metricID));
        }
    }


    /**
     *  Receive one metric or event for processing, or a shutdown request.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // A single metric arrives as the query parameters name, type and value, and type must name
        // a MetricTimeRollupType constant.
        if (req.getRequestURI().equals(METRIC_UPLOAD_URL))
        {

            //Look at name type value
            String name = req.getParameter("name");
            logger.debug("metric upload NAME ->" + name);
            String type = req.getParameter("type");
            logger.debug("metric upload Type ->" + type);
            String value = req.getParameter("value");
            logger.debug("metric upload value ->" + value);

            //create id
            RawMetricIdentifier id = new RawMetricIdentifier();
            id.setName(name);
            //convert string to time rollup type
            try {
                // A missing type or an unknown constant name is caught below; the request then
                // ends after a warning, with no metric reported and no response body written.
                id.setTimeRollupType(MetricTimeRollupType.valueOf(StringOperations.toUppercaseEnglishLocale(type)));
            }
            catch (IllegalArgumentException | NullPointerException e) {
                logger.warn("Wrong time rollup type "+type);
                return;
            }

            // The value must parse as a long: for example "12.5" or an empty value throws
            // NumberFormatException, which is logged, and the metric is dropped.
            try {
                //create metric value as long
                long metricValue = Long.parseLong(value);

                //update metric cluster rollup type
                setClusterRollupType(id);

                //report metric
                reportMetric(id, metricValue);
            }
            catch (NumberFormatException e) {
                logger.warn("Invalid metric value for "+name+"="+value);
            }
        }
        else if (req.getRequestURI().equals(EVENT_UPLOAD_URL))
        {
            // The event type is matched without regard to case: "info", "warning" and "error" map
            // to INFO, WARN and ERROR, and all three use EventType.CUSTOM.
            String type = req.getParameter("type");
            String summary =  req.getParameter("summary");
            NotificationSeverity severity = null;
            EventType eventType = null;
            if(INFO_EVENT.equalsIgnoreCase(type)){
                severity = NotificationSeverity.INFO;
                eventType = EventType.CUSTOM;
            }
            else if(WARNING_EVENT.equalsIgnoreCase(type)){
                severity = NotificationSeverity.WARN;
                eventType = EventType.CUSTOM;

            }
            else if(ERROR_EVENT.equalsIgnoreCase(type)){
                severity = NotificationSeverity.ERROR;
                eventType = EventType.CUSTOM;
            }
            // Any other type, or a missing one, leaves both values null, so no event is added and
            // only a warning is logged.
            if(severity !=  null && eventType != null){
                // The event time is the moment the request is handled here, not a time sent by the
                // client.
                MachineEventData machineEvent =
                       new  MachineEventData(
                     System.currentTimeMillis(),
                     severity,
                     eventType,
                     null,
                     summary,
                     machineID);
                eventGenerationService.addMachineEvent(machineEvent);
            }
            else{
                logger.warn("invalid upload "+type+"="+summary);
            }
        }
        else if (req.getRequestURI().equals(SHUTDOWN_URL)) {
            logger.info("Shutting down machine agent...");
            // This ends the JVM with status 0 before any response is written to the caller.
            System.exit(0);
        }
    }

    /**
     * Maps the time rollup to a cluster rollup: AVERAGE becomes INDIVIDUAL, and every other type,
     * such as SUM or CURRENT, becomes COLLECTIVE.
     */
    private static void setClusterRollupType(RawMetricIdentifier id) {
        if (id.getTimeRollupType() == MetricTimeRollupType.AVERAGE) {
            id.setClusterRollupType(MetricClusterRollupType.INDIVIDUAL);
        } else {
            id.setClusterRollupType(MetricClusterRollupType.COLLECTIVE);
        }
    }


    /**
     * Picks an aggregator from the time rollup: SUM maps to SUM, AVERAGE to AVERAGE and CURRENT to
     * OBSERVATION. Any other constant keeps the initial AVERAGE. The reporter is looked up by
     * name, aggregator, both rollup types and hole type, so the same name with a different
     * aggregator is a different key.
     */
    protected void reportMetric(RawMetricIdentifier identifier, long metricValue) {
        try {
            //create reporter ID
            MetricAggregatorType aggregator = MetricAggregatorType.AVERAGE;
            //based on time rollup, set aggregator
            switch (identifier.getTimeRollupType()) {
                case SUM:
                    aggregator = MetricAggregatorType.SUM;
                    break;
                case AVERAGE:
                    aggregator = MetricAggregatorType.AVERAGE;
                    break;
                case CURRENT:
                    aggregator = MetricAggregatorType.OBSERVATION;
                    break;
            }
            //create  reporter
            IMetricReporter reporter = this.reporterFactory.safeGetAggregator(
                    new AgentRawMetricIdentifier(identifier.getName(),
                                                 aggregator,
                                                 identifier.getTimeRollupType(),
                                                 identifier.getClusterRollupType(),
                                                 identifier.getHoleType())
                    );
            //report it!
            if (logger.isDebugEnabled()) {
                logger.debug("Reporting Metric Name ["+ identifier.getName() + "] Value [" + metricValue + "]");
            }
            // Both exceptions caught below are only logged; the value is dropped and the caller is
            // not told.
            reporter.report(metricValue);
        }
        catch (MetricReporterTypeMismatchException e) {
            logger.warn("Metric Reporter type mismatch for metric ["+identifier.getName()+"]", e);
        }
        catch (MetricOverflowException e) {
            logger.warn("Metric Size exceeded, could not create reporter for ["+identifier.getName()+"]", e);
        }
    }
}
