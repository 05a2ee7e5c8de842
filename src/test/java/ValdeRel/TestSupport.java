/*
 * Holds the steps the tests share: a polling wait, starting the LAN server once, a UDP peer on the
 * loopback address with send and receive, LAN devices aimed at that peer, a socat pseudo-terminal
 * pair with readers for the serial tests, and searches through Swing component trees. Each
 * conversion between text and bytes here uses RXTXMessageObject.s_Charset, the charset the device
 * code uses for its messages.
 */
package ValdeRel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import FendeTra.LANServer;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Shared steps of the tests: the LAN server, a UDP peer, socat's pty pair and the Swing tree.
 */
class TestSupport
{
    static final String SERIAL_PORT = "ttyUSB7";
    static final String SERIAL_DEVICE_END = "/tmp/ttyDevice";

    static void waitFor( BooleanSupplier p_Condition ) throws Exception
    {
        // Polls every 50 ms for up to 15 seconds and fails the test with an assertion once time
        // runs out; a condition already true returns at once without sleeping.
        long longEnd = System.currentTimeMillis() + 15000;
        while( !p_Condition.getAsBoolean() )
        {
            assertTrue( System.currentTimeMillis() < longEnd, "condition not reached in time" );
            Thread.sleep( 50 );
        }
    }

    static void startLANServer() throws Exception
    {
        // Starts only when not already running, because a second start on the same port is
        // refused, then waits until the server reports started.
        if( !LANServer.isStarted() ) LANServer.startServer( LANServer.s_LocalPort );
        waitFor( LANServer::isStarted );
    }

    static DatagramSocket openPeer() throws Exception
    {
        // Port 0 lets the system pick a free port, which the tests read back with getLocalPort.
        DatagramSocket o_DatagramSocket = new DatagramSocket( 0, InetAddress.getLoopbackAddress() );
        // With the 5-second timeout, a datagram that never arrives makes receive throw a
        // SocketTimeoutException instead of hanging the test.
        o_DatagramSocket.setSoTimeout( 5000 );
        return o_DatagramSocket;
    }

    static byte[] receive( DatagramSocket p_DatagramSocket ) throws Exception
    {
        DatagramPacket o_DatagramPacket = new DatagramPacket( new byte[2048], 2048 );
        p_DatagramSocket.receive( o_DatagramPacket );
        // Copies only the received length; a datagram longer than 2048 bytes would be cut to 2048.
        return java.util.Arrays.copyOf( o_DatagramPacket.getData(), o_DatagramPacket.getLength() );
    }

    static String receiveText( DatagramSocket p_DatagramSocket ) throws Exception
    {
        return new String( receive( p_DatagramSocket ), RXTXMessageObject.s_Charset );
    }

    static void sendToServer( DatagramSocket p_DatagramSocket, String p_Text ) throws Exception
    {
        byte[] arrayBytes = p_Text.getBytes( RXTXMessageObject.s_Charset );
        p_DatagramSocket.send( new DatagramPacket( arrayBytes, arrayBytes.length, InetAddress.getLoopbackAddress(), LANServer.s_LocalPort ) );
    }

    /**
     * Returns a registered but unconnected device whose target is the peer's port on 127.0.0.1.
     */
    static RXTX_Connection_LANDevice newLANDevice( DatagramSocket p_Peer )
    {
        RXTX_Connection_LANDevice o_RXTX_Connection_LANDevice = new RXTX_Connection_LANDevice( new RXTX_Device() );
        o_RXTX_Connection_LANDevice.setInetAddress( "127.0.0.1" );
        o_RXTX_Connection_LANDevice.setPort( p_Peer.getLocalPort() );
        return o_RXTX_Connection_LANDevice;
    }

    /**
     * socat's pty pair: ttyUSB7 for the library, /tmp/ttyDevice as the device end, opened here.
     */
    static Process startSocat() throws Exception
    {
        // socat joins two raw pseudo-terminals without echo; the caller gets the process back and
        // has to end it.
        Process o_Process = new ProcessBuilder( "socat", "pty,raw,echo=0,link=/dev/" + SERIAL_PORT, "pty,raw,echo=0,link=" + SERIAL_DEVICE_END ).inheritIO().start();
        // Waits for both links, since socat creates them only after the process has started.
        waitFor( () -> new File( "/dev/" + SERIAL_PORT ).exists() && new File( SERIAL_DEVICE_END ).exists() );
        return o_Process;
    }

    static SerialPort openDeviceEnd()
    {
        SerialPort o_SerialPort = SerialPort.getCommPort( SERIAL_DEVICE_END );
        assertTrue( o_SerialPort.openPort() );
        // Semi-blocking read with a 5000 ms timeout: a read returns as soon as any bytes arrive,
        // or returns 0 once the timeout passes.
        o_SerialPort.setComPortTimeouts( SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 5000, 0 );
        return o_SerialPort;
    }

    static String readText( SerialPort p_SerialPort, int p_Length )
    {
        StringBuilder o_StringBuilder = new StringBuilder();
        byte[] arrayBytes = new byte[p_Length];
        // Keeps reading until p_Length characters are collected; a read of 0 or less, such as a
        // timeout, ends the loop early and returns what has arrived so far.
        while( o_StringBuilder.length() < p_Length )
        {
            int intRead = p_SerialPort.readBytes( arrayBytes, p_Length - o_StringBuilder.length() );
            if( intRead <= 0 ) break;
            o_StringBuilder.append( new String( arrayBytes, 0, intRead, RXTXMessageObject.s_Charset ) );
        }
        return o_StringBuilder.toString();
    }

    //collects the text that RXTXMessageListeners get from one device
    static StringBuffer collectMessages( RXTX_Device p_RXTX_Device )
    {
        StringBuffer o_StringBuffer = new StringBuffer();
        // The listener is static and hears from every device, so it keeps only bytes from the
        // given one; StringBuffer is synchronized, so the polling test thread can read it while
        // the listener appends.
        RXTX_Device.addRXTXMessageListener( ( p_Device, p_Bytes, p_Length ) ->
        {
            if( p_Device == p_RXTX_Device ) o_StringBuffer.append( new String( p_Bytes, 0, p_Length, RXTXMessageObject.s_Charset ) );
        } );
        return o_StringBuffer;
    }

    static void onEDT( Runnable p_Runnable ) throws Exception
    {
        // Blocks until the runnable has run on the event dispatch thread; an assertion failing
        // inside comes back wrapped in an InvocationTargetException, which fails the test.
        SwingUtilities.invokeAndWait( p_Runnable );
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> List<T> find( Container p_Container, Class<T> p_Class )
    {
        List<T> o_List = new ArrayList<T>();
        for( Component o_Component : p_Container.getComponents() )
        {
            if( p_Class.isInstance( o_Component ) ) o_List.add( (T)o_Component );
            // Depth-first search; a matching component that is also a Container is searched too,
            // so nested matches are found.
            if( o_Component instanceof Container ) o_List.addAll( find( (Container)o_Component, p_Class ) );
        }
        return o_List;
    }

    static javax.swing.JButton button( Container p_Container, String p_Text )
    {
        for( javax.swing.JButton o_JButton : find( p_Container, javax.swing.JButton.class ) )
        {
            // Returns the first button, in search order, whose text matches exactly.
            if( p_Text.equals( o_JButton.getText() ) ) return o_JButton;
        }
        throw new AssertionError( "no button " + p_Text );
    }

    static List<String> labelTexts( Container p_Container )
    {
        List<String> o_List = new ArrayList<String>();
        for( javax.swing.JLabel o_JLabel : find( p_Container, javax.swing.JLabel.class ) ) o_List.add( o_JLabel.getText() );
        return o_List;
    }
}
