package com.ixvirio

import com.ixvirio.di.AppContainer
import com.ixvirio.stub.StubServer
import org.junit.rules.ExternalResource

/**
 * Starts the local stand-in for the comic site and config server on a free port and points the
 * app's HTTP clients at it; stops it and clears the setting afterwards. Order it before the
 * activity rule so the app's first requests already reach it.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer
        private set

    override fun before() {
        server = StubServer.start(0)
        System.setProperty(AppContainer.LOCAL_SERVER_PROPERTY, server.baseUrl())
    }

    override fun after() {
        System.clearProperty(AppContainer.LOCAL_SERVER_PROPERTY)
        server.stop()
    }
}
