package ValdeRel;

import SwingModelPackage.SinglePropertyChangeSupport;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

//Kommunikation die von Device verwaltet wird


public abstract class RXTX_Connection implements Externalizable
{
    /**
     * Status codes passed to RXTX_Device.eventConnectionStatus. The fields are not final, so any
     * code can reassign them.
     */
    public static int CONNECTION_NONE = 0;
    public static int CONNECTION_CONNECTED = 1;
    
    /**
     * Only the LAN subclass creates this; in the serial subclass it stays null.
     */
    SinglePropertyChangeSupport m_SinglePropertyChangeSupport;
    
    RXTX_Device m_RXTX_Device;
    
    /**
     * The device may be null; every accessor below checks for that before delegating.
     */
    public RXTX_Connection( RXTX_Device p_RXTX_Device )
    {
        m_RXTX_Device = p_RXTX_Device;
    }
 
    public RXTX_Device getRXTX_Device()
    {
        return m_RXTX_Device;
    }

    /**
     * Subclasses report success as a boolean instead of throwing.
     */
    public abstract boolean connect();
    public abstract boolean disconnect();
    public abstract boolean getIsConnected();
    public abstract String getConnectionString();   
        
    //sendet über aktuelle Connection eine Nachricht. true wenn gesendet wurde.
    public abstract boolean sendMessage(byte[] p_MessageBytes, int p_DataLenght);
    
    //Implementierung von Externalizable
    @Override
    public abstract void writeExternal(ObjectOutput out)throws IOException;
    /**
     * Subclasses write a version int first, and readExternal must read fields back in the same
     * order.
     */
    @Override
    public abstract void readExternal(ObjectInput in)throws IOException, ClassNotFoundException;
    
    //gibt es diesbezügliche Einstellung bei RXTX_Device setzen
    //ist kein Device vorhanden wird nichts gesetzt
    public void setManuallyDisconnected( boolean p_ManuallyDisconnected )
    {
        if( m_RXTX_Device != null ) m_RXTX_Device.setManuallyDisconnected( p_ManuallyDisconnected );
    }
    
    //gibt es diesbezügliche Einstellung bei zuständigem RXTX_Device
    //ist kein Device vorhnden wird immer false geliefert
    public boolean getManuallyDisconnected()
    {
        if( m_RXTX_Device != null ) return m_RXTX_Device.getManuallyDisconnected();
        
        return false;
    }
    
    //gibt es diesbezügliche Einstellung bei RXTX_Device setzen
    //ist kein Device vorhanden wird nichts gesetzt
    public void setMessageConnected( String p_MessageConnected )
    {
        if( m_RXTX_Device != null ) m_RXTX_Device.setMessageConnected( p_MessageConnected );
    }
   
    //gibt es diesbezügliche Einstellung bei zuständigem RXTX_Device
    //ist kein Device vorhnden wird ein leerer String geliefert
    public String getMessageConnected()
    {
        // Empty rather than null, so callers can check length() without a null test.
        if( m_RXTX_Device == null ) return "";
        
        return m_RXTX_Device.getMessageConnected();
    }
    
    
    
    //gibt es diesbezügliche Einstellung bei RXTX_Device setzen
    //ist kein Device vorhanden wird nichts gesetzt
    public void setMessageClosing( String p_MessageClosing )
    {
        if( m_RXTX_Device != null ) m_RXTX_Device.setMessageClosing( p_MessageClosing );
    }
   
    //gibt es diesbezügliche Einstellung bei zuständigem RXTX_Device
    //ist kein Device vorhnden wird ein leerer String geliefert
    public String getMessageClosing()
    {
        if( m_RXTX_Device == null ) return "";
        
        return m_RXTX_Device.getMessageClosing();
    }
}
