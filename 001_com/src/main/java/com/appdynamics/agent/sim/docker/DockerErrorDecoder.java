/*
 * Turns a failed Feign response from the Docker API into an exception. If the first Content-Type
 * header is compatible with application/json and a body is present, the body is read as UTF-8 text
 * into a RestException carrying the status and reason. In every other case a NonRestException
 * built from the method key and response is returned. That includes a failure while reading the
 * body.
 */
package com.appdynamics.agent.sim.docker;

import com.appdynamics.voltron.rest.client.NonRestException;
import com.appdynamics.voltron.rest.utils.RestException;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import feign.Response;
import feign.codec.ErrorDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DockerErrorDecoder implements ErrorDecoder {

    private static final MediaType REST_EXCEPTION_CONTENT_TYPE = MediaType.valueOf("application/json");

    @Override
    public Exception decode(String methodKey, Response response) {

        RuntimeException exception = null;
        Collection<String> contentTypes = response.headers().get(HttpHeaders.CONTENT_TYPE);
        if (contentTypes != null && !contentTypes.isEmpty()) {
            // Only the first Content-Type value is considered, even when the header repeats.
            String contentType = contentTypes.iterator().next();
            if (MediaType.valueOf(contentType).isCompatible(REST_EXCEPTION_CONTENT_TYPE) && response.body() != null) {
                try (InputStream input = response.body().asInputStream()) {
                    String errorText = CharStreams.toString(new InputStreamReader(input, Charsets.UTF_8));
                    exception = new RestException(response.status(), response.reason(), errorText, false);
                } catch (IOException e) {
                    // Swallowed on purpose: exception stays null, so the NonRestException fallback
                    // below applies.
                    log.warn("Could not read exception payload", e);
                }
            }
        }

        if (exception == null) {
            exception = new NonRestException(methodKey, response);
        }

        return exception;
    }
}
