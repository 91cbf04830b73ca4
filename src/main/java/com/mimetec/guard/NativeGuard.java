/*
 * Loads a native library in its static block and exposes two native methods: one verifies a name,
 * the other runs a backup from a URL and a certificate file name into two app-private files.
 * verifyAndNotify asks native c and only on success broadcasts an OTHER_PROBLEMS intent.
 * showErrorDialog shows at most one error dialog at a time, using static fields as shared state. A
 * shared show listener styles that dialog's OK button once it is on screen.
 */
package com.mimetec.guard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.charset.Charset;

import unnamed.StringResources;

public class NativeGuard {
    /**
     * Set once in the static block to styleButton and attached to each dialog that showErrorDialog
     * builds.
     */
    private static final DialogInterface.OnShowListener showListener;
    private static final Handler mainHandler;
    private static AlertDialog.Builder dialogBuilder;
    /**
     * Holds the dialog now on screen; while it is non-null, showErrorDialog does nothing.
     */
    private static AlertDialog dialog;

    /**
     * The && short-circuits, so the broadcast is sent only when native c returns true, and the
     * result is then true; a false from c returns false with no broadcast.
     */
    public static boolean verifyAndNotify(Context context, String name) {
        return c(name) && sendOtherProblemsBroadcast(context);
    }

    private static boolean sendOtherProblemsBroadcast(Context context) {
        Intent intent = new Intent("BaseActivity.OTHER_PROBLEMS");
        // Sent through the application context, so any Context the caller holds can be passed in.
        context.getApplicationContext().sendBroadcast(intent);
        return true;
    }

    public static void runNativeBackup(Context context, String url, String caCertFileName) {
        // Both files sit in the app's private files directory under names taken from string
        // resources; only their absolute path strings reach native d.
        final String backupFile = new File(context.getFilesDir(), context.getString(StringResources.StringIds.backup_file_name)).getAbsolutePath();
        final String certArchiveFile = new File(context.getFilesDir(), context.getString(StringResources.StringIds.certs_file_name)).getAbsolutePath();
        d(url, caCertFileName, backupFile, certArchiveFile);
    }

    /**
     * Runs as the OnShowListener because getButton returns null before the dialog is shown. It
     * stretches the positive button to full width, gives it black text and focus.
     */
    private static final void styleButton(final DialogInterface dialog) {
        Button positive = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(Color.parseColor("#000000"));
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        positive.setLayoutParams(newParams);
        positive.invalidate();
        positive.requestFocus();
    }

    public static void showErrorDialog(final Context context) {
        // The static dialog field acts as the "already showing" guard. It is reset when the
        // dialog is dismissed, by OK, back or a tap outside, or when show() fails.
        if (NativeGuard.dialog == null && context != null) {
            NativeGuard.dialogBuilder = new AlertDialog.Builder(context);
            NativeGuard.dialogBuilder.setPositiveButton(context.getString(StringResources.StringIds.ok), (dialogInterface, id)
                    -> onDialogOk(dialogInterface, id));
            NativeGuard.dialogBuilder.setMessage(context.getString(StringResources.StringIds.title));
            NativeGuard.dialog = NativeGuard.dialogBuilder.create();
            NativeGuard.dialog.setOnShowListener(NativeGuard.showListener);
            NativeGuard.dialog.setOnDismissListener(dialogInterface -> NativeGuard.dialog = null);
            try {
                NativeGuard.dialog.show();
            } catch (WindowManager.BadTokenException e) {
                NativeGuard.dialog = null;
            }
        }
    }

    private static void onDialogOk(DialogInterface dialogInterface, int id) {
        // Clears the guard before dismissing; the dismiss listener clears it again, which has no
        // further effect.
        NativeGuard.dialog = null;
        dialogInterface.dismiss();
    }

    /**
     * Implemented in the library loaded by the static block; if that load failed, calling it
     * throws UnsatisfiedLinkError.
     */
    public static native boolean c(String name);

    public static native void d(String url, String caCertFileName, String backupFile, String certArchiveFile);

    static {
        final Charset charset;
        charset = Charset.defaultCharset();
        try {
            // Flag 2 is Base64.NO_WRAP; the decoded bytes are the library name passed to
            // loadLibrary below.
            final byte[] decoded1 = Base64.decode("RTdyZjRHaDFf", 2);
            String decoded = new String(decoded1, charset);
            // Below API 21 the shared C++ runtime is loaded explicitly before the main library.
            if (Build.VERSION.SDK_INT < 21) {
                System.loadLibrary("c++_shared");
            }
            System.loadLibrary(decoded);
        } catch (final Throwable w) {
            Log.w("a class", w);
        }
        showListener = (d) -> styleButton(d);
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
