package SwingToolTipPackage;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * One popup menu shared by many components: a right click shows the tool tip text of the
 * component (for a table, of the cell) under the mouse.
 */
@SuppressWarnings("serial")
public class PopUpToolTip extends JPopupMenu
{
    /**
     * One shared instance; show rebuilds its single item on every call.
     */
    private static final PopUpToolTip s_SelfReference = new PopUpToolTip();

    public static PopUpToolTip getSelfReference()
    {
        return s_SelfReference;
    }

    @Override
    public void show( Component p_Invoker, int p_X, int p_Y )
    {
        if( !(p_Invoker instanceof JComponent) ) return;
        // A made-up click at the popup point, so a table returns the tool tip of the cell under
        // the mouse.
        String stringToolTipText = ((JComponent)p_Invoker).getToolTipText( new MouseEvent( p_Invoker, MouseEvent.MOUSE_CLICKED, 0, 0, p_X, p_Y, 1, true ) );
        // Without tool tip text no popup is shown.
        if( stringToolTipText == null || stringToolTipText.length() <= 0 ) return;
        // Clearing first keeps only the current text in the menu.
        removeAll();
        add( new JMenuItem( stringToolTipText ) );
        super.show( p_Invoker, p_X, p_Y );
    }
}
