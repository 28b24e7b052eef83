package com.project.pod;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stub server (stubs/server) once for the test JVM on a free port of this machine and
 * points the app's server setting (pod.server) at it. Codes the server prints are read back here.
 * Robolectric loads this class again for each sandbox, so what is shared lives in system properties:
 * pod.server, and pod.stub.log, the file the server's console goes to.
 */
public final class StubServer {

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("pod.stub.log") != null) return;
        File log = File.createTempFile("pod-stub-server", ".log");
        log.deleteOnExit();
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true)
                .redirectOutput(log);
        builder.environment().put("PORT", "0"); // a free port, not the default 3000 a hand-started server may hold
        final Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Pattern listening = Pattern.compile("^listening on (\\d+)$", Pattern.MULTILINE);
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && process.isAlive(); ) {
            Matcher m = listening.matcher(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
            if (m.find()) {
                System.setProperty("pod.server", "http://127.0.0.1:" + m.group(1));
                System.setProperty("pod.stub.log", log.getPath());
                return;
            }
            Thread.sleep(50);
        }
        process.destroy();
        // no test may run against the code's default address
        throw new IllegalStateException("the stub server did not start: " + new String(Files.readAllBytes(log.toPath())));
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Runs step with the app's server setting at address, then sets it back to the stub server. */
    public static void at(String address, Step step) throws Exception {
        String server = System.getProperty("pod.server");
        System.setProperty("pod.server", address);
        try {
            step.run();
        } finally {
            System.setProperty("pod.server", server);
        }
    }

    /** Runs step behind a gateway whose server is down: every request gets the gateway's own page (502). */
    public static void behindDownGateway(Step step) throws Exception {
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
        gateway.createContext("/", ex -> {
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        gateway.start();
        try {
            at("http://127.0.0.1:" + gateway.getAddress().getPort(), step);
        } finally {
            gateway.stop(0);
        }
    }

    /** The last verification code the server printed for an e-mail address or mobile number. */
    public static String code(String target) throws Exception {
        Pattern p = Pattern.compile("CODE " + Pattern.quote(target) + " (\\S+)");
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            List<String> lines = Files.readAllLines(new File(System.getProperty("pod.stub.log")).toPath());
            for (int i = lines.size() - 1; i >= 0; i--) {
                Matcher m = p.matcher(lines.get(i));
                if (m.find()) return m.group(1);
            }
        }
        throw new IllegalStateException("no code for " + target);
    }
}
