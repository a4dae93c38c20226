package dralalio.launcher.util;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;
import timber.log.Timber;


/**
 * A lifecycle-aware observable that sends only new updates after subscription, used for events like
 * navigation.
 * <p>
 * This avoids a common problem with events: on configuration change the {@link LifecycleOwner}
 * observes again and would receive the last value. This implementation notifies only one observer
 * and needs {@link #setOnceValue(Object)} to be called for each event.
 *
 * Use this only if multiple unrelated observers will never be registered.
 */
public class OneShotLiveData<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        // Each registration adds another wrapper that shares the same pending flag, so only the
        // first wrapper to run gets a given value.
        if (hasObservers()) {
            Timber.w("Multiple observers registered but only one will be notified of changes.");
        }

        // wrap the observer so that each value is delivered only once
        super.observe(owner, t -> dispatchValue(observer, t));
    }

    private void dispatchValue(Observer observer, Object value) {
        // compareAndSet both checks and clears the flag, so one setOnceValue call leads to at most
        // one onChanged call. A re-delivery after a configuration change finds the flag false and
        // is dropped.
        if (pending.compareAndSet(true, false)) {
            //noinspection unchecked
            observer.onChanged(value);
            setValue(null);
        }
    }

    public void setOnceValue(T value) {
        // The flag must be raised before the value is handed to setValue(); otherwise dispatchValue would
        // see false and drop it.
        pending.set(true);
        setValue(value);
    }

}
