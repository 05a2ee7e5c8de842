/*
 * Runs a serial device over a pseudo-terminal pair: the library opens one end by the name in
 * TestSupport.SERIAL_PORT, while the test reads and writes the other end directly. The test checks
 * that the port is listed, that invalid settings are rejected and valid ones reach the opened
 * port, and that connect, receive, send and disconnect carry the configured messages.
 */
package ValdeRel;

import static org.junit.jupiter.api.Assertions.*;

import com.fazecast.jSerialComm.SerialPort;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/**
 * Job 5: a serial device on socat's pty pair, ttyUSB7 for the library and /tmp/ttyDevice as the
 * device end.
 */
class CommConnectionTest
{
    /**
     * Shared by all tests and released once after them.
     */
    private static Process s_Socat;
    private static SerialPort s_DeviceEnd;

    @BeforeAll
    static void startSocat() throws Exception
    {
        s_Socat = TestSupport.startSocat();
        s_DeviceEnd = TestSupport.openDeviceEnd();
    }

    @AfterAll
    static void stopSocat()
    {
        s_DeviceEnd.closePort();
        s_Socat.destroy();
    }

    @AfterEach
    void tearDown()
    {
        // Closing every device after each test frees the port for the next one.
        RXTX_Device.closeAll();
    }

    @Test
    void deviceTalksOverSerialPortAndDisconnects() throws Exception
    {
        // Emptied first, so the assertion below proves that refreshCommPorts finds the port.
        RXTX_Connection_CommDevice.s_ListModel_SerialPorts.clear();
        RXTX_Connection_CommDevice.refreshCommPorts();
        boolean boolListed = false;
        for( int intPort = 0; intPort < RXTX_Connection_CommDevice.s_ListModel_SerialPorts.size(); intPort++ )
        {
            boolListed |= TestSupport.SERIAL_PORT.equals( RXTX_Connection_CommDevice.s_ListModel_SerialPorts.get( intPort ).getSystemPortName() );
        }
        assertTrue( boolListed );

        RXTX_Connection_CommDevice o_Connection = new RXTX_Connection_CommDevice( new RXTX_Device() );
        RXTX_Device o_RXTX_Device = o_Connection.getRXTX_Device();
        o_Connection.setComm_Port( TestSupport.SERIAL_PORT );
        o_Connection.setComm_BaudRate( 19200 );
        assertTrue( o_Connection.setComm_DataBits( 7 ) );
        assertTrue( o_Connection.setComm_StopBits( SerialPort.TWO_STOP_BITS ) );
        assertTrue( o_Connection.setComm_Parity( SerialPort.EVEN_PARITY ) );
        // Rejected values must leave 7 data bits and even parity in place, as the port checks
        // below confirm.
        assertFalse( o_Connection.setComm_DataBits( 9 ) );
        assertFalse( o_Connection.setComm_Parity( 5 ) );
        o_RXTX_Device.setMessageConnected( "hello" );
        o_RXTX_Device.setMessageClosing( "bye" );
        // Collected before connecting, so no received byte is missed.
        StringBuffer o_Received = TestSupport.collectMessages( o_RXTX_Device );

        assertTrue( o_RXTX_Device.connect() );
        assertEquals( "hello", TestSupport.readText( s_DeviceEnd, 5 ) );
        SerialPort o_SerialPort = o_Connection.getCommSerialPortConnection().getCommPort();
        assertEquals( 19200, o_SerialPort.getBaudRate() );
        assertEquals( 7, o_SerialPort.getNumDataBits() );
        assertEquals( SerialPort.TWO_STOP_BITS, o_SerialPort.getNumStopBits() );
        assertEquals( SerialPort.EVEN_PARITY, o_SerialPort.getParity() );
        // While connected, the connection string is the port description with the system name.
        assertEquals( "Pseudo-Terminal Device (ttyUSB7)", o_Connection.getConnectionString() );

        s_DeviceEnd.writeBytes( "ping".getBytes(), 4 );
        // Received data arrives on another thread, so the test waits instead of asserting at once.
        TestSupport.waitFor( () -> o_Received.toString().equals( "ping" ) );
        assertTrue( o_RXTX_Device.sendMessage( "abc" ) );
        assertEquals( "abc", TestSupport.readText( s_DeviceEnd, 3 ) );

        o_RXTX_Device.disconnect();
        assertEquals( "bye", TestSupport.readText( s_DeviceEnd, 3 ) );
        assertFalse( o_RXTX_Device.getIsConnected() );
        assertFalse( o_RXTX_Device.sendMessage( "late" ) );
        // After disconnect, only the plain port name is shown.
        assertEquals( TestSupport.SERIAL_PORT, o_Connection.getConnectionString() );
    }
}
