/*
 * Opens one serial port with given line settings, writes bytes to it and relays what it receives
 * to registered listeners. connect stores the port only after it has opened and registered this
 * object as its data listener, and disconnect clears it again. write and isConnected copy the
 * field into a local before use, so a disconnect between the check and the call cannot null it
 * under them. Each outcome reaches the listeners: a connection status after connect succeeds or
 * disconnect closes a port, an exception when connect fails, and an event plus the received bytes
 * for each data event.
 */
package LiveCommSerial;

import ValdeRel.RXTX_Connection;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connection to one serial port through jSerialComm; the listeners learn of the connection
 * status, of the bytes received and of errors.
 */
public class CommSerialPortConnection implements SerialPortDataListener
{
    private SerialPort m_SerialPort;

    /**
     * Copy-on-write, so listeners can be added or removed while an event is being delivered from
     * another thread.
     */
    private final CopyOnWriteArrayList<CommSerialPortEventListener> m_CommSerialPortEventListeners = new CopyOnWriteArrayList<CommSerialPortEventListener>();

    public static ArrayList<SerialPort> getSerialPorts()
    {
        // Copies the detected ports into a list the caller may change.
        return new ArrayList<SerialPort>( Arrays.asList( SerialPort.getCommPorts() ) );
    }

    //false wenn der Port unbekannt ist oder nicht geöffnet werden kann
    public boolean connect( String p_PortName, int p_BaudRate, int p_DataBits, int p_StopBits, int p_Parity )
    {
        try
        {
            // Any exception here, from lookup, settings or the failed open below, is passed to
            // every listener, and connect returns false with the previous port field left
            // unchanged.
            SerialPort o_SerialPort = SerialPort.getCommPort( p_PortName );
            o_SerialPort.setComPortParameters( p_BaudRate, p_DataBits, p_StopBits, p_Parity );
            if( !o_SerialPort.openPort() ) throw new IOException( "CommPort " + p_PortName + " cannot be opened" );
            o_SerialPort.addDataListener( this );
            m_SerialPort = o_SerialPort;
        }
        catch( Exception ex )
        {
            for( CommSerialPortEventListener o_Listener : m_CommSerialPortEventListeners ) o_Listener.eventCommSerialPortException( ex );
            return false;
        }
        for( CommSerialPortEventListener o_Listener : m_CommSerialPortEventListeners ) o_Listener.eventCommSerialPortConnection( RXTX_Connection.CONNECTION_CONNECTED );
        return true;
    }

    public void disconnect()
    {
        SerialPort o_SerialPort = m_SerialPort;
        if( o_SerialPort == null ) return;
        // Cleared before closing, so write returns -1 from this point on; a second call finds null
        // and fires no status.
        m_SerialPort = null;
        o_SerialPort.closePort();
        for( CommSerialPortEventListener o_Listener : m_CommSerialPortEventListeners ) o_Listener.eventCommSerialPortConnection( RXTX_Connection.CONNECTION_NONE );
    }

    public boolean isConnected()
    {
        SerialPort o_SerialPort = m_SerialPort;
        return o_SerialPort != null && o_SerialPort.isOpen();
    }

    public int write( byte[] p_Bytes, int p_Length )
    {
        SerialPort o_SerialPort = m_SerialPort;
        if( o_SerialPort == null ) return -1;
        return o_SerialPort.writeBytes( p_Bytes, p_Length );
    }

    public SerialPort getCommPort()
    {
        return m_SerialPort;
    }

    public void addCommSerialPortEventListener( CommSerialPortEventListener p_CommSerialPortEventListener )
    {
        if( p_CommSerialPortEventListener != null ) m_CommSerialPortEventListeners.addIfAbsent( p_CommSerialPortEventListener );
    }

    public void removeCommSerialPortEventListener( CommSerialPortEventListener p_CommSerialPortEventListener )
    {
        m_CommSerialPortEventListeners.remove( p_CommSerialPortEventListener );
    }

    @Override
    public int getListeningEvents()
    {
        // Only data-received events are subscribed, so getReceivedData carries the bytes.
        return SerialPort.LISTENING_EVENT_DATA_RECEIVED;
    }

    @Override
    public void serialEvent( SerialPortEvent p_SerialPortEvent )
    {
        CommSerialPortEvent o_CommSerialPortEvent = new CommSerialPortEvent( p_SerialPortEvent );
        byte[] arrayBytes = p_SerialPortEvent.getReceivedData();
        for( CommSerialPortEventListener o_Listener : m_CommSerialPortEventListeners )
        {
            o_Listener.eventCommSerialPortComm( o_CommSerialPortEvent );
            if( arrayBytes != null ) o_Listener.eventCommSerialPortDataReceived( arrayBytes, arrayBytes.length );
        }
    }
}
