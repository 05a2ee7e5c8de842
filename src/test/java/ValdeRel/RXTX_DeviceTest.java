/*
 * Checks the static device registry and its Swing table models, saving and loading all devices
 * through object streams, and the background auto-connection loop. Devices register themselves
 * when constructed, and the connection object created for a device sets its type, its icon and the
 * text of its address column. Table assertions run on the event dispatch thread through
 * TestSupport.onEDT, while connections change on the test thread and are then read back from the
 * rendered cells. Every test stops auto-connection and closes all devices afterwards, so the
 * shared registry starts empty.
 */
package ValdeRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramSocket;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1, 2 and 6: the device list and its table, save and load, auto-connection.
 */
class RXTX_DeviceTest
{
    @AfterEach
    void tearDown()
    {
        // The auto-connection thread is static and would otherwise keep running into later tests.
        RXTX_Device.stopAutoConnection();
        RXTX_Device.closeAll();
    }

    private static JLabel cell( JTable p_JTable, int p_Row, int p_Column )
    {
        // Asks the table for the component its renderer prepared for the cell, which is what gets
        // painted, so icon and text are read as the user sees them; the cast expects that
        // component to be a JLabel.
        return (JLabel)p_JTable.prepareRenderer( p_JTable.getCellRenderer( p_Row, p_Column ), p_Row, p_Column );
    }

    @Test
    void deviceListShowsEditsAndDropsDevices() throws Exception
    {
        TestSupport.startLANServer();
        try( DatagramSocket o_Peer = TestSupport.openPeer() )
        {
            RXTX_Connection_LANDevice o_LANConnection = TestSupport.newLANDevice( o_Peer );
            RXTX_Device o_LANDevice = o_LANConnection.getRXTX_Device();
            RXTX_Device o_USBDevice = new RXTX_Device();
            new RXTX_Connection_CommDevice( o_USBDevice ).setComm_Port( "ttyUSB7" );

            // Both constructed devices are registered in creation order: the LAN device at index
            // 0, the USB device at index 1.
            assertEquals( 2, RXTX_Device.getRXTX_DeviceCount() );
            assertSame( o_USBDevice, RXTX_Device.getRXTX_Device( 1 ) );
            // An out-of-range index gives null instead of throwing.
            assertNull( RXTX_Device.getRXTX_Device( -1 ) );
            // The String overload finds a device by its ID rather than by position.
            assertSame( o_LANDevice, RXTX_Device.getRXTX_Device( o_LANDevice.getID() ) );
            assertSame( o_LANDevice, RXTX_Device.s_SPITType_RXTX_Devices_TableModel.getRXTX_Device( 0 ) );

            JTable o_JTable = new JTable();
            TestSupport.onEDT( () -> RXTX_Device.s_RXTX_Device_TableModel.finishJTable( o_JTable ) );
            TestSupport.onEDT( () ->
            {
                assertSame( RXTX_Device.s_Icon_LAN, cell( o_JTable, 0, 0 ).getIcon() );
                assertSame( RXTX_Device.s_Icon_USB, cell( o_JTable, 1, 0 ).getIcon() );
                assertEquals( "RXTX_Device", cell( o_JTable, 0, 1 ).getText() );
                assertEquals( " 127.0.0.1 (" + o_Peer.getLocalPort() + ")", cell( o_JTable, 0, 2 ).getText() );
                assertSame( RXTX_Device.s_Icon_Disconnected, cell( o_JTable, 0, 2 ).getIcon() );
                assertEquals( "ttyUSB7", cell( o_JTable, 1, 2 ).getText() );
            } );
            assertTrue( o_LANDevice.connect() );
            // The icon in the address column follows the connection state, so it changes once the
            // device connects.
            TestSupport.onEDT( () -> assertSame( RXTX_Device.s_Icon_Connected, cell( o_JTable, 0, 2 ).getIcon() ) );

            TestSupport.onEDT( () ->
            {
                // Only the name column is editable: committing the editor writes the text back to
                // the device, while the icon column refuses editing.
                assertTrue( o_JTable.editCellAt( 0, 1 ) );
                ((JTextField)o_JTable.getEditorComponent()).setText( "Lamp" );
                o_JTable.getCellEditor().stopCellEditing();
                assertFalse( o_JTable.editCellAt( 0, 0 ) );
            } );
            assertEquals( "Lamp", o_LANDevice.getName() );

            // Closing one device removes it from the registry and its row from the table.
            o_LANDevice.close();
            assertFalse( o_LANDevice.getIsConnected() );
            assertEquals( 1, o_JTable.getRowCount() );
            assertNull( RXTX_Device.getRXTX_Device( o_LANDevice.getID() ) );
            RXTX_Device.closeAll();
            assertEquals( 0, o_JTable.getRowCount() );
            // closeAll empties the typed table model too, not only the registry.
            assertEquals( 0, RXTX_Device.s_SPITType_RXTX_Devices_TableModel.size() );
        }
    }

    @Test
    void saveAndLoadKeepDevicesWithSettingsAndMessages() throws Exception
    {
        // The LAN device is never connected here, so saving needs no running server.
        RXTX_Connection_LANDevice o_LANConnection = new RXTX_Connection_LANDevice( new RXTX_Device() );
        o_LANConnection.setInetAddress( "127.0.0.1" );
        o_LANConnection.setPort( 4711 );
        o_LANConnection.getRXTX_Device().setName( "Lamp" );
        o_LANConnection.setMessageConnected( "hello" );
        o_LANConnection.setMessageClosing( "bye" );
        RXTX_Connection_CommDevice o_CommConnection = new RXTX_Connection_CommDevice( new RXTX_Device() );
        o_CommConnection.setComm_Port( "ttyUSB7" );
        o_CommConnection.setComm_BaudRate( 9600 );
        o_CommConnection.setComm_DataBits( 7 );
        o_CommConnection.setComm_StopBits( 2 );
        o_CommConnection.setComm_Parity( 2 );
        o_CommConnection.setMessageConnected( "start" );
        o_CommConnection.setMessageClosing( "stop" );
        String stringLANID = o_LANConnection.getRXTX_Device().getID();
        String stringUSBID = o_CommConnection.getRXTX_Device().getID();
        // A device without a connection object is saved too and comes back with a null connection.
        String stringBareID = new RXTX_Device().getID();

        ByteArrayOutputStream o_ByteArrayOutputStream = new ByteArrayOutputStream();
        try( ObjectOutputStream o_ObjectOutputStream = new ObjectOutputStream( o_ByteArrayOutputStream ) )
        {
            RXTX_Device.save( o_ObjectOutputStream );
        }
        // Clearing the registry before loading proves that the three devices come from the stream.
        RXTX_Device.closeAll();
        assertEquals( 0, RXTX_Device.getRXTX_DeviceCount() );
        try( ObjectInputStream o_ObjectInputStream = new ObjectInputStream( new ByteArrayInputStream( o_ByteArrayOutputStream.toByteArray() ) ) )
        {
            RXTX_Device.load( o_ObjectInputStream );
        }

        assertEquals( 3, RXTX_Device.getRXTX_DeviceCount() );
        // IDs survive the round trip, so each device is looked up by the ID read before saving.
        assertNull( RXTX_Device.getRXTX_Device( stringBareID ).getRXTX_Connection() );
        RXTX_Device o_LANDevice = RXTX_Device.getRXTX_Device( stringLANID );
        RXTX_Connection_LANDevice o_LANLoaded = (RXTX_Connection_LANDevice)o_LANDevice.getRXTX_Connection();
        assertEquals( "Lamp", o_LANDevice.getName() );
        assertEquals( RXTX_Device.RXTX_DEVICETYPE_LAN, o_LANDevice.getDeviceType() );
        assertEquals( "127.0.0.1", o_LANLoaded.getInetAddress().getHostAddress() );
        assertEquals( 4711, o_LANLoaded.getPort() );
        assertEquals( "hello", o_LANDevice.getMessageConnected() );
        assertEquals( "bye", o_LANDevice.getMessageClosing() );
        // The manual-disconnect flag is expected to be false after loading.
        assertFalse( o_LANDevice.getManuallyDisconnected() );

        RXTX_Device o_USBDevice = RXTX_Device.getRXTX_Device( stringUSBID );
        RXTX_Connection_CommDevice o_CommLoaded = (RXTX_Connection_CommDevice)o_USBDevice.getRXTX_Connection();
        assertEquals( RXTX_Device.RXTX_DEVICETYPE_USB, o_USBDevice.getDeviceType() );
        assertEquals( "ttyUSB7", o_CommLoaded.getComm_Port() );
        assertEquals( 9600, o_CommLoaded.getComm_BaudRate() );
        assertEquals( 7, o_CommLoaded.getComm_DataBits() );
        assertEquals( 2, o_CommLoaded.getComm_StopBits() );
        assertEquals( 2, o_CommLoaded.getComm_Parity() );
        assertEquals( "start", o_USBDevice.getMessageConnected() );
        assertEquals( "stop", o_USBDevice.getMessageClosing() );
    }

    @Test
    void autoConnectionReconnectsUntilStopped() throws Exception
    {
        TestSupport.startLANServer();
        // Shortens the pause between auto-connection rounds to 300 ms so reconnects happen well
        // within the wait limit; the finally block restores 5000.
        RXTX_Device.s_AutoConnection_Pause = 300;
        try( DatagramSocket o_Peer = TestSupport.openPeer() )
        {
            RXTX_Connection_LANDevice o_Connection = TestSupport.newLANDevice( o_Peer );
            RXTX_Connection_LANDevice o_ManualConnection = TestSupport.newLANDevice( o_Peer );
            // Only the device whose flag is cleared is expected to be reconnected; the second
            // device keeps its default and stays disconnected.
            o_Connection.setManuallyDisconnected( false );

            RXTX_Device.startAutoConnection();
            TestSupport.waitFor( o_Connection::getIsConnected );
            o_Connection.disconnect();
            // A disconnect made by the test is undone by the running loop after a pause.
            TestSupport.waitFor( o_Connection::getIsConnected );
            assertFalse( o_ManualConnection.getIsConnected() );

            RXTX_Device.stopAutoConnection();
            // Stopping does not end the loop at once: the static thread field becomes null only
            // after the loop has finished.
            TestSupport.waitFor( () -> RXTX_Device.s_Thread_AutoConnection == null );
            o_Connection.disconnect();
            // 900 ms is three 300 ms pauses, long enough for a loop that was still running to have
            // reconnected.
            Thread.sleep( 900 );
            assertFalse( o_Connection.getIsConnected() );
        }
        finally
        {
            RXTX_Device.s_AutoConnection_Pause = 5000;
        }
    }
}
