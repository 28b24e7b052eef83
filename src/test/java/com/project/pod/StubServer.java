package com.project.pod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stub server (stubs/server) once for the test JVM on a free port of this machine and
 * points the app's server setting (pod.server) at it. Codes the server prints are read back here.
 */
public final class StubServer {
    private static final List<String> lines = new ArrayList<>();
    private static Process process;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (process != null) return;
        ProcessBuilder pb = new ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true);
        pb.environment().put("PORT", "0");
        process = pb.start();
        process.getOutputStream().close();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening on ")) {
            System.out.println(line);
        }
        if (line == null) throw new IllegalStateException("the stub server did not start");
        System.setProperty("pod.server", "http://127.0.0.1:" + line.substring("listening on ".length()).trim());
        Thread reader = new Thread(() -> {
            try {
                String l;
                while ((l = out.readLine()) != null) {
                    synchronized (lines) {
                        lines.add(l);
                        lines.notifyAll();
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    /** The last verification code the server printed for an e-mail address or mobile number. */
    public static String code(String target) throws InterruptedException {
        Pattern p = Pattern.compile("CODE " + Pattern.quote(target) + " (\\S+)");
        long end = System.currentTimeMillis() + 10000;
        synchronized (lines) {
            while (System.currentTimeMillis() < end) {
                for (int i = lines.size() - 1; i >= 0; i--) {
                    Matcher m = p.matcher(lines.get(i));
                    if (m.find()) return m.group(1);
                }
                lines.wait(200);
            }
        }
        throw new IllegalStateException("no code for " + target);
    }
}
