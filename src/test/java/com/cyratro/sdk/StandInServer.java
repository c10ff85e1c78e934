package com.cyratro.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs stubs/AdServer.java with stubs/inventory.json on a free port, once for all tests, and points
 * the SDK at it. Keeps what the stand-in prints.
 */
final class StandInServer {

    private static StandInServer running;

    private final List<String> lines = new CopyOnWriteArrayList<>();

    private StandInServer() throws IOException {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/AdServer.java", "0", "stubs/inventory.json").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = output.readLine();
        System.setProperty("com.cyratro.sdk.baseUrl", first.substring(first.lastIndexOf(' ') + 1));
        Thread reader = new Thread(() -> output.lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
    }

    static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    /**
     * How many printed lines start with the prefix.
     */
    long count(String prefix) {
        return lines.stream().filter(line -> line.startsWith(prefix)).count();
    }

    String lastRequest() {
        return lines.stream().filter(line -> line.startsWith("POST ")).reduce((a, b) -> b).orElse(null);
    }
}
