/*
 * Static helpers for an Android media client, mostly serving the player screens: loading dialogs,
 * immersive window flags, fragment transactions, string encryption keyed to the device's
 * ANDROID_ID, file and subtitle selection for a video, message notifications, version parsing and
 * comparison, integer-keyed sort comparators, broadcast observation and theming. The only shared
 * mutable state is the static progress dialog, which showLoading replaces and hideLoading clears,
 * so at most one loading dialog is tracked at a time. The sort ids returned by getSortModes are
 * the same integers getTrackComparator switches on. createFileListView relies on sortVideoFiles
 * and buildQualityLabel to order and label the rows it builds.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.CheckableImageButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.mimetec.stalkertv.extensions.views.CascadeView;
import com.mimetec.stalkertv.users.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class AppHelper {
    private static final String[] supportedModels = new String[] {"MAG260", "MAG260-A20"};

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared by the showLoading overloads and hideLoading. It is null before the first call and
     * after hideLoading, and the try blocks around dismiss swallow the resulting exception.
     */
    private static ProgressDialog progressDialog;

    /**
     * The shorter overloads fill in the common_loading string and no cancel listener, then
     * delegate to the three-argument form.
     */
    public static void showLoading(Context context) {
        showLoading(context, R.string.common_loading);
    }

    public static void showLoading(Context context, DialogInterface.OnCancelListener onCancel) {
        showLoading(context, R.string.common_loading, onCancel);
    }

    public static void showLoading(Context context, int msgRes) {
        String msg = context.getString(msgRes);
        showLoading(context, msg);
    }

    public static void showLoading(Context context, String msg) {
        showLoading(context, msg, null);
    }

    public static void showLoading(Context context, int msgRes, DialogInterface.OnCancelListener onCancel) {
        String msg = context.getString(msgRes);
        showLoading(context, msg, onCancel);
    }

    /**
     * All showLoading overloads end here. Any dialog still tracked is dismissed first, so a second
     * call replaces the dialog rather than stacking another. On the first call, or after
     * hideLoading, the field is null and the exception from dismiss is swallowed. A failure of
     * show is also swallowed, which leaves the new dialog assigned but not visible. The cancel
     * listener is set only when one is given.
     */
    public static void showLoading(final Context context, final String msg, final DialogInterface.OnCancelListener onCancel) {
        try {
            progressDialog.dismiss();
        } catch (Throwable ignored) {
        }

        progressDialog = new ProgressDialog(context, R.style.ProgressDialog);
        progressDialog.setMessage(msg);
        if (onCancel != null) {
            progressDialog.setOnCancelListener(onCancel);
        }
        try {
            progressDialog.show();
        } catch (Throwable e) {
        }
    }

    public static void hideLoading() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        // Clearing the field after dismiss means a later hideLoading or showLoading finds null,
        // and their catch blocks absorb that.
        progressDialog = null;
    }

    /**
     * Builds the system UI flags step by step and applies them only when some are missing.
     * Navigation hiding is requested only on devices without a permanent menu key. API 16+ adds
     * stable and fullscreen layout plus a hidden status bar, and API 19+ adds sticky immersive
     * mode. Example: on an API 19 device with no menu key the flags are HIDE_NAVIGATION,
     * LAYOUT_STABLE, LAYOUT_FULLSCREEN, FULLSCREEN, LAYOUT_HIDE_NAVIGATION and IMMERSIVE_STICKY.
     */
    public static void setImmersiveMode(BaseActivity activity) {
        final View decorView = activity.getWindow().getDecorView();
        int flags = 0;
        boolean canChange = false;

        if (!ViewConfiguration.get(activity).hasPermanentMenuKey()) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            canChange = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int extraFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            flags |= extraFlags;
            // LAYOUT_HIDE_NAVIGATION goes with HIDE_NAVIGATION, so it is added only when
            // navigation hiding was chosen above.
            if (canChange)
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // If every wanted bit is already set, nothing is changed. Extra bits already on the decor
        // view do not trigger a reset.
        if ((flags & decorView.getSystemUiVisibility()) == flags)
            return;

        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete does not remove
     * a directory that still has entries. A path that does not exist is a no-op, and the result of
     * each delete is not checked.
     */
    public static void deleteRecursively(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                String[] names = file.list();
                for (String name : names) {
                    deleteRecursively(file.getAbsolutePath() + "/" + name);
                }
            }

            file.delete();
        }
    }

    // Returns the input unchanged unless it is empty and also matches the web URL pattern
    public static String nullIfNotUrl(String inputString) {
        return (TextUtils.isEmpty(inputString) && Patterns.WEB_URL.matcher(inputString).matches())
                ? null
                : inputString;
    }

    /**
     * Returns true whenever the system reports an active network entry at all;
     * NetworkInfo.isConnected is not consulted.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Upper-cases only the first character, using the default locale, and keeps the rest as is.
     * null and "" come back unchanged. Example: "english" becomes "English".
     */
    public static String capitalize(String line) {
        return (line != null && line.length() > 0) ? line.substring(0, 1).toUpperCase() + line.substring(1, line.length()) : line;
    }

    /**
     * Two nulls count as equal, and exactly one null does not. Otherwise the sizes must match and
     * every element of the first collection must pass the second's contains check. Multiplicity is
     * not counted, so [a, a, b] and [a, b, b] are reported as having the same elements.
     */
    public static boolean haveSameElements(Collection collection1, Collection collection2) {
        if (collection1 == null || collection2 == null) {
            return (collection1 == null && collection2 == null);
        }

        boolean isEqual = true;
        if (collection1.size() != collection2.size()) {
            isEqual = false;
        }

        if (isEqual) {
            for (Object object : collection1) {
                if (!collection2.contains(object)) {
                    isEqual = false;
                    break;
                }
            }
        }

        return isEqual;
    }

    /**
     * Null-safe equality: both null gives true, exactly one null gives false, and otherwise the
     * result is v1.equals(v2).
     */
    public static boolean areEqual(Object v1, Object v2) {
        return (v1 == null && v2 == null) ||
                (v1 != null && v2 != null && v1.equals(v2));
    }

    public static boolean isNullOrEmpty(Collection data) {
        return data == null || data.isEmpty();
    }

    public static boolean isNullOrEmpty(Map data) {
        return data == null || data.isEmpty();
    }

    public static void replaceFragment(FragmentManager fragmentManager, int container, Fragment fragment) {
        replaceFragmentWithBackStack(fragmentManager, container, fragment, false);
    }

    /**
     * Uses commitAllowingStateLoss so the replacement still goes through after the activity has
     * saved its state. Any exception from building or committing the transaction is swallowed.
     * With backstack true the transaction is recorded under an empty name, so Back restores the
     * previous fragment.
     */
    public static void replaceFragmentWithBackStack(FragmentManager fragmentManager, int container, Fragment fragment, boolean backstack) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(container, fragment);
            if (backstack) {
                transaction.addToBackStack("");
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless a fragment with that id is currently added. A plain commit is used,
     * which throws once state has been saved. executePendingTransactions then runs the removal
     * synchronously, so the fragment is gone when this method returns.
     */
    public static void removeFragment(FragmentManager fragmentManager, int fragmentID) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentById(fragmentID);
        if (fragment != null && fragment.isAdded()) {
            transaction.remove(fragment);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Multiplies by the display density without rounding. At density 2.0, 16 dp gives 32.0 px.
     */
    public static float dpToPx(Context context, float dp) {
        return 1.0f * dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Null or empty input is returned unchanged. The DES key is built from the UTF-8 bytes of
     * ANDROID_ID; DESKeySpec uses the first 8 bytes and throws if there are fewer. The value is
     * encrypted with DES in ECB mode with PKCS5 padding, then Base64-encoded without line breaks.
     * Any failure is swallowed and yields null, so callers must handle null even for non-empty
     * input.
     */
    public static String encrypt(Context context, String value) {
        if (TextUtils.isEmpty(value))
            return value;

        String encrypted = null;
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            DESKeySpec keySpec = new DESKeySpec(androidID.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            byte[] cleartext = value.getBytes("UTF8");

            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encrypted = Base64.encodeToString(cipher.doFinal(cleartext), Base64.NO_WRAP);
        } catch (Throwable e) {
        }
        return encrypted;
    }

    /**
     * Mirrors encrypt: it derives the same key from ANDROID_ID, Base64-decodes without wrap, then
     * decrypts with DES/ECB/PKCS5. A value encrypted under a different ANDROID_ID, malformed
     * Base64 or bad padding all end in the catch, and the method returns null.
     */
    public static String decrypt(Context context, String value) {
        if (TextUtils.isEmpty(value))
            return value;

        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String decrypted = null;
        try {
            DESKeySpec keySpec = new DESKeySpec(androidID.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            byte[] cleartext = Base64.decode(value, Base64.NO_WRAP);

            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            decrypted = new String(cipher.doFinal(cleartext));
        } catch (Throwable e) {
        }
        return decrypted;
    }

    /**
     * Resource ids of zero or below mean no drawable and give null. Valid ids are loaded through
     * AppCompat's drawable manager rather than directly from resources.
     */
    public static Drawable loadDrawable(Context context, int res) {
        if (res <= 0)
            return null;
        return AppCompatDrawableManager.get().getDrawable(context, res);
    }

    /**
     * On API 24+ this passes FROM_HTML_MODE_LEGACY, which matches the behaviour of the deprecated
     * one-argument call used below API 24.
     */
    @SuppressWarnings("deprecation")
    public static Spanned htmlToSpanned(String html) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        return spanned;
    }

    /**
     * Builds one row per video file, in the order produced by sortVideoFiles. Files whose type is
     * not "video" are dropped, and files without a quality go last. The title shows the file's
     * languages as display names in the default locale, capitalized and joined with ", ". The
     * quality text comes from buildQualityLabel, which falls back to that same language string for
     * quality ids outside 1 to 7. Each row's click reports the file at that row's position in the
     * sorted list.
     */
    public static View createFileListView(Context context, int currentPosition, List<MediaFile> files, final FileSelectListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // sortVideoFiles removes entries from the list it receives, so it gets a copy and the
        // caller's list stays intact.
        final List<MediaFile> list = sortVideoFiles(new ArrayList<>(files));
        for (int i = 0; i < list.size(); i++) {
            final int finalI = i;
            MediaFile file = list.get(finalI);
            View view = LayoutInflater.from(context).inflate(R.layout.item_player_resolution, layout, false);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView qualityView = (TextView) view.findViewById(R.id.quality);
            title.setCompoundDrawablesWithIntrinsicBounds(loadDrawable(context, R.drawable.ic_hd_inverse), null, loadDrawable(context, R.drawable.ic_checked), null);
            Identified quality = file.getQuality();
            StringBuilder builder = new StringBuilder();
            ArrayList<String> languages = file.getLanguages();
            if (languages != null && !languages.isEmpty()) {
                for (int l = 0; l < languages.size(); l++) {
                    String lang = languages.get(l);
                    // Each language entry is treated as a language code. For example, "en" gives
                    // "English" when the default locale is English.
                    Locale locale = new Locale(lang);
                    lang = locale.getDisplayName(Locale.getDefault());
                    lang = AppHelper.capitalize(lang);
                    builder.append(lang);
                    if (l < languages.size() - 1)
                        builder.append(", ");
                }
            }
            title.setText(builder.toString());
            // Without a quality, the quality view keeps its inflated text.
            if (quality != null) {
                qualityView.setText(buildQualityLabel(context, quality, builder.toString()));
            }
            layout.addView(view);
            // finalI indexes the sorted list, not the caller's files, so positions here can differ
            // from positions in the input list.
            view.setOnClickListener(v -> listener.onFileSelected(list.get(finalI)));
        }
        return layout;
    }

    /**
     * Emits one pair per file whose type is "sub": the downloaded content first, then the file's
     * language list. With flatMap, pairs can arrive in download completion order rather than list
     * order. An error from any download terminates the whole stream.
     */
    public static Observable<Pair<String, List<String>>> loadSubtitleOptions(Context context, List<MediaFile> files) {
        return Observable
                .from(files)
                .filter(file -> isSubtitleTrack(file))
                .flatMap(file -> loadSubtitleContent(context, file));
    }

    private static Boolean isSubtitleTrack(MediaFile file) {
        return "sub".equals(file.getType());
    }

    /**
     * Downloads the file's URL as text through FileDownloader and pairs the text with the file's
     * languages. The result is converted to an Observable so flatMap can merge it.
     */
    private static Observable loadSubtitleContent(Context context, MediaFile file) {
        return FileDownloader
                .downloadFile(context, file.getUrl())
                .map(str -> toPair(file, str))
                .toObservable();
    }

    private static Pair toPair(MediaFile file, String str) {
        return new Pair(str, file.getLanguages());
    }

    /**
     * Counts files of type "video" and returns true as soon as a second one is seen. A null list,
     * or one with at most one file, returns false without looping.
     */
    public static boolean hasMultipleVideoTracks(Video item) {
        List<MediaFile> files = item.getFiles();
        if (files != null && files.size() > 1) {
            int count = 0;
            for (MediaFile file : files) {
                if ("video".equals(file.getType())) {
                    count++;
                    if (count > 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Null gives null, and a path with no extension gives "". Examples: "a/b.mp4" gives "mp4";
     * "dir.v2/file" gives "" because the last dot comes before the last separator; "name." gives
     * "".
     */
    public static String getFileExtension(String path) {
        if (path == null)
            return null;

        int index = lastDotIndex(path);
        return (index == -1) ? "" : path.substring(index + 1);
    }

    /**
     * Returns -1 when there is no dot, or when the last '/' or '\' comes after the last dot. This
     * keeps dots in directory names from being taken as extensions.
     */
    private static int lastDotIndex(String path) {
        if (path == null)
            return -1;

        final int dotPos = path.lastIndexOf('.');
        final int slashPos = lastSeparatorIndex(path);
        return slashPos > dotPos ? -1 : dotPos;
    }

    /**
     * Accepts both forward and backward slashes by taking the later of the two positions, or -1
     * when neither appears.
     */
    private static int lastSeparatorIndex(String path) {
        if (path == null)
            return -1;

        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }

    /**
     * Mutates the given list. Non-video files are dropped, and files with a null quality are set
     * aside in their original order. The rest are sorted by quality item id, ascending, and the
     * quality-less files are appended. Example: qualities 5, null, 2 give the order 2, 5, null.
     * Collections.sort is stable, so equal ids keep their input order.
     */
    private static List<MediaFile> sortVideoFiles(List<MediaFile> list) {
        List<MediaFile> sortedArray = new ArrayList<>();
        List<MediaFile> undefinedFiles = new ArrayList<>();
        Iterator<MediaFile> iterator = list.iterator();
        while (iterator.hasNext()) {
            MediaFile file = iterator.next();
            if (!"video".equals(file.getType())) {
                iterator.remove();
                continue;
            }
            if (file.getQuality() == null) {
                undefinedFiles.add(file);
                iterator.remove();
            }
        }
        sortedArray.addAll(list);
        Collections.sort(sortedArray, (fileA, fileB) -> {
            // Only files with a non-null quality reach this comparator, because the quality-less
            // ones were set aside above.
            Integer qualityA = fileA.getQuality().getItemId();
            Integer qualityB = fileB.getQuality().getItemId();
            return qualityA.compareTo(qualityB);
        });
        sortedArray.addAll(undefinedFiles);
        return sortedArray;
    }

    /**
     * Maps quality ids 1 to 7 to a tier string plus a resolution. Ids 1 and 2 use common_sd with
     * 240 and 360; 3 and 4 use common_ed with 480 and 576; 5 and 6 use common_hd with 720 and
     * 1080; 7 uses common_fullhd with "4K". Any other id returns fallbackText unchanged. Example:
     * id 5 gives the common_hd text followed by " (720)".
     */
    private static String buildQualityLabel(Context context, Identified quality, final String fallbackText) {
        Integer id = quality.getItemId();
        String qualityText = fallbackText;
        switch (id) {
            case 1:
                qualityText = context.getString(R.string.common_sd) + " (" + 240 + ")";
                break;
            case 2:
                qualityText = context.getString(R.string.common_sd) + " (" + 360 + ")";
                break;
            case 3:
                qualityText = context.getString(R.string.common_ed) + " (" + 480 + ")";
                break;
            case 4:
                qualityText = context.getString(R.string.common_ed) + " (" + 576 + ")";
                break;
            case 5:
                qualityText = context.getString(R.string.common_hd) + " (" + 720 + ")";
                break;
            case 6:
                qualityText = context.getString(R.string.common_hd) + " (" + 1080 + ")";
                break;
            case 7:
                qualityText = context.getString(R.string.common_fullhd) + " (" + 4 + "K)";
                break;
        }
        return qualityText;
    }

    /**
     * The dialog is not cancelable, so only the OK button closes it. Showing is skipped when the
     * activity is finishing, though the dialog is still created and coloured.
     */
    public static void showInfoDialog(Activity activity, ThemeConfig theme, String title, String description) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setColors(theme.getComponentBgColor(), theme.getDisabledTextColor());
        dialog.setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(description);
        dialog.setPositiveButton(R.string.common_ok, CustomDialog::dismiss);
        if (!activity.isFinishing())
            dialog.show();
    }

    /**
     * Nothing happens unless a current user is set. The notification opens MainActivity with the
     * message as an extra. Three seconds after the notification is scheduled, a
     * MESSAGE_RECEIVED_ACTION broadcast carries the notification id and the message.
     */
    public static void showMessageNotification(Context context, String message) {
        if (UserManager.getInstance().getCurrentUser() == null)
            return;

        // Generate content intent
        Intent contentIntent = new Intent(context, MainActivity.class);
        contentIntent.putExtra("message", message);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addNextIntentWithParentStack also adds MainActivity's declared parent activities, if
        // any, so Back from the opened screen follows that chain.
        stackBuilder.addNextIntentWithParentStack(contentIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every message notification shares one
        // PendingIntent, and its extras are overwritten by the latest message.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build data for notification scheduler
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ministra_notify_message_channel")
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getString(R.string.message))
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setSmallIcon(R.drawable.ic_notification);

        // Create notification channel on Android O and later
        NotificationChannel channel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must equal the one given to the builder above, so that on API 26+ the
            // notification is posted to the channel created here.
            channel = new NotificationChannel("ministra_notify_message_channel",
                    context.getString(R.string.notification_channel_messages_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
        } else {
            // Below API 26 there are no notification channels, so NotificationScheduler receives
            // null.
            channel = null;
        }
        // Schedule notification
        int notificationID = NotificationScheduler.showNotification(context, builder.build(), channel);

        // Prepare message receiving intent
        Intent notifierIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
        notifierIntent.putExtra("id", notificationID);
        notifierIntent.putExtra("message", message);

        // Inform main activity about the received message after a delay
        Handler handler = new Handler(Looper.getMainLooper());
        // The delayed broadcast runs on the main looper and holds the given context until it
        // fires.
        handler.postDelayed(() -> AppHelper.broadcast(context, notifierIntent), 3000L);
    }

    private static void broadcast(Context context, Intent notifierIntent) {
        context.sendBroadcast(notifierIntent);
    }

    /**
     * Splits on the literal separator, not a regex, then left-pads each part with spaces to
     * partLength characters. Parts that are already longer are kept whole. Example: "5.10.1" with
     * "." and 4 gives "   5  10   1".
     */
    private static String splitAndPad(String str, String regex, int partLength) {
        Pattern pattern = Pattern.compile(regex, Pattern.LITERAL);
        String[] parts = pattern.split(str);
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(String.format("%" + partLength + "s", part));
        }
        return builder.toString();
    }

    /**
     * Compares versions as padded strings, so parts are effectively compared by numeric width.
     * "5.9" becomes "   5   9" and "5.10" becomes "   5  10"; since a space sorts before a digit,
     * 5.9 is less than 5.10. A version with fewer parts is a prefix of a longer one with the same
     * leading parts, so it sorts first. Parts stay aligned only up to four digits. The return
     * value is the String.compareTo difference, not just -1, 0 or 1.
     */
    public static int compareVersions(String first, String second) {
        return padVersion(first).compareTo(padVersion(second));
    }

    private static String padVersion(String version) {
        return splitAndPad(version, ".", 4);
    }

    public static int getMajorVersion() {
        return 5;
    }

    public static String getVersionName() {
        return "5.0.1";
    }

    public static void hideKeyboard(View view) {
        // Uses the view's window token, so the keyboard is hidden for whichever window the view is
        // attached to.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows a dialog asking for the parent password and returns it already shown. Pressing OK
     * loads the stored password on an io thread and compares it with the typed text on the main
     * thread. Only a match calls onConfirm and dismisses. An empty stored password, a mismatch or
     * an error shows a toast and keeps the dialog open. Each press adds a new subscription to the
     * caller's composite, so unsubscribing the composite abandons pending checks. Both the Cancel
     * button and any other cancel reach onCancel through the cancel listener.
     */
    public static CustomDialog showPasswordPrompt(Context context, User user, CompositeSubscription composite, ConfirmListener listener) {
        CustomDialog prompt = new CustomDialog(context);
        prompt.setTitle(R.string.current_password);
        prompt.setCustomLayout(R.layout.dlg_custom);
        EditText input = (EditText) prompt.findViewById(R.id.input);
        prompt.setDefaultButtonId(input.getId());
        prompt.setPositiveButton(R.string.common_ok, dlg -> {
            composite.add(user.getParentPasswordAsync()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(password -> {
                        if (TextUtils.isEmpty(password)) {
                            Toaster.show(context, R.string.password_error_profile);
                        } else if (password.equals(input.getText().toString())) {
                            listener.onConfirm();
                            dlg.dismiss();
                        } else {
                            Toaster.show(context, R.string.message_password_mismatch);
                        }
                    }, throwable -> {
                        Toaster.show(context, R.string.password_error_profile);
                    }));

            return;
        });
        prompt.setNegativeButton(R.string.common_cancel, CustomDialog::cancel);
        prompt.setOnCancelListener(dialog -> {
            listener.onCancel();
        });
        prompt.show();
        return prompt;
    }

    public static MediaPlayerApi createPlayer(Context context, int type) {
        return buildPlayer(context, type);
    }

    /**
     * Type 0 gives AndroidMediaPlayer and type 2 gives ExoMediaPlayer. Every other value,
     * including 1 and negatives, falls back to IjkMediaPlayerWrapper.
     */
    private static MediaPlayerApi buildPlayer(Context context, int type) {
        switch (type) {
            case 0:
                return new AndroidMediaPlayer();
            case 2:
                return new ExoMediaPlayer(context);
            default:
                return new IjkMediaPlayerWrapper(context);
        }
    }

    /**
     * Looks up the design library's password toggle by its id. Only when that view exists and has
     * FrameLayout params does it set the bottom margin to the eight dimension, keeping the other
     * three margins.
     */
    public static void adjustPasswordToggleMargin(final TextInputLayout textInputLayout) {
        CheckableImageButton passwordToggleButton = (CheckableImageButton) textInputLayout.findViewById(android.support.design.R.id.text_input_password_toggle);
        if (passwordToggleButton != null && passwordToggleButton.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) passwordToggleButton.getLayoutParams();
            layoutParams.setMargins(
                    layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    textInputLayout.getContext().getResources().getDimensionPixelOffset(R.dimen.eight));
        }
    }

    /**
     * These ids pair with getTrackComparator: 2 keeps number order ascending, 3 reverses it, and 0
     * and 1 sort by title ascending and descending.
     */
    public static ArrayList<SortOption> getSortModes(Context context) {
        ArrayList<SortOption> sortModes = new ArrayList<>();
        sortModes.add(new SortOption(2, context.getString(R.string.tracks_sort_as_set)));
        sortModes.add(new SortOption(3, context.getString(R.string.tracks_sort_as_set_desc)));
        sortModes.add(new SortOption(0, context.getString(R.string.sort_tracks_title)));
        sortModes.add(new SortOption(1, context.getString(R.string.sort_tracks_title_desc)));
        return sortModes;
    }

    /**
     * Turns the first "x.y.z" found in the version string into an int by replacing each dot with a
     * zero. For example, "5.3.0" becomes 50300, "5.6.1" becomes 50601 and "5.10.0" becomes 501000.
     * A null string, or one with no match, gives 50300. A match too long for an int makes parseInt
     * throw.
     */
    public static int getVersionCode(User user) {
        int defaultVersion = 50300;

        String versionName = user.getVersionJs();
        if (versionName == null)
            return defaultVersion;

        Pattern pattern = Pattern.compile("\\d+\\.\\d+\\.\\d+");
        Matcher matcher = pattern.matcher(versionName);
        if (matcher.find()) {
            String match = matcher.group();
            // Because the match holds only digits and dots, [\D] matches just the dots here.
            String replace = match.replaceAll("[\\D]", "0");
            return Integer.parseInt(replace);
        } else {
            return defaultVersion;
        }
    }

    /**
     * Under the encoding above, 50600 corresponds to "5.6.0". The 50300 default makes a missing
     * version count as not new.
     */
    public static boolean isNewFirmware(User user) {
        return getVersionCode(user) >= 50600;
    }

    /**
     * Returns filter ids in the order 2, 0, 1, 5. Id 4 is appended only when isHistory is true.
     */
    public static ArrayList<SortOption> getFilterOptions(Context context, boolean isHistory) {
        ArrayList<SortOption> options = new ArrayList<>();
        options.add(new SortOption(2, context.getString(R.string.filter_status_all)));
        options.add(new SortOption(0, context.getString(R.string.filter_status_to_watch)));
        options.add(new SortOption(1, context.getString(R.string.filter_status_watched)));
        options.add(new SortOption(5, context.getString(R.string.filter_status_in_progress)));
        if (isHistory) {
            options.add(new SortOption(4, context.getString(R.string.filter_status_favorites)));
        }
        return options;
    }

    /**
     * Maps a sort id to a VideoItem comparator. Ids 0 and 1 sort by display title through
     * Localizer, ascending and descending. Ids 2 and 4 both sort by number, descending. Any other
     * id, such as 3, gives a comparator that always returns 0, so a stable sort keeps the input
     * order.
     */
    public static Comparator<VideoItem> getSortComparator(int sort) {
        Comparator<VideoItem> sorter = noOpComparator();
        switch (sort) {
            case 0:
                sorter = itemTitleComparator();
                break;
            case 1:
                sorter = itemTitleDescComparator();
                break;
            case 2:
                sorter = itemIndexDescComparator();
                break;
            case 4:
                sorter = itemAddedDescComparator();
                break;
        }
        return sorter;
    }

    /**
     * Uses the same ids as getSortModes: 0 and 1 sort by title, 3 sorts by number descending, and
     * 2 or any unknown id sorts by number ascending.
     */
    public static Comparator<Item> getTrackComparator(int sort) {
        Comparator<Item> sorter = trackIndexComparator();
        switch (sort) {
            case 0:
                sorter = trackTitleComparator();
                break;
            case 1:
                sorter = trackTitleDescComparator();
                break;
            case 3:
                sorter = trackIndexDescComparator();
                break;
        }
        return sorter;
    }

    private static Comparator<VideoItem> noOpComparator() {
        return new Comparator<VideoItem>() {
            @Override
            public int compare(VideoItem first, VideoItem second) {
                return 0;
            }
        };
    }

    private static Comparator<Item> trackTitleComparator() {
        return (first, second) -> Localizer.compare(first.getDisplayTitle(), second.getDisplayTitle());
    }

    private static Comparator<Item> trackTitleDescComparator() {
        return (first, second) -> Localizer.compare(second.getDisplayTitle(), first.getDisplayTitle());
    }

    /**
     * Subtraction gives ascending order by number. For example, numbers 3 and 7 give -4, so 3
     * sorts first.
     */
    private static Comparator<Item> trackIndexComparator() {
        return (first, second) -> first.getNumber() - second.getNumber();
    }

    private static Comparator<VideoItem> itemTitleComparator() {
        return (first, second) -> Localizer.compare(first.getDisplayTitle(), second.getDisplayTitle());
    }

    private static Comparator<VideoItem> itemTitleDescComparator() {
        return (first, second) -> Localizer.compare(second.getDisplayTitle(), first.getDisplayTitle());
    }

    private static Comparator<Item> trackIndexDescComparator() {
        return (first, second) -> second.getNumber() - first.getNumber();
    }

    private static Comparator<VideoItem> itemIndexDescComparator() {
        return (first, second) -> second.getNumber() - first.getNumber();
    }

    private static Comparator<VideoItem> itemAddedDescComparator() {
        return (first, second) -> second.getNumber() - first.getNumber();
    }

    /**
     * Listens for the five player control actions, audio becoming noisy, connectivity changes and
     * any extra actions passed in. With debounce, only the last intent of a burst is emitted,
     * whatever its action, and only after 500 ms without a new one. It is delivered on an io
     * thread, so subscribers that touch views must switch to the main thread.
     */
    public static Observable<Intent> observePlayerIntents(Context context, List<String> additionalActions) {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.mimetec.stalkertv.VideoPlayerView.ACTION_NEXT");
        iFilter.addAction("com.mimetec.stalkertv.VideoPlayerView.ACTION_PAUSE");
        iFilter.addAction("com.mimetec.stalkertv.VideoPlayerView.ACTION_PLAY");
        iFilter.addAction("com.mimetec.stalkertv.VideoPlayerView.ACTION_PLAY_PAUSE");
        iFilter.addAction("com.mimetec.stalkertv.VideoPlayerView.ACTION_PREVIOUS");
        iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (additionalActions != null && !additionalActions.isEmpty()) {
            for (String additionalAction : additionalActions) {
                iFilter.addAction(additionalAction);
            }
        }
        return BroadcastObservables
                .observeBroadcast(context, iFilter)
                .debounce(500L, TimeUnit.MILLISECONDS, Schedulers.io());
    }

    /**
     * Uses the same filter with no extra actions.
     */
    public static Observable<Intent> observeDefaultBroadcasts(Context context) {
        return observePlayerIntents(context, null);
    }

    /**
     * Loads the theme's body background only when nullIfNotUrl returns non-empty text. Glide keeps
     * the downloaded source in its disk cache, and the view's background is set once the image is
     * ready. The placeholder and error resources are both bg_app.
     */
    public static void loadBackgroundImage(final ThemeConfig theme, View view) {
        String backgroundUrl = theme.getBodyBgFilename() == null ? null : AppHelper.nullIfNotUrl(theme.getBodyBgFilename());
        if (!TextUtils.isEmpty(backgroundUrl)) {
            Glide.with(view.getContext())
                    .load(backgroundUrl)
                    .placeholder(R.drawable.bg_app)
                    .error(R.drawable.bg_app)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            view.setBackground(resource);
                        }
                    });
        }
    }

    /**
     * Returns without change when the theme is null or the view is not a CascadeView. All four
     * background areas take the component background colour; the titles and the close button take
     * the normal text colour.
     */
    public static void applyCascadeTheme(ThemeConfig theme, View view) {
        if (theme == null || !(view instanceof CascadeView))
            return;
        CascadeView cascadeLayout = (CascadeView) view;

        cascadeLayout.setCentralTitleBackgroundColor(theme.getComponentBgColor());
        cascadeLayout.setCentralBackgroundColor(theme.getComponentBgColor());
        cascadeLayout.setMenuBackgroundColor(theme.getComponentBgColor());
        cascadeLayout.setMenuTitleBackgroundColor(theme.getComponentBgColor());
        cascadeLayout.setTitlesTextColor(theme.getNormalTextColor());
        cascadeLayout.setCloseButtonColor(theme.getNormalTextColor());
    }

    /**
     * Returns null on television devices, so callers must handle a null subscription. Otherwise
     * forceLandscape runs once after 500 ms, and the returned Subscription lets the caller cancel
     * it before it fires.
     */
    public static Subscription scheduleOrientationLock(Activity activity, VideoPlayerView videoPlayerView) {
        if (DeviceUtils.isTelevision(activity)) {
            return null;
        }
        return Observable
                .timer(500L, TimeUnit.MILLISECONDS)
                .doOnNext(time -> forceLandscape(activity, videoPlayerView, time))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Requests SCREEN_ORIENTATION_USER only when all four conditions hold: auto-rotate is on, the
     * player's orientation manager is not armed, its settings are not visible, and USER is not
     * already the requested orientation. The last check avoids a redundant orientation request.
     * The timer value is ignored.
     */
    private static void forceLandscape(Activity activity, VideoPlayerView videoPlayerView, Long time) {
        if (isAutoRotateEnabled(activity)
                && !videoPlayerView.getOrientationManager().isArmed()
                && !videoPlayerView.isSettingsVisible()
                && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Reads ACCELEROMETER_ROTATION, where 1 means on. Any other value gives false. A missing
     * setting also gives false, after the stack trace is printed.
     */
    public static boolean isAutoRotateEnabled(Context context) {
        boolean rotationEnabled = false;

        try {
            int isAutoRotateOn = Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);
            if (isAutoRotateOn == 1) {
                rotationEnabled = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return rotationEnabled;
    }

    /**
     * Index 0 of getCompoundDrawables is the left drawable, so the view must have one set.
     * SRC_ATOP keeps the drawable's alpha while painting it in the given colour.
     */
    public static void tintLeftDrawable(int color, TextView textView) {
        textView.getCompoundDrawables()[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * From API 21 the existing background is colour-filtered with SRC_IN, keeping its shape and
     * alpha, so the view needs a non-null background. Earlier versions replace the background with
     * a plain colour.
     */
    public static void setBackgroundTint(View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * StateListDrawable uses the first matching entry. The specific states therefore come first,
     * and the empty state set, which matches anything, comes last as the default. Focused and
     * pressed both show pressedColor.
     */
    public static StateListDrawable createPressedStateDrawable(int normalColor, int pressedColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        states.addState(new int[]{}, new ColorDrawable(normalColor));
        return states;
    }

    public static void handleEmptyList(ArrayList<String> genres) {
    }

    /**
     * Callback for showPasswordPrompt: onConfirm runs after a matching password, and onCancel runs
     * when the prompt is cancelled.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Receives the file behind the clicked row of createFileListView, taken from the sorted list.
     */
    public interface FileSelectListener {
        void onFileSelected(MediaFile file);
    }
}
