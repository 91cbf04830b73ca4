/*
 * Context wrapper that serves requests for the audio service from the application context. Every
 * other service name goes to the wrapped context unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

public class AudioContext
    extends ContextWrapper
{
    AudioContext( Context base )
    {
        super( base );
    }

    public static ContextWrapper wrap( Context context )
    {
        return new AudioContext( context );
    }

    @Override
    public Object getSystemService( String name )
    {
        // Only this exact name is redirected, and the match is case-sensitive.
        if( Context.AUDIO_SERVICE.equals( name ) )
        {
            return getApplicationContext().getSystemService( name );
        }

        return super.getSystemService( name );
    }
}
