/*
 * Drives the device connection dialog and its LAN and USB panels the way a user would, through
 * text fields, combo boxes and buttons, and checks the device state and what the peer receives.
 * The LAN test uses a UDP peer socket on this host, and the USB test uses a pseudo-terminal pair
 * whose device end it reads. Swing work runs on the event dispatch thread through
 * TestSupport.onEDT or showPanel, while assertions on connection state and received data run on
 * the test thread afterwards. After each test, automatic connection is stopped and every device is
 * closed, so no device stays connected.
 */
package ValdeRel;

import static org.junit.jupiter.api.Assertions.*;

import com.fazecast.jSerialComm.SerialPort;
import com.formdev.flatlaf.ui.FlatLineBorder;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 7, 8 and 9: the connection dialog and its LAN and USB panels, driven through their own
 * buttons, fields and combo boxes.
 */
class ConnectionDialogTest
{
    @AfterEach
    void tearDown()
    {
        RXTX_Device.stopAutoConnection();
        RXTX_Device.closeAll();
    }

    private static void type( JTextField p_JTextField, String p_Text )
    {
        // Clears the field and inserts the text at the caret, so any document filter sees it, then
        // sends an Enter key press to fire the field's accept action.
        p_JTextField.setText( "" );
        p_JTextField.replaceSelection( p_Text );
        p_JTextField.dispatchEvent( new KeyEvent( p_JTextField, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
    }

    //builds the panel on the event thread and shows it in the dialog
    private static <P extends JPanel> P showPanel( Function<JDialog, P> p_NewPanel, JDialog p_JDialog ) throws Exception
    {
        FutureTask<P> o_FutureTask = new FutureTask<P>( () ->
        {
            P o_JPanel = p_NewPanel.apply( p_JDialog );
            p_JDialog.add( o_JPanel );
            p_JDialog.pack();
            p_JDialog.setVisible( true );
            return o_JPanel;
        } );
        SwingUtilities.invokeAndWait( o_FutureTask );
        // get returns the panel built on the event thread and rethrows anything the builder threw,
        // wrapped in an ExecutionException.
        return o_FutureTask.get();
    }

    private static boolean listensTo( RXTX_Device p_RXTX_Device, Class<?> p_Class )
    {
        // True when any listener on the device's property change support is an instance of the
        // class.
        return Arrays.stream( p_RXTX_Device.m_PropertyChangeSupport.getPropertyChangeListeners() ).anyMatch( p_Class::isInstance );
    }

    @Test
    void dialogShowsPanelByConnection() throws Exception
    {
        // One device of each connection type, so the dialog can be switched between them.
        RXTX_Device o_LANDevice = new RXTX_Connection_LANDevice( new RXTX_Device() ).getRXTX_Device();
        RXTX_Device o_USBDevice = new RXTX_Connection_CommDevice( new RXTX_Device() ).getRXTX_Device();
        JDialog_RXTX_Device_Connection[] arrayJDialog = new JDialog_RXTX_Device_Connection[1];
        TestSupport.onEDT( () ->
        {
            JDialog_RXTX_Device_Connection o_JDialog = new JDialog_RXTX_Device_Connection( null, false );
            arrayJDialog[0] = o_JDialog;
            o_JDialog.setRXTX_Device( o_USBDevice );
            assertEquals( "USB", o_JDialog.getTitle() );
            // The dialog takes its title, icon and single panel from the device's connection type.
            assertSame( RXTX_Device.s_Icon_USB.getImage(), o_JDialog.getIconImages().get( 0 ) );
            assertEquals( 1, TestSupport.find( o_JDialog.getContentPane(), JPanel_CommDevice_Connection.class ).size() );
            assertEquals( 0, TestSupport.find( o_JDialog.getContentPane(), JPanel_LANDevice_Connection.class ).size() );

            o_JDialog.setRXTX_Device( null );
            // Null leaves the dialog with no content.
            assertEquals( 0, o_JDialog.getContentPane().getComponentCount() );

            o_JDialog.setRXTX_Device( o_LANDevice );
            assertEquals( "LAN", o_JDialog.getTitle() );
            assertSame( RXTX_Device.s_Icon_LAN.getImage(), o_JDialog.getIconImages().get( 0 ) );
            assertEquals( 1, TestSupport.find( o_JDialog.getContentPane(), JPanel_LANDevice_Connection.class ).size() );
            assertTrue( TestSupport.labelTexts( o_JDialog.getContentPane() ).contains( "RXTX_Device" ) );
            // Both panels still listen after switching devices; closing the window removes them,
            // as the assertions after it show.
            assertTrue( listensTo( o_LANDevice, JPanel_LANDevice_Connection.class ) );
            assertTrue( listensTo( o_USBDevice, JPanel_CommDevice_Connection.class ) );

            o_JDialog.dispatchEvent( new WindowEvent( o_JDialog, WindowEvent.WINDOW_CLOSING ) );
            assertFalse( listensTo( o_LANDevice, JPanel_LANDevice_Connection.class ) );
            assertFalse( listensTo( o_USBDevice, JPanel_CommDevice_Connection.class ) );
            o_JDialog.dispose();
        } );
    }

    @Test
    void lanPanelChecksConnectsAndDisconnects() throws Exception
    {
        TestSupport.startLANServer();
        // The peer socket receives everything the device sends and is closed when the block ends.
        try( DatagramSocket o_Peer = TestSupport.openPeer() )
        {
            RXTX_Connection_LANDevice o_Connection = TestSupport.newLANDevice( o_Peer );
            // Address and port start at values the panel should show before the user changes them.
            o_Connection.setInetAddress( "127.0.0.2" );
            o_Connection.setPort( 1 );
            RXTX_Device o_RXTX_Device = o_Connection.getRXTX_Device();
            o_RXTX_Device.setMessageClosing( "bye" );
            JDialog o_JDialog = new JDialog();
            JPanel_LANDevice_Connection o_JPanel = showPanel( JPanel_LANDevice_Connection::new, o_JDialog );
            TestSupport.onEDT( () -> o_JPanel.setRXTX_Device( o_RXTX_Device ) );
            List<JTextField> o_Fields = TestSupport.find( o_JPanel, JTextField.class );
            JTextField o_Address = o_Fields.get( 0 ), o_Port = o_Fields.get( 1 ), o_MessageConnected = o_Fields.get( 2 ), o_MessageClosing = o_Fields.get( 3 );
            TestSupport.onEDT( () ->
            {
                assertEquals( Arrays.asList( "127.0.0.2", "1", "", "bye" ),
                    Arrays.asList( o_Address.getText(), o_Port.getText(), o_MessageConnected.getText(), o_MessageClosing.getText() ) );
                // An empty connected-message field carries a FlatLineBorder, which typing a
                // message removes below.
                assertTrue( o_MessageConnected.getBorder() instanceof FlatLineBorder );
                assertTrue( TestSupport.labelTexts( o_JPanel ).contains( JPanel_LANDevice_Connection.REMARK_INETADDRESS_REACHABLE ) );
                type( o_Port, String.valueOf( o_Peer.getLocalPort() ) );
                // A letter at the end and a minus at the start are both refused by the port field,
                // so its text stays the peer's port number.
                o_Port.replaceSelection( "a" );
                o_Port.setCaretPosition( 0 );
                o_Port.replaceSelection( "-" );
                assertEquals( String.valueOf( o_Peer.getLocalPort() ), o_Port.getText() );
                type( o_Port, "" );

                // A malformed address makes Connect fail and show the wrong-address error.
                type( o_Address, "[::1" );
                TestSupport.button( o_JPanel, "Connect" ).doClick();
                assertFalse( o_RXTX_Device.getIsConnected() );
                assertTrue( TestSupport.labelTexts( o_JPanel ).contains( JPanel_LANDevice_Connection.ERROR_INETADDRESSWRONG ) );
                type( o_Address, "[::1" );
                // Check Address shows the checking remark at once; the result comes later.
                TestSupport.button( o_JPanel, "Check Address" ).doClick();
                assertTrue( TestSupport.labelTexts( o_JPanel ).contains( JPanel_LANDevice_Connection.REMARK_CHECK_INETADDRESS ) );
            } );
            // Runs as a later event-thread task, by which time the check of "[::1" has put the
            // wrong-address error in place.
            TestSupport.onEDT( () ->
            {
                assertTrue( TestSupport.labelTexts( o_JPanel ).contains( JPanel_LANDevice_Connection.ERROR_INETADDRESSWRONG ) );
                type( o_Address, "127.0.0.1" );
                TestSupport.button( o_JPanel, "Check Address" ).doClick();
            } );
            TestSupport.onEDT( () ->
            {
                assertTrue( TestSupport.labelTexts( o_JPanel ).contains( JPanel_LANDevice_Connection.REMARK_INETADDRESS_REACHABLE ) );
                type( o_MessageConnected, "hello" );
                assertFalse( o_MessageConnected.getBorder() instanceof FlatLineBorder );
                TestSupport.button( o_JPanel, "Connect" ).doClick();
            } );
            // A successful Connect stores the typed message and port and hides the dialog.
            assertTrue( o_RXTX_Device.getIsConnected() );
            assertFalse( o_JDialog.isVisible() );
            assertEquals( "hello", o_RXTX_Device.getMessageConnected() );
            assertEquals( o_Peer.getLocalPort(), o_Connection.getPort() );
            // The peer receives a newline first and then the connected message.
            assertEquals( "\n", TestSupport.receiveText( o_Peer ) );
            assertEquals( "hello", TestSupport.receiveText( o_Peer ) );

            TestSupport.onEDT( () ->
            {
                // Setting the device again makes the panel show Disconnect instead of Connect for
                // a connected device.
                o_JPanel.setRXTX_Device( o_RXTX_Device );
                assertFalse( TestSupport.button( o_JPanel, "Connect" ).isVisible() );
                TestSupport.button( o_JPanel, "Disconnect" ).doClick();
                assertTrue( TestSupport.button( o_JPanel, "Connect" ).isVisible() );
                o_JDialog.dispose();
            } );
            assertFalse( o_RXTX_Device.getIsConnected() );
            // A Disconnect through the panel marks the device as manually disconnected and sends
            // the closing message.
            assertTrue( o_RXTX_Device.getManuallyDisconnected() );
            assertEquals( "bye", TestSupport.receiveText( o_Peer ) );
        }
    }

    @Test
    void usbPanelConnectsWithChosenSettingsAndShowsErrors() throws Exception
    {
        // This test opens its own pseudo-terminal pair and closes it in finally.
        Process o_Socat = TestSupport.startSocat();
        SerialPort o_DeviceEnd = TestSupport.openDeviceEnd();
        try
        {
            RXTX_Connection_CommDevice o_Connection = new RXTX_Connection_CommDevice( new RXTX_Device() );
            o_Connection.setComm_Port( TestSupport.SERIAL_PORT );
            RXTX_Device o_RXTX_Device = o_Connection.getRXTX_Device();
            JDialog o_JDialog = new JDialog();
            JPanel_CommDevice_Connection o_JPanel = showPanel( JPanel_CommDevice_Connection::new, o_JDialog );
            TestSupport.onEDT( () -> o_JPanel.setRXTX_Device( o_RXTX_Device ) );
            List<JComboBox> o_Combos = TestSupport.find( o_JPanel, JComboBox.class );
            // Combo boxes are taken in component order: port, data bits, stop bits, parity, baud
            // rate.
            JComboBox o_CommPort = o_Combos.get( 0 ), o_DataBits = o_Combos.get( 1 ), o_StopBits = o_Combos.get( 2 ), o_Parity = o_Combos.get( 3 ), o_Baudrate = o_Combos.get( 4 );
            List<JTextField> o_Fields = TestSupport.find( o_JPanel, JTextField.class );
            // The port selection is set after the panel appears, so the test waits for it.
            TestSupport.waitFor( () -> o_CommPort.getSelectedItem() != null );
            TestSupport.onEDT( () ->
            {
                assertEquals( TestSupport.SERIAL_PORT, ((SerialPort)o_CommPort.getSelectedItem()).getSystemPortName() );
                assertEquals( "115200", o_Fields.get( 0 ).getText() );
                o_Baudrate.setSelectedItem( "19200" );
                // Choosing a baud rate in the combo box writes it into the first text field.
                assertEquals( "19200", o_Fields.get( 0 ).getText() );
                // Typing afterwards overrides the combo choice; 57600 is what the connection
                // keeps.
                type( o_Fields.get( 0 ), "57600" );
                o_DataBits.setSelectedItem( 7 );
                // Index 2 of the stop-bits combo corresponds to TWO_STOP_BITS, as the assertion
                // below shows.
                o_StopBits.setSelectedIndex( 2 );
                // Parity is chosen by its displayed constant PARITY_ODD, which the connection
                // keeps as ODD_PARITY.
                o_Parity.setSelectedItem( JPanel_CommDevice_Connection.PARITY_ODD );
                type( o_Fields.get( 1 ), "hello" );
                type( o_Fields.get( 2 ), "bye" );
                TestSupport.button( o_JPanel, "Connect" ).doClick();
            } );
            assertTrue( o_RXTX_Device.getIsConnected() );
            assertFalse( o_JDialog.isVisible() );
            assertEquals( Arrays.asList( 57600, 7, SerialPort.TWO_STOP_BITS, SerialPort.ODD_PARITY ),
                Arrays.asList( o_Connection.getComm_BaudRate(), o_Connection.getComm_DataBits(), o_Connection.getComm_StopBits(), o_Connection.getComm_Parity() ) );
            // The device end reads the 5 bytes of the connected message.
            assertEquals( "hello", TestSupport.readText( o_DeviceEnd, 5 ) );

            TestSupport.onEDT( () ->
            {
                o_JPanel.setRXTX_Device( o_RXTX_Device );
                TestSupport.button( o_JPanel, "Disconnect" ).doClick();
                assertTrue( TestSupport.button( o_JPanel, "Connect" ).isVisible() );
            } );
            assertFalse( o_RXTX_Device.getIsConnected() );
            // Disconnect sends the closing message to the device end.
            assertEquals( "bye", TestSupport.readText( o_DeviceEnd, 3 ) );

            RXTX_Connection_CommDevice o_Unknown = new RXTX_Connection_CommDevice( new RXTX_Device() );
            // A port name that does not exist makes Connect fail and puts an error naming the port
            // on the panel.
            o_Unknown.setComm_Port( "ttyNOPE" );
            TestSupport.onEDT( () ->
            {
                o_JPanel.setRXTX_Device( o_Unknown.getRXTX_Device() );
                TestSupport.button( o_JPanel, "Connect" ).doClick();
                assertFalse( o_Unknown.getIsConnected() );
                assertTrue( TestSupport.labelTexts( o_JPanel ).stream().anyMatch( p_Text -> p_Text.contains( "ttyNOPE" ) ) );
                o_JDialog.dispose();
            } );

            //a device without a stored port gets the first port listed
            RXTX_Connection_CommDevice o_NoPort = new RXTX_Connection_CommDevice( new RXTX_Device() );
            o_NoPort.setComm_Port( null );
            JDialog o_NoPortJDialog = new JDialog();
            JPanel_CommDevice_Connection o_NoPortJPanel = showPanel( JPanel_CommDevice_Connection::new, o_NoPortJDialog );
            TestSupport.onEDT( () -> o_NoPortJPanel.setRXTX_Device( o_NoPort.getRXTX_Device() ) );
            JComboBox o_NoPortCommPort = TestSupport.find( o_NoPortJPanel, JComboBox.class ).get( 0 );
            // Waits for the panel to select index 0 on its own.
            TestSupport.waitFor( () -> o_NoPortCommPort.getSelectedIndex() == 0 );
            TestSupport.onEDT( o_NoPortJDialog::dispose );
        }
        finally
        {
            o_DeviceEnd.closePort();
            o_Socat.destroy();
        }
    }
}
