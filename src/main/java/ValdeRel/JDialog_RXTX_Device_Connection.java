/*
 * Shows the connection panel that matches a device's connection type, either the serial device
 * panel titled USB or the LAN panel. Both panels are built once in the constructor, and
 * setRXTX_Device swaps the right one into the content pane and sets the title and icon. Closing
 * the window clears the device from both panels.
 */
package ValdeRel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class JDialog_RXTX_Device_Connection extends JDialog
{
	private RXTX_Device m_RXTX_Device;

	private JPanel_CommDevice_Connection m_JPanel_CommDevice_Connection;
	private JPanel_LANDevice_Connection  m_JPanel_LANDevice_Connection;

	private JPanel m_ActualJPanel;

    public JDialog_RXTX_Device_Connection(Frame parent, boolean modal)
    {
        super(parent, modal);

        initMembers();
        initComponents();
        initComponentsFurther();
        setAlwaysOnTop(true);
    }
    
	private void initMembers() 
	{
	}
	
	private void initComponentsFurther() 
	{
		m_JPanel_CommDevice_Connection = new JPanel_CommDevice_Connection(this);
		m_JPanel_LANDevice_Connection  = new JPanel_LANDevice_Connection(this);
	}
	
    private void initComponents() 
    {
    	setMinimumSize(new Dimension(300, 400));
    	addWindowListener(new WindowAdapter() 
    	{
    		@Override
    		public void windowClosing(WindowEvent evt) 
    		{
    			formWindowClosing(evt);
    		}
    	});
    	getContentPane().setLayout(new GridBagLayout());
    	pack();
    }

    private void formWindowClosing(WindowEvent evt) 
    {
    	if (m_JPanel_CommDevice_Connection != null)
    		m_JPanel_CommDevice_Connection.setRXTX_Device(null);
    	
    	if (m_JPanel_LANDevice_Connection != null)
    		m_JPanel_LANDevice_Connection.setRXTX_Device(null);
    }
    
    public void setRXTX_Device(RXTX_Device p_RXTX_Device) 
    {
    	// Both panels are removed first so that at most one is ever shown, and removing a panel
    	// that is not present changes nothing.
    	remove(m_JPanel_CommDevice_Connection);
    	remove(m_JPanel_LANDevice_Connection);
    	
    	m_RXTX_Device = p_RXTX_Device;
    	
    	// A null device leaves the dialog empty but keeps the previous title and icon.
    	if (m_RXTX_Device == null)
    		// no further settings
    		return;

    	GridBagConstraints o_GridBagConstraints = new GridBagConstraints();
    	o_GridBagConstraints.gridx   = 0;
    	o_GridBagConstraints.gridy   = 1;
    	// BOTH fill with weights of 1 lets the single panel take all the space the dialog has.
    	o_GridBagConstraints.fill    = GridBagConstraints.BOTH;
    	o_GridBagConstraints.weightx = 1;
    	o_GridBagConstraints.weighty = 1;

    	// A connection that is neither kind adds no panel, so the dialog stays empty.
    	if (m_RXTX_Device.getRXTX_Connection() instanceof RXTX_Connection_CommDevice)
    	{
    		m_JPanel_CommDevice_Connection.setRXTX_Device(m_RXTX_Device);
    		add(m_JPanel_CommDevice_Connection, o_GridBagConstraints);
    		setTitle("USB");
    		setIconImage(RXTX_Device.s_Icon_USB.getImage());
    	}
    	else
    	if (m_RXTX_Device.getRXTX_Connection() instanceof RXTX_Connection_LANDevice)
    	{
    		m_JPanel_LANDevice_Connection.setRXTX_Device(p_RXTX_Device);
    		add(m_JPanel_LANDevice_Connection, o_GridBagConstraints);
    		setTitle("LAN");
    		setIconImage(RXTX_Device.s_Icon_LAN.getImage());
        }
    }
}
