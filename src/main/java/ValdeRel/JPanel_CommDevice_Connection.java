/*
 * Swing panel that edits and drives the serial settings of one RXTX_Device whose connection is an
 * RXTX_Connection_CommDevice: port, baud rate, data bits, stop bits, parity and two message
 * strings. setRXTX_Device copies the connection's settings into the m_Selected_ fields and the
 * combos, and registers the panel as property-change listener on the device and as serial-event
 * listener on the connection. While the user edits, the combo and text handlers keep the
 * m_Selected_ fields current. Connect writes every m_Selected_ value back to the connection and
 * calls connect(); Disconnect calls disconnect(). refreshGUI decides which controls are enabled
 * and visible. Port discovery runs on a worker thread, and the selection step is handed back to
 * the event dispatch thread.
 */
package ValdeRel;

import LanguageTools.LiveLanguagePackage.LiveLanguage;

import LiveCommSerial.CommSerialPortConnection;
import LiveCommSerial.CommSerialPortEvent;
import LiveCommSerial.CommSerialPortEventListener;

import SwingModelPackage.TableAndListModel;

import SwingTextPackage.DocumentFilter_Integer;

import SwingToolTipPackage.PopUpToolTip;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Implements both listener interfaces so that setRXTX_Device can register the same instance on the
 * device and on its serial connection, and unregister it again when the device changes.
 */
public class JPanel_CommDevice_Connection extends javax.swing.JPanel implements PropertyChangeListener,
        CommSerialPortEventListener
{

    /**
     * Display strings for the stop-bits combo. Their list position plus one gives the jSerialComm
     * constant: ONE_STOP_BIT is 1, ONE_POINT_FIVE_STOP_BITS is 2 and TWO_STOP_BITS is 3. The
     * handlers depend on this, so the order added in initMembers must stay as it is.
     */
    public static String STOP_BITS_1 = "StopBits 1";
    public static String STOP_BITS_1_5 = "StopBits 1.5";
    public static String STOP_BITS_2 = "StopBits 2";

    /**
     * Display strings for the parity combo. Their list position equals the jSerialComm constant,
     * from NO_PARITY at 0 to SPACE_PARITY at 4, and both setSelectedParity and the parity handler
     * use the index directly as the constant.
     */
    public static String PARITY_NONE = "NO_PARITY";
    public static String PARITY_ODD = "ODD_PARITY";
    public static String PARITY_EVEN = "EVEN_PARITY";
    public static String PARITY_MARK = "MARK_PARITY";
    public static String PARITY_SPACE = "SPACE_PARITY";

    
    /**
     * Hidden after a successful connect, and its parent is repainted after a disconnect. It may be
     * null, in which case both steps are skipped.
     */
    private Container m_JDialog;
    
    /**
     * Per-panel wrapper over the static port list shared through RXTX_Connection_CommDevice. It
     * serves as the port combo's model, and setSelectedSerialPort searches it.
     */
    private TableAndListModel.ListModelWrapper<SerialPort> m_ListModelWrapper_SerialPorts;
    private TableAndListModel.ListModel<Integer> m_ListModel_DataBits;
    private TableAndListModel.ListModel<String> m_ListModel_StopBits;
    private TableAndListModel.ListModel<String> m_ListModel_Parity;
    
    /**
     * Null whenever no device is set or the device's connection is of another type; refreshGUI and
     * the Connect handler treat null as "nothing to edit".
     */
    private RXTX_Connection_CommDevice m_RXTX_Connection_CommDevice;
    private RXTX_Device m_RXTX_Device;
    
    /**
     * Working copy of the settings. It is filled from the connection in setRXTX_Device, updated by
     * the combo handlers and written back on Connect. The port is kept as its system port name,
     * and parity and stop bits as jSerialComm constants.
     */
    private String m_Selected_SerialPort;    
    private int  m_Selected_Baudrate;
    private int  m_Selected_DataBits;
    private int  m_Selected_Parity;
    private int  m_Selected_StopBits;
    
    /**
     * Last committed texts of the two message fields. refreshGUI writes them back into the fields,
     * and they are committed by Enter or by focus loss.
     */
    private String m_MessageConnected;
    private String m_MessageClosing;
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton_Connect;
    private javax.swing.JButton jButton_Disconnect;
    private javax.swing.JButton jButton_RefreshPortList;
    private javax.swing.JComboBox<String> jComboBox_Baudrate;
    private javax.swing.JComboBox jComboBox_CommPort;
    private javax.swing.JComboBox jComboBox_DataBits;
    private javax.swing.JComboBox jComboBox_Parity;
    private javax.swing.JComboBox jComboBox_StopBits;
    private javax.swing.JLabel jLabel_RXTX_Device;
    private javax.swing.JLabel jLabel_Baudrate;
    private javax.swing.JLabel jLabel_CommPort;
    private javax.swing.JLabel jLabel_DataBits;
    private javax.swing.JLabel jLabel_Error;
    private javax.swing.JLabel jLabel_MessageClosing;
    private javax.swing.JLabel jLabel_MessageConnected;
    private javax.swing.JLabel jLabel_Parity;
    private javax.swing.JLabel jLabel_StopBits;
    private javax.swing.JPanel jPanel_Buttons;
    private javax.swing.JPanel jPanel_ConnectionMessages;
    private javax.swing.JTextField jTextField_Baudrate;
    private javax.swing.JTextField jTextField_MessageClosing;
    private javax.swing.JTextField jTextField_MessageConnected;
    // End of variables declaration//GEN-END:variables

    
    public JPanel_CommDevice_Connection(Container p_JDialog)
    {   
        m_JDialog = p_JDialog;
        
        // initMembers must run first. initComponentsFurther installs the list models that
        // initMembers builds into the combos that initComponents creates, so these three calls
        // cannot be reordered.
        initMembers();
        
        initComponents();
        
        initComponentsFurther();
        
        LiveLanguage.addLanguageListener(this, null);
        
        // No device is set yet, so this refresh hides Connect and Disconnect and leaves every
        // setting control disabled until setRXTX_Device supplies a comm device.
        refreshGUI();
    }

 
    private void initMembers()
    {        
        m_RXTX_Connection_CommDevice = null;
        m_RXTX_Device = null;
        
        m_Selected_SerialPort = null;
        // The baud rate stays 0 until a device supplies one. The other defaults are 8 data bits,
        // no parity and one stop bit.
        m_Selected_Baudrate = 0;
        m_Selected_DataBits = 8;
        m_Selected_Parity = SerialPort.NO_PARITY;
        m_Selected_StopBits = SerialPort.ONE_STOP_BIT;

        m_MessageConnected = "";
        m_MessageClosing = "";
        
        
        // Data-bit choices 5 to 8. setSelectedDataBits searches this list by value, so a device
        // value outside it leaves the combo unchanged.
        m_ListModel_DataBits = new TableAndListModel.ListModel(false);
        m_ListModel_DataBits.add(5);
        m_ListModel_DataBits.add(6);
        m_ListModel_DataBits.add(7);
        m_ListModel_DataBits.add(8);
        
        // The order must match the index-to-constant mapping in setSelectedStopBits and
        // jComboBox_StopBitsActionPerformed.
        m_ListModel_StopBits = new TableAndListModel.ListModel(false);
        m_ListModel_StopBits.add(STOP_BITS_1);
        m_ListModel_StopBits.add(STOP_BITS_1_5);
        m_ListModel_StopBits.add(STOP_BITS_2);
        
        // The order must match NO, ODD, EVEN, MARK, SPACE, because the combo index is used as the
        // parity constant.
        m_ListModel_Parity = new TableAndListModel.ListModel(false);
        m_ListModel_Parity.add(PARITY_NONE);
        m_ListModel_Parity.add(PARITY_ODD);
        m_ListModel_Parity.add(PARITY_EVEN);
        m_ListModel_Parity.add(PARITY_MARK);
        m_ListModel_Parity.add(PARITY_SPACE);
    }
    
    
    private void initComponentsFurther()
    {
        // Restricts the baud text field to unsigned integers. This text is what the Connect
        // handler parses into m_Selected_Baudrate.
        DocumentFilter_Integer o_DocumentFilter_Integer = new DocumentFilter_Integer(jTextField_Baudrate);
        o_DocumentFilter_Integer.setAllowNegativeNumbers(false);
                
        
        // The port combo shows the shared static port list through this panel's own wrapper and
        // uses the shared list's renderer. A scan started from any panel therefore updates this
        // combo as well.
        m_ListModelWrapper_SerialPorts = RXTX_Connection_CommDevice.s_ListModel_SerialPorts.createListModelWrapper();
        jComboBox_CommPort.setModel(m_ListModelWrapper_SerialPorts);
        jComboBox_CommPort.setRenderer(RXTX_Connection_CommDevice.s_ListModel_SerialPorts.getListRenderer());
        // Adding or removing ports re-runs refreshGUI. Changes to entries that are already in the
        // list do not trigger a refresh here.
        m_ListModelWrapper_SerialPorts.addListDataListener(new ListDataListener()
        {
            @Override
            public void intervalAdded(ListDataEvent e)
            {
                refreshGUI();
            }

            @Override
            public void intervalRemoved(ListDataEvent e)
            {
                refreshGUI();
            }

            @Override
            public void contentsChanged(ListDataEvent e)
            {
                
            }
        });
        // Replaces the placeholder models set in initComponents with the lists built in
        // initMembers.
        jComboBox_DataBits.setModel(m_ListModel_DataBits);
        jComboBox_StopBits.setModel(m_ListModel_StopBits);
        jComboBox_Parity.setModel(m_ListModel_Parity);
        
        // Attaches the shared PopUpToolTip instance as the context menu of these four controls.
        jButton_RefreshPortList.setComponentPopupMenu(PopUpToolTip.getSelfReference());
        jButton_Connect.setComponentPopupMenu(PopUpToolTip.getSelfReference());
        jButton_Disconnect.setComponentPopupMenu(PopUpToolTip.getSelfReference());
        jTextField_Baudrate.setComponentPopupMenu(PopUpToolTip.getSelfReference());
        
    }
        
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jComboBox_CommPort = new javax.swing.JComboBox<>();
        jButton_RefreshPortList = new javax.swing.JButton();
        jLabel_CommPort = new javax.swing.JLabel();
        jLabel_DataBits = new javax.swing.JLabel();
        jComboBox_DataBits = new javax.swing.JComboBox<>();
        jPanel_Buttons = new javax.swing.JPanel();
        jButton_Connect = new javax.swing.JButton();
        jButton_Disconnect = new javax.swing.JButton();
        jLabel_StopBits = new javax.swing.JLabel();
        jComboBox_StopBits = new javax.swing.JComboBox<>();
        jLabel_Parity = new javax.swing.JLabel();
        jComboBox_Parity = new javax.swing.JComboBox<>();
        jLabel_Baudrate = new javax.swing.JLabel();
        jTextField_Baudrate = new javax.swing.JTextField();
        jLabel_RXTX_Device = new javax.swing.JLabel();
        jLabel_Error = new javax.swing.JLabel();
        jComboBox_Baudrate = new javax.swing.JComboBox<>();
        jPanel_ConnectionMessages = new javax.swing.JPanel();
        jLabel_MessageConnected = new javax.swing.JLabel();
        jTextField_MessageConnected = new javax.swing.JTextField();
        jLabel_MessageClosing = new javax.swing.JLabel();
        jTextField_MessageClosing = new javax.swing.JTextField();

        setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(255, 255, 255)));
        setLayout(new java.awt.GridBagLayout());

        // Placeholder items only; initComponentsFurther replaces this model with the shared
        // serial-port wrapper.
        jComboBox_CommPort.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBox_CommPort.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox_CommPortActionPerformed(evt);
            }
        });
        // Grid rows are 0 device name, 1 port, 2 baud rate, 3 data bits, 4 stop bits, 5 parity, 6
        // message fields, 7 buttons and 8 error text. Labels sit in column 0, inputs in column 1,
        // and the refresh button and the baud presets in column 3.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jComboBox_CommPort, gridBagConstraints);

        jButton_RefreshPortList.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/Edit_Refresh.png"))); // NOI18N
        jButton_RefreshPortList.setToolTipText("Refresh the list of Commports");
        jButton_RefreshPortList.setContentAreaFilled(false);
        jButton_RefreshPortList.setIconTextGap(0);
        jButton_RefreshPortList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_RefreshPortListActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jButton_RefreshPortList, gridBagConstraints);

        jLabel_CommPort.setText("CommPort");
        jLabel_CommPort.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_CommPort, gridBagConstraints);

        jLabel_DataBits.setText("DataBits");
        jLabel_DataBits.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_DataBits, gridBagConstraints);

        jComboBox_DataBits.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBox_DataBits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox_DataBitsActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jComboBox_DataBits, gridBagConstraints);

        jPanel_Buttons.setLayout(new java.awt.GridBagLayout());

        jButton_Connect.setText("Connect");
        jButton_Connect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_ConnectActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanel_Buttons.add(jButton_Connect, gridBagConstraints);

        jButton_Disconnect.setText("Disconnect");
        jButton_Disconnect.setToolTipText("");
        jButton_Disconnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_DisconnectActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanel_Buttons.add(jButton_Disconnect, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(jPanel_Buttons, gridBagConstraints);

        jLabel_StopBits.setText("StopBits");
        jLabel_StopBits.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_StopBits, gridBagConstraints);

        jComboBox_StopBits.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBox_StopBits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox_StopBitsActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jComboBox_StopBits, gridBagConstraints);

        jLabel_Parity.setText("Parity");
        jLabel_Parity.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_Parity, gridBagConstraints);

        jComboBox_Parity.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBox_Parity.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox_ParityActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jComboBox_Parity, gridBagConstraints);

        jLabel_Baudrate.setText("Baudrate");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_Baudrate, gridBagConstraints);

        jTextField_Baudrate.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextField_Baudrate.setText("jTextField1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        add(jTextField_Baudrate, gridBagConstraints);

        jLabel_RXTX_Device.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel_RXTX_Device.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel_RXTX_Device.setText("jLabel1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_RXTX_Device, gridBagConstraints);

        // Red label filled by eventCommSerialPortException. It is cleared by setRXTX_Device, the
        // Connect handler and refreshGUI.
        jLabel_Error.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel_Error.setForeground(new java.awt.Color(255, 102, 102));
        jLabel_Error.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_Error, gridBagConstraints);

        // Preset rates. Choosing one copies it into the baud text field, and that text field, not
        // this combo, is what Connect reads.
        jComboBox_Baudrate.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "9600", "19200", "38400", "57600", "74880", "115200", "230400" }));
        jComboBox_Baudrate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox_BaudrateActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        add(jComboBox_Baudrate, gridBagConstraints);

        jPanel_ConnectionMessages.setLayout(new java.awt.GridBagLayout());

        jLabel_MessageConnected.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel_MessageConnected.setText("Message Connected");
        jLabel_MessageConnected.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanel_ConnectionMessages.add(jLabel_MessageConnected, gridBagConstraints);

        jTextField_MessageConnected.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextField_MessageConnected.setToolTipText("");
        // Each message field commits its text into its member on focus loss or on Enter.
        jTextField_MessageConnected.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextField_MessageConnectedFocusLost(evt);
            }
        });
        jTextField_MessageConnected.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTextField_MessageConnectedKeyPressed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanel_ConnectionMessages.add(jTextField_MessageConnected, gridBagConstraints);

        jLabel_MessageClosing.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel_MessageClosing.setText("Message Closing");
        jLabel_MessageClosing.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanel_ConnectionMessages.add(jLabel_MessageClosing, gridBagConstraints);

        jTextField_MessageClosing.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextField_MessageClosing.setToolTipText("");
        jTextField_MessageClosing.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextField_MessageClosingFocusLost(evt);
            }
        });
        jTextField_MessageClosing.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTextField_MessageClosingKeyPressed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanel_ConnectionMessages.add(jTextField_MessageClosing, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jPanel_ConnectionMessages, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    
    public void setRXTX_Device(RXTX_Device p_RXTX_Device)
    {   
        // Setting the same device again returns at once, so the listeners below are not registered
        // a second time.
        if (m_RXTX_Device == p_RXTX_Device)
        {
            return;
        }
        
        jLabel_Error.setText("");
        // while reseting
        if (m_RXTX_Device != null)
        {
            // The serial listener is removed from the old connection before the reference is
            // dropped, so the old connection stops reporting exceptions into this panel.
            if (m_RXTX_Connection_CommDevice != null)
            {
                CommSerialPortConnection o_CommSerialPortConnection = m_RXTX_Connection_CommDevice.getCommSerialPortConnection();
                if (o_CommSerialPortConnection != null)
                {
                    o_CommSerialPortConnection.removeCommSerialPortEventListener(this);
                }
            }
            
            m_RXTX_Device.removePropertyChangeListener(this);
            m_RXTX_Connection_CommDevice = null;
        }

        // From here a null device only leaves the panel detached; refreshGUI at the end then hides
        // the controls.
        m_RXTX_Device = p_RXTX_Device;
        if (m_RXTX_Device != null)
        {
            RXTX_Connection o_RXTX_Connection = m_RXTX_Device.getRXTX_Connection();
            // A device with any other connection type leaves m_RXTX_Connection_CommDevice null,
            // which makes refreshGUI hide the controls, but the property listener is still added
            // below.
            if (o_RXTX_Connection instanceof RXTX_Connection_CommDevice)
            {
                RXTX_Connection_CommDevice o_RXTX_Connection_CommDevice =
                        (RXTX_Connection_CommDevice)o_RXTX_Connection;
                // save the Com-Port if not null 
                if (o_RXTX_Connection_CommDevice.getComm_Port() != null)
                {
                    m_Selected_SerialPort = o_RXTX_Connection_CommDevice.getComm_Port();
                }

                // These values are copied before the combos are updated because the setSelected
                // calls below read them. The port name is only overwritten when the connection has
                // one, so an earlier choice survives.
                m_Selected_Baudrate = o_RXTX_Connection_CommDevice.getComm_BaudRate();
                m_Selected_DataBits = o_RXTX_Connection_CommDevice.getComm_DataBits();
                m_Selected_Parity = o_RXTX_Connection_CommDevice.getComm_Parity();
                m_Selected_StopBits =  o_RXTX_Connection_CommDevice.getComm_StopBits();
                
                m_RXTX_Connection_CommDevice = o_RXTX_Connection_CommDevice;
                
                CommSerialPortConnection o_CommSerialPortConnection = m_RXTX_Connection_CommDevice.getCommSerialPortConnection();
                if (o_CommSerialPortConnection != null)
                {
                    o_CommSerialPortConnection.addCommSerialPortEventListener(this);
                }

                // The scan runs asynchronously. m_Selected_SerialPort is already set above, so the
                // later event-dispatch step can select the remembered port by name.
                refreshCommPorts();

                String stringBaudrate = "9600";//only initial value;
                try
                {
                    stringBaudrate = String.valueOf(m_Selected_Baudrate);
                }
                catch (Exception e)
                {
                    stringBaudrate = "9600";
                }
                // Both controls get the same string. Selecting the preset fires
                // jComboBox_BaudrateActionPerformed, which writes the combo's selected item into
                // the text field.
                jTextField_Baudrate.setText(stringBaudrate);
                jComboBox_Baudrate.setSelectedItem(stringBaudrate);
                        
                // Each call selects a combo index, which fires that combo's action handler and
                // writes the value back into its m_Selected_ field. The data-bits handler also
                // runs refreshGUI.
                setSelectedDataBits(m_Selected_DataBits);
                setSelectedStopBits(m_Selected_StopBits);
                setSelectedParity(m_Selected_Parity);
            }
            else
            {
                m_RXTX_Connection_CommDevice = null;
            }
            
            // Message texts are taken only from a comm connection; for any other device the
            // previous texts are kept.
            if (m_RXTX_Connection_CommDevice != null)
            {
                m_MessageConnected = m_RXTX_Connection_CommDevice.getMessageConnected();
                m_MessageClosing  = m_RXTX_Connection_CommDevice.getMessageClosing();
            }
            
            m_RXTX_Device.addPropertyChangeListener(this);
        }
 
       // This also runs when the device is null, so a detached panel hides its buttons and clears
       // its labels.
       refreshGUI();
    }
    
    
    /**
     * Keeps the port scan off the event dispatch thread. Each call starts a new thread named after
     * this class, and that thread updates the shared list through
     * RXTX_Connection_CommDevice.refreshCommPorts and then queues the selection step with
     * invokeLater.
     */
    public void refreshCommPorts()
    {        
        Runnable o_RunnableDetectCommports = new Runnable()
        {            
            @Override
            public void run()
            {
                RXTX_Connection_CommDevice.refreshCommPorts();
                
                Runnable o_Runnable = new Runnable()
                {                   
                    @Override
                    public void run()
                    {
                        // once ports are listed, select the remembered one
                        if (jComboBox_CommPort.getModel().getSize() > 0)
                        {
                            // With no remembered name the first port is selected. Otherwise the
                            // port is selected by name, and a name that is no longer listed leaves
                            // the selection unchanged.
                            if ((m_Selected_SerialPort == null) || (m_Selected_SerialPort.length() <= 0))
                            {
                                jComboBox_CommPort.setSelectedIndex(0);
                            }
                            else
                            {
                                setSelectedSerialPort(m_Selected_SerialPort);
                            }
                        }
                    }
                };        
                // run on the event dispatch thread
                EventQueue.invokeLater(o_Runnable);   
            }
        };

        // Calls are not serialized: pressing refresh twice starts two scanning threads.
        Thread o_Thread = new Thread(o_RunnableDetectCommports,this.getClass().getSimpleName());
        o_Thread.start();
    }
    
    
    /**
     * Selects the first listed port whose system port name equals p_SerialPortName, so "COM3"
     * selects the SerialPort object reporting that name. Null entries are skipped, and no match
     * changes nothing.
     */
    private void setSelectedSerialPort(String p_SerialPortName)
    {
        int intPortCount = m_ListModelWrapper_SerialPorts.getSize();
        if (intPortCount <= 0)
        {
            return;
        }
        
        for (int intPort = 0; intPort < intPortCount; ++intPort)
        {
            SerialPort o_SerialPort = m_ListModelWrapper_SerialPorts.get(intPort);
            if (o_SerialPort != null)
            {
                if (o_SerialPort.getSystemPortName().equals(p_SerialPortName))
                {
                    jComboBox_CommPort.setSelectedItem(o_SerialPort);
                    return;
                }
            }
        }
    }
    


    /**
     * Linear search by value, so p_DataBits 7 selects index 2. A value that is not listed leaves
     * the combo as it was.
     */
    private void setSelectedDataBits(int p_DataBits)
    {
        for (int intIndex = 0; intIndex < m_ListModel_DataBits.size(); ++intIndex)
        {
            int intDataBits = m_ListModel_DataBits.get(intIndex).intValue();
            if (intDataBits == p_DataBits)
            {
                jComboBox_DataBits.setSelectedIndex(intIndex);
                break;
            }
        }
    }
    
    
    /**
     * Maps ONE_STOP_BIT (1) to index 0, ONE_POINT_FIVE_STOP_BITS (2) to index 1 and TWO_STOP_BITS
     * (3) to index 2. jComboBox_StopBitsActionPerformed reverses this by adding one. Any other
     * value leaves the combo unchanged.
     */
    private void setSelectedStopBits(int p_StopBits)
    {
        switch (p_StopBits)
        {
            case SerialPort.ONE_STOP_BIT:jComboBox_StopBits.setSelectedIndex(0);
                break;
            case SerialPort.ONE_POINT_FIVE_STOP_BITS:jComboBox_StopBits.setSelectedIndex(1);
                break;
            case SerialPort.TWO_STOP_BITS:jComboBox_StopBits.setSelectedIndex(2);
                break;
        }
    }
    
    private void setSelectedParity(int p_Parity)
    {
        // Accepts only 0 (NO_PARITY) to 4 (SPACE_PARITY). The index equals the constant, so
        // EVEN_PARITY, which is 2, selects the "EVEN_PARITY" entry.
        if ((p_Parity < SerialPort.NO_PARITY) || (p_Parity > SerialPort.SPACE_PARITY))
        {
            return;
        }
        
        jComboBox_Parity.setSelectedIndex(p_Parity);
    }
    
    /**
     * Starts by disabling every setting control and then picks one of three states: no comm device
     * hides both buttons; connected shows only Disconnect and keeps the settings locked;
     * disconnected re-enables the settings and shows Connect.
     */
    public void refreshGUI()
    {   
        jButton_RefreshPortList.setEnabled(false);
        jTextField_Baudrate.setEnabled(false);
        jComboBox_Baudrate.setEnabled(false);
        jComboBox_CommPort.setEnabled(false);
        jComboBox_DataBits.setEnabled(false);
        jComboBox_StopBits.setEnabled(false);
        jComboBox_Parity.setEnabled(false);
        jButton_RefreshPortList.setEnabled(false);

        // The message fields are left untouched in this branch and keep whatever text and enabled
        // state they had before.
        if ((m_RXTX_Connection_CommDevice == null) ||  (m_RXTX_Device == null))
        {
            jButton_Connect.setVisible(false);
            jButton_Disconnect.setVisible(false);
            jLabel_RXTX_Device.setText("");
            jLabel_Error.setText("");

            return;
        }
        
        jLabel_RXTX_Device.setText(m_RXTX_Device.getName());
        // Rewrites the fields from the members, so text typed but not yet committed by Enter or
        // focus loss is replaced on every refresh.
        jTextField_MessageConnected.setText(m_MessageConnected);
        jTextField_MessageClosing.setText(m_MessageClosing);
        
        // While connected, the settings stay disabled from the top of the method and only
        // Disconnect is offered.
        if (m_RXTX_Connection_CommDevice.getIsConnected() == true)
        {
            jButton_Connect.setVisible(false);
            jButton_Disconnect.setVisible(true);
            
            jLabel_Error.setText("");

            jTextField_MessageConnected.setEnabled(false);
            jTextField_MessageClosing.setEnabled(false);
            return;
        }
        
        // Not connected: the settings become editable again and Connect replaces Disconnect.
        jButton_RefreshPortList.setEnabled(true);
        jTextField_Baudrate.setEnabled(true);
        jComboBox_Baudrate.setEnabled(true);
        jComboBox_CommPort.setEnabled(true);
        jComboBox_DataBits.setEnabled(true);
        jComboBox_StopBits.setEnabled(true);
        jComboBox_Parity.setEnabled(true);
        jButton_RefreshPortList.setEnabled(true);
        jButton_Connect.setVisible(true);
        jButton_Disconnect.setVisible(false);

        jTextField_MessageConnected.setEnabled(true);
        jTextField_MessageClosing.setEnabled(true);
    }
    
    
    private void jComboBox_CommPortActionPerformed(ActionEvent evt)//GEN-FIRST:event_jComboBox_CommPortActionPerformed
    {//GEN-HEADEREND:event_jComboBox_CommPortActionPerformed
        // Stores the port name rather than the SerialPort object so that refreshCommPorts can
        // re-select it by name after a rescan. A null selection keeps the previous name.
        SerialPort o_SerialPort = (SerialPort)m_ListModelWrapper_SerialPorts.getSelectedItem();
        if (o_SerialPort != null)
        {
            m_Selected_SerialPort = o_SerialPort.getSystemPortName();
        }
    }//GEN-LAST:event_jComboBox_CommPortActionPerformed

    
    private void jButton_RefreshPortListActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton_RefreshPortListActionPerformed
    {//GEN-HEADEREND:event_jButton_RefreshPortListActionPerformed
        refreshCommPorts();
    }//GEN-LAST:event_jButton_RefreshPortListActionPerformed

    
    private void jComboBox_DataBitsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jComboBox_DataBitsActionPerformed
    {//GEN-HEADEREND:event_jComboBox_DataBitsActionPerformed
        // Unboxes the selected Integer into the field and refreshes the controls.
        m_Selected_DataBits = (Integer)jComboBox_DataBits.getSelectedItem();
        refreshGUI();
    }//GEN-LAST:event_jComboBox_DataBitsActionPerformed

    
    private void jButton_ConnectActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton_ConnectActionPerformed
    {//GEN-HEADEREND:event_jButton_ConnectActionPerformed
        jLabel_Error.setText("");
        // Without a comm connection there is nothing to configure, so the error label is cleared
        // and nothing else happens.
        if (m_RXTX_Connection_CommDevice == null)
        {   
            return;
        }
        
        try
        {
            // A parse failure, for example an empty text field, keeps the previous
            // m_Selected_Baudrate.
            m_Selected_Baudrate = Integer.valueOf(jTextField_Baudrate.getText());
        }
        catch (Exception e)
        {     
        }
        
        // Every setting is pushed to the connection before connect(), so the port opens with the
        // values currently shown.
        m_RXTX_Connection_CommDevice.setComm_Port(m_Selected_SerialPort);
        m_RXTX_Connection_CommDevice.setComm_BaudRate(m_Selected_Baudrate);
        m_RXTX_Connection_CommDevice.setComm_DataBits(m_Selected_DataBits);
        m_RXTX_Connection_CommDevice.setComm_Parity(m_Selected_Parity);
        m_RXTX_Connection_CommDevice.setComm_StopBits(m_Selected_StopBits);
        
        // The message texts are read straight from the fields here, so uncommitted typing still
        // counts at connect time.
        m_RXTX_Connection_CommDevice.setMessageConnected(jTextField_MessageConnected.getText());
        m_RXTX_Connection_CommDevice.setMessageClosing(jTextField_MessageClosing.getText());

        // On failure the dialog stays open. On success auto connection is started, and when there
        // is a dialog it is hidden and the panel detaches from the device.
        if (m_RXTX_Connection_CommDevice.connect() == true)         
        {
            RXTX_Device.startAutoConnection();
            
            if (m_JDialog != null)
            {
                m_JDialog.repaint();
                m_JDialog.setVisible(false);
                
                setRXTX_Device(null); // to release RXTX_Device and RXTX_Connection_CommDevice for GC
            }
        }
    }//GEN-LAST:event_jButton_ConnectActionPerformed

    
    private void jButton_DisconnectActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton_DisconnectActionPerformed
    {//GEN-HEADEREND:event_jButton_DisconnectActionPerformed
        // The manual-disconnect flag is set before disconnect() runs. The panel does not update
        // its own buttons here; that happens through refreshGUI calls such as propertyChange.
        if (m_RXTX_Connection_CommDevice != null)
        {
            m_RXTX_Connection_CommDevice.setManuallyDisconnected(true);
            m_RXTX_Connection_CommDevice.disconnect();
        }
        
        // Repaints the dialog's parent rather than the dialog itself. Nothing is repainted when
        // either one is null.
        if (m_JDialog != null)
        {
            Container o_Container = m_JDialog.getParent();
            if (o_Container != null)
            {
                o_Container.repaint();
            }
        }
    }//GEN-LAST:event_jButton_DisconnectActionPerformed

    
    private void jComboBox_StopBitsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jComboBox_StopBitsActionPerformed
    {//GEN-HEADEREND:event_jComboBox_StopBitsActionPerformed
        // Index plus one gives the jSerialComm constant: index 1 ("StopBits 1.5") becomes 2, which
        // is ONE_POINT_FIVE_STOP_BITS.
        m_Selected_StopBits = jComboBox_StopBits.getSelectedIndex() + 1;
    }//GEN-LAST:event_jComboBox_StopBitsActionPerformed

    
    private void jComboBox_ParityActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jComboBox_ParityActionPerformed
    {//GEN-HEADEREND:event_jComboBox_ParityActionPerformed
        // The index is the parity constant itself; index 3 ("MARK_PARITY") is MARK_PARITY.
        m_Selected_Parity = jComboBox_Parity.getSelectedIndex();
    }//GEN-LAST:event_jComboBox_ParityActionPerformed

    
    private void jComboBox_BaudrateActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jComboBox_BaudrateActionPerformed
    {//GEN-HEADEREND:event_jComboBox_BaudrateActionPerformed
        // Only the text field is updated. m_Selected_Baudrate is set from that text when Connect
        // is pressed.
        String stringBaudrate = (String)jComboBox_Baudrate.getSelectedItem();
        jTextField_Baudrate.setText(stringBaudrate);
    }//GEN-LAST:event_jComboBox_BaudrateActionPerformed

    
    private void jTextField_MessageConnectedFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_jTextField_MessageConnectedFocusLost
    {//GEN-HEADEREND:event_jTextField_MessageConnectedFocusLost
        // Commits the text so the next refreshGUI does not replace it with the older value.
        m_MessageConnected = jTextField_MessageConnected.getText();
    }//GEN-LAST:event_jTextField_MessageConnectedFocusLost

    
    private void jTextField_MessageConnectedKeyPressed(java.awt.event.KeyEvent evt)//GEN-FIRST:event_jTextField_MessageConnectedKeyPressed
    {//GEN-HEADEREND:event_jTextField_MessageConnectedKeyPressed
        // Only Enter commits; other keys only edit the field.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
        {
            m_MessageConnected = jTextField_MessageConnected.getText();
        }
    }//GEN-LAST:event_jTextField_MessageConnectedKeyPressed

    
    private void jTextField_MessageClosingFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_jTextField_MessageClosingFocusLost
    {//GEN-HEADEREND:event_jTextField_MessageClosingFocusLost
        // Same commit-on-focus-loss rule as the connected message.
        m_MessageClosing = jTextField_MessageClosing.getText();
    }//GEN-LAST:event_jTextField_MessageClosingFocusLost

    
    private void jTextField_MessageClosingKeyPressed(java.awt.event.KeyEvent evt)//GEN-FIRST:event_jTextField_MessageClosingKeyPressed
    {//GEN-HEADEREND:event_jTextField_MessageClosingKeyPressed
        // Same Enter-only commit as the connected message.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
        {
            m_MessageClosing = jTextField_MessageClosing.getText();
        }
    }//GEN-LAST:event_jTextField_MessageClosingKeyPressed

    
    /**
     * Any property change reported by the device re-runs refreshGUI, so the Connect/Disconnect
     * state follows getIsConnected without the panel tracking which property changed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // see RXTX_Device
        
        refreshGUI();
    }

//***   
//*** for CommSerialPortEventListener    
//***   
    
    @Override
    public void eventCommSerialPortConnection(int p_ConnectionStatus)
    {
    }


    /**
     * Serial status and data events are accepted but produce no effect; of the serial events the
     * panel reacts only to exceptions.
     */
    @Override
    public void eventCommSerialPortComm(CommSerialPortEvent p_CommSerialPortEvent)
    {
    }

    
    @Override
    public void eventCommSerialPortDataReceived(byte[] p_BytesReadenAll, int p_DataLenght)
    {
    }
    
    
    /**
     * Shows the exception message in the red error label. The text stays until setRXTX_Device,
     * Connect or refreshGUI clears it.
     */
    @Override
    public void eventCommSerialPortException(Exception p_Exception)
    {
        jLabel_Error.setText(p_Exception.getMessage());
    }
}
