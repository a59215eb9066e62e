/*
 * Makes junixsocket sockets and AF_UNIX addresses so the Docker client can reach the engine
 * through its socket file.
 */
package com.appdynamics.agent.sim.docker;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

import org.newsclub.net.unix.AFUNIXSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

/**
 * AF_UNIX sockets through the junixsocket library.
 */
class AfUnixSocketFactory implements UnixSocketFactory {

    @Override
    public Socket newInstance() throws IOException {
        // Returns an unconnected socket. The caller connects it to an address from newAddress.
        return AFUNIXSocket.newInstance();
    }

    @Override
    public SocketAddress newAddress(File socketFile) throws IOException {
        return AFUNIXSocketAddress.of(socketFile);
    }
}
