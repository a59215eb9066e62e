// Stand-in for the maker's REST framework library, which cannot be had: the error of a REST call answered without a JSON body.
package com.appdynamics.voltron.rest.client;

import feign.Response;

public class NonRestException extends RuntimeException {
    public NonRestException(String methodKey, Response response) {
        super(methodKey + " failed with HTTP " + response.status()
                + (response.reason() == null ? "" : " " + response.reason()));
    }
}
