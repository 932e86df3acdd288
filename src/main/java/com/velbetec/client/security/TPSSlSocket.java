package com.velbetec.client.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * this interface encapsulate the access to the java.net.sockte and the
 * javax.net.ssl.SSLSocket class. A implementing class may use both sockets
 * 
 * 
 * 
 */
public interface TPSSlSocket
{

    /**
     * closes the socket connection. A implementation should handle the case i.e.
     * two seperate InputStream og OutputStream instances (socket.getInputStream())
     * 
     * 
     * 
     */
    public void close() throws IOException;

    /**
     * this method returns the InputStream from the socket
     * 
     * 
     * @return InputStream
     */
    public InputStream getInputStream();

    /**
     * this method return the name for the host, we connect to
     * 
     * 
     * @return
     */
    public String getHostName();
    
    /**
     * this method return the ip for the host, we connect to
     * 
     * 
     * @return
     */
    public String getHostAddress();

    /**
     * return the OutputStream for the SSL Socket
     * 
     * 
     * @return OutputStream
     */
    public OutputStream getOutputStream();

    /**
     * returns the port, we connect to
     * 
     * 
     * @return int
     */
    public int getPort();

    /**
     * starts the handshake process, takes care of connecting and the handshake
     * betwenn server and client
     * 
     * 
     */
    public void startHandshake() throws IOException;
}
