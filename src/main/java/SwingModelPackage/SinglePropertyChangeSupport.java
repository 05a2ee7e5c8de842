/*
 * Property change support that ignores a second registration of an equal listener and can remove
 * every listener in one call.
 */
package SwingModelPackage;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

/**
 * PropertyChangeSupport that holds each listener once and can drop all of them at once.
 */
@SuppressWarnings("serial")
public class SinglePropertyChangeSupport extends PropertyChangeSupport
{
    public SinglePropertyChangeSupport( Object p_Source )
    {
        super( p_Source );
    }

    @Override
    public synchronized void addPropertyChangeListener( PropertyChangeListener p_PropertyChangeListener )
    {
        // Checks a snapshot of the current listeners with equals; a duplicate ends the call.
        if( Arrays.asList( getPropertyChangeListeners() ).contains( p_PropertyChangeListener ) ) return;
        super.addPropertyChangeListener( p_PropertyChangeListener );
    }

    public synchronized void clear()
    {
        // Loops over a copied array, so removing inside the loop is allowed.
        for( PropertyChangeListener o_PropertyChangeListener : getPropertyChangeListeners() )
        {
            removePropertyChangeListener( o_PropertyChangeListener );
        }
    }
}
