package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.rest.controller.request.spi.IFileUploadRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * Uploads files with their parameters: one parameter argument per pair (name attribute = pair
 * name) and one file argument per file (name attribute = file name, text = the content in Base64).
 */
public class FileUploadRequest extends AControllerRequest implements IFileUploadRequest {

    public static final String FILE_UPLOAD_SUFFIX = "fileupload";
    public static final String PARAMETER = "parameter";
    public static final String FILE = "file";

    public FileUploadRequest(String controllerHost, int port, String machineId, ILogger logger, List<NameValuePair> parameters) {
        super(controllerHost, port, machineId, logger);
        url += "/" + FILE_UPLOAD_SUFFIX;
        for (NameValuePair parameter : parameters) {
            addArgumentWithSingleNameValueAttributeOnly(PARAMETER, parameter.getName(), parameter.getValue());
        }
    }

    /**
     * The content is read now.
     *
     * @throws UncheckedIOException when the file cannot be read
     */
    @Override
    public void addFile(File file) {
        try {
            addArgumentWithSingleNameValueAttributeOnly(FILE, file.getName(),
                    Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }
}
