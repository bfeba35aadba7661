/*
 * Stand-in of the launcher that the Java agent in the game talks to: a small
 * working replacement written for the mod's tests, not the real launcher.
 * It listens on 127.0.0.1, accepts a connection only when its first line is a
 * hello with the right token, prints and queues every line it then receives,
 * and can send a focus line to the current connection.
 */
package standin.servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Launcher {
    private final ServerSocket server;
    private final String token;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Thread acceptor = new Thread(this::acceptLoop, "launcher-accept");
    private volatile Socket current;

    private Launcher(ServerSocket server, String token) {
        this.server = server;
        this.token = token;
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port). */
    public static Launcher start(int port, String token) throws IOException {
        Launcher launcher = new Launcher(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), token);
        launcher.acceptor.setDaemon(true);
        launcher.acceptor.start();
        return launcher;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The next line received on an accepted connection, or null after the timeout. */
    public String nextLine(long timeoutMillis) {
        try {
            return lines.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** Sends {"type":"focus"} to the current connection, if there is one. */
    public void focus() {
        send("{\"type\":\"focus\"}");
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        try {
            acceptor.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket socket : sockets) {
            close(socket);
        }
    }

    private boolean send(String line) {
        Socket socket = current;
        if (socket == null) {
            return false;
        }
        synchronized (socket) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                close(socket);
                return false;
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                if (server.isClosed()) {
                    socket.close();
                    return;
                }
                sockets.add(socket);
                Thread reader = new Thread(() -> serve(socket), "launcher-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String hello = in.readLine();
            if (hello == null || !goodHello(hello)) {
                System.out.println("refused connection from " + socket.getRemoteSocketAddress()
                        + ": missing or wrong token");
                return;
            }
            current = socket;
            String line = hello;
            while (line != null) {
                System.out.println(line);
                lines.add(line);
                line = in.readLine();
            }
        } catch (IOException ignored) {
            // connection dropped; the agent reconnects
        } finally {
            close(socket);
        }
    }

    private boolean goodHello(String line) {
        try {
            JsonObject hello = JsonParser.parseString(line).getAsJsonObject();
            JsonElement type = hello.get("type");
            JsonElement given = hello.get("token");
            return isString(type) && "hello".equals(type.getAsString())
                    && isString(given) && token.equals(given.getAsString());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean isString(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }

    private void close(Socket socket) {
        sockets.remove(socket);
        if (current == socket) {
            current = null;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Usage: Launcher PORT TOKEN; a line "focus" on standard input sends focus. */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: Launcher PORT TOKEN");
            System.exit(2);
        }
        Launcher launcher = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("launcher stand-in on 127.0.0.1:" + launcher.port());
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String command;
        while ((command = stdin.readLine()) != null) {
            if (command.trim().equals("focus")) {
                System.out.println(launcher.send("{\"type\":\"focus\"}") ? "focus sent" : "no agent connected");
            } else if (!command.isBlank()) {
                System.out.println("unknown command: " + command.trim() + " (try: focus)");
            }
        }
        // standard input closed: keep serving until the process is killed
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }
}
