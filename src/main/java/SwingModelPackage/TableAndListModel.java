/*
 * Backs a JTable with an internal list: each row is the list element at the same index, and
 * subclasses turn an element and a column into a cell value and back. The table model listens to
 * its own ListModel, so add, remove and changedElement become row insert, delete and update events
 * without further calls. ListModel also serves as a combo box model with one selection, and
 * ListModelWrapper gives further combo boxes their own selection over the same elements. The list
 * is guarded by a lock on its element array, and events are fired after that lock is released.
 */
package SwingModelPackage;

import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table model over the elements of a ListModel; each element is one row, and the subclass maps
 * an element and a column to a cell value.
 */
@SuppressWarnings("serial")
public abstract class TableAndListModel<T> extends AbstractTableModel implements ListDataListener
{
    /**
     * Rows are read from here on each call, so the row count follows the list at once.
     */
    private final ListModel<T> m_ListModel;

    /**
     * Without duplicates, adding an element already held changes nothing and returns false.
     */
    public TableAndListModel( boolean p_AllowDuplicates )
    {
        m_ListModel = new ListModel<T>( p_AllowDuplicates );
        // Without this registration, list changes would not reach the JTable as row events.
        m_ListModel.addListDataListener( this );
    }

    public int size()
    {
        return m_ListModel.size();
    }

    public T get( int p_Index )
    {
        return m_ListModel.get( p_Index );
    }

    public boolean add( T p_Element )
    {
        // Returns false without an event when duplicates are off and an equal element is already
        // held.
        return m_ListModel.add( p_Element );
    }

    public boolean remove( T p_Element )
    {
        return m_ListModel.remove( p_Element );
    }

    //die Zeile des Elements neu zeichnen
    public void changedElement( T p_Element )
    {
        m_ListModel.changedElement( p_Element );
    }

    public abstract Object getValue( T p_Element, int p_ColumnIndex );

    public abstract void setValue( T p_Element, Object p_Value, int p_ColumnIndex );

    @Override
    public int getRowCount()
    {
        return size();
    }

    @Override
    public Object getValueAt( int p_RowIndex, int p_ColumnIndex )
    {
        // get gives null for a row outside the list, so getValue must accept a null element.
        return getValue( get( p_RowIndex ), p_ColumnIndex );
    }

    @Override
    public void setValueAt( Object p_Value, int p_RowIndex, int p_ColumnIndex )
    {
        setValue( get( p_RowIndex ), p_Value, p_ColumnIndex );
    }

    /**
     * Puts this model and the sorter on the table; a row filter, when given, is set on the sorter.
     */
    public void finishJTable( JTable p_JTable, TableRowSorter p_TableRowSorter, RowFilter p_RowFilter )
    {
        p_JTable.setModel( this );
        // Without a sorter only the model is set and the filter is ignored; a null filter shows
        // every row.
        if( p_TableRowSorter == null ) return;
        p_TableRowSorter.setRowFilter( p_RowFilter );
        p_JTable.setRowSorter( p_TableRowSorter );
    }

    public static Comparator<String> getStringComparator_Normal()
    {
        // Case-insensitive order; for example "abc" sorts before "ABD".
        return String.CASE_INSENSITIVE_ORDER;
    }

    public void addSelectedElement( JTable p_JTable, T p_Element )
    {
        // A negative view index, for an element not held or filtered out, leaves the selection
        // untouched.
        int intViewIndex = getViewIndex( p_JTable, p_Element );
        if( intViewIndex >= 0 ) p_JTable.addRowSelectionInterval( intViewIndex, intViewIndex );
    }

    public void removeSelectedElement( JTable p_JTable, T p_Element )
    {
        int intViewIndex = getViewIndex( p_JTable, p_Element );
        if( intViewIndex >= 0 ) p_JTable.removeRowSelectionInterval( intViewIndex, intViewIndex );
    }

    //-1 wenn das Element nicht in der Tabelle steht
    private int getViewIndex( JTable p_JTable, T p_Element )
    {
        int intIndex = m_ListModel.indexOf( p_Element );
        if( intIndex < 0 ) return -1;
        // Converts the list index to the row shown; for example, list index 0 may show as row 2
        // when sorted.
        return p_JTable.convertRowIndexToView( intIndex );
    }

    //Änderungen der Liste als Änderungen der Zeilen melden
    @Override
    public void intervalAdded( ListDataEvent p_ListDataEvent )
    {
        // List indices equal model row indices, so they pass through unchanged.
        fireTableRowsInserted( p_ListDataEvent.getIndex0(), p_ListDataEvent.getIndex1() );
    }

    @Override
    public void intervalRemoved( ListDataEvent p_ListDataEvent )
    {
        fireTableRowsDeleted( p_ListDataEvent.getIndex0(), p_ListDataEvent.getIndex1() );
    }

    @Override
    public void contentsChanged( ListDataEvent p_ListDataEvent )
    {
        // A selection change is fired with index -1 and is skipped here, so choosing an item in a
        // combo box does not refresh rows.
        if( p_ListDataEvent.getIndex0() >= 0 ) fireTableRowsUpdated( p_ListDataEvent.getIndex0(), p_ListDataEvent.getIndex1() );
    }

    /**
     * Combo box model over a list; an index outside the list gives null.
     */
    public static class ListModel<T> extends AbstractListModel<T> implements ComboBoxModel<T>
    {
        /**
         * All reads and writes of the elements lock on this list.
         */
        private final ArrayList<T> m_Elements = new ArrayList<T>();
        private final boolean m_AllowDuplicates;
        /**
         * Not required to be an element of the list.
         */
        private Object m_SelectedItem;

        public ListModel( boolean p_AllowDuplicates )
        {
            m_AllowDuplicates = p_AllowDuplicates;
        }

        public int size()
        {
            synchronized( m_Elements )
            {
                return m_Elements.size();
            }
        }

        public T get( int p_Index )
        {
            synchronized( m_Elements )
            {
                // An index outside the list gives null instead of an exception; for example, index
                // 3 in a list of 3 gives null.
                if( p_Index < 0 || p_Index >= m_Elements.size() ) return null;
                return m_Elements.get( p_Index );
            }
        }

        public int indexOf( T p_Element )
        {
            synchronized( m_Elements )
            {
                return m_Elements.indexOf( p_Element );
            }
        }

        public boolean add( T p_Element )
        {
            int intIndex;
            synchronized( m_Elements )
            {
                // The duplicate test uses equals over the whole list.
                if( !m_AllowDuplicates && m_Elements.contains( p_Element ) ) return false;
                m_Elements.add( p_Element );
                // The new index is taken while the lock is held, so the event names the row just
                // added even if another thread adds next.
                intIndex = m_Elements.size() - 1;
            }
            fireIntervalAdded( this, intIndex, intIndex );
            return true;
        }

        public boolean remove( T p_Element )
        {
            int intIndex;
            synchronized( m_Elements )
            {
                intIndex = m_Elements.indexOf( p_Element );
                if( intIndex < 0 ) return false;
                m_Elements.remove( intIndex );
            }
            // Only the first equal element is removed, and the event fires outside the lock.
            fireIntervalRemoved( this, intIndex, intIndex );
            return true;
        }

        public void clear()
        {
            int intSize;
            synchronized( m_Elements )
            {
                intSize = m_Elements.size();
                m_Elements.clear();
            }
            // An empty list fires nothing; three elements fire one removal of the interval 0 to 2.
            if( intSize > 0 ) fireIntervalRemoved( this, 0, intSize - 1 );
        }

        public void changedElement( T p_Element )
        {
            // Only the first equal element is refreshed; an element not held fires nothing.
            int intIndex = indexOf( p_Element );
            if( intIndex >= 0 ) fireContentsChanged( this, intIndex, intIndex );
        }

        public ListModelWrapper<T> createListModelWrapper()
        {
            // Each wrapper shares these elements and their events but keeps its own selected item.
            return new ListModelWrapper<T>( this );
        }

        @Override
        public int getSize()
        {
            return size();
        }

        @Override
        public T getElementAt( int p_Index )
        {
            return get( p_Index );
        }

        @Override
        public void setSelectedItem( Object p_SelectedItem )
        {
            m_SelectedItem = p_SelectedItem;
            // Index -1 to -1 marks a selection change, which TableAndListModel and
            // ListModelWrapper ignore.
            fireContentsChanged( this, -1, -1 );
        }

        @Override
        public Object getSelectedItem()
        {
            return m_SelectedItem;
        }
    }

    /**
     * Combo box model over the list of a ListModel with a selection of its own; it passes on
     * the list's additions, removals and changes.
     */
    public static class ListModelWrapper<T> extends AbstractListModel<T> implements ComboBoxModel<T>, ListDataListener
    {
        private final ListModel<T> m_ListModel;
        private Object m_SelectedItem;

        public ListModelWrapper( ListModel<T> p_ListModel )
        {
            m_ListModel = p_ListModel;
            // Registers on the shared list so that its changes reach this wrapper's combo box.
            m_ListModel.addListDataListener( this );
        }

        public T get( int p_Index )
        {
            return m_ListModel.get( p_Index );
        }

        @Override
        public int getSize()
        {
            return m_ListModel.size();
        }

        @Override
        public T getElementAt( int p_Index )
        {
            return get( p_Index );
        }

        @Override
        public void setSelectedItem( Object p_SelectedItem )
        {
            m_SelectedItem = p_SelectedItem;
            fireContentsChanged( this, -1, -1 );
        }

        @Override
        public Object getSelectedItem()
        {
            return m_SelectedItem;
        }

        @Override
        public void intervalAdded( ListDataEvent p_ListDataEvent )
        {
            // Forwards the same indices with this wrapper as the source.
            fireIntervalAdded( this, p_ListDataEvent.getIndex0(), p_ListDataEvent.getIndex1() );
        }

        @Override
        public void intervalRemoved( ListDataEvent p_ListDataEvent )
        {
            fireIntervalRemoved( this, p_ListDataEvent.getIndex0(), p_ListDataEvent.getIndex1() );
        }

        //die Auswahl der Liste selbst gehört nicht zu diesem Modell
        @Override
        public void contentsChanged( ListDataEvent p_ListDataEvent )
        {
            if( p_ListDataEvent.getIndex0() >= 0 ) fireContentsChanged( this, p_ListDataEvent.getIndex0(), p_ListDataEvent.getIndex1() );
        }
    }
}
