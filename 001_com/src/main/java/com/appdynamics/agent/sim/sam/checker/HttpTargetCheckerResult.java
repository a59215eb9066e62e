package com.appdynamics.agent.sim.sam.checker;

import com.appdynamics.sim.common.rest.sam.HttpHeaderDto;
import com.google.common.base.Optional;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
public class HttpTargetCheckerResult {

    @NonNull
    private final Optional<ResponseResult> responseResult;

    @NonNull
    private final ValidationResult validationResult;

    /**
     * Healthy needs both a received response and passed validation. An absent response always
     * counts as unhealthy, even if validation succeeded.
     */
    public boolean isServiceHealthy() {
        return responseResult.isPresent() && validationResult.isSuccessful();
    }

    @Data
    @Builder
    @AllArgsConstructor
    public static class ValidationResult {

        private final boolean successful;

        @NonNull
        private final String validationMessage;
    }

    @Data
    @Builder
    @AllArgsConstructor
    public static class ResponseResult {

        /**
         * response status code as reported from the remote target
         */
        private final int statusCode;

        /**
         * the response status message as reported by the remote target
         */
        @NonNull
        private final String responseReasonPhrase;

        /**
         * the time, in milliseconds, it took to complete the request
         */
        private final long responseTime;

        /**
         * the response size, in bytes, reported by the remote target
         */
        private final int responseSize;

        /**
         * the headers reported in the response
         */
        @NonNull
        private final List<HttpHeaderDto> responseHeaders;

        /**
         * the response body, if one was returned by the server
         */
        private final Optional<String> responseBody;

        /**
         * Builds the status line, a blank line, one header per line, a blank line, then the body.
         * For example, a 200 OK response with one header and body "hi" gives "200 OK\n\nH:
         * v\n\nhi". A missing body adds nothing.
         */
        public String getFullResponse() {
            StringBuilder sb = new StringBuilder();

            sb.append(statusCode).append(" ").append(responseReasonPhrase).append("\n\n");

            for (HttpHeaderDto header : responseHeaders) {
                sb.append(header.toHeaderString()).append("\n");
            }

            sb.append("\n");

            sb.append(responseBody.or(""));

            return sb.toString();
        }
    }
}
