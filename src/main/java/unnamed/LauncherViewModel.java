package unnamed;

import dralalio.launcher.util.IntOneShotLiveData;

/**
 * Holds UI state for the launcher. enabled starts false, and the other fields start with no value.
 */
public class LauncherViewModel
{
    public final IntOneShotLiveData eventBus = new IntOneShotLiveData();
    public final androidx.lifecycle.n<Object> reloadEvent = new androidx.lifecycle.n<>();
    public final androidx.lifecycle.n<Object> resetEvent = new androidx.lifecycle.n<>();
    public final androidx.lifecycle.n<Boolean> loading = new androidx.lifecycle.n<>();
    public final androidx.lifecycle.n<Boolean> enabled = new androidx.lifecycle.n<>();
    public final androidx.lifecycle.n<Boolean> collapsed = new androidx.lifecycle.n<>();
    public final androidx.lifecycle.n<Boolean> locked = new androidx.lifecycle.n<>();

    public LauncherViewModel()
    {
        this.enabled.a(false);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled.a(enabled);
    }

    public void fireReload()
    {
        // A fresh Object on every call, so no two reload events are equal. fireReset works the
        // same way.
        this.reloadEvent.a(new Object());
    }

    public void fireReset()
    {
        this.resetEvent.a(new Object());
    }

    public boolean isEnabled()
    {
        // Null-safe. Returns false when enabled.a() returns null or false.
        return enabled.a() != null && enabled.a();
    }

    public void setLoading(boolean loading)
    {
        this.loading.a(loading);
    }
}
