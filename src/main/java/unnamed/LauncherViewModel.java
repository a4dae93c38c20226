/*
 * Bundles LiveData that screens set and the UI observes: search enabled state, grid layout,
 * settings flags and reload or reset events.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.util.IntOneShotLiveData;

public class LauncherViewModel
{
    public final IntOneShotLiveData eventBus = new IntOneShotLiveData();
    public final MutableLiveData<Object> reloadEvent = new MutableLiveData<>();
    public final MutableLiveData<Object> resetEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> gridLayout = new MutableLiveData<>();
    public final MutableLiveData<Boolean> enabled = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showSettings = new MutableLiveData<>();
    public final MutableLiveData<Boolean> settingsAsGear = new MutableLiveData<>();

    public LauncherViewModel()
    {
        // Starts as false, so isEnabled is false until a screen enables search.
        this.enabled.setValue(false);
    }

    public void setEnabled(boolean enabled)
    {
        // LiveData.setValue must be called on the main thread, so every setter here must be too.
        this.enabled.setValue(enabled);
    }

    public void fireReload()
    {
        // A new object on each call gives observers a fresh value for every fire.
        this.reloadEvent.setValue(new Object());
    }

    public void fireReset()
    {
        this.resetEvent.setValue(new Object());
    }

    public boolean isEnabled()
    {
        // Null-safe. Returns false when enabled.getValue() returns null or false.
        return enabled.getValue() != null && enabled.getValue();
    }

    public void setGridLayout(boolean gridLayout)
    {
        this.gridLayout.setValue(gridLayout);
    }
}
