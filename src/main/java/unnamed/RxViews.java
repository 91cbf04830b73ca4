/*
 * Wraps view events as RxJava 1 Observables. clicks emits null for each click, textChanges emits
 * the full text after each edit, and lengthChanges emits whether the text length equals the
 * code_length integer resource. Each subscription installs its own listener, and both text-based
 * streams remove theirs when the subscription ends. DROP backpressure discards any event the
 * subscriber has not requested.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Emitter;

public class RxViews {

    public static Observable<Void> clicks(final View view) {
        return Observable.create(emitter -> bindClicks(view, emitter), Emitter.BackpressureMode.DROP);
    }

    /**
     * setOnClickListener replaces any listener already on the view, so a second subscription takes
     * the clicks away from the first.
     */
    private static void bindClicks(final View view, final Emitter<Void> emitter) {
        view.setOnClickListener(v -> emitClick(emitter, v));
    }

    private static void emitClick(final Emitter<Void> emitter, final View v) {
        emitter.onNext(null);
    }

    public static Observable<String> textChanges(final TextView textView) {
        return Observable.create(emitter -> bindTextChanges(textView, emitter), Emitter.BackpressureMode.DROP);
    }

    private static void bindTextChanges(final TextView textView, final Emitter<String> emitter) {
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                emitter.onNext(s.toString());
            }
        };
        // Cancellation is registered before the watcher is added, so unsubscribing removes exactly
        // this subscription's watcher.
        emitter.setCancellation(() -> removeTextWatcher(textView, textWatcher));
        textView.addTextChangedListener(textWatcher);
    }

    private static void removeTextWatcher(final TextView textView, final TextWatcher textWatcher) throws Exception {
        textView.removeTextChangedListener(textWatcher);
    }

    public static Observable<Boolean> lengthChanges(final TextView textView) {
        return Observable.create(emitter -> bindLengthChanges(textView, emitter), Emitter.BackpressureMode.DROP);
    }

    private static void bindLengthChanges(final TextView textView, final Emitter<Boolean> emitter) {
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            // Emits on every change, so values repeat. With a required length of n, typing the
            // n-th character emits true, the next character emits false, and deleting back to n
            // emits true again.
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // s is the whole text after this change, so a typed and a pasted code count alike.
                emitter.onNext(s.length() == textView.getContext().getResources().getInteger(R.integer.code_length));
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        };
        emitter.setCancellation(() -> removeLengthWatcher(textView, textWatcher));
        textView.addTextChangedListener(textWatcher);
    }

    private static void removeLengthWatcher(final TextView textView, final TextWatcher textWatcher) throws Exception {
        textView.removeTextChangedListener(textWatcher);
    }

    /**
     * debounce passes a click on only after 500 ms with no further click, so clicks at 0, 200 and
     * 400 ms give one emission at about 900 ms. observeOn then delivers it on an IO thread, so any
     * view work in the subscriber must move back to the main thread.
     */
    public static Observable<Void> debouncedClicks(final View view) {
        return clicks(view)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io());
    }
}
