/*
 * Starts the LAN server, restores saved devices, prints every message a device receives, and opens
 * a window with the device table. Its controls add LAN or USB devices, open the connection dialog,
 * close a device or send the typed text. The first argument sets the server port, and the second
 * names the file the devices are read from at start and written to when the window closes. Closing
 * the window saves the devices, then stops automatic connection, closes all devices and the
 * server, and disposes the dialog.
 */
package ValdeRel;

import FendeTra.LANServer;

import com.formdev.flatlaf.FlatDarkLaf;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Example host program: arguments [LAN server port] [devices file].
 */
public class RXTX_Example
{
    public static void main( String[] p_Arguments ) throws Exception
    {
        // Set before any Swing component is created, so they all take the look and feel.
        FlatDarkLaf.setup();
        // A non-numeric port argument throws NumberFormatException and ends main.
        LANServer.startServer( p_Arguments.length > 0 ? Integer.parseInt( p_Arguments[0] ) : LANServer.s_LocalPort );
        File o_File = new File( p_Arguments.length > 1 ? p_Arguments[1] : "devices.ser" );
        // With no saved file, the program starts with an empty device table.
        if( o_File.exists() )
        {
            try( ObjectInputStream o_ObjectInputStream = new ObjectInputStream( new FileInputStream( o_File ) ) )
            {
                RXTX_Device.load( o_ObjectInputStream );
            }
        }
        // Bytes are decoded with the shared charset, one character per byte, using only the first
        // p_Length bytes.
        RXTX_Device.addRXTXMessageListener( ( p_RXTX_Device, p_Bytes, p_Length ) ->
            System.out.println( p_RXTX_Device.getName() + ": " + new String( p_Bytes, 0, p_Length, RXTXMessageObject.s_Charset ) ) );
        // The window is built on the event dispatch thread.
        SwingUtilities.invokeLater( () -> showFrame( o_File ) );
    }

    private static void showFrame( File p_File )
    {
        JFrame o_JFrame = new JFrame( "RXTX_Device" );
        JTable o_JTable = new JTable();
        RXTX_Device.s_RXTX_Device_TableModel.finishJTable( o_JTable );
        // One non-modal dialog is reused for whichever device is selected.
        JDialog_RXTX_Device_Connection o_JDialog = new JDialog_RXTX_Device_Connection( o_JFrame, false );

        JButton o_JButton_LAN = new JButton( "Add LAN" );
        o_JButton_LAN.addActionListener( p_ActionEvent -> new RXTX_Connection_LANDevice( new RXTX_Device() ) );
        JButton o_JButton_USB = new JButton( "Add USB" );
        o_JButton_USB.addActionListener( p_ActionEvent -> new RXTX_Connection_CommDevice( new RXTX_Device() ) );
        JButton o_JButton_Connection = new JButton( "Connection" );
        o_JButton_Connection.addActionListener( p_ActionEvent ->
        {
            RXTX_Device o_RXTX_Device = getSelectedRXTX_Device( o_JTable );
            // No selected row means nothing happens; the same rule holds for Close and for
            // sending.
            if( o_RXTX_Device == null ) return;
            o_JDialog.setRXTX_Device( o_RXTX_Device );
            o_JDialog.pack();
            o_JDialog.setVisible( true );
        } );
        JButton o_JButton_Close = new JButton( "Close" );
        o_JButton_Close.addActionListener( p_ActionEvent ->
        {
            RXTX_Device o_RXTX_Device = getSelectedRXTX_Device( o_JTable );
            if( o_RXTX_Device != null ) o_RXTX_Device.close();
        } );
        JTextField o_JTextField = new JTextField( 20 );
        // Pressing Enter in the field sends its text to the selected device.
        o_JTextField.addActionListener( p_ActionEvent ->
        {
            RXTX_Device o_RXTX_Device = getSelectedRXTX_Device( o_JTable );
            if( o_RXTX_Device != null ) o_RXTX_Device.sendMessage( o_JTextField.getText() );
        } );

        JPanel o_JPanel = new JPanel();
        o_JPanel.add( o_JButton_LAN );
        o_JPanel.add( o_JButton_USB );
        o_JPanel.add( o_JButton_Connection );
        o_JPanel.add( o_JButton_Close );
        o_JPanel.add( o_JTextField );
        o_JFrame.add( new JScrollPane( o_JTable ), BorderLayout.CENTER );
        o_JFrame.add( o_JPanel, BorderLayout.SOUTH );
        o_JFrame.setIconImage( RXTX_Device.s_Icon.getImage() );
        o_JFrame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        o_JFrame.addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowClosing( WindowEvent p_WindowEvent )
            {
                // A failed save is only printed, so the shutdown steps below still run.
                try( ObjectOutputStream o_ObjectOutputStream = new ObjectOutputStream( new FileOutputStream( p_File ) ) )
                {
                    RXTX_Device.save( o_ObjectOutputStream );
                }
                catch( Exception ex )
                {
                    ex.printStackTrace();
                }
                RXTX_Device.stopAutoConnection();
                RXTX_Device.closeAll();
                LANServer.close();
                o_JDialog.dispose();
            }
        } );
        o_JFrame.pack();
        o_JFrame.setVisible( true );
    }

    private static RXTX_Device getSelectedRXTX_Device( JTable p_JTable )
    {
        int intRow = p_JTable.getSelectedRow();
        if( intRow < 0 ) return null;
        // Maps the view row to the model row, so the right device is found when the table is
        // sorted.
        return RXTX_Device.getRXTX_Device( p_JTable.convertRowIndexToModel( intRow ) );
    }
}
