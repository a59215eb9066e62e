package com.appdynamics.agent.sim.logOperations;

import com.fenvetra.ee.agent.appagent.kernel.AgentRestRequestFactory;
import com.fenvetra.ee.agent.util.log4j.ADLevel;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.log4j.Log4J2Logger;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.sim.simagentoperations.LogHandlerParameters;
import com.fenvetra.ee.rest.controller.request.spi.IFileUploadRequest;
import com.fenvetra.ee.util.enums.EnumHelper;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;
import com.fenvetra.ee.util.string.StringOperations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingRandomAccessFileAppender;

/**
 * Runs one capture log operation at a time. It raises logger levels for a duration and remembers
 * their prior levels. It then zips the logs directory and uploads it to the controller.
 */
@Slf4j
public class LogCaptureHandler implements LogCaptureConstants {

	private final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.ops.logs.LogCaptureHandler");

	private String installDirectory;
	private String operationId;
	private String controllerHost;
	private int port;
	private String machineId;

	private String logsDirectory;

	/**
	 * Shared by all handlers, but each handler counts its own creations, and only successful ones
	 * count.
	 */
	public static volatile int maxNewLoggers = 20;
	private int nNewLoggersCreated = 0;

	private final boolean isLog4J2;

	/* STATE VARIABLES */
	private volatile OperationInfo activeUploadLogOperation = null;
	/**
	 * Names of loggers created here, so resetLoggers can switch them off after reconfiguring.
	 */
	private volatile List<String> newLoggers = new ArrayList<String>();

	/* CONSTRUCTOR, INIT, SHUTDOWN */

	/**
	 * Constructor.
	 *
	 * @param controllerHost
	 * @param port
	 * @param machineId
	 * @param operationId
	 * @param logsDirectory
	 * @param installDirectory
	 */
	public LogCaptureHandler(String controllerHost, int port, String machineId, String operationId,
			String logsDirectory, String installDirectory) {
		this.controllerHost = controllerHost;
		this.port = port;
		this.machineId = machineId;
		this.operationId = operationId;
		this.logsDirectory = logsDirectory;
		this.installDirectory = installDirectory;
		this.isLog4J2 = ADLoggerFactory.isIsLog4J2();
	}

	/**
	 * Handles a capture log operation contained in a controller request.
	 *
	 * @param operation The operation to be completed.
	 * @return <code>false</code> if another upload operation is active or no
	 *         operation was given, <code>true</code> otherwise.
	 */
	public boolean handleCaptureLogOperation(LogHandlerParameters operation) {
		if (this.activeUploadLogOperation != null) {
			logger.warn("Dropping operation [" + operation + "] as an upload log operation is already active.");
			return false;
		}

		if (operation == null) {
			logger.warn("Incorrect operation, no properties provided");
			return false;
		}

		// Get "loggerLevel"
		String logLevel = operation.getLoggerLevel() != null ? operation.getLoggerLevel().toString() : null;

		// Get "loggerName"
		String loggerName = operation.getLoggerName() != null ? operation.getLoggerName().toString() : null;
		// Without a level or a name no levels are changed; the operation only zips and uploads the
		// current logs.
		if (logLevel == null || loggerName == null) {
			// just this, zip, upload and return

			OperationInfo operationInfo = new OperationInfo(OperationInfo.OperationType.UPLOAD_LOGS,
					operation.getOperationId());
			this.activeUploadLogOperation = operationInfo;

			logger.info("Operation to upload current logs started.");
			return true;

		}

		// A blank name (empty or whitespace) skips name validation and targets every named logger.
		boolean isLoggerNameNull = StringUtils.isBlank(loggerName);

		// Get "duration".
		int durationInMins = (int) operation.getDurationInMins();

		// Invalid parameters are logged; the request still counts as handled.
		// Validate logLevel
		if (!this.isLogLevelValid(logLevel, operation)) {
			// Invalid input is only logged. True is returned, but no operation becomes active, so
			// a new one can start.
			return true;
		}

		// Validate logger
		if (!isLoggerNameNull && !this.isLoggerNameValid(loggerName, operation)) {
			return true;
		}

		ADLevel level = EnumHelper.getEnum(ADLevel.class, StringOperations.toUppercaseEnglishLocale(logLevel));

		// Create a new operation info object.
		OperationInfo operationInfo = new OperationInfo(System.currentTimeMillis(),
				durationInMins * SECONDS_IN_MIN * MILLISECONDS_IN_SECOND, OperationInfo.OperationType.UPLOAD_LOGS,
				operation.getOperationId(), operation);
		// iterate over logger names and update their levels

		List<IADLogger> targetLoggers = new ArrayList<IADLogger>();
		if (StringUtils.isNotBlank(loggerName))
		{
			IADLogger targetLogger = ADLoggerFactory.getLogger(loggerName);
			targetLoggers.add(targetLogger);
		} else
		{
			org.apache.logging.log4j.core.LoggerContext ctx = (org.apache.logging.log4j.core.LoggerContext) LogManager
					.getContext(false);
			for (Logger aLogger : ctx.getLoggers()) {
				// The root logger, whose name is empty, is skipped.
				if (StringUtils.isBlank(aLogger.getName())) {
					continue;
				}
				IADLogger targetLogger = ADLoggerFactory.getLogger(aLogger.getName());
				targetLoggers.add(targetLogger);
			}
		}
		// Add original level to operation properties so that we can revert back
		// once operation is complete.
		for (IADLogger targetLogger : targetLoggers) {
			LoggerInfo loggerInfo = new LoggerInfo(targetLogger.getName(), targetLogger.getLevel());
			operationInfo.addLogger(loggerInfo);
		}

		// Set new log level
		for (IADLogger targetLogger : targetLoggers) {
			targetLogger.setLevel(level);

		}

		org.apache.logging.log4j.core.LoggerContext context = (org.apache.logging.log4j.core.LoggerContext) LogManager
				.getContext(false);
		// Pushes the changed levels to the log4j loggers.
		context.updateLoggers();

		// update local references
		this.activeUploadLogOperation = operationInfo;

		// Log a message to indicate operation has started.
		String logCaptureStartedMsg = String.format(LOG_CAPTURE_STARTED, loggerName, logLevel, durationInMins);
		logger.info(logCaptureStartedMsg);

		return true;
	}

	/**
	 * Validates the passed in loggerName.
	 *
	 * @param loggerName
	 * @param operation
	 * @return <code>true</code> if logger name is valid, <code>false</code>
	 *         otherwise.
	 */
	private boolean isLoggerNameValid(String loggerName, LogHandlerParameters operation) {
		if (StringOperations.isEmpty(loggerName)) {
			logger.error("No logger name specified. The operation [" + operation + "] will not be executed.");
			return false;
		}

		if (ADLoggerFactory.exists(loggerName) != null) {
			return true;
		}

		org.apache.logging.log4j.core.LoggerContext ctx = (org.apache.logging.log4j.core.LoggerContext) LogManager
				.getContext(false);
		for (Logger aLogger : ctx.getLoggers()) {
			// the name is valid if it is the real parent of an existing logger
			if (aLogger.getName().startsWith(loggerName) && aLogger.getName().length() > loggerName.length()
					&& aLogger.getName().charAt(loggerName.length()) == '.') {
				return true;
			}
		}
		// only allow some limited number of new loggers to be created

		IADLogger targetLogger = null;
		try {
			if (nNewLoggersCreated >= maxNewLoggers) {
				logger.error("Maximum number [" + nNewLoggersCreated + "] of new loggers have been created."
						+ " Logger for loggerName [" + loggerName + "] will not be created");
				return false;
			}

			targetLogger = createLogger(loggerName);

		} catch (Exception e) {
			logger.error("Error creating a logger for loggerName [" + loggerName + "] - ", e);
			return false;
		}
		if (targetLogger == null) {
			logger.error("The logger name [" + loggerName + "] doesn't exist." + " The operation [" + operation
					+ "] will not be executed.");
			return false;
		}
		// Counted only after the logger was created.
		nNewLoggersCreated++;
		return true;

	}

	/**
	 * Validates the passed in loggerLevel.
	 *
	 * @param logLevel
	 * @param operation
	 * @return <code>true</code> if log level is valid, <code>false</code> otherwise.
	 */
	private boolean isLogLevelValid(String logLevel, LogHandlerParameters operation) {

		// check log level
		if (StringOperations.isEmpty(logLevel)) {
			logger.error("No target log level specified. The operation [" + operation + "] will not be executed.");

			return false;
		}

		// Uppercased with the English locale, so matching ignores case and "debug" passes.
		String s = StringOperations.toUppercaseEnglishLocale(logLevel);
		if (!(s.equals("ALL") || s.equals("DEBUG") || s.equals("INFO") || s.equals("WARN") || s.equals("ERROR")
				|| s.equals("FATAL") || s.equals("OFF") || s.equals("TRACE"))) {
			logger.error("Invalid target log level [" + logLevel + "] specified." + " The operation [" + operation
					+ "] will not be executed.");

			return false;
		}
		return true;

	}

	private IADLogger createLogger(String loggerName) {
		IADLogger targetLogger = ADLoggerFactory.getLogger(loggerName);

		if (isLog4J2) {
			if (!(targetLogger instanceof Log4J2Logger)) {
				logger.error("Logger is not Log4J2Logger! Cannot create appenders and loggers for " + loggerName);
				return null;
			}
			// Every created logger gets a new appender on the same stamped CustomLogRequest file,
			// since the stamp is class-wide.
			ADRollingRandomAccessFileAppender adRollingRandomAccessFileAppender = 
					new ADRollingRandomAccessFileAppender(this.logsDirectory, "CustomLogRequest.log");
			RollingRandomAccessFileAppender rollingRandomAccessFileAppender = adRollingRandomAccessFileAppender.createAppender();

			// Started before it is attached, so it can take events at once.
			rollingRandomAccessFileAppender.start();

			((Log4J2Logger) targetLogger).addAppender(rollingRandomAccessFileAppender);

			// new loggers stay off and write only to the custom appender
			targetLogger.setLevel(ADLevel.OFF);
			// With additivity off, events go only to the custom appender and not to parent
			// appenders. The level stays OFF until an operation raises it.
			targetLogger.setAdditivity(false);

			org.apache.logging.log4j.core.LoggerContext context = (org.apache.logging.log4j.core.LoggerContext) LogManager
					.getContext(false);
			context.updateLoggers();

			newLoggers.add(loggerName);

			return targetLogger;
		} else {
			logger.error("Could not determine class of targetLogger. Cannot create logger for " + loggerName);
			return null;
		}
	}

	/**
	 * @return the activeUploadLogOperation
	 */
	public OperationInfo getActiveUploadLogOperation() {
		return activeUploadLogOperation;
	}

	/**
	 * @param activeUploadLogOperation the activeUploadLogOperation to set
	 */
	public void setActiveUploadLogOperation(OperationInfo activeUploadLogOperation) {
		this.activeUploadLogOperation = activeUploadLogOperation;
	}

	/* HELPER METHODS */

	private static void zipDirectory(File directory, String parentDirectoryName, ZipOutputStream zos)
			throws IOException {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					zipDirectory(file, parentDirectoryName + "/" + file.getName(), zos);
				} else {
					zipFile(file, parentDirectoryName, zos);
				}
			}
		}
	}

	private static void zipFile(File file, String parentDirectoryName, ZipOutputStream zos) throws IOException {
		try (FileInputStream fis = new FileInputStream(file)) {
			// Entry names always use "/", as the ZIP format requires, whatever File.separator is.
			// putNextEntry also closes the previous entry.
			String entryName = parentDirectoryName + "/" + file.getName();
			ZipEntry zipEntry = new ZipEntry(entryName);
			zos.putNextEntry(zipEntry);

			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 only at end of stream; a zero-length read writes nothing.
			while ((length = fis.read(buffer)) >= 0) {
				zos.write(buffer, 0, length);
			}
		}
	}

	private static void zipRecentFiles(File directory,
			String parentDirectoryName,
			long startTime,
			ZipOutputStream zos)
			throws IOException
	{
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				// Compare in seconds to ignore millisecond discrepancies
				long fileLastModifiedInSeconds = file.lastModified() / MILLISECONDS_IN_SECOND;
				long startTimeInSeconds = startTime / MILLISECONDS_IN_SECOND;
				if (file.isDirectory() || fileLastModifiedInSeconds >= startTimeInSeconds) {
					// A directory is always descended into, whatever its own time; files are
					// zipped only if they are not older than the start.
					if (file.isDirectory()) {
						zipRecentFiles(file, parentDirectoryName + "/" + file.getName(), startTime, zos);
					} else {
						zipFile(file, parentDirectoryName, zos);
					}
				}
			}
		}
	}

	public boolean zipAgentLogs() {
		try {

			// Requires an active operation; with none this throws NullPointerException, which is
			// not caught here.
			String operationId = activeUploadLogOperation.getOperationId();
			final String directoryPath = this.logsDirectory;
			// Named after the operation id; uploadFile deletes it after the upload attempt.
			final String zipFilePath = this.installDirectory + "/" + operationId + ".zip";

			// Zip the "logs" folder, entirely or only files changed since the operation started
			File directoryToZip = new File(directoryPath);
			File zipFile = new File(zipFilePath);
			try (FileOutputStream fos = new FileOutputStream(zipFile);
					ZipOutputStream zos = new ZipOutputStream(fos)) {

				if (activeUploadLogOperation.isJustZipAndUploadLogs()) {
					zipDirectory(directoryToZip, directoryToZip.getName(), zos);
				} else {
					zipRecentFiles(directoryToZip, directoryToZip.getName(), activeUploadLogOperation.getStartTime(), zos);
				}
			} catch (IOException e) {
				FileUtils.deleteQuietly(zipFile);
				throw e;
			}

			log.info("Zip file created successfully: " + zipFile.getAbsolutePath());

			log.info("Call to file upload servlet will be made ");

			// The upload result is only logged; true means the zip was written.
			uploadFile(zipFile, "machine_agent_operation", logger, operationId);

			return true;

		} catch (IOException e) {
			log.error("Error creating zip file for machine logs upload : ");
			return false;
		}
	}

	protected boolean uploadFile(File zipFile,
			String action,
			ILogger logger,
			String operationId) {
		try {
			List<NameValuePair> paramslist = new ArrayList<NameValuePair>();
			paramslist.add(new NameValuePair("action", action));
			paramslist.add(new NameValuePair("operation-id", operationId));

			IFileUploadRequest request = AgentRestRequestFactory.getAgentRESTRequestFactory()
					.getFileUploadRequest(controllerHost, port, machineId, logger, paramslist);
			request.addFile(zipFile);

			IHttpExecutionResponse response = request.sendRequest();

			if (response.isStatusNotOk() || response.isExceptionHappened()) {
				log.error("http execution response to upload machine agent logs failed");
				return false;
			}

			log.info("Zip File sent to Controller Successfully");
			return true;
		} catch (Exception e) {
			log.error("Error Uploading Machine Agent Log Zip File");
			return false;
		} finally {
			// delete the file
			FileUtils.deleteQuietly(zipFile);
		}
	}

	/**
	 * Finishes current operation: zips and uploads the logs, then clears the
	 * active operation.
	 */
	public void finishOperation() {
		// Clears the active operation even if zipping fails; logger levels are not restored here.
		zipAgentLogs();

		// reset state
		this.setActiveUploadLogOperation(null);
	}

	/*
	 * Reconfigures the logger context and turns off the loggers created by this
	 * handler.
	 */
	public void resetLoggers() {
		org.apache.logging.log4j.core.LoggerContext context = (org.apache.logging.log4j.core.LoggerContext) LogManager
				.getContext(false);
		// Reloads the configuration first; the new loggers are then switched OFF, and
		// updateLoggers applies those levels.
		context.reconfigure();

		if (this.newLoggers != null && !this.newLoggers.isEmpty()) {
			for (String loggerName : newLoggers) {
				IADLogger logger = ADLoggerFactory.getLogger(loggerName);
				logger.setLevel(ADLevel.OFF);
			}
		}
		context.updateLoggers();
	}

}
