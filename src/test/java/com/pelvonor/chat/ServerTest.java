package com.pelvonor.chat;

import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;

/**
 * A test against the stand-in server: each test gets its own server, started before the subclass's own set-up; after
 * it, the app leaves any room it is in and the server stops.
 */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        OtherDevice.leaveAppRoom();
        server.stop();
    }
}
