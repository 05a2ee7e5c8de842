/*
 * Exercises the UDP LAN server and LAN devices against a peer socket bound to the loopback
 * address. The first test drives the server's life cycle directly: connecting and sending fail
 * while it is stopped, a second start is refused, and once its socket is closed from outside it
 * can start again on the same port. The other tests go through RXTX_Device to check greeting and
 * closing texts, chunked sending, incoming datagrams reaching listeners, and the check that drops
 * a device whose address stops answering. The server and the device list are static, shared state,
 * so each test leaves the server running and all devices closed.
 */
package ValdeRel;

import static org.junit.jupiter.api.Assertions.*;

import FendeTra.LANServer;

import java.net.DatagramSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 3 and 4: LANServer, and a LAN device talking to a UDP peer on 127.0.0.1.
 */
class LANConnectionTest
{
    @AfterEach
    void tearDown()
    {
        // Devices live in a static list, so each test must clear them or the next one sees
        // leftover devices and table rows.
        RXTX_Device.closeAll();
    }

    @Test
    void serverStartsSendsAndStops() throws Exception
    {
        // Starts from a stopped server whatever an earlier test left, so the failed connect below
        // really tests the stopped state.
        LANServer.close();
        assertFalse( LANServer.isStarted() );
        try( DatagramSocket o_Peer = TestSupport.openPeer() )
        {
            RXTX_Connection_LANDevice o_Connection = TestSupport.newLANDevice( o_Peer );
            assertFalse( o_Connection.connect() );

            assertTrue( LANServer.startServer( LANServer.s_LocalPort ) );
            TestSupport.waitFor( LANServer::isStarted );
            // A second start on the port already held is expected to be refused.
            assertFalse( LANServer.startServer( LANServer.s_LocalPort ) );
            // Before the device has connected, sending to it fails even with the server up.
            assertFalse( LANServer.sendMessage( o_Connection, new byte[] { 1 }, 1 ) );
            assertTrue( o_Connection.connect() );
            // Connecting first sends a single byte 10, the same newline the device test reads back
            // as text.
            assertArrayEquals( new byte[] { 10 }, TestSupport.receive( o_Peer ) );
            // Only the given length is sent: 2 of the 3 bytes arrive as one datagram.
            assertTrue( LANServer.sendMessage( o_Connection, new byte[] { 1, 2, 3 }, 2 ) );
            assertArrayEquals( new byte[] { 1, 2 }, TestSupport.receive( o_Peer ) );
            // A length larger than the array, 2 against 1 byte, makes the send fail.
            assertFalse( LANServer.sendMessage( o_Connection, new byte[] { 1 }, 2 ) );

            //a failed receive closes the socket, so the server can start again on its port
            LANServer.s_SelfReference.getDatagramSocket().close();
            TestSupport.waitFor( () -> !LANServer.getConnected() );
            assertTrue( LANServer.startServer( LANServer.s_LocalPort ) );
            TestSupport.waitFor( LANServer::isStarted );

            LANServer.s_SelfReference.stopServer();
            assertFalse( LANServer.isStarted() );
            assertFalse( LANServer.getConnected() );
            assertFalse( LANServer.sendMessage( o_Connection, new byte[] { 1 }, 1 ) );
        }
        finally
        {
            // Restarts the server for the following tests even when an assertion above failed.
            TestSupport.startLANServer();
        }
    }

    @Test
    void deviceTalksToPeerAndDisconnects() throws Exception
    {
        TestSupport.startLANServer();
        try( DatagramSocket o_Peer = TestSupport.openPeer() )
        {
            RXTX_Connection_LANDevice o_Connection = TestSupport.newLANDevice( o_Peer );
            RXTX_Device o_RXTX_Device = o_Connection.getRXTX_Device();
            o_RXTX_Device.setMessageConnected( "hello" );
            o_RXTX_Device.setMessageClosing( "bye" );
            StringBuffer o_Received = TestSupport.collectMessages( o_RXTX_Device );

            assertTrue( o_RXTX_Device.connect() );
            assertTrue( o_RXTX_Device.getIsConnected() );
            assertFalse( o_RXTX_Device.getManuallyDisconnected() );
            assertEquals( "\n", TestSupport.receiveText( o_Peer ) );
            assertEquals( "hello", TestSupport.receiveText( o_Peer ) );

            assertTrue( o_RXTX_Device.sendMessage( "x".repeat( 1000 ) ) );
            // A 1000-character text goes out as two datagrams, 511 then 489 characters, which add
            // back up to 1000.
            assertEquals( 511, TestSupport.receiveText( o_Peer ).length() );
            assertEquals( 489, TestSupport.receiveText( o_Peer ).length() );
            // An empty text sends nothing and reports false.
            assertFalse( o_RXTX_Device.sendMessage( "" ) );
            assertTrue( o_RXTX_Device.sendMessage( new byte[] { 7, 8 }, 2 ) );
            assertArrayEquals( new byte[] { 7, 8 }, TestSupport.receive( o_Peer ) );

            TestSupport.sendToServer( o_Peer, "ping" );
            // Text the peer sends to the server is handed to the listeners of the device with the
            // peer's address and port.
            TestSupport.waitFor( () -> o_Received.toString().equals( "ping" ) );

            o_RXTX_Device.disconnect();
            assertEquals( "bye", TestSupport.receiveText( o_Peer ) );
            assertFalse( o_RXTX_Device.getIsConnected() );
            assertFalse( o_RXTX_Device.sendMessage( "late" ) );
        }
    }

    @Test
    void checkDropsDeviceWhoseAddressStopsAnswering() throws Exception
    {
        TestSupport.startLANServer();
        try( DatagramSocket o_Peer = TestSupport.openPeer() )
        {
            RXTX_Connection_LANDevice o_Answering = TestSupport.newLANDevice( o_Peer );
            RXTX_Connection_LANDevice o_Silent = TestSupport.newLANDevice( o_Peer );
            assertTrue( o_Answering.connect() );
            assertTrue( o_Silent.connect() );
            // After the address change this device no longer answers, so the server's check is
            // expected to drop it while the other device on the same peer stays connected.
            o_Silent.setInetAddress( "" );

            TestSupport.waitFor( () -> !o_Silent.getIsConnected() );
            assertTrue( o_Answering.getIsConnected() );
            assertFalse( o_Silent.checkClient() );
        }
    }
}
