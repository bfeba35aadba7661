package telmelin.agent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Canal vers le launcher Telmelin (127.0.0.1:port, token partagé).
 * Tolérant : si le launcher n'écoute pas, les messages sont bufferisés
 * quelques secondes puis abandonnés — le jeu n'est jamais bloqué.
 */
final class Bridge {
    private final int port;
    private final String token;
    /**
     * Holds at most 256 messages; send uses offer, so when the queue is full new messages are
     * dropped instead of blocking the caller.
     */
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>(256);
    private volatile Socket socket;

    Bridge(int port, String token) {
        this.port = port;
        // Keeps only ASCII letters and digits, so the token can go into the hello JSON without
        // escaping.
        this.token = token.replaceAll("[^A-Za-z0-9]", "");
        Thread t = new Thread(new Runnable() {
            public void run() { writeLoop(); }
        }, "Telmelin-Bridge");
        t.setDaemon(true);
        t.start();
    }

    /** Ajoute un message (ligne JSON) à la file d'envoi. */
    void send(String jsonLine) {
        queue.offer(jsonLine);
    }

    private boolean connect() {
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress("127.0.0.1", port), 2000);
            s.setTcpNoDelay(true);
            OutputStream os = s.getOutputStream();
            String hello = "{\"type\":\"hello\",\"token\":\"" + token + "\",\"java\":\""
                    + System.getProperty("java.version", "?").replace("\"", "") + "\"}\n";
            os.write(hello.getBytes("UTF-8"));
            os.flush();
            // Published only after the hello is flushed, so the writer never sends a queued
            // message ahead of the hello.
            socket = s;
            // Lecture des commandes launcher -> agent (une ligne par message).
            final BufferedReader in =
                    new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            Thread reader = new Thread(new Runnable() {
                public void run() {
                    try {
                        String line;
                        while ((line = in.readLine()) != null) {
                            try { TelmelinAgent.onCommand(line); } catch (Throwable ignored) {}
                        }
                    } catch (Throwable ignored) { }
                    // Reached on end of stream or a read error; clearing the socket makes
                    // writeLoop reconnect on its next pass. A socket that is no longer current was
                    // already closed by writeLoop, and its successor stays open.
                    synchronized (Bridge.this) { if (socket == s) close(); }
                }
            }, "Telmelin-Bridge-Read");
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (Throwable t) {
            try { s.close(); } catch (Throwable ignored) { }
            return false;
        }
    }

    private synchronized void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try { s.close(); } catch (Throwable ignored) { }
        }
    }

    private void writeLoop() {
        int failures = 0;
        while (true) {
            try {
                if (socket == null) {
                    if (!connect()) {
                        failures++;
                        if (failures == 3) {
                            TelmelinAgent.log("launcher injoignable : le Menu Telmelin est indisponible pour cette session");
                        }
                        // File jetée tant que le launcher reste injoignable.
                        Thread.sleep(failures < 5 ? 1000 : 10000);
                        queue.clear();
                        continue;
                    }
                    failures = 0;
                }
                String msg = queue.poll(5, TimeUnit.SECONDS);
                // After 5 idle seconds a ping is written instead, so the connection is used at
                // least every 5 seconds.
                if (msg == null) msg = "{\"type\":\"ping\"}";
                Socket s = socket;
                // The reader may have closed the socket while this thread was polling; the message
                // is then lost.
                if (s == null) continue;
                s.getOutputStream().write((msg + "\n").getBytes("UTF-8"));
                s.getOutputStream().flush();
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                // The current message is dropped and the next pass reconnects.
                close();
            }
        }
    }
}
