package LanguageTools.LiveLanguagePackage;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the objects whose translatable texts belong to a language section.
 */
public class LiveLanguage
{
    /**
     * With weak keys, a listener that nothing else references drops out of the map; the
     * synchronized wrapper lets several threads register.
     */
    private static final Map<Object, String> s_LanguageListeners = Collections.synchronizedMap( new WeakHashMap<Object, String>() );

    public static void addLanguageListener( Object p_LanguageListener, String p_Section )
    {
        if( p_LanguageListener == null ) return;
        s_LanguageListeners.put( p_LanguageListener, p_Section );
    }
}
