/*
 * Links an RXTX_Device to a serial port through a CommSerialPortConnection. The object holds the
 * port name and line settings, and connect opens the port with them after refreshing the shared
 * static port list. While connected it is registered as listener, so status changes and received
 * bytes reach the device. The constructor hands the object to the device. writeExternal and
 * readExternal store the settings in one fixed field order.
 */
package ValdeRel;

import CommListModelPackage.ListModel_SerialPorts;

import LiveCommSerial.CommSerialPortConnection;
import LiveCommSerial.CommSerialPortEvent;
import LiveCommSerial.CommSerialPortEventListener;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class RXTX_Connection_CommDevice extends RXTX_Connection implements CommSerialPortEventListener
{
    /**
     * Written first by writeExternal; readExternal reads this number and discards it, so every
     * stream must still start with an int here.
     */
    public static final int SOFTWAREVERSION = 1;
    
    //diese Liste wird bei jedem Aktualisieren der verfügbaren Ports (bei connect) neu gefüllt
    public static ListModel_SerialPorts s_ListModel_SerialPorts = new ListModel_SerialPorts();
   
    //Standardwerte für Comm/Serial-Port Verbindung
    private int COMM_BAUDRATE = 115200;

    /**
     * Same values as the base-class constants of the same names, which these static fields hide
     * inside this class.
     */
    public static int CONNECTION_NONE = 0;
    public static int CONNECTION_CONNECTED = 1;


    /**
     * Assigned only in initMembers, so after construction the null checks on it in connect,
     * disconnect, getIsConnected and sendMessage never take their early exits.
     */
    private CommSerialPortConnection m_CommSerialPortConnection;
       
    //Comm_Parameter im Objekt
    private String m_CommPortName;
    /**
     * Baud rate, data bits, parity and stop bits are read only by connect, so a change takes
     * effect at the next connect, not on an open port.
     */
    private int m_CommBaudrate;
    private int m_CommDataBits;
    private int m_CommParity;
    private int m_CommStopBits;
    
    /**
     * Only disconnect locks on this, so concurrent disconnect calls run one after another; connect
     * does not take it.
     */
    private final Object m_SyncConnection = new Object();
    
    public RXTX_Connection_CommDevice( RXTX_Device p_RXTX_Device )
    {
        super( p_RXTX_Device );
        // Defaults and the port connection object exist before the object is handed to the device
        // below.
        this.initMembers();
        
        // With a null device the object still works, and every forwarding method just skips the
        // device.
        if( p_RXTX_Device != null ) p_RXTX_Device.setRXTX_Connection( this );
    }

    private void initMembers()
    {       
        m_CommPortName = "";
        m_CommBaudrate = COMM_BAUDRATE;
        m_CommDataBits = 8;
        // The setters validate against the SerialPort constants, so the defaults are taken from them.
        m_CommParity = SerialPort.NO_PARITY;
        m_CommStopBits = SerialPort.ONE_STOP_BIT;
        
        m_CommSerialPortConnection = new CommSerialPortConnection();
    }
   
    public void setComm_Port( String p_CommPortName )
    {
        m_CommPortName = p_CommPortName;
    }
    
    public String getComm_Port()
    {
        return m_CommPortName;
    }
    
    public void setComm_BaudRate( int p_BaudRate )
    {
        m_CommBaudrate = p_BaudRate;
    }
    
    public int getComm_BaudRate()
    {
        return m_CommBaudrate;
    }
    
    /**
     * Returns true only when the value actually changes. An equal value, or anything outside 5 to
     * 8, returns false and keeps the old value: with 8 stored, 7 gives true, 8 gives false and 9
     * gives false.
     */
    public boolean setComm_DataBits( int p_DataBits )
    {
        if( p_DataBits == m_CommDataBits ) return false;
        
        switch( p_DataBits )
        {
            case 5:
            case 6:
            case 7:
            case 8:  
                m_CommDataBits = p_DataBits;
                return true;
            default: return false;
        }
    }
    
    public int getComm_DataBits()
    {
        return m_CommDataBits;
    }
    
    /**
     * Same pattern as the data-bits setter; only the three SerialPort stop-bit constants are
     * accepted, and re-setting the current value returns false.
     */
    public boolean setComm_StopBits( int p_StopBits )
    {
        if( p_StopBits == m_CommStopBits ) return false;
        
        switch( p_StopBits )
        {
            case SerialPort.ONE_STOP_BIT: 
            case SerialPort.ONE_POINT_FIVE_STOP_BITS: 
            case SerialPort.TWO_STOP_BITS:
                m_CommStopBits =  p_StopBits;
                return true;
            default: return false;
        }
    }
    
    public int getComm_StopBits()
    {
        return m_CommStopBits;
    }
    
    /**
     * Same pattern; only the five SerialPort parity constants pass, and re-setting the current
     * value returns false.
     */
    public boolean setComm_Parity( int p_Parity )
    {
        if( p_Parity == m_CommParity ) return false;
        
        switch( p_Parity )
        {
            case SerialPort.NO_PARITY: 
            case SerialPort.ODD_PARITY:
            case SerialPort.EVEN_PARITY:
            case SerialPort.MARK_PARITY:              
            case SerialPort.SPACE_PARITY:
                m_CommParity = p_Parity;
                return true;
            default: return false;
        }
    }

    public int getComm_Parity()
    {
        return m_CommParity;
    }
      
    //Comm-Port-Description und Comm-Port-Name
    public String getConnectionString()
    {
        // When the connection gives no SerialPort, only the configured name is returned. Otherwise
        // it returns the description with the system name in brackets, such as "USB Serial
        // (COM3)".
        SerialPort o_SerialPort = null;
        
        if( m_CommSerialPortConnection != null ) o_SerialPort = m_CommSerialPortConnection.getCommPort();
        if( o_SerialPort == null ) return m_CommPortName;
        
        StringBuilder o_StringBuilder = new StringBuilder();
        o_StringBuilder.append( o_SerialPort.getPortDescription() );
        o_StringBuilder.append( " (" );
        o_StringBuilder.append( o_SerialPort.getSystemPortName() );
        o_StringBuilder.append( ")" );
        
        return o_StringBuilder.toString();
    }
    
    public boolean connect()
    {
        //aktuallisiere Liste aller Ports
        refreshCommPorts();

        // The listener is added before the connect call so that events raised while opening reach
        // this object. It is removed again on failure, so a failed attempt leaves no registration
        // behind.
        CommSerialPortConnection o_CommSerialPortConnection = m_CommSerialPortConnection;
        
        if( o_CommSerialPortConnection == null ) return false;
 
        //über Listener die eingehenden Bytes und andere Ereignisse der Verbindung erhalten
        o_CommSerialPortConnection.addCommSerialPortEventListener( this );
        
        //Verbindung zum Port mit den eingestellten Parametern aufbauen
        boolean boolConnected = o_CommSerialPortConnection.connect(  m_CommPortName, m_CommBaudrate, this.getComm_DataBits(), this.getComm_StopBits(), this.getComm_Parity() );

        //falls Verbindungsaufbau gescheitert Listener entfernen
        if( !boolConnected ) o_CommSerialPortConnection.removeCommSerialPortEventListener( this );

        return boolConnected;
    }
    
    public boolean disconnect()
    {
        synchronized( m_SyncConnection )
        {
            CommSerialPortConnection o_CommSerialPortConnection = m_CommSerialPortConnection;

            // Every path returns true. The closing message goes through the device before the port
            // is closed and the listener dropped.
            if( o_CommSerialPortConnection == null ) return true;

            //wenn letzte Nachricht nicht leer dann sende vor Verbindungsabbau Nachricht an aktuellen Comm_Host
            if( this.getMessageClosing().length() > 0 && m_RXTX_Device != null ) m_RXTX_Device.sendMessage( this.getMessageClosing() );

            //CommSerialPortConnection Verbindung schliessen + Listener entfernen
            o_CommSerialPortConnection.disconnect();
            o_CommSerialPortConnection.removeCommSerialPortEventListener( this );

            return true;

        }
    }
    
    
    public boolean getIsConnected()
    {
        if( m_CommSerialPortConnection == null )return false;
                
        // The open state is taken from the port connection, not from any field here.
        return m_CommSerialPortConnection.isConnected();
    }

    public CommSerialPortConnection getCommSerialPortConnection()
    {
        return m_CommSerialPortConnection;
    }
    
    //->
    //Events die von CommSerialPortConnection geliefert werden
    //wenn sich der verbindungsstatus ändert Event auslösen
    public void eventCommSerialPortConnection( int p_ConnectionStatus )
    {
        // The status value is passed to the device unchanged; nothing happens when there is no
        // device.
        if( m_RXTX_Device != null )m_RXTX_Device.eventConnectionStatus( p_ConnectionStatus );
    }
    
    //allg. Events der Verbindung werden nicht ausgewertet
    public void eventCommSerialPortComm( CommSerialPortEvent p_CommSerialPortEvent ) { }
    
    public void eventCommSerialPortDataReceived( byte[] p_BytesReadenAll, int p_DataLenght )
    {
        // Received bytes and their count are passed to the device as they come.
        if( m_RXTX_Device != null ) m_RXTX_Device.eventDataReceived( p_BytesReadenAll, p_DataLenght );
    }
    
    public void eventCommSerialPortException( Exception p_Exception )
    {
        // Exceptions are only printed to standard output; connection state is not changed here.
        System.out.println( "eventCommSerialPortException" );
        System.out.println( p_Exception.getMessage() );
    }
    //<-
     
    public static void refreshCommPorts()
    {
        //alle verfügbaren Comm_Ports
        ArrayList<SerialPort> o_SerialPorts = CommSerialPortConnection.getSerialPorts();
        
        //alle vorhandenen löschen
        s_ListModel_SerialPorts.clear();
        
        //alle anzeigen
        for( int intPort = 0; intPort < o_SerialPorts.size(); intPort++ )
        {
            // The static list model is shared by all instances and is cleared and refilled on each
            // call. Null entries are skipped, so it holds only real port objects.
            SerialPort o_SerialPort = o_SerialPorts.get( intPort );
            if( o_SerialPort != null )
            {
                s_ListModel_SerialPorts.add( o_SerialPort );
            }
        }
    }

    @Override
    public boolean sendMessage( byte[] p_MessageBytes, int p_DataLenght )
    {
        // Returns false without writing when no port is open. Otherwise it returns true after
        // write, so the result reflects only the open state checked before writing.
        if( m_CommSerialPortConnection == null || !m_CommSerialPortConnection.isConnected() ) return false;             
        m_CommSerialPortConnection.write( p_MessageBytes, p_DataLenght );
        
        return true;	
    }

    
    @Override
    public void writeExternal( ObjectOutput out ) throws IOException
    {
        // Order is version, port name, baud rate, data bits, parity, stop bits; readExternal reads
        // the same order, so both must change together.
        out.writeInt( SOFTWAREVERSION );
        out.writeUTF( m_CommPortName );
        out.writeInt( m_CommBaudrate );
        out.writeInt( m_CommDataBits );
        out.writeInt( m_CommParity );
        out.writeInt( m_CommStopBits );
    }
     
    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
    {
        //Softwareversion überspringen
        in.readInt();    
        // Values are stored directly, bypassing the setters' range checks, so a stream can set any
        // int.
        m_CommPortName = in.readUTF();
        m_CommBaudrate = in.readInt();
        m_CommDataBits = in.readInt();
        m_CommParity = in.readInt();
        m_CommStopBits = in.readInt();
    }
}
