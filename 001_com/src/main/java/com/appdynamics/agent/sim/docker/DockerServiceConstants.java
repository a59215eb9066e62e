/*
 * Path templates for the Docker engine endpoints used by DockerService. They are built by
 * concatenation, so container and image paths share the /containers/ and /images/ prefixes. They
 * also share the {containerId} and {imageName} placeholders that JAX-RS path parameters fill.
 */
package com.appdynamics.agent.sim.docker;

class DockerServiceConstants {
    public static final String SERVER_INFO_URL = "/info";
    public static final String CONTAINERS_URL = "/containers/json";

    public static final String CONTAINER_ID_PARAM_NAME = "{containerId}";
    public static final String CONTAINERS = "/containers/";
    public static final String IMAGES = "/images/";
    public static final String IMAGE_NAME_PARAM_NAME = "{imageName}";

    /**
     * Building blocks for the ps_args query value. Space and percent are written pre-encoded as
     * %20 and %25 because the value sits inside a URL query string; a bare % would start an
     * invalid escape.
     */
    private static final String PS_OUTPUT_OPTION = "-o";
    private static final String PS_OPTION_SPACE = "%20";
    private static final String PS_OPTION_PCT = "%25";
    private static final String PS_COMMAND_COLON = ":";
    /**
     * Used as euser:30, egroup:30, ruser:30 and rgroup:30, which ask ps for 30-character name
     * columns instead of its default width.
     */
    private static final String PS_COMMAND_FIELD_WIDTH = "30";
    /**
     * After URL decoding, ps receives -eww -o comm -o euser:30 ... -o vsize -o args. Here -e
     * selects every process, ww lifts the output width limit, and each -o adds one column. Keeping
     * args last lets its free-form command line, which may contain spaces, take the rest of each
     * row.
     */
    public static final String PROCESSES_FOR_CONTAINER_URL = "/containers/{containerId}/top?ps_args=-eww" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "comm" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "euser" + PS_COMMAND_COLON + PS_COMMAND_FIELD_WIDTH +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "egroup" + PS_COMMAND_COLON + PS_COMMAND_FIELD_WIDTH +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "ruser" + PS_COMMAND_COLON + PS_COMMAND_FIELD_WIDTH +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "rgroup" + PS_COMMAND_COLON + PS_COMMAND_FIELD_WIDTH +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "pid" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + PS_OPTION_PCT + "mem" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + PS_OPTION_PCT + "cpu" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "cputime" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "etime" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "nice" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "maj_flt" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "min_flt" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "nlwp" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "pgid" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "ppid" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "rss" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "stat" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "vsize" +
            PS_OPTION_SPACE + PS_OUTPUT_OPTION + PS_OPTION_SPACE + "args";

    /**
     * stream=false makes the engine return one stats sample and close the response instead of
     * streaming samples continuously.
     */
    public static final String CONTAINER_STATS_URL = CONTAINERS + CONTAINER_ID_PARAM_NAME + "/stats?stream=false";
    public static final String CONTAINER_PROPERTIES_URL = CONTAINERS + CONTAINER_ID_PARAM_NAME + "/json";
    public static final String CONTAINER_IMAGE_URL = IMAGES + IMAGE_NAME_PARAM_NAME + "/json";
}
