/*
 * JUnit rule that launches stubs/server.py with python3, merges its error output into standard
 * output, and blocks until it prints a line reading ready, echoing earlier lines. A daemon thread
 * then keeps reading so the server never blocks on a full pipe; after() kills the process and
 * waits for it to exit. Tests may call after() then before() to take the services down and bring
 * them back.
 */
package net.dorsara.caeii;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in services (stubs/server.py) for a test class: started before, stopped after.
 */
public class StandIns extends ExternalResource {

    private Process server;

    @Override
    protected void before() throws Exception {
        server = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true).start();
        final BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = output.readLine()) != null && !line.equals("ready")) {
            System.out.println(line);
        }
        // Output ending before ready means the process exited without starting.
        if (line == null) {
            throw new IllegalStateException("The stand-in server did not start");
        }
        Thread drain = new Thread(() -> {
            try {
                while (output.readLine() != null) { }
            } catch (java.io.IOException ignored) { }
        });
        drain.setDaemon(true);
        drain.start();
    }

    @Override
    protected void after() {
        server.destroy();
        try {
            server.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
