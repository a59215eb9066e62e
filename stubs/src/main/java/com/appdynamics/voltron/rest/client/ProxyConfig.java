// Stand-in for the maker's REST framework library, which cannot be had: the HTTP proxy a REST client goes through.
package com.appdynamics.voltron.rest.client;

import com.google.common.base.Optional;

import lombok.Getter;

@Getter
public class ProxyConfig {
    private final String host;
    private final int port;
    private final Optional<Auth> auth;

    public ProxyConfig(String host, int port, Optional<Auth> auth) {
        this.host = host;
        this.port = port;
        this.auth = auth;
    }

    @Getter
    public static class Auth {
        private final String username;
        private final String password;
        private final boolean usePreemptive;

        public Auth(String username, String password, boolean usePreemptive) {
            this.username = username;
            this.password = password;
            this.usePreemptive = usePreemptive;
        }
    }
}
