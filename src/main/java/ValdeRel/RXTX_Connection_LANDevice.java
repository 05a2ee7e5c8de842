/*
 * Manages a network device connection that runs through the shared LANServer rather than a socket
 * of its own. Being connected means being registered in LANServer's list. Registration happens
 * only after an address is resolved and the host answers a reachability probe. Messages go out
 * through LANServer, and incoming datagrams arrive via eventLANDataReceived. checkClient polls
 * reachability and disconnects the device after two failed checks in a row. Only the address and
 * port are persisted.
 */
package ValdeRel;

import CommListModelPackage.ListModel_SerialPorts;

import FendeTra.LANServer;

import SwingModelPackage.SinglePropertyChangeSupport;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.DatagramPacket;
import java.net.InetAddress;

public class RXTX_Connection_LANDevice extends RXTX_Connection
{
    /**
     * readExternal reads this leading int and discards it.
     */
    public static final int SOFTWAREVERSION = 1;
    
    public static final int REACHABLE_TIMEOUT = 3000;
    
    public static ListModel_SerialPorts s_ListModel_SerialPorts = new ListModel_SerialPorts();

    private static final String PARAM_DIVIDER = ";";
        
    //Standardwerte für Comm/Serial-Port Verbindung
    private int COMM_BAUDRATE = 9600;

    /**
     * Null when no name was set or it could not be resolved; connect refuses to run while it is
     * null.
     */
    private InetAddress m_InetAddress;
    private int m_Port;
    /**
     * Cleared on connect and disconnect, and shown first in getConnectionString.
     */
    private String m_HostName;
           
    //boolean, um bei connect() anzuzeigen das versucht wird sich zu verbinden
    private boolean m_JustConnected;
    
    private final Object m_SyncConnection = new Object();
  
    //offene Prüfungen eines nicht erreichbaren Clients
    private int m_CheckCounter;
    
    public RXTX_Connection_LANDevice( RXTX_Device p_RXTX_Device )
    {
        super( p_RXTX_Device );
        this.initMembers();
        
        if( p_RXTX_Device != null ) p_RXTX_Device.setRXTX_Connection( this );
    }

    private void initMembers()
    {       
        m_InetAddress = null;
        m_HostName = "";
        m_Port = 0;
        m_JustConnected = false;
        // Fills the base-class field, which only this subclass creates.
        m_SinglePropertyChangeSupport = new SinglePropertyChangeSupport( this );
        m_CheckCounter = 0;
    }
   
    public void setPort( int p_Port )
    {
        m_Port = p_Port;
    }
    
    public int getPort()
    {
        return m_Port;
    }
    
    //false wenn Adresse nicht auflösbar
    public boolean setInetAddress( String p_Name )
    {
        // A null or empty name clears the stored address and returns false.
        if( p_Name == null || p_Name.length() < 1  )
        {
            m_InetAddress = null;
            return false;
        }
        
        try
        {
            InetAddress o_InetAddress = InetAddress.getByName( p_Name );
            m_InetAddress = o_InetAddress;   
        }
        catch( Exception e )
        {
            m_InetAddress = null;
        }
  
        if( m_InetAddress == null )return false;
        
        return true;
    }
    
    public InetAddress getInetAddress()
    {
        return m_InetAddress;
    }
    
    
    //wenn Verbindung aufgebaut true
    public boolean connect()
    {       
        // Nothing is changed when LANServer is not running. After this point the counter reset,
        // deregistration and NONE status come before the address checks, so even a failed connect
        // leaves the connection deregistered.
        if( !LANServer.isStarted() ) return false;
       
        //Client-Check-Verlauf löschen
        m_CheckCounter = 0;
        
        //zunächst Verbindung fallen lassen
        LANServer.s_SelfReference.removeRXTX_Connection_LANDevice( this );
        
        //Status ggf. zurücksetzen
        m_RXTX_Device.eventConnectionStatus( RXTX_Connection.CONNECTION_NONE );
        
        //wenn keine Adreese vohanden kein Connect
        if( m_InetAddress == null ) return false;
        
        // The probe uses the numeric host address and can block for up to the 2000 ms probe
        // timeout.
        if( !this.isReachable( m_InetAddress.getHostAddress(), m_Port ) ) return false;
        
        m_HostName = "";
        m_JustConnected = true;
        // This registration is what getIsConnected reports from now on.
        LANServer.s_SelfReference.addRXTX_Connection_LANDevice( this );
        
        // A one-byte linefeed message is sent once registered. Its result is not checked, so
        // connect returns true even if this send fails.
        byte[] arrayBytes = new byte[1];
        arrayBytes[0] = (byte)10; //Linefeed
        this.sendMessage( arrayBytes, 1 );
        
        m_RXTX_Device.eventConnectionStatus( RXTX_Connection.CONNECTION_CONNECTED );
             
        return true;	
    }
    
    public boolean disconnect()
    {
        //wenn letzte Nachricht nicht leer dann sende vor Verbindungsabbau Nachricht an aktuellen Comm_Host
        m_HostName = "";    
        // The closing message is sent only while still registered, before the removal below.
        if( this.getIsConnected() && this.getMessageClosing().length() > 0 && m_RXTX_Device != null ) m_RXTX_Device.sendMessage( this.getMessageClosing() );
        
        LANServer.s_SelfReference.removeRXTX_Connection_LANDevice( this );

        m_RXTX_Device.eventConnectionStatus( RXTX_Connection.CONNECTION_NONE );
        return true;
    }
    
    public boolean getIsConnected()
    {
        // Connected state is membership in LANServer's list alone; no network check is made here.
        if( LANServer.s_SelfReference.containsRXTX_Connection_LANDevice( this ) )
        {  
            return true;
        } 
        return false;
    }
    
    //gibt an ob Devive ist recheable.
    public boolean checkClient()
    {
        boolean boolIsReachable = true;
        
        RXTX_Device o_RXTX_Device = m_RXTX_Device;
        InetAddress o_InetAddress = m_InetAddress;
        
        // A disconnected device resets the counter and returns false without probing.
        if(  !o_RXTX_Device.getIsConnected() )
        {
            //wenn kein Isconnected setze Checker fuer Verbindung auf Anfang
            m_CheckCounter = 0;
            return false;   
        } 
        
        boolIsReachable = this.isReachable( o_InetAddress, m_Port );
       
        if( o_RXTX_Device != null )
        {
            if( !boolIsReachable ) 
            {
                //erst nach mehreren fehlgeschlagenen Prüfungen trennen
                if( o_RXTX_Device.getIsConnected() ) m_CheckCounter++;
                // Trace: first failed probe raises the counter to 1 with no action; a second
                // consecutive failure makes it 2 and disconnects. A successful probe in between
                // resets it to 0.
                if( m_CheckCounter > 1 ) o_RXTX_Device.disconnect();
            }
            else 
            {
                m_CheckCounter = 0;
            }
        }
        
        return boolIsReachable;
    }
    
    //prüft ob Client mit InetAddresse antwortet
    public static boolean isReachable( String p_Address, int p_ClientPort )
    {
        boolean boolIsReachable = true;
        
        try
        {
           InetAddress o_InetAddress = InetAddress.getByName( p_Address );    
           boolIsReachable = isReachable( o_InetAddress, p_ClientPort );
        }
        catch( Exception e )
        {
            // A name that cannot be resolved counts as unreachable.
            return false;
        }
        
        return boolIsReachable;
    }
    
    /**
     * Shared by all instances, so probes run one at a time; with several devices each probe waits
     * for the others, each taking up to 2000 ms.
     */
    public static final Object m_SyncReachable = new Object();
    
    public static boolean isReachable( InetAddress p_InetAddress, int p_Port )
    {   
        if( p_InetAddress == null ) return false;
        
        boolean boolIsReachable = true;
    
        try
        {
            synchronized( m_SyncReachable )
            {
                // Exceptions from the probe count as unreachable.
                boolIsReachable = p_InetAddress.isReachable( 2000 ); 
            }
        }
        catch( Exception e )
        {
            boolIsReachable = false;
        }
        
        return boolIsReachable;      
    }
  
    //Events die von RXTX_Connection_LANDevice abstammen
    //empfangene Daten an das Device weiterreichen
    public void eventLANDataReceived( DatagramPacket p_DatagramPacket )
    {
        // getData returns the packet's whole buffer, so getLength is passed along to mark how many
        // bytes are valid.
        if( p_DatagramPacket == null ) return;
        
        if( m_RXTX_Device != null ) m_RXTX_Device.eventDataReceived( p_DatagramPacket.getData(), p_DatagramPacket.getLength() );
    }
    
    @Override
    public String getConnectionString()
    {      
        if( m_InetAddress == null ) return "-";
        
        StringBuilder o_StringBuilder = new StringBuilder();
        o_StringBuilder.append( m_HostName );
        o_StringBuilder.append( " " );
        o_StringBuilder.append( m_InetAddress.getHostAddress() );
        o_StringBuilder.append( " (" );
        o_StringBuilder.append( m_Port );
        o_StringBuilder.append( ")" );
        
        return o_StringBuilder.toString();
    }
    
    /**
     * The result is whatever LANServer.sendMessage reports for this connection.
     */
    @Override
    public boolean sendMessage( byte[] p_MessageBytes, int p_DataLenght )
    {
        //Nachricht direkt über LANServer senden
        return LANServer.sendMessage( this, p_MessageBytes, p_DataLenght );
    }
    
    @Override
    public void writeExternal( ObjectOutput out ) throws IOException
    {
        out.writeInt( SOFTWAREVERSION );
        
        if( m_InetAddress == null )
        {
            out.writeUTF( "" );
        }
        else
        {
             // The numeric address is stored, so reading it back needs no name lookup; an empty
             // string stands for no address.
             out.writeUTF( m_InetAddress.getHostAddress() );
        }
        
        out.writeInt( m_Port );
    }

    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
    {
        //Softwareversion überspringen
        in.readInt();    
        String strInetAddress = in.readUTF();  
        m_Port = in.readInt();
        // An empty stored address leaves m_InetAddress null through the setter's empty-name
        // branch; the setter's result is ignored.
        this.setInetAddress( strInetAddress );
    }
}
