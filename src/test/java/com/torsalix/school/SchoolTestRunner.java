package com.torsalix.school;

import java.net.ServerSocket;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runner that, before the app's Application (and with it Contants) is made, picks a free
 * port for the stand-in display server and points the "school.server" and "school.web" settings at it.
 */
public class SchoolTestRunner extends RobolectricTestRunner {
    static {
        // Port 0 makes the system pick a free port. The socket closes at once so the test server
        // can bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            String root = "http://127.0.0.1:" + socket.getLocalPort();
            System.setProperty("school.port", String.valueOf(socket.getLocalPort()));
            System.setProperty("school.server", root + "/display-rest/");
            System.setProperty("school.web", root + "/display-web/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public SchoolTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
