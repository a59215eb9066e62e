package com.appdynamics.agent.sim.docker;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Makes the sockets and addresses used to talk to the Docker engine over its unix socket file.
 */
interface UnixSocketFactory {

    Socket newInstance() throws IOException;

    SocketAddress newAddress(File socketFile) throws IOException;
}
