// Stand-in for the maker's shared machine-monitoring library, which cannot be had: how to check one HTTP service and when to change its state.
package com.appdynamics.sim.common.rest.sam;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SamTargetHttpConfigDto {
    String target;
    SamTargetHttpMethodDto method;
    List<HttpHeaderDto> headers;
    String body;
    int connectTimeoutMillis;
    int socketTimeoutMillis;
    boolean followRedirects;
    long downloadSize;
    List<SamValidationRuleDto> validationRules;
    int thresholdWindow;
    int failureThreshold;
    int successThreshold;
    long pingIntervalSeconds;

    /**
     * The request as text: the request line, a blank line, one header per line, a blank line, then
     * the body, if any.
     */
    @JsonIgnore
    public String getRequestString() {
        StringBuilder sb = new StringBuilder();

        sb.append(method).append(" ").append(target).append("\n\n");

        for (HttpHeaderDto header : headers) {
            sb.append(header.toHeaderString()).append("\n");
        }

        sb.append("\n");

        if (body != null) {
            sb.append(body);
        }

        return sb.toString();
    }
}
