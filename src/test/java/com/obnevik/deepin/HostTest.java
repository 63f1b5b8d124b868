package com.obnevik.deepin;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Base of the tests that start a server: it is stopped, and any LuckPerms double taken out, after each test. */
abstract class HostTest {
    @TempDir
    Path dir;
    TestHost host;

    @AfterEach
    void stopHost() throws Exception {
        // Each test must assign host before this runs.
        host.stop();
        // The LuckPerms double is static, so it is cleared here to keep nodes from reaching the
        // next test.
        TestHost.luckPerms(null);
    }
}
