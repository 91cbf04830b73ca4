/*
 * Lazily created single instance using double-checked locking. The volatile field makes an
 * instance built inside the lock visible to threads that read it without locking.
 */
package unnamed;

/**
 *
 * SINGLETON (!)
 *
 */
public class AppConfig
{
    /* singleton fields */

    private volatile static AppConfig instance = null;


    /* singleton creating */

    public static AppConfig getInstance()
    {
        if( instance == null )
        {
            synchronized( AppConfig.class )
            {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if( instance == null )
                {
                    instance = new AppConfig();
                }
            }
        }

        return instance;
    }


    /* constructors */

    private AppConfig() {}


    /* interface */

    public void reset()
    {

    }
}
