/*
 * Apache HttpClient socket factory that turns on host name checking inside the TLS layer. Each
 * socket the base class hands back, whether connected, layered or freshly created, gets its
 * endpoint identification algorithm set to HTTPS when it is an SSLSocket. The constructors only
 * pass their arguments to the base class, and prepareSocket and the three socket-producing
 * overrides all call one private helper.
 */
package com.dralelor.studio.serversupport.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

public class SSLSocketFactory extends SSLConnectionSocketFactory {

    public SSLSocketFactory(SSLContext sslContext) {
        super(sslContext);
    }

    public SSLSocketFactory(SSLContext sslContext, HostnameVerifier hostnameVerifier) {
        super(sslContext, hostnameVerifier);
    }

    public SSLSocketFactory(SSLContext sslContext, String supportedProtocols[], String supportedCipherSuites[], HostnameVerifier hostnameVerifier) {
        super(sslContext, supportedProtocols, supportedCipherSuites, hostnameVerifier);
    }

   @Override
   public Socket connectSocket(
           final int connectTimeout,
           final Socket socket,
           final HttpHost host,
           final InetSocketAddress remoteAddress,
           final InetSocketAddress localAddress,
           final HttpContext context) throws IOException {
       // The parameters are applied to whatever socket the base class returns. A socket that is
       // not an SSLSocket goes back unchanged.
       Socket sock = super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
       if (sock instanceof SSLSocket) {
           configureSSLSocketParameters((SSLSocket) sock);
       }
       return sock;
   }

   @Override
    public Socket createLayeredSocket(final Socket socket, final String target, final int port, final HttpContext context) throws IOException {
        Socket sock = super.createLayeredSocket(socket, target, port, context);
       if (sock instanceof SSLSocket) {
           configureSSLSocketParameters((SSLSocket) sock);
       }
       return sock;
   }

   /**
    * The base class calls this in createLayeredSocket, which connectSocket uses for a plain socket,
    * before the handshake, so the host name check takes part in it.
    */
   @Override
   protected void prepareSocket(final SSLSocket socket) throws IOException {
       configureSSLSocketParameters(socket);
   }

   @Override
    public Socket createSocket(HttpContext context) throws IOException {
        Socket socket = super.createSocket(context);
        if (socket instanceof SSLSocket) {
            configureSSLSocketParameters((SSLSocket) socket);
        }
        return socket;
    }

   /**
    * getSSLParameters gives a copy, so the change only takes effect through setSSLParameters. The
    * null branch starts from default parameters. With the algorithm set to HTTPS, the JSSE
    * handshake checks the server certificate against the host name and fails the handshake on a
    * mismatch.
    */
   private void configureSSLSocketParameters(SSLSocket socket) {
	   SSLParameters sslParameters = socket.getSSLParameters();
       if (sslParameters == null) {
     	  sslParameters = new SSLParameters();
       }
       sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
       socket.setSSLParameters(sslParameters);
   }

}
