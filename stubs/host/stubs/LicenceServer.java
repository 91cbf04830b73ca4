/*
 * Stand-in for the licence server that AppLicenseRequester binds to: it always refuses, answering
 * every request with code 1 (not licensed).
 */
package stubs;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class LicenceServer extends Service
{
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), LicenceServer::refuse));

    @Override
    public IBinder onBind(Intent intent)
    {
        return messenger.getBinder();
    }

    private static boolean refuse(Message request)
    {
        Message reply = Message.obtain();
        reply.arg1 = 1;
        reply.getData().putString("message", "Not licensed");
        try
        {
            request.replyTo.send(reply);
        }
        catch (RemoteException ignored)
        {
        }
        return true;
    }
}
