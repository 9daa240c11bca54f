/*
 * Listens on a loopback port the system picks and answers each CONNECT with 200. It then runs a
 * server-side TLS handshake on that same socket with the PKCS12 keystore from the class resources,
 * and copies bytes both ways between the TLS socket and a plain socket to targetPort. Any other
 * request gets 405. readHead stops at the blank line, so the TLS bytes after it stay unread. stop
 * closes the listener, which ends the accept loop, and shuts the thread pool down.
 */
package com.renvozo.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Part of the stand-in app server (AppServer): its HTTPS proxy. It answers CONNECT, takes the tunnelled TLS with its own
 * certificate (standin.p12, made once with keytool for api.weibo.com, upload.api.weibo.com,
 * graph.qq.com, expression.example and expression.test.example) and passes the plain requests on
 * to AppServer's port, so the same handlers answer HTTP and HTTPS. The JVM trusts that certificate
 * through javax.net.ssl.trustStore = trustStorePath().
 */
class TlsProxy
{
    static final String PASSWORD = "standin";
    private static final String KEYSTORE = "standin.p12";

    private final ServerSocket serverSocket;
    private final int targetPort;
    private final SSLSocketFactory factory;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    TlsProxy(int targetPort) throws IOException
    {
        this.targetPort = targetPort;
        try (InputStream in = TlsProxy.class.getResourceAsStream(KEYSTORE))
        {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            factory = context.getSocketFactory();
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::accept);
    }

    /** The keystore file, which holds the certificate the proxy shows. */
    static String trustStorePath()
    {
        try
        {
            return new File(TlsProxy.class.getResource(KEYSTORE).toURI()).getPath();
        }
        catch (URISyntaxException e)
        {
            throw new IllegalStateException(e);
        }
    }

    int getPort()
    {
        return serverSocket.getLocalPort();
    }

    void stop()
    {
        close(serverSocket);
        executor.shutdownNow();
    }

    private void accept()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                final Socket client = serverSocket.accept();
                executor.execute(() -> tunnel(client));
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    private void tunnel(Socket client)
    {
        try
        {
            String head = readHead(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (!head.startsWith("CONNECT "))
            {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket tls = (SSLSocket) factory.createSocket(client, client.getInetAddress().getHostAddress(), client.getPort(), true);
            tls.setUseClientMode(false);
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), targetPort);
            executor.execute(() -> pipe(plain, tls));
            pipe(tls, plain);
        }
        catch (IOException e)
        {
            close(client);
        }
    }

    /** The request line and headers, read byte by byte so nothing after them is taken. */
    private static String readHead(InputStream in) throws IOException
    {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int state = 0;
        for (int b; state < 4 && (b = in.read()) >= 0; )
        {
            head.write(b);
            state = (b == '\r' && state % 2 == 0) || (b == '\n' && state % 2 == 1) ? state + 1 : 0;
        }
        return head.toString("US-ASCII");
    }

    private static void pipe(Socket from, Socket to)
    {
        try
        {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
                out.flush();
            }
        }
        catch (IOException e)
        {
            // one side closed: the tunnel ends
        }
        finally
        {
            close(from);
            close(to);
        }
    }

    private static void close(java.io.Closeable closeable)
    {
        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
            // already closed
        }
    }
}
