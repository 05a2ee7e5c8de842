/*
 * Restricts a text field to at most nine digits, optionally led by a minus sign. It tests the text
 * each edit would produce and drops any edit that fails. Creating it installs it on the field's
 * document.
 */
package SwingTextPackage;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets only an integer be typed or pasted into the text field it is installed on.
 */
public class DocumentFilter_Integer extends DocumentFilter
{
    private boolean m_AllowNegativeNumbers;

    public DocumentFilter_Integer( JTextField p_JTextField )
    {
        // Negatives are allowed until setAllowNegativeNumbers(false) is called.
        m_AllowNegativeNumbers = true;
        ((AbstractDocument)p_JTextField.getDocument()).setDocumentFilter( this );
    }

    public void setAllowNegativeNumbers( boolean p_AllowNegativeNumbers )
    {
        m_AllowNegativeNumbers = p_AllowNegativeNumbers;
    }

    @Override
    public void insertString( FilterBypass p_FilterBypass, int p_Offset, String p_String, AttributeSet p_AttributeSet ) throws BadLocationException
    {
        // An insert is a replacement of zero characters, so both paths share one check.
        replace( p_FilterBypass, p_Offset, 0, p_String, p_AttributeSet );
    }

    @Override
    public void replace( FilterBypass p_FilterBypass, int p_Offset, int p_Length, String p_String, AttributeSet p_AttributeSet ) throws BadLocationException
    {
        String stringText = p_FilterBypass.getDocument().getText( 0, p_FilterBypass.getDocument().getLength() );
        // Example: text "12" with "a" inserted at offset 2 gives "12a", which fails and is dropped
        // without a message; an empty text passes, and so does a lone "-" when negatives are
        // allowed.
        String stringNewText = stringText.substring( 0, p_Offset ) + (p_String == null ? "" : p_String) + stringText.substring( p_Offset + p_Length );
        //höchstens 9 Ziffern, damit der Text immer in ein int passt
        if( !stringNewText.matches( m_AllowNegativeNumbers ? "-?\\d{0,9}" : "\\d{0,9}" ) ) return;
        super.replace( p_FilterBypass, p_Offset, p_Length, p_String, p_AttributeSet );
    }
}
