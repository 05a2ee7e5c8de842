/*
 * Lists serial ports for a combo box and shows each one as its port description followed by its
 * system port name in parentheses. The list is created without duplicates. The renderer only
 * rewrites the text; selection colours and focus still come from the default list renderer.
 */
package CommListModelPackage;

import SwingModelPackage.TableAndListModel;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * List of the serial ports found, for combo boxes; each port is shown as "description (system name)".
 */
@SuppressWarnings("serial")
public class ListModel_SerialPorts extends TableAndListModel.ListModel<SerialPort>
{
    public ListModel_SerialPorts()
    {
        // false: adding a port equal to one already held is ignored.
        super( false );
    }

    public ListCellRenderer<Object> getListRenderer()
    {
        return new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent( JList<?> p_JList, Object p_Value, int p_Index, boolean p_IsSelected, boolean p_CellHasFocus )
            {
                if( p_Value instanceof SerialPort )
                {
                    SerialPort o_SerialPort = (SerialPort)p_Value;
                    p_Value = o_SerialPort.getPortDescription() + " (" + o_SerialPort.getSystemPortName() + ")";
                }
                return super.getListCellRendererComponent( p_JList, p_Value, p_Index, p_IsSelected, p_CellHasFocus );
            }
        };
    }
}
