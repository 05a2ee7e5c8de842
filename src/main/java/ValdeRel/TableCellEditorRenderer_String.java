/*
 * Draws and edits a table cell as text: one DefaultTableCellRenderer is reused for every cell and
 * keeps the icon last set, while a JTextField does the editing. Two switches decide whether a cell
 * with an icon shows only the icon and whether the cell text becomes its tool tip.
 * setToolTipTextAt chooses whether that tool tip appears when drawing, when editing or both.
 */
package ValdeRel;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer and editor of a String cell. The renderer draws the text with the icon set last
 * through setIcon; the editor is a text field.
 */
@SuppressWarnings("serial")
public class TableCellEditorRenderer_String extends DefaultCellEditor implements TableCellRenderer
{
    /**
     * Shared by all cells, so each call sets the text and tool tip again.
     */
    private final DefaultTableCellRenderer m_DefaultTableCellRenderer = new DefaultTableCellRenderer();

    //ungleich 0: eine Zelle mit Icon zeigt nur das Icon
    private int m_IconAutomatic;
    //ungleich 0: der Text der Zelle ist ihr ToolTip
    private int m_ToolTipText_Automatic;
    private boolean m_ToolTipTextAtEditor;
    private boolean m_ToolTipTextAtRenderer;

    public TableCellEditorRenderer_String()
    {
        super( new JTextField() );
    }

    public void setIcon( Icon p_Icon )
    {
        m_DefaultTableCellRenderer.setIcon( p_Icon );
    }

    public void setHorizontalAlignment( int p_HorizontalAlignment )
    {
        // The drawn cell and the editor field are aligned alike.
        m_DefaultTableCellRenderer.setHorizontalAlignment( p_HorizontalAlignment );
        ((JTextField)getComponent()).setHorizontalAlignment( p_HorizontalAlignment );
    }

    public void setIconAutomatic( int p_IconAutomatic )
    {
        m_IconAutomatic = p_IconAutomatic;
    }

    public void setToolTipText_Automatic( int p_ToolTipText_Automatic )
    {
        m_ToolTipText_Automatic = p_ToolTipText_Automatic;
    }

    //wo der automatische ToolTip gezeigt wird: im Editor, in der gezeichneten Zelle
    public void setToolTipTextAt( boolean p_Editor, boolean p_Renderer )
    {
        m_ToolTipTextAtEditor = p_Editor;
        m_ToolTipTextAtRenderer = p_Renderer;
    }

    @Override
    public Component getTableCellRendererComponent( JTable p_JTable, Object p_Value, boolean p_IsSelected, boolean p_HasFocus, int p_Row, int p_Column )
    {
        String stringText = p_Value == null ? "" : p_Value.toString();
        m_DefaultTableCellRenderer.getTableCellRendererComponent( p_JTable, stringText, p_IsSelected, p_HasFocus, p_Row, p_Column );
        // The text is blanked only for this call; the next call sets it again from the value.
        if( m_IconAutomatic != 0 && m_DefaultTableCellRenderer.getIcon() != null ) m_DefaultTableCellRenderer.setText( "" );
        // Set on every call, with null clearing a tool tip left from a previous cell.
        m_DefaultTableCellRenderer.setToolTipText( getToolTipText( stringText, m_ToolTipTextAtRenderer ) );
        return m_DefaultTableCellRenderer;
    }

    @Override
    public Component getTableCellEditorComponent( JTable p_JTable, Object p_Value, boolean p_IsSelected, int p_Row, int p_Column )
    {
        // The editor is the text field, already filled with the value by the superclass.
        JComponent o_JComponent = (JComponent)super.getTableCellEditorComponent( p_JTable, p_Value, p_IsSelected, p_Row, p_Column );
        o_JComponent.setToolTipText( getToolTipText( p_Value == null ? "" : p_Value.toString(), m_ToolTipTextAtEditor ) );
        return o_JComponent;
    }

    private String getToolTipText( String p_Text, boolean p_At )
    {
        // Null when the switch is 0, the place is off or the text is empty, so no empty tool tip
        // appears; with both switches on, "abc" gives "abc".
        if( m_ToolTipText_Automatic == 0 || !p_At || p_Text.length() <= 0 ) return null;
        return p_Text;
    }
}
