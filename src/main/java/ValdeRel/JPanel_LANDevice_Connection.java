/*
 * Edits the network address, port and two connection message texts of one device whose connection
 * is a LAN connection, and connects or disconnects it from a dialog. setRXTX_Device attaches a
 * device, copies its address, port and messages into the m_ fields and registers the panel as a
 * property listener. Field edits are written back into those m_ fields on Enter or focus loss, and
 * refreshGUI copies them to the widgets. The Connect button writes the current field text into the
 * connection before connecting. Check Address resolves the address and tests it, then shows the
 * outcome in the coloured status label at the bottom.
 */
package ValdeRel;

import LanguageTools.LiveLanguagePackage.LiveLanguage;
import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import SwingTextPackage.DocumentFilter_Integer;

import SwingToolTipPackage.PopUpToolTip;

import com.formdev.flatlaf.ui.FlatLineBorder;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;

import javax.swing.border.Border;

public class JPanel_LANDevice_Connection extends javax.swing.JPanel  implements PropertyChangeListener {

    @LiveLanguageString //Translate
    public static String ERROR_INETADDRESSWRONG = "IPAddress is wrong";
    @LiveLanguageString //Translate
    public static String ERROR_INETADDRESSNOTREACHABLE = "IPAddress is not reachable";
    
    @LiveLanguageString //Translate
    public static String REMARK_CHECK_INETADDRESS = "<html>Check Address<br>please wait..</html";
    @LiveLanguageString //Translate
    public static String REMARK_INETADDRESS_REACHABLE = "<html>IPAdress is ok and reachable</html";
    
   
    public static int s_Corner_Arc = 10;
    public static float s_Border_LineThickness = 1.5f;
    /**
     * Worked value: 1.5f + 1.5 is 3.0, so every side of the orange highlight border gets an inset
     * of 3 pixels.
     */
    public static int s_BorderInset = (int) (s_Border_LineThickness + 1.5);
    public static Insets s_BorderInsets = new Insets(s_BorderInset, s_BorderInset, s_BorderInset, s_BorderInset);

    
    /**
     * Border the connected-message field had before the highlight replaced it; refreshGUI puts it
     * back once that message is non-empty.
     */
    private Border m_OldBorder;
    /**
     * Orange rounded border that marks the connected-message field while its text is empty.
     */
    private FlatLineBorder m_FlatLineBorder;
    /**
     * Container hidden after a successful connect and whose parent is repainted on disconnect;
     * with null, the panel skips both steps and stays shown.
     */
    private Container m_JDialog;
    /**
     * Set only when the attached device's connection is a LAN connection; while it is null,
     * refreshGUI shows the empty state.
     */
    private RXTX_Connection_LANDevice m_RXTX_Connection_LANDevice;
    private RXTX_Device m_RXTX_Device;
    /**
     * Committed address text: empty when unknown, typed text after Enter or focus loss, and
     * numeric host address after a successful check.
     */
    private String m_Address;
    /**
     * Shows "---" until an address resolves; checkInetAddress sets it to empty text on success.
     */
    private String m_HostName;
    /**
     * Committed port; 0 until a device supplies one.
     */
    private int m_Port;
    private String m_MessageConnected;
    private String m_MessageClosing;
    private javax.swing.JButton jButton_CheckAddress;
    private javax.swing.JButton jButton_Connect;
    private javax.swing.JButton jButton_Disconnect;
    private javax.swing.JLabel jLabel_Error;
    private javax.swing.JLabel jLabel_HostName;
    private javax.swing.JLabel jLabel_InetAddress;
    private javax.swing.JLabel jLabel_MessageClosing;
    private javax.swing.JLabel jLabel_MessageConnected;
    private javax.swing.JLabel jLabel_Port;
    private javax.swing.JLabel jLabel_RXTX_Device;
    private javax.swing.JPanel jPanel_Buttons;
    private javax.swing.JPanel jPanel_ConnectionMessages;
    private javax.swing.JTextField jTextField_InetAddress;
    private javax.swing.JTextField jTextField_MessageClosing;
    private javax.swing.JTextField jTextField_MessageConnected;
    private javax.swing.JTextField jTextField_Port;
    
    
    
    /**
     * The order matters: initComponents must create the widgets before initComponentsFurther reads
     * the message field's border and installs filters and popups. The final refreshGUI runs with
     * no device, so the placeholder widget texts are replaced by the empty state.
     */
    public JPanel_LANDevice_Connection(Container p_JDialog) {
        m_JDialog = p_JDialog;
        initMembers();
        initComponents();
        initComponentsFurther();
        LiveLanguage.addLanguageListener(this, null);
        refreshGUI();
    }
    
    private void initMembers() {
        m_RXTX_Connection_LANDevice = null;
        m_RXTX_Device = null;
        m_Address = "";
        m_Port = 0;
        m_HostName = "---";
        m_MessageConnected = "";
        m_MessageClosing = "";
        m_OldBorder = null;
    }
    
    private void initComponentsFurther() {
        // Limits the port field to integer input and disallows negative numbers, which
        // getPortFieldValue relies on when it parses the text.
        DocumentFilter_Integer o_DocumentFilter_Integer = new DocumentFilter_Integer(jTextField_Port);
        o_DocumentFilter_Integer.setAllowNegativeNumbers(false);
        
        // The original border is saved before the highlight replaces it, otherwise it could not be
        // restored later.
        m_OldBorder = jTextField_MessageConnected.getBorder();
        m_FlatLineBorder = new FlatLineBorder(s_BorderInsets, Color.ORANGE, s_Border_LineThickness, s_Corner_Arc);
        jTextField_MessageConnected.setBorder(m_FlatLineBorder);
        
        jTextField_MessageConnected.setComponentPopupMenu(PopUpToolTip.getSelfReference());
        jTextField_MessageClosing.setComponentPopupMenu(PopUpToolTip.getSelfReference());
        
        jButton_Connect.setComponentPopupMenu(PopUpToolTip.getSelfReference());
        jButton_Disconnect.setComponentPopupMenu(PopUpToolTip.getSelfReference());
        jTextField_InetAddress.setComponentPopupMenu(PopUpToolTip.getSelfReference());
        jTextField_Port.setComponentPopupMenu(PopUpToolTip.getSelfReference());
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Grid rows of this panel: 0 device name, 1 address with Check Address, 2 host name, 3
        // port, 4 message panel, 5 buttons, 7 status label. The status label alone has weighty
        // 1.0, so it takes the spare vertical space.
        jPanel_Buttons = new javax.swing.JPanel();
        jButton_Connect = new javax.swing.JButton();
        jButton_Disconnect = new javax.swing.JButton();
        jLabel_InetAddress = new javax.swing.JLabel();
        jTextField_InetAddress = new javax.swing.JTextField();
        jLabel_RXTX_Device = new javax.swing.JLabel();
        jLabel_Error = new javax.swing.JLabel();
        jLabel_Port = new javax.swing.JLabel();
        jTextField_Port = new javax.swing.JTextField();
        jLabel_HostName = new javax.swing.JLabel();
        jButton_CheckAddress = new javax.swing.JButton();
        jPanel_ConnectionMessages = new javax.swing.JPanel();
        jLabel_MessageConnected = new javax.swing.JLabel();
        jTextField_MessageConnected = new javax.swing.JTextField();
        jLabel_MessageClosing = new javax.swing.JLabel();
        jTextField_MessageClosing = new javax.swing.JTextField();

        setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(255, 255, 255)));
        setLayout(new java.awt.GridBagLayout());

        jPanel_Buttons.setLayout(new java.awt.GridBagLayout());

        jButton_Connect.setText("Connect");
        jButton_Connect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_ConnectActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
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
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 3, 3, 3);
        add(jPanel_Buttons, gridBagConstraints);

        jLabel_InetAddress.setText("Address");
        jLabel_InetAddress.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_InetAddress, gridBagConstraints);

        jTextField_InetAddress.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextField_InetAddress.setText("jTextField1");
        jTextField_InetAddress.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextField_InetAddressFocusLost(evt);
            }
        });
        jTextField_InetAddress.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTextField_InetAddressKeyPressed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jTextField_InetAddress, gridBagConstraints);

        jLabel_RXTX_Device.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel_RXTX_Device.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel_RXTX_Device.setText("jLabel1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_RXTX_Device, gridBagConstraints);

        jLabel_Error.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jLabel_Error.setForeground(new java.awt.Color(255, 102, 102));
        jLabel_Error.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_Error, gridBagConstraints);

        jLabel_Port.setText("Port");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_Port, gridBagConstraints);

        jTextField_Port.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextField_Port.setText("jTextField1");
        jTextField_Port.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextField_PortFocusLost(evt);
            }
        });
        jTextField_Port.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTextField_PortKeyPressed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        add(jTextField_Port, gridBagConstraints);

        jLabel_HostName.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel_HostName.setText("-");
        jLabel_HostName.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jLabel_HostName, gridBagConstraints);

        jButton_CheckAddress.setText("Check Address");
        jButton_CheckAddress.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_CheckAddressActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        add(jButton_CheckAddress, gridBagConstraints);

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
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jPanel_ConnectionMessages, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents
   
   /**
    * Passing the device already attached does nothing, which prevents the same listener being
    * registered twice. Passing null detaches the current device and shows the empty state.
    */
   public void setRXTX_Device(RXTX_Device p_RXTX_Device) {
      if (m_RXTX_Device == p_RXTX_Device) {
         return;
      }
      // The old status text is cleared so a result for the previous device is not shown for the
      // new one.
      jLabel_Error.setText("");
      // The listener is removed from the old device so its later property changes no longer
      // refresh this panel.
      if (m_RXTX_Device != null) {
         m_RXTX_Device.removePropertyChangeListener(this);
         m_RXTX_Connection_LANDevice = null;
      }
      
      m_RXTX_Device = p_RXTX_Device;
      
      // The address and port are reset before the new device is read, so a device without a LAN
      // connection leaves no old values behind.
      m_Address = "";
      m_Port = 0;
      m_HostName = "---";
      
      if (m_RXTX_Device != null) {
         RXTX_Connection o_RXTX_Connection = m_RXTX_Device.getRXTX_Connection();
         if (o_RXTX_Connection instanceof RXTX_Connection_LANDevice) {
            m_RXTX_Connection_LANDevice = (RXTX_Connection_LANDevice) o_RXTX_Connection;
            InetAddress o_InetAddress = m_RXTX_Connection_LANDevice.getInetAddress();
            // A connection without an address gives an empty text, which checkInetAddress then
            // reports as a wrong address.
            if (o_InetAddress == null) {
               m_Address = "";
            } else {
               m_Address = o_InetAddress.getHostAddress();
            }
            m_Port = m_RXTX_Connection_LANDevice.getPort();
            // The lookup and reachability test run right here, on the calling thread, before the
            // panel is refreshed.
            checkInetAddress(m_Address,m_Port);
         } else {
            m_RXTX_Connection_LANDevice = null;
         }
         // The messages are copied only for a LAN connection; otherwise the old message values
         // stay in the fields, but refreshGUI does not show them.
         if (m_RXTX_Connection_LANDevice != null) {
            m_MessageConnected = m_RXTX_Connection_LANDevice.getMessageConnected();
            m_MessageClosing = m_RXTX_Connection_LANDevice.getMessageClosing();
         }
         // The panel listens even when the connection is not a LAN connection, so later device
         // changes still refresh it.
         m_RXTX_Device.addPropertyChangeListener(this);
      }
      
      refreshGUI();
   }

   /**
    * Resolves p_Address and tests reachability, reporting the result in the error label. The
    * address is cleared first, so a failed lookup leaves m_Address empty and the host name at
    * "---". An empty address counts as unknown, since the lookup would give the local host.
    */
   private void checkInetAddress(String p_Address, int p_Port) {
      m_Address = "";
      m_HostName = "---";
      m_Port = p_Port;
      InetAddress o_InetAddress;
      try {
         // Empty input skips the lookup and goes to the same catch branch as a name that cannot be
         // resolved.
         if (p_Address.isEmpty()) throw new java.net.UnknownHostException(p_Address);
         o_InetAddress = InetAddress.getByName(p_Address);
         m_Address = o_InetAddress.getHostAddress();
         // A successful lookup leaves the host name label empty rather than showing a resolved
         // name.
         m_HostName = "";
      } catch (Exception e) {
         setError(ERROR_INETADDRESSWRONG);
         return;
      }
      // Example: an address that resolves but fails the static reachability test for that port
      // shows the red "not reachable" error; a passing test shows the white "reachable" remark in
      // the same label.
      if (RXTX_Connection_LANDevice.isReachable(o_InetAddress, p_Port) == false) {
         setError(ERROR_INETADDRESSNOTREACHABLE);
      } else {
         setRemark(REMARK_INETADDRESS_REACHABLE);
      }
   }

   /**
    * A remark and an error share one label and differ only in colour, white against red. Null is
    * ignored, but an empty string clears the label.
    */
   private void setRemark(String p_Remark) {
      if (p_Remark == null) {
         return;
      }
      jLabel_Error.setForeground(Color.WHITE);
      jLabel_Error.setText(p_Remark);
   }
   
   private void setError(String p_Error) {
      if (p_Error == null) {
         return;
      }
      jLabel_Error.setForeground(Color.RED);
      jLabel_Error.setText(p_Error);
   }

   /**
    * The port field's number; the integer filter leaves empty text as the only text that cannot
    * be parsed, and then the last port is kept.
    */
   private int getPortFieldValue() {
      // Example: "502" gives 502, and empty text returns the current m_Port, so clearing the field
      // does not reset the port to 0.
      return jTextField_Port.getText().isEmpty() ? m_Port : Integer.valueOf(jTextField_Port.getText());
   }
   
   /**
    * The address field, the port field and Check Address start disabled and are enabled only when
    * a LAN connection exists and is not connected, so they cannot be edited during a live
    * connection.
    */
   public void refreshGUI() {
      jTextField_InetAddress.setEnabled(false);
      jButton_CheckAddress.setEnabled(false);
      jTextField_Port.setEnabled(false);
      
      // Empty state: the address is blanked, the port shows 0, both buttons are hidden and the
      // status label is cleared in white.
      if (m_RXTX_Connection_LANDevice == null || m_RXTX_Device == null) {
         jTextField_InetAddress.setText("");
         jTextField_Port.setText("0");
         jButton_Connect.setVisible(false);
         jButton_Disconnect.setVisible(false);
         jLabel_RXTX_Device.setText("");
         setRemark("");
      } else {
         jLabel_RXTX_Device.setText(m_RXTX_Device.getName());
         jTextField_MessageConnected.setText(m_MessageConnected);
         jTextField_MessageClosing.setText(m_MessageClosing);
         
         jTextField_InetAddress.setText(m_Address);
         jTextField_Port.setText(String.valueOf(m_Port));
         jLabel_HostName.setText(m_HostName);
         
         // An empty connected-message gets the orange border as a visual prompt; any text restores
         // the saved original border.
         if (m_MessageConnected.length()<=0) {
            jTextField_MessageConnected.setBorder(m_FlatLineBorder);
         } else {
            jTextField_MessageConnected.setBorder(m_OldBorder);
         }
         
         // The connection's own state decides which button is shown. While connected, only
         // Disconnect is visible and both message fields are locked.
         if (m_RXTX_Connection_LANDevice.getIsConnected()) {
            jButton_Connect.setVisible(false);
            jButton_Disconnect.setVisible(true);
            jTextField_MessageConnected.setEnabled(false);
            jTextField_MessageClosing.setEnabled(false);
         } else {
            jTextField_InetAddress.setEnabled(true);
            jButton_CheckAddress.setEnabled(true);
            jTextField_Port.setEnabled(true);
            jButton_Connect.setVisible(true);
            jButton_Disconnect.setVisible(false);
            jTextField_MessageConnected.setEnabled(true);
            jTextField_MessageClosing.setEnabled(true);
      }
         
      }
   }
   
    /**
     * The current field text is written into the connection before connecting, so edits not yet
     * committed by Enter or focus loss are still used. An empty port field keeps the last port.
     */
    private void jButton_ConnectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_ConnectActionPerformed
       // Without a LAN connection the button does nothing; refreshGUI keeps it hidden in that
       // state anyway.
       if (m_RXTX_Connection_LANDevice != null) {
          m_RXTX_Connection_LANDevice.setInetAddress(jTextField_InetAddress.getText());
          m_RXTX_Connection_LANDevice.setPort(getPortFieldValue());
          m_RXTX_Connection_LANDevice.setMessageConnected(jTextField_MessageConnected.getText());
          m_RXTX_Connection_LANDevice.setMessageClosing(jTextField_MessageClosing.getText());
          // On success, auto-connection starts and a non-null dialog is hidden. The device is then
          // detached, which also removes this panel's listener.
          if (m_RXTX_Connection_LANDevice.connect()) {
             RXTX_Device.startAutoConnection();
             if (m_JDialog != null) {
                m_JDialog.repaint();
                m_JDialog.setVisible(false);
                setRXTX_Device(null);
             }
          } else {
             // On failure, the check is re-run with the committed m_Address and m_Port, not the
             // field text just written, and the outcome is shown in the status label.
             checkInetAddress(m_Address, m_Port);
          }
       }
    }//GEN-LAST:event_jButton_ConnectActionPerformed


    
    /**
     * The manual-disconnect flag is set before disconnect() is called, so it is already set while
     * the connection disconnects. The dialog's parent is repainted, then refreshGUI shows Connect
     * again and unlocks the fields.
     */
    private void jButton_DisconnectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_DisconnectActionPerformed
       if (m_RXTX_Connection_LANDevice != null) {
          m_RXTX_Connection_LANDevice.setManuallyDisconnected(true);
          m_RXTX_Connection_LANDevice.disconnect();
       }
       if (m_JDialog != null) {
          Container o_Container = m_JDialog.getParent();
          if (o_Container != null) {
             o_Container.repaint();
          }
       }
       refreshGUI();
    }//GEN-LAST:event_jButton_DisconnectActionPerformed

    /**
     * Enter commits the typed address without a lookup; hostnames are kept as typed until a check
     * replaces them with the numeric address.
     */
    private void jTextField_InetAddressKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextField_InetAddressKeyPressed
       if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
          m_Address = jTextField_InetAddress.getText();
       }
    }//GEN-LAST:event_jTextField_InetAddressKeyPressed

    /**
     * Focus loss commits the address too, so leaving the field without Enter still updates what
     * Check Address and a failed connect will test.
     */
    private void jTextField_InetAddressFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextField_InetAddressFocusLost
m_Address = jTextField_InetAddress.getText();
    }//GEN-LAST:event_jTextField_InetAddressFocusLost

    /**
     * Enter commits the port through getPortFieldValue, so an empty field keeps the previous port.
     */
    private void jTextField_PortKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextField_PortKeyPressed
       if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
          m_Port = getPortFieldValue();
       }
    }//GEN-LAST:event_jTextField_PortKeyPressed

    /**
     * Focus loss commits the port the same way as Enter.
     */
    private void jTextField_PortFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextField_PortFocusLost
m_Port = getPortFieldValue();
    }//GEN-LAST:event_jTextField_PortFocusLost

    /**
     * The "please wait" remark is set first and the check is queued with invokeLater. The label
     * can then repaint before the blocking lookup and reachability test run on the event thread.
     * The check uses the committed m_Address and m_Port, not uncommitted field text.
     */
    private void jButton_CheckAddressActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_CheckAddressActionPerformed
       setRemark(REMARK_CHECK_INETADDRESS);
       java.awt.EventQueue.invokeLater(new Runnable(){
          @Override
          public void run() {
             checkInetAddress(m_Address, m_Port);
          }
       });
    }//GEN-LAST:event_jButton_CheckAddressActionPerformed

    /**
     * The message is committed and the panel refreshed, so the highlight border follows whether
     * the text is now empty.
     */
    private void jTextField_MessageConnectedFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextField_MessageConnectedFocusLost
       m_MessageConnected = jTextField_MessageConnected.getText();
       refreshGUI();
    }//GEN-LAST:event_jTextField_MessageConnectedFocusLost

    /**
     * Enter commits and refreshes the same way as focus loss, updating the border right away.
     */
    private void jTextField_MessageConnectedKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextField_MessageConnectedKeyPressed
       if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
          m_MessageConnected = jTextField_MessageConnected.getText();
          refreshGUI();
       }
    }//GEN-LAST:event_jTextField_MessageConnectedKeyPressed

    /**
     * The closing message only needs committing; no widget depends on it, so no refresh follows.
     */
    private void jTextField_MessageClosingFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextField_MessageClosingFocusLost
       m_MessageClosing = jTextField_MessageClosing.getText();
    }//GEN-LAST:event_jTextField_MessageClosingFocusLost

    /**
     * Enter commits the closing message without a refresh, the same as focus loss.
     */
    private void jTextField_MessageClosingKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextField_MessageClosingKeyPressed
       if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
          m_MessageClosing = jTextField_MessageClosing.getText();
       }
    }//GEN-LAST:event_jTextField_MessageClosingKeyPressed

   /**
    * Any property change of the attached device causes a full refresh; the event's name and values
    * are not read.
    */
   @Override
   public void propertyChange(PropertyChangeEvent evt) {
      refreshGUI();
   }

    



}
