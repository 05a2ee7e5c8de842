/*
 * Keeps a static registry of devices of type USB or Lan, each wrapping one RXTX_Connection, and
 * exposes it both through static methods and as a Swing table model. Constructing a device
 * registers it in two static table models. The device reports name, connection and close changes
 * through its property change support, and the nested table model listens so it can refresh or
 * drop the matching row. Received bytes go from eventDataReceived to a static list of message
 * listeners. save and load stream every device with writeExternal and readExternal, and a
 * background thread can run connectAll again and again to reconnect devices not closed by hand.
 */
package ValdeRel;

import LanguageTools.LiveLanguagePackage.LiveLanguage;
import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import SPITClientGUI.SPITType_RXTX_Devices_TableModel;

import SwingModelPackage.SinglePropertyChangeSupport;
import SwingModelPackage.TableAndListModel;

import SwingToolTipPackage.PopUpToolTip;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

public class RXTX_Device
    implements Externalizable
{
    /**
     * Format version written first by writeExternal; readExternal reads the two message strings
     * only when the stored value is at least 2.
     */
    static public final int SOFTWAREVERSIO = 2;
    /**
     * Values of m_DeviceType for CommDevice and LANDevice connections; they are also written to
     * the stream, where readExternal uses them to pick the connection class.
     */
    static public final String     RXTX_DEVICETYPE_USB = "USB";
    static public final String     RXTX_DEVICETYPE_LAN = "Lan";

    /**
     * Property names fired by each device; RXTX_Device_TableModel.propertyChange refreshes the row
     * on the first two and removes the device on PROP_DEVICE_CLOSE.
     */
    static public String PROP_DEVICE_NAME = "rxtx_device_name";
    static public String PROP_DEVICE_CONNECTION = "rxtx_device_connection";
    static public String PROP_DEVICE_CLOSE = "rxtx_device_close";

    /**
     * Both models receive every constructed device; the index lookups use the first model, the ID
     * lookup uses the second.
     */
    static public RXTX_Device_TableModel s_RXTX_Device_TableModel = new RXTX_Device_TableModel();
    static public SPITType_RXTX_Devices_TableModel s_SPITType_RXTX_Devices_TableModel = new SPITType_RXTX_Devices_TableModel();

    static public int getRXTX_DeviceCount()
    {
        return(s_RXTX_Device_TableModel.size());
    }
    /**
     * Negative indexes give null; any other index is passed to the model's get.
     */
    static public RXTX_Device getRXTX_Device(int p_Index)
    {
        if(p_Index < 0)
        {
            return(null);
        }
        return(s_RXTX_Device_TableModel.get(p_Index));
    }
    /**
     * A null ID gives null without asking the model.
     */
    static public RXTX_Device getRXTX_Device(String p_ID)
    {
        if(p_ID == null) return(null);
        return(s_SPITType_RXTX_Devices_TableModel.getRXTX_Device(p_ID));
    }
    /**
     * Counts down because each close fires PROP_DEVICE_CLOSE, which makes the table model remove
     * that device and shift later indexes down; walking from the end means no device is skipped.
     */
    static public void closeAll()
    {
        for(int intDevice=s_RXTX_Device_TableModel.size() -1;intDevice>= 0; intDevice--)
        {
            RXTX_Device o_RXTX_Device = s_RXTX_Device_TableModel.getRXTX_Device(intDevice);
            if(o_RXTX_Device != null)
            {
                o_RXTX_Device.close();
            }
        }
    }
    /**
     * Writes the devices in table order in exactly the layout that load reads back, so the two
     * must change together.
     */
    static public void save(ObjectOutputStream out)
        throws IOException
    {
        // The count is written first so load knows how many device records follow.
        int intDeviceCount = s_RXTX_Device_TableModel.size();
        out.writeInt(intDeviceCount);
        for(int intDevice=0;intDevice< intDeviceCount; intDevice++)
        {
            RXTX_Device o_RXTX_Device = s_RXTX_Device_TableModel.getRXTX_Device(intDevice);
            o_RXTX_Device.writeExternal(out);
        }
    }
    /**
     * Reads the count and then that many device records. Each new RXTX_Device registers itself in
     * its constructor, so loaded devices are added after any already in the registry; nothing is
     * cleared first.
     */
    static public void load(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        int intDeviceCount = in.readInt();
        for(int intDevice=0;intDevice< intDeviceCount; intDevice++)
        {
            RXTX_Device o_RXTX_Device = new RXTX_Device();
            o_RXTX_Device.readExternal(in);
        }
    }
    /**
     * Only devices that are neither connected nor flagged as manually disconnected are asked to
     * connect. A freshly constructed device starts flagged, so it is skipped until readExternal or
     * a CONNECTED status clears the flag.
     */
    static public void connectAll()
    {
        int intDeviceCount = getRXTX_DeviceCount();
        for(int intDevice=0;intDevice< intDeviceCount; intDevice++)
        {
            RXTX_Device o_RXTX_Device = getRXTX_Device(intDevice);
            if(o_RXTX_Device != null && o_RXTX_Device.getIsConnected() == false && o_RXTX_Device.getManuallyDisconnected() == false)
            {
                o_RXTX_Device.connect();
            }
        }
    }
    /**
     * Milliseconds the auto-connection thread waits between connectAll rounds; it is read at each
     * wait, so a change applies from the next pause.
     */
    static public int s_AutoConnection_Pause = 5000;
    /**
     * Running flag for the loop; s_Thread_AutoConnection names the one thread allowed to keep
     * looping, and s_SyncAutoConection is both the wait monitor and the lock held during each
     * timed connectAll.
     */
    static public boolean s_AutoConnection = false;
    static public Thread s_Thread_AutoConnection = null;
    static public final Object s_SyncAutoConection = new Object();
    /**
     * Returns at once if already running. Otherwise the new thread connects once right away, then
     * waits the pause and connects again, until stopAutoConnection clears the flag or a newer
     * thread takes its place.
     */
    static public void startAutoConnection()
    {
        if(s_AutoConnection == true) return;
        s_AutoConnection = true;
        Runnable o_RunnableAutoConnection = new Runnable(){ public void run()
        {
            connectAll();
            // A thread that a stop and a quick new start have replaced leaves its loop.
            while(s_AutoConnection && s_Thread_AutoConnection == Thread.currentThread())
            {
                synchronized(s_SyncAutoConection)
                {
                    try
                    {
                        // wait releases the monitor while sleeping, so stopAutoConnection can
                        // enter and notify; an interrupt or early wakeup only ends this pause.
                        s_SyncAutoConection.wait(s_AutoConnection_Pause);
                    }catch(Exception ex0)
                    {
                    }
                    // Rechecked after waking because a stop wakes the thread and it must not
                    // connect once more on its way out. connectAll runs with the monitor held, so
                    // a stopAutoConnection call blocks until the running round ends.
                    if(s_AutoConnection && s_Thread_AutoConnection == Thread.currentThread())
                    {
                        connectAll();
                    }
                }
            }
            // Clears the shared reference only if it still names this thread, so a thread ending
            // late does not erase a replacement started meanwhile.
            if(s_Thread_AutoConnection == Thread.currentThread()) s_Thread_AutoConnection = null;
        }};
        s_Thread_AutoConnection = new Thread(o_RunnableAutoConnection);
        s_Thread_AutoConnection.start();
    }
    /**
     * Clears the flag and wakes the waiting thread so it exits without sitting out the rest of the
     * pause; it does not wait for the thread to finish.
     */
    static public void stopAutoConnection()
    {
        s_AutoConnection = false;
        synchronized(s_SyncAutoConection)
        {
            s_SyncAutoConection.notifyAll();
        }
    }

    /**
     * Loaded once when the class initializes, from classpath resources, and shared by every device
     * and table cell.
     */
    static public ImageIcon s_Icon = new ImageIcon(RXTX_Device.class.getResource("/IconsPackage/icon.png"));
    static public ImageIcon s_Icon_USB = new ImageIcon(RXTX_Device.class.getResource("/IconsPackage/USBPlug.png"));
    static public ImageIcon s_Icon_LAN = new ImageIcon(RXTX_Device.class.getResource("/IconsPackage/LANPlug.png"));
    static public ImageIcon s_Icon_Connected    = new ImageIcon(RXTX_Device.class.getResource("/IconsPackage/Icon_Connected.png"));
    static public ImageIcon s_Icon_Disconnected = new ImageIcon(RXTX_Device.class.getResource("/IconsPackage/Icon_Disconnected.png"));

    /**
     * Registering here means every new RXTX_Device, including those created by load, appears in
     * the device list at once, with the table model subscribed to its changes.
     */
    public RXTX_Device()
    {
        initMembers();
        s_RXTX_Device_TableModel.addRXTX_Device(this);
        s_SPITType_RXTX_Devices_TableModel.addRXTX_Device(this);
    }
    /**
     * Defaults: empty messages and type, a random UUID as ID, and the manual flag set so
     * connectAll ignores the device until it has connected once or been loaded.
     */
    private void initMembers()
    {
        m_MessageConected = "";
        m_MessageClosing = "";
        m_DeviceType = "";
        m_ID = UUID.randomUUID().toString();
        m_Name = "RXTX_Device";
        m_ManuallyDisconnected = true;
        m_PropertyChangeSupport = new SinglePropertyChangeSupport(this);
        m_ConnectionStatusOld = RXTX_Connection.CONNECTION_NONE;
    }
    /**
     * Sets the manual flag first so auto-connection will not reopen the device, then fires
     * PROP_DEVICE_CLOSE (old value this, new null) before clearing listeners; in the other order
     * the table row would stay.
     */
    public void close()
    {
        m_ManuallyDisconnected = true;
        disconnect();
        if(m_PropertyChangeSupport != null)
        {
            m_PropertyChangeSupport.firePropertyChange(PROP_DEVICE_CLOSE,this,null);
            m_PropertyChangeSupport.clear();
        }
    }
    /**
     * False when no connection is attached; otherwise the connection's own result.
     */
    public boolean connect()
    {
        if(m_RXTX_Connection == null) return(false);
        return(m_RXTX_Connection.connect());
    }
    public void disconnect()
    {
        if(m_RXTX_Connection == null) return;
        m_RXTX_Connection.disconnect();
    }
    public String getDeviceType()
    {
        return(m_DeviceType);
    }
    /**
     * Returns false for null or an unchanged ID; unlike setName it fires no event.
     */
    public boolean setID(String p_ID)
    {
        if(p_ID == null) return(false);
        if(p_ID.equals(m_ID)) return(false);
        m_ID = p_ID;
        return(true);
    }
    public String getID()
    {
        return(m_ID);
    }
    /**
     * Package-private; edits in the name column reach it through setValue. Returns false for null
     * or an unchanged name, otherwise fires PROP_DEVICE_NAME so the table repaints the row.
     */
    boolean setName(String p_Name)
    {
        if(p_Name == null) return(false);
        if(p_Name.equals(m_Name)) return(false);
        String stringOldName = m_Name;
        m_Name = p_Name;
        m_PropertyChangeSupport.firePropertyChange(PROP_DEVICE_NAME,stringOldName,m_Name);
        return(true);
    }
    public String getName()
    {
        return(m_Name);
    }
    /**
     * The type must equal a constant exactly, so any other value, including the initial empty
     * type, gives no icon.
     */
    public Icon getIcon()
    {
        switch(m_DeviceType)
        {
            case RXTX_DEVICETYPE_USB:
                return(s_Icon_USB);
            case RXTX_DEVICETYPE_LAN:
                return(s_Icon_LAN);
            default:
                return(null);
        }
    }
    /**
     * Returns false when the same instance is passed again. The type follows the connection
     * subclass; a null or other connection keeps the previous type. The event carries false and
     * true rather than statuses, and the table model only looks at the property name.
     */
    public boolean setRXTX_Connection(RXTX_Connection p_RXTX_Connection)
    {
        if(p_RXTX_Connection == m_RXTX_Connection) return(false);
        m_RXTX_Connection = p_RXTX_Connection;
        if(p_RXTX_Connection instanceof RXTX_Connection_CommDevice)
        {
            m_DeviceType = RXTX_DEVICETYPE_USB;
        } else
        if(p_RXTX_Connection instanceof RXTX_Connection_LANDevice)
        {
            m_DeviceType = RXTX_DEVICETYPE_LAN;
        }
        m_PropertyChangeSupport.firePropertyChange(PROP_DEVICE_CONNECTION,false,true);
        return(true);
    }
    public RXTX_Connection getRXTX_Connection()
    {
        return(m_RXTX_Connection);
    }
    /**
     * Null becomes empty; an empty message is not sent on connect, and both strings stay non-null
     * as writeUTF in writeExternal needs.
     */
    public void setMessageConnected(String p_Message)
    {
        if(p_Message == null)
        {
            p_Message = "";
        }
        m_MessageConected = p_Message;
    }
    public String getMessageConnected()
    {
        return(m_MessageConected);
    }
    public void setMessageClosing(String p_Message)
    {
        if(p_Message == null)
        {
            p_Message = "";
        }
        m_MessageClosing = p_Message;
    }
    public String getMessageClosing()
    {
        return(m_MessageClosing);
    }
    /**
     * Fires the change from the last reported status to this one, then stores it so the next event
     * carries the right old value. Reaching CONNECTED clears the manual flag, so a later drop is
     * retried by connectAll, and sends the connect message if one is set. Always returns true.
     */
    public boolean eventConnectionStatus(int p_ConnectionStatus)
    {
        m_PropertyChangeSupport.firePropertyChange(PROP_DEVICE_CONNECTION,m_ConnectionStatusOld,p_ConnectionStatus);
        m_ConnectionStatusOld = p_ConnectionStatus;
        if(p_ConnectionStatus == RXTX_Connection.CONNECTION_CONNECTED)
        {
            m_ManuallyDisconnected = false;
            if(m_MessageConected.length() > 0)
            {
                sendMessage(m_MessageConected);
            }
        }
        return(true);
    }    
    public boolean getIsConnected()
    {
        if(m_RXTX_Connection == null) return(false);
        return(m_RXTX_Connection.getIsConnected());
    }
    public void setManuallyDisconnected(boolean p_ManuallyDisconnected)
    {
        m_ManuallyDisconnected = p_ManuallyDisconnected;
    }
    public boolean getManuallyDisconnected()
    {
        return(m_ManuallyDisconnected);
    }
    /**
     * Only the first p_DataLenght bytes are valid; the same array is handed to every listener.
     */
    public void eventDataReceived(byte[] p_BytesReadenAll,int p_DataLenght)
    {
        RXTX_Device.notifyRXTXMessageReceived(this,p_BytesReadenAll,p_DataLenght);
    }
    /**
     * Refuses to send when no connection is attached or it is not connected.
     */
    public boolean sendMessage(byte[] p_MessageBytes,int p_DataLenght)
    {
        if(m_RXTX_Connection == null) return(false);
        if(m_RXTX_Connection.getIsConnected() == false) return(false);
        return(m_RXTX_Connection.sendMessage(p_MessageBytes,p_DataLenght));
    }
    /**
     * Returns false for null, no connection, not connected, or empty text; otherwise only the last
     * chunk's send result is returned.
     */
    public boolean sendMessage(String p_String)
    {
        if(p_String == null) return(false);
        if(m_RXTX_Connection == null) return(false);
        if(m_RXTX_Connection.getIsConnected() == false) return(false);
        boolean boolSended = false;
        // long texts are sent in chunks
        while(p_String.length() > 0)
        {
            String stringSubString = null;
            // Text longer than 512 characters is cut into 511-character chunks: 1200 characters go
            // out as 511, 511 and 178, while exactly 512 goes out whole. Chunks count characters,
            // so their byte length depends on the charset.
            if(p_String.length() > 512)
            {
                stringSubString = p_String.substring(0,511);
            }else
            {
                stringSubString = p_String;
            }
            p_String = p_String.substring(stringSubString.length());
            byte[] arrayBytes = stringSubString.getBytes(RXTXMessageObject.s_Charset);
            boolSended = m_RXTX_Connection.sendMessage(arrayBytes,arrayBytes.length);
        }
        return(boolSended);
    }
    protected String m_MessageConected;
    protected String m_MessageClosing;
    protected String m_DeviceType;
    protected String m_ID;
    protected String m_Name;
    protected RXTX_Connection m_RXTX_Connection;
    /**
     * Last status passed to eventConnectionStatus, starting at CONNECTION_NONE.
     */
    protected int m_ConnectionStatusOld;
    /**
     * True while the device must not be reconnected automatically; set by initMembers and close,
     * cleared on CONNECTED and at the end of readExternal.
     */
    protected boolean m_ManuallyDisconnected;
    protected Charset m_Charset;
    /**
     * Cleared by close, after which events reach no listener.
     */
    protected SinglePropertyChangeSupport m_PropertyChangeSupport;
    /**
     * Null listeners are ignored.
     */
    public void addPropertyChangeListener(PropertyChangeListener p_PropertyChangeListener)
    {
        if(p_PropertyChangeListener == null) return;
        if(m_PropertyChangeSupport != null)
        {
            m_PropertyChangeSupport.addPropertyChangeListener(p_PropertyChangeListener);
        }
    }
    public void removePropertyChangeListener(PropertyChangeListener p_PropertyChangeListener)
    {
        if(m_PropertyChangeSupport != null)
        {
            m_PropertyChangeSupport.removePropertyChangeListener(p_PropertyChangeListener);
        }
    }
    /**
     * Receives the bytes read from any device; p_DataLenght gives the valid prefix of the array.
     */
    static public interface RXTXMessageListener
    {
        public void eventMessageReceived(RXTX_Device p_RXTX_Device,byte[] p_BytesReadenAll,int p_DataLenght);
    }
    /**
     * Shared by all devices and guarded by s_SyncMessageListener; the contains check keeps a
     * listener from being held twice.
     */
    static private ArrayList<RXTXMessageListener> s_MessageListeners = new ArrayList<RXTXMessageListener>();
    static private final Object s_SyncMessageListener = new Object();
    static public void addRXTXMessageListener(RXTXMessageListener p_RXTXMessageListener)
    {
        if(p_RXTXMessageListener == null) return;
        synchronized(s_SyncMessageListener)
        {
            if(s_MessageListeners.contains(p_RXTXMessageListener))
            {
            } else
            {
                s_MessageListeners.add(p_RXTXMessageListener);
            }
        }
    }
    static public void removeRXTXMessageListener(RXTXMessageListener p_RXTXMessageListener)
    {
        if(p_RXTXMessageListener == null) return;
        synchronized(s_SyncMessageListener)
        {
            s_MessageListeners.remove(p_RXTXMessageListener);
        }
    }
    /**
     * Drops null data and non-positive lengths and returns early when no listener is registered.
     * Listeners run on the caller's thread in order of registration and may add or remove
     * listeners without changing the current round.
     */
    static public void notifyRXTXMessageReceived(RXTX_Device p_RXTX_Device,byte[] p_BytesReadenAll,int p_DataLenght)
    {
        if(p_BytesReadenAll == null) return;
        if(p_DataLenght <= 0) return;
        ArrayList<RXTXMessageListener> o_MessageListeners = null;
        // copy the listeners so they are called outside the lock
        synchronized(s_SyncMessageListener)
        {
            if(s_MessageListeners.size() <= 0) return;
            o_MessageListeners = new ArrayList<>(s_MessageListeners.size());
            o_MessageListeners.addAll(s_MessageListeners);
        }
        for(int intListener=0;intListener<o_MessageListeners.size();intListener++)
        {
            RXTXMessageListener o_RXTXMessageListener = o_MessageListeners.get(intListener);
            if(o_RXTXMessageListener != null)
            {
                o_RXTXMessageListener.eventMessageReceived(p_RXTX_Device,p_BytesReadenAll,p_DataLenght);
            }
        }
    }

    /**
     * Orders devices by name ignoring case; a null on either side counts as equal.
     */
    public static class RXTX_Device_Comparator
        implements Comparator<RXTX_Device>
    {
        public int compare(RXTX_Device o1, RXTX_Device o2)
        {
            if(o1 == null) return(0);
            if(o2 == null) return(0);
            return(o1.getName().compareToIgnoreCase(o2.getName()));
        }
    }    
    public static RXTX_Device_Comparator s_RXTX_Device_Comparator = new RXTX_Device_Comparator();    
    /**
     * Row model for the device table: one row per device in three columns, with icons in the type
     * and connection cells. It listens to each added device to keep its row current or drop it on
     * close.
     */
    static public class RXTX_Device_TableModel
        extends TableAndListModel<RXTX_Device> implements PropertyChangeListener
    {
        static public final int COLUMNCOUNT            = 3;
        static public final int COLUMNINDEX_DEVICETYPE = 0;
        static public final int COLUMNINDEX_DEVICENAME = 1;
        static public final int COLUMNINDEX_DEVICECONNECTION = 2;
        /**
         * Header titles read by getColumnName on each call; the type column's title is empty.
         */
        @LiveLanguageString static public String COLUMN_DEVICETYPE = "";
        @LiveLanguageString static public String COLUMN_DEVICENAME = "Name";
        @LiveLanguageString static public String COLUMN_DEVICECONNECTION = "Connection";
        /**
         * Renderers kept so getValue can set the icons of the type and connection cells; both stay
         * null until finishJTable has run, so the table must be finished before those columns are
         * drawn.
         */
        private TableCellEditorRenderer_String m_TableCellRenderer_DeviceType;
        private TableCellEditorRenderer_String m_TableCellRenderer_Connection;
        /**
         * Guards the ID scan and the value and icon work in getValue.
         */
        private final Object m_SyncObject = new Object();
        public RXTX_Device_TableModel()
        {
            super(false);
            initMembers();
            LiveLanguage.addLanguageListener(this,"SPIT_RXTX");
        }
        private void initMembers()
        {
        }
        /**
         * Builds a row sorter that compares all three columns as strings and hands it to the base
         * class, caps the type column at 80 pixels, and gives each column one
         * TableCellEditorRenderer_String used for both drawing and editing.
         */
        public void finishJTable(JTable p_JTable)
        {
            if(p_JTable == null) return;
            TableRowSorter o_TableRowSorter = new TableRowSorter<>(this);
            o_TableRowSorter.setComparator(COLUMNINDEX_DEVICETYPE, TableAndListModel.getStringComparator_Normal());
            o_TableRowSorter.setComparator(COLUMNINDEX_DEVICENAME, TableAndListModel.getStringComparator_Normal());
            o_TableRowSorter.setComparator(COLUMNINDEX_DEVICECONNECTION, TableAndListModel.getStringComparator_Normal());
            super.finishJTable(p_JTable, o_TableRowSorter, null);
            TableColumnModel o_TableColumnModel = p_JTable.getColumnModel();
            TableColumn o_TableColumn = o_TableColumnModel.getColumn(COLUMNINDEX_DEVICETYPE);
            if(o_TableColumn != null)
            {
                o_TableColumn.setMaxWidth(80);
                TableCellEditorRenderer_String o_TableCellEditorRenderer_String = new TableCellEditorRenderer_String();
                o_TableCellEditorRenderer_String.setIconAutomatic(1);
                o_TableCellEditorRenderer_String.setHorizontalAlignment(SwingConstants.LEADING);
                o_TableCellEditorRenderer_String.setToolTipText_Automatic(2);
                o_TableCellEditorRenderer_String.setToolTipTextAt(false, false);
                o_TableColumn.setCellEditor(o_TableCellEditorRenderer_String);
                o_TableColumn.setCellRenderer(o_TableCellEditorRenderer_String);
                m_TableCellRenderer_DeviceType = o_TableCellEditorRenderer_String;
            }
            o_TableColumn = o_TableColumnModel.getColumn(COLUMNINDEX_DEVICENAME);
            if(o_TableColumn != null)
            {
                TableCellEditorRenderer_String o_TableCellEditorRenderer_String = new TableCellEditorRenderer_String();
                o_TableCellEditorRenderer_String.setHorizontalAlignment(SwingConstants.CENTER);
                o_TableCellEditorRenderer_String.setToolTipText_Automatic(2);
                o_TableCellEditorRenderer_String.setToolTipTextAt(false, true);
                o_TableColumn.setCellEditor(o_TableCellEditorRenderer_String);
                o_TableColumn.setCellRenderer(o_TableCellEditorRenderer_String);
            }
            o_TableColumn = o_TableColumnModel.getColumn(COLUMNINDEX_DEVICECONNECTION);
            if(o_TableColumn != null)
            {
                TableCellEditorRenderer_String o_TableCellEditorRenderer_String = new TableCellEditorRenderer_String();
                o_TableCellEditorRenderer_String.setToolTipText_Automatic(2);
                o_TableCellEditorRenderer_String.setHorizontalAlignment(SwingConstants.CENTER);
                o_TableCellEditorRenderer_String.setToolTipTextAt(false, true);
                o_TableColumn.setCellEditor(o_TableCellEditorRenderer_String);
                o_TableColumn.setCellRenderer(o_TableCellEditorRenderer_String);
                m_TableCellRenderer_Connection = o_TableCellEditorRenderer_String;
            }
            // Every finished table shares the one popup menu instance from PopUpToolTip.
            p_JTable.setComponentPopupMenu(PopUpToolTip.getSelfReference());
        }
        /**
         * True when the ID scan finds a device; a null ID gives false, which also keeps
         * getRXTX_Device from being called with null.
         */
        public boolean contains(String p_ID)
        {
            if(p_ID == null) return false;
            RXTX_Device o_RXTX_Device = getRXTX_Device(p_ID);
            if(o_RXTX_Device == null) return false;
            return(true);
        }
        /**
         * Linear scan returning the first device with an equal ID; p_ID must not be null because
         * equals is called on it.
         */
        public RXTX_Device getRXTX_Device(String p_ID)
        {
            synchronized(m_SyncObject)
            {
                for(int intDevice=0;intDevice<size();intDevice++)
                {
                    RXTX_Device o_RXTX_Device = get(intDevice);
                    if(o_RXTX_Device != null)
                    {
                        if(p_ID.equals(o_RXTX_Device.getID()))
                        {
                            return o_RXTX_Device;
                        }
                    }
                }
                return null;
            }
        }
        /**
         * Subscribes to the device only when add reports it was added, so a refused add leaves no
         * listener behind.
         */
        public void addRXTX_Device(RXTX_Device p_RXTX_Device)
        {
            if(p_RXTX_Device == null) return;
            if(add(p_RXTX_Device))
            {
                p_RXTX_Device.addPropertyChangeListener(this);
            }
        }
        /**
         * Unsubscribes only when remove reports the device was there.
         */
        public void removeRXTX_Device(RXTX_Device p_RXTX_Device)
        {
            if(p_RXTX_Device == null) return;
            if(remove(p_RXTX_Device))
            {
                p_RXTX_Device.removePropertyChangeListener(this);
            }
        }
        /**
         * A null table or device is ignored; the selection itself is handled by the base class.
         */
        public void addSelectedRXTX_Device(JTable p_JTable,RXTX_Device p_RXTX_Device)
        {
            if(p_JTable == null) return;
            if(p_RXTX_Device == null) return;
            super.addSelectedElement(p_JTable, p_RXTX_Device);
        }
        public void removeSelectedRXTX_Device(JTable p_JTable,RXTX_Device p_RXTX_Device)
        {
            if(p_JTable == null) return;
            if(p_RXTX_Device == null) return;
            super.removeSelectedElement(p_JTable,p_RXTX_Device);
        }
        public RXTX_Device getRXTX_Device(int p_Index)
        {
            if(p_Index < 0)
            {
                return(null);
            }
            return(super.get(p_Index));
        }
        @Override
        public int getColumnCount()
        {
            return(COLUMNCOUNT);
        }
        @Override
        public String getColumnName(int col)
        {
            switch(col)
            {
                case COLUMNINDEX_DEVICETYPE:
                    return(COLUMN_DEVICETYPE);
                case COLUMNINDEX_DEVICENAME:
                    return(COLUMN_DEVICENAME);
                case COLUMNINDEX_DEVICECONNECTION:
                    return(COLUMN_DEVICECONNECTION);
                default:
                    return("");
            }
        }
        /**
         * Returns a cell's text and, for the type and connection columns, sets the icon on that
         * column's shared renderer, so the icon matches the device read last. A device without a
         * connection shows empty connection text and leaves that icon unchanged; unknown columns
         * give empty text.
         */
        @Override
        public Object getValue(RXTX_Device p_RXTX_Device,int columnIndex)
        {
            String stringValue = "";
            synchronized(m_SyncObject)
            {
                if(p_RXTX_Device == null) return(stringValue);
                RXTX_Connection o_RXTX_Connection = p_RXTX_Device.getRXTX_Connection();
                switch(columnIndex)
                {
                    case COLUMNINDEX_DEVICETYPE:
                        stringValue = p_RXTX_Device.getDeviceType();
                        if(p_RXTX_Device.getRXTX_Connection() instanceof RXTX_Connection_CommDevice)
                        {
                            m_TableCellRenderer_DeviceType.setIcon(RXTX_Device.s_Icon_USB);
                        } else
                        if(p_RXTX_Device.getRXTX_Connection() instanceof RXTX_Connection_LANDevice)
                        {
                            m_TableCellRenderer_DeviceType.setIcon(RXTX_Device.s_Icon_LAN);
                        }else
                        {
                            m_TableCellRenderer_DeviceType.setIcon(null);
                        }
                        break;
                    case COLUMNINDEX_DEVICENAME:
                        stringValue = p_RXTX_Device.getName();
                        break;
                    case COLUMNINDEX_DEVICECONNECTION:
                        if(o_RXTX_Connection == null) return("");
                        stringValue = o_RXTX_Connection.getConnectionString();
                        if(o_RXTX_Connection.getIsConnected())
                        {
                            m_TableCellRenderer_Connection.setIcon(RXTX_Device.s_Icon_Connected);
                        }else
                        {
                            m_TableCellRenderer_Connection.setIcon(RXTX_Device.s_Icon_Disconnected);
                        }
                        break;
                }
            }
            return(stringValue);
        }
        /**
         * Only the name column can be edited; its edits return through setValue.
         */
        @Override
        public boolean isCellEditable(int row, int col)
        {
            switch(col)
            {
                case COLUMNINDEX_DEVICETYPE:
                    return(false);
                case COLUMNINDEX_DEVICENAME:
                    return(true);
                case COLUMNINDEX_DEVICECONNECTION:
                    return(false);
                default:
                    return(false);
            }
        }
        /**
         * Only the name column is written; the value is cast to String, and setName ignores null
         * or unchanged names and otherwise fires the event that refreshes this row.
         */
        @Override
        public void setValue(RXTX_Device p_RXTX_Device, Object value, int col)
        {
            synchronized(m_SyncObject)
            {
                if(p_RXTX_Device == null) return;
            }
            switch(col)
            {
                case COLUMNINDEX_DEVICENAME:
                {
                    String stringValue = (String) value;
                    p_RXTX_Device.setName(stringValue);
                }
                break;
            }
        }
        /**
         * Name and connection events refresh the sending device's row; a close event removes the
         * device from this model and unsubscribes, just before close clears all of the device's
         * listeners.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if(evt.getSource() instanceof RXTX_Device)
            {
                RXTX_Device o_RXTX_Device = (RXTX_Device)evt.getSource();
                if(RXTX_Device.PROP_DEVICE_NAME.equals(evt.getPropertyName()))
                {
                    changedElement(o_RXTX_Device);
                } else
                if(RXTX_Device.PROP_DEVICE_CONNECTION.equals(evt.getPropertyName()))
                {
                    changedElement(o_RXTX_Device);
                } else
                if(RXTX_Device.PROP_DEVICE_CLOSE.equals(evt.getPropertyName()))
                {
                    removeRXTX_Device(o_RXTX_Device);
                }
            }
        }
    }

    /**
     * Layout: version int, then type, ID and name as UTF, then the connection's data if a
     * connection is attached, then the connect and closing messages. readExternal relies on the
     * type to know whether connection data follows.
     */
    @Override
    public void writeExternal(ObjectOutput out)
        throws IOException
    {
        out.writeInt(SOFTWAREVERSIO);
        out.writeUTF(m_DeviceType);
        out.writeUTF(m_ID);
        out.writeUTF(m_Name);
        // The connection writes its own data between the name and the messages. A device
        // without a connection writes none, as its empty type tells readExternal.
        if(m_RXTX_Connection != null) m_RXTX_Connection.writeExternal(out);
        out.writeUTF(m_MessageConected);
        out.writeUTF(m_MessageClosing);
    }

    /**
     * Reads the same layout into a device its constructor has already registered.
     * setRXTX_Connection sets m_DeviceType and fires a connection event before the connection
     * reads its own data. Records below version 2 keep the empty messages from initMembers. At the
     * end the manual flag is cleared so connectAll and auto-connection will try the loaded device.
     */
    @Override
    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        int intSoftwareVersion  = in.readInt();
        String stringDeviceType = in.readUTF();
                m_ID            = in.readUTF();
                m_Name          = in.readUTF();
        // An unknown or empty type reads no connection data, matching a device written without a
        // connection.
        switch(stringDeviceType)
        {
            case RXTX_DEVICETYPE_USB:
            {
                RXTX_Connection o_RXTX_Connection = new RXTX_Connection_CommDevice(this);
                setRXTX_Connection(o_RXTX_Connection);
                o_RXTX_Connection.readExternal(in);
            }
            break;
            case RXTX_DEVICETYPE_LAN:
            {
                RXTX_Connection o_RXTX_Connection = new RXTX_Connection_LANDevice(this);
                setRXTX_Connection(o_RXTX_Connection);
                o_RXTX_Connection.readExternal(in);
            }
            break;
            default:
            break;
        }
        // the connect and closing messages exist since format version 2
        if(intSoftwareVersion >= 2)
        {
            m_MessageConected = in.readUTF();
            m_MessageClosing  = in.readUTF();
        }
        setManuallyDisconnected(false);
    }
}
