/*
 * Edits a Java properties file of AJP workers that sit behind one load-balancer worker, whose name
 * is fixed for each instance. The constructor loads the file, creating it if it is missing, and in
 * memory adds the balancer name to worker.list and gives it type lb. addWorkerToLB and
 * removeWorkerFromLB each change the shared Properties and then rewrite the whole file through
 * saveFile, so the constructor's additions reach disk only with the first add or remove. List
 * membership is tested and edited by splitting on commas and comparing trimmed tokens.
 */
package com.fenvetra.ee.agent.systemagent.task.apache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

class ApacheWorkersConfigHandler {

	private final static String AJP_WORKER_TYPE = "ajp13";
	private final static String LB_TYPE = "lb";

	private final static String WORKER = "worker";
	private final static String HOST = "host";
	private final static String PORT = "port";
	private final static String TYPE = "type";
	private final static String LBFACTOR = "lbfactor";

	private final static String PROPERTY_SEPARATOR = ".";
	private final static String WORKERS_LIST = WORKER + PROPERTY_SEPARATOR + "list";
	private final static String BALANCE_WORKERS = "balance_workers";

	private final File workersConfigFile;
	/**
	 * In-memory copy of the file. Every add or remove edits it first and only then writes it back.
	 */
	private final Properties workersProperties;
	/**
	 * Names the balancer whose list this instance manages. For example lb gives the key
	 * worker.lb.balance_workers.
	 */
	private final String loadBalancerWorkerName;

	ApacheWorkersConfigHandler(final String workersConfigFilePath,final String loadBalancerWorkerName) throws IOException {
		if (workersConfigFilePath == null) {
			throw new NullPointerException("workers config file path is null");
		}
		if (loadBalancerWorkerName == null) {
			throw new NullPointerException("load balancer worker name is null");
		}
		this.workersConfigFile = new File(workersConfigFilePath);
		this.workersProperties = new Properties();
		this.loadBalancerWorkerName = loadBalancerWorkerName;

		// Loading happens in the constructor, so every instance starts with the file contents plus
		// the balancer entries. An IOException here means no instance is made.
		this.initFile();
	}

	/*
	 * Loads the worker.properties file
	 */
	private void initFile() throws IOException {
		// Creating an empty file lets the load below succeed on first use. The boolean result of
		// createNewFile is ignored.
		if (!this.workersConfigFile.exists()) {
			this.workersConfigFile.createNewFile();
		}
		InputStream is = new BufferedInputStream(new FileInputStream(this.workersConfigFile));
		try {
			this.workersProperties.load(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}

		// Example with balancer name lb: a missing or blank worker.list becomes lb, and a,b
		// becomes a,b,lb. The list a, lb stays as it is because tokens are trimmed.
		final String workersList = this.workersProperties.getProperty(WORKERS_LIST);
		if ((workersList == null) || (workersList.trim().length() == 0)) {
			// Doesn't exist, so set this to be the only worker
			this.workersProperties.setProperty(WORKERS_LIST, this.loadBalancerWorkerName);
		} else {
			if (!listContains(workersList, this.loadBalancerWorkerName)) {
				// Didn't exist so add it to the end
				this.workersProperties.setProperty(WORKERS_LIST, workersList + ',' + this.loadBalancerWorkerName);
			}
		}
		// The type is set only when absent, so an existing worker.lb.type with another value is
		// kept.
		final String loadBalancerWorkerTypeProperty = WORKER + PROPERTY_SEPARATOR + this.loadBalancerWorkerName+ PROPERTY_SEPARATOR + TYPE;
		if (this.workersProperties.getProperty(loadBalancerWorkerTypeProperty) == null) {
			this.workersProperties.setProperty(loadBalancerWorkerTypeProperty, LB_TYPE);
		}
	}

	private void saveFile() throws IOException {
		FileOutputStream fos = new FileOutputStream(this.workersConfigFile);
		try {
			// store writes every key again in its own escaped form, so the comments and key order
			// of the loaded file are not kept.
			this.workersProperties.store(fos, "AppDynamics managed workers.properties file\n\n");
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/*
	 * Adds the worker to workers.properties
	 * if one exists with the same name it throws
	 * an exception
	 */
	void addWorkerToLB(final String workerName, final String hostName, final String port, final String lbFactor) throws Exception {
		// These checks run in this order, and each one throws before anything in memory changes.
		if (workerName == null) {
			throw new NullPointerException("worker name is null");
		}
		if (workerName.trim().length() == 0) {
			throw new IllegalArgumentException("worker name is invalid");
		}
		if (hostName == null) {
			throw new NullPointerException("host name is null");
		}
		if (hostName.trim().length() == 0) {
			throw new IllegalArgumentException("host name is invalid");
		}
		// parseInt throws NumberFormatException for null or non-numeric text. For example 8009
		// passes, while 0 or 70000 fail the range test. The original string, not portNum, is what
		// gets stored.
		final int portNum = Integer.parseInt(port);
		if ((portNum < 1) || (portNum > 65535)) {
			throw new IllegalArgumentException("port is outside the valid range: " + port);
		}
		// The lbfactor must parse as a whole number of at least 1, so 0 or -5 are rejected.
		final int lbFactorNum = Integer.parseInt(lbFactor);
		if (lbFactorNum < 1) {
			throw new IllegalArgumentException("lb factor must be 1 or greater");
		}

		// fail if the worker is already listed in worker.list
		final String workersValue = this.workersProperties.getProperty(WORKERS_LIST);
		// worker.list also holds the balancer name itself, so a worker with that name is rejected
		// here.
		if ((workersValue != null) && listContains(workersValue, workerName)) {
			throw new IllegalArgumentException(getMessageStringForWorker(workerName) + " already exists");
		}

		// see if we have balace_workers for this load balancer
		final String loadBalanceWorkerBalanceWorkersProperty = WORKER + PROPERTY_SEPARATOR + this.loadBalancerWorkerName+ PROPERTY_SEPARATOR + BALANCE_WORKERS;
		// Example: with worker.lb.balance_workers=w1, adding w2 gives w1,w2. A missing or blank
		// value gives just w2.
		String balanceWorkers = this.workersProperties.getProperty(loadBalanceWorkerBalanceWorkersProperty);
		if (balanceWorkers != null) {
			// see if it exists
			if (listContains(balanceWorkers, workerName)) {
				throw new IllegalArgumentException(getMessageStringForWorker(workerName) + " already exists");
			}
			// update the balance workers list
			if (balanceWorkers.trim().length() == 0) {
				// exists, but its value is empty
				this.workersProperties.setProperty(loadBalanceWorkerBalanceWorkersProperty, workerName);
			} else {
				this.workersProperties.setProperty(loadBalanceWorkerBalanceWorkersProperty, balanceWorkers + ',' + workerName);
			}
		} else {
			this.workersProperties.setProperty(loadBalanceWorkerBalanceWorkersProperty, workerName);
		}
		// add for this worker the host, port type and lbfactor
		this.workersProperties.setProperty(getHostPropertyForWorker(workerName), hostName);
		this.workersProperties.setProperty(getPortPropertyForWorker(workerName), port);
		this.workersProperties.setProperty(getTypePropertyForWorker(workerName), AJP_WORKER_TYPE);
		this.workersProperties.setProperty(getLBFactorPropertyForWorker(workerName), lbFactor);

		// add the worker to worker.list
		if (workersValue != null) {
			if (workersValue.trim().length() == 0) {
				// exists, but its value is empty
				this.workersProperties.setProperty(WORKERS_LIST, workerName);
			} else {
				this.workersProperties.setProperty(WORKERS_LIST, workersValue + ',' + workerName);
			}
		} else {
			this.workersProperties.setProperty(WORKERS_LIST, workerName);
		}
		
		// Saving comes last. If it throws, the in-memory changes above stay, and adding the same
		// name again is then rejected as a duplicate.
		this.saveFile();

	}

	/*
	 * Removes the worker from the workers.properties
	 * @param java.lang.String : Name of worker
	 */
    void removeWorkerFromLB(String workerName) throws Exception {
        if (workerName == null) {
            throw new NullPointerException("worker name is null");
        }
        if (workerName.trim().length() == 0) {
            throw new IllegalArgumentException("worker name is invalid");
        }

        // see if we have balance_workers for this load balancer
        final String loadBalanceWorkerBalanceWorkersProperty = WORKER + PROPERTY_SEPARATOR + this.loadBalancerWorkerName
                + PROPERTY_SEPARATOR + BALANCE_WORKERS;
        String balanceWorkers = this.workersProperties.getProperty(loadBalanceWorkerBalanceWorkersProperty);
        // A missing balance_workers key gives IllegalStateException. An existing key without the
        // name gives IllegalArgumentException, because existence is judged only by this list and
        // not by worker.list.
        if (balanceWorkers == null) {
            throw new IllegalStateException("No workers are currently configured");
        }
        if (!listContains(balanceWorkers, workerName)) {
            throw new IllegalArgumentException(getMessageStringForWorker(workerName) + " does not exist");
        }

        // Remove all the worker properties for this worker
        this.workersProperties.remove(getHostPropertyForWorker(workerName));
        this.workersProperties.remove(getPortPropertyForWorker(workerName));
        this.workersProperties.remove(getTypePropertyForWorker(workerName));
        this.workersProperties.remove(getLBFactorPropertyForWorker(workerName));

        // Remove the worker from the list of balanced_workers
        String remainingWorkers = removeWorkerFromList(workerName, balanceWorkers);
        // The key is kept even when remainingWorkers is empty. For example, removing w1 from w1
        // stores an empty string.
        this.workersProperties.setProperty(loadBalanceWorkerBalanceWorkersProperty, remainingWorkers);

        // Remove the worker from worker.list
        final String listedWorkers = this.workersProperties.getProperty(WORKERS_LIST);
        // Example: worker.list lb,w1,w2 with w1 removed becomes lb,w2.
        if (listedWorkers != null) {
            this.workersProperties.setProperty(WORKERS_LIST, removeWorkerFromList(workerName, listedWorkers));
        }

        // If there are no remaining workers in the list then remove the load balancer from worker.list
        if (remainingWorkers.length() == 0) {
            balanceWorkers = this.workersProperties.getProperty(WORKERS_LIST);
            this.workersProperties.setProperty(WORKERS_LIST, removeWorkerFromList(this.loadBalancerWorkerName, balanceWorkers));
        }

        // Save file
        this.saveFile();
    }

	/*
	 * Remove the element and return the string
	 */
    private String removeWorkerFromList(String workerName, String workerList) {
        // StringTokenizer drops empty tokens and matching ignores surrounding spaces, as in
        // listContains, e.g. removing "w2" from "w1,, w2,w3" gives "w1,w3".
        StringTokenizer s = new StringTokenizer(workerList, ",");
        // Kept tokens are not trimmed, so removing w1 from "w1, w2" returns " w2" with its leading
        // space.
        List<String> currentList = new ArrayList<String>();
        while (s.hasMoreTokens()) {
            String sTok = s.nextToken();
            if (!sTok.trim().equals(workerName)) {
                currentList.add(sTok);
            }
        }
        // i counts the appended tokens so that commas go only between them. An empty result means
        // no tokens remained.
        int i = 0;
        StringBuilder sb = new StringBuilder();
        for (String currentWorker : currentList) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(currentWorker);
            i++;
        }
        return sb.toString();
    }

	/**
	 * Matches whole trimmed tokens and is case-sensitive, so "a, b" contains b but not B or ab. An
	 * empty or comma-only list contains nothing.
	 */
	private static boolean listContains(final String workerList, final String workerName) {
		StringTokenizer s = new StringTokenizer(workerList, ",");
		while (s.hasMoreTokens()) {
			if (s.nextToken().trim().equals(workerName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The key builders share the worker.<name>.<field> pattern, so w1 gives worker.w1.host. The
	 * name is used untrimmed.
	 */
	private static String getHostPropertyForWorker(final String workerName) {
		return  WORKER + PROPERTY_SEPARATOR + workerName+ PROPERTY_SEPARATOR + HOST;
	}

	private static String getPortPropertyForWorker(final String workerName) {
		return WORKER + PROPERTY_SEPARATOR + workerName+ PROPERTY_SEPARATOR + PORT;
	}

	private static String getTypePropertyForWorker(final String workerName) {
		return WORKER + PROPERTY_SEPARATOR + workerName+ PROPERTY_SEPARATOR + TYPE;
	}

	private static String getLBFactorPropertyForWorker(final String workerName) {
		return WORKER + PROPERTY_SEPARATOR + workerName + PROPERTY_SEPARATOR+ LBFACTOR;
	}

	/**
	 * Shared prefix for the duplicate and not-found messages, as in "worker [w1] already exists".
	 */
	private static String getMessageStringForWorker(final String workerName) {
		return "worker ["+ workerName + "]";
	}
}
