/*
 * Opens and tunes TCP sockets according to connection properties. createSocket reads
 * CREATESOCKETTIMEOUT and calls connectSocket inside a privileged action. It can then wrap the
 * socket for protocol tracing, and it sets TCP_NODELAY and SO_LINGER while ignoring any failure of
 * those options. connectSocket turns connect failures into InformixException codes 1021 and 1020.
 * configureSocket is a separate call made after creation; it applies send and receive buffer sizes
 * taken from the properties or from caller fallbacks.
 */
package com.obvivio.informixutil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

public class SocketHelper
{
    private static String footprint = "$Revision: #4 $";

    /**
     * Create a socket to connect to the given host and port, using the values from the
     * given connection properties.
     */
    public static final Socket createSocket(String hostname,
                                            int portNumber,
                                            Properties props)
            throws InformixException
    {
        Socket socket = null;
        try
        {
            final String hostname2 = hostname;
            final int portNumber2 = portNumber;
            // A missing or non-numeric value leaves timeout at 0, which Socket.connect treats as
            // waiting with no time limit.
            String value = (String) props.get("CREATESOCKETTIMEOUT");
            int timeout = 0;
            if (value != null)
            {
                try { timeout = Integer.parseInt(value); } catch (NumberFormatException e) { }
            }
            final int timeout2 = timeout;
            // The connect runs in a privileged block so that, under a security manager, it uses
            // this code's own permissions; an InformixException thrown inside comes back wrapped
            // in PrivilegedActionException.
            socket = (Socket) AccessController.doPrivileged(new PrivilegedExceptionAction()
                {
                    public Object run()
                            throws InformixException
                    {
                        return connectSocket(hostname2, portNumber2, timeout2);
                    }
                });

            // The socket is wrapped only when this property equals true, ignoring case; any other
            // value leaves it unwrapped.
            String trace = (String) props.get("DDTDBG.PROTOCOLTRACEENABLE");
            if (trace != null)
            {
                if (trace.equalsIgnoreCase("true"))
                    socket = ProtocolTracer.wrapSocket(socket, props);
            }
        }
        catch (PrivilegedActionException e)
        {
            // run declares only InformixException as a checked exception, so the wrapped cause can
            // be cast back and rethrown.
            throw (InformixException) e.getException();
        }

        try{
            // A failure to set TCP_NODELAY is ignored and the socket is still returned.
            socket.setTcpNoDelay(true);
        }catch (Exception ex) { }

        try
        {
            String linger = (String)props.get("TCPSOCKETLINGER");
            if (linger != null)
            {
                // A value of 0 or more enables linger for that many seconds, and a negative value
                // disables it; a non-numeric value throws, is swallowed, and leaves the socket's
                // default.
                int lingerSeconds = new Integer(linger).intValue();
                if (lingerSeconds >= 0)
                    socket.setSoLinger(true, lingerSeconds);
                else
                    socket.setSoLinger(false, lingerSeconds);
            }
        }
        catch (Exception ex) { }
        return socket;
    }

    /**
     * Actual worker method for connecting the socket.
     */
    public static final Socket connectSocket(String hostname,
                                             int portNumber,
                                             int timeout)
            throws InformixException
    {
        Socket socket    = null;

        try
        {
            socket = new Socket();
            socket.connect(new InetSocketAddress(hostname, portNumber), timeout);
        }
        catch (UnknownHostException ex)
        {
            // An unresolvable host gives code 1021 with the host name; a timeout or any other
            // failure gives 1020 with the host, the port and a reason.
            throw new InformixException(1021, new String[] { hostname });
        }
        catch (SocketTimeoutException ex)
        {
            throw new InformixException(1020, new String[] {hostname,
                    String.valueOf(portNumber),
                    "the time designated by the CreateSocketTimeout connect option has elapsed" });
        }
        catch (Exception ex)
        {
            throw new InformixException(1020, new String[] {hostname,
                    String.valueOf(portNumber),
                    ex.getMessage() });
        }
        return socket;
    }

    /**
     * Configure the socket buffer sizes.
     */
    public static void configureSocket(Socket s,
                                       Properties p,
                                       int recvBuf,
                                       int sendBuf)
    {
        // Example: a property of 8192 sets 8192. A value of -1 blocks both the fallback and the
        // set call. A value of 0, a missing value, another negative number or non-numeric text
        // leaves 0, so sendBuf is used when it is positive.
        int sendBuffSize = 0;
        String sendBuffStr = (String) p.get("SOCKETSENDBUFFERSIZE");
        if (sendBuffStr != null)
        {
            try
            {
                int i = Integer.parseInt(sendBuffStr);
                if (i == -1)
                    sendBuffSize = -1;
                else if (i > -1)
                    sendBuffSize = i;
            }
            catch (Exception e) {}
        }
        if (sendBuffSize == 0 && sendBuf > 0)
            sendBuffSize = sendBuf;
        if (sendBuffSize > 0)
        {
            try { s.setSendBufferSize(sendBuffSize); }
            catch (Exception e) { }
        }

        // The receive size follows the same rules as the send size, with recvBuf as the fallback.
        int recvBuffSize = 0;
        String recvBuffStr = (String) p.get("SOCKETRECEIVEBUFFERSIZE");
        if (recvBuffStr != null)
        {
            try
            {
                int i = Integer.parseInt(recvBuffStr);
                if (i == -1)
                    recvBuffSize = -1;
                else if (i > -1)
                    recvBuffSize = i;
            }
            catch (Exception e) {}
        }
        if (recvBuffSize == 0 && recvBuf > 0)
            recvBuffSize = recvBuf;
        if (recvBuffSize > 0)
        {
            try { s.setReceiveBufferSize(recvBuffSize); }
            catch (Exception e) { }
        }
    }
}
