/*
 * Contract for uploading files to the controller: add files, then send.
 */
package com.fenvetra.ee.rest.controller.request.spi;

import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import java.io.File;

public interface IFileUploadRequest {

    void addFile(File file);

    IHttpExecutionResponse sendRequest();
}
