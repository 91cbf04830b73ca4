/*
 * Runs a licence check in three steps: request stores the listeners and binds the service,
 * onServiceConnected sends the package name with a reply messenger, and onReply unbinds, then
 * hands any text and then the code to the listeners. Each request replaces both listener fields,
 * so overlapping requests share the latest pair.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Asks the licence server, a bound service, whether the named package is licensed. The server
 * answers with a result code in arg1 (0 licensed, 1 not licensed, 3 not market managed, ...) and
 * may add a text under "message". When the server cannot be reached the code is 0x101.
 */
public class AppLicenseRequester implements ServiceConnection
{
    public interface ResultListener
    {
        void onResult(int code);
    }

    public interface MessageListener
    {
        int onMessage(String message);
    }

    public static final String ACTION = "com.android.vending.licensing.ILicensingService";
    public static final int ERROR_CONTACTING_SERVER = 0x101;

    private final Context context;
    private final String packageName;
    private ResultListener resultListener;
    private MessageListener messageListener;

    public AppLicenseRequester(Context context, String packageName)
    {
        this.context = context;
        this.packageName = packageName;
    }

    public void request(ResultListener resultListener, MessageListener messageListener)
    {
        this.resultListener = resultListener;
        this.messageListener = messageListener;
        Intent intent = new Intent(ACTION).setPackage("com.android.vending");
        // When the bind fails nothing is bound, so the error is reported at once and no unbind is
        // needed.
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE))
        {
            resultListener.onResult(ERROR_CONTACTING_SERVER);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        Message message = Message.obtain();
        message.getData().putString("package", packageName);
        // The reply handler runs on the main looper, whatever thread the connection callback
        // arrives on.
        message.replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));
        try
        {
            new Messenger(service).send(message);
        }
        catch (RemoteException | RuntimeException e)
        {
            context.unbindService(this);
            resultListener.onResult(ERROR_CONTACTING_SERVER);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    }

    private boolean onReply(Message reply)
    {
        context.unbindService(this);
        String text = reply.getData().getString("message");
        if (text != null)
        {
            messageListener.onMessage(text);
        }
        resultListener.onResult(reply.arg1);
        // True marks the reply message as handled by this callback.
        return true;
    }
}
