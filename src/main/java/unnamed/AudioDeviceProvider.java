/*
 * Exposes the connected app list as home items only while a wired headset or Bluetooth audio
 * output is connected. The broadcast handlers and checkAudioDevices set two flags, and
 * updateActive combines them. It notifies the home screen whenever that combined state flips.
 * getItems and createEntry then return the list and its entries, or nothing, depending on that
 * state.
 */
package unnamed;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;

import java.util.Collections;
import java.util.List;

public class AudioDeviceProvider extends ItemProvider
{
    /**
     * active is the OR of the two connection flags and is kept current by updateActive.
     */
    private boolean active = false, wiredConnected = false, bluetoothConnected = false;
    private AppListener appListener;

    public AudioDeviceProvider(AppComponents components)
    {
        super(components);
        appListener = components.appList.connected;
    }

    private void setWiredConnected(boolean connected)
    {
        wiredConnected = connected;
        updateActive();
    }

    private void setBluetoothConnected(boolean connected)
    {
        bluetoothConnected = connected;
        updateActive();
    }

    private void updateActive()
    {
        boolean newState = bluetoothConnected || wiredConnected;
        // Only a flip reaches the home screen; e.g. plugging a wired headset while Bluetooth is
        // already connected leaves active true and triggers nothing.
        if(active == newState) return;
        active = newState;
        // The same call is made on both flips; whether items show depends on getItems and
        // createEntry reading the new active value.
        manager.addItems(appListener.getItems());
    }

    public void onBluetoothStateChanged(Intent intent)
    {
        // Only the connected and disconnected states change the flag; intermediate states such as
        // connecting leave it as it was.
        int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
        if(state == BluetoothHeadset.STATE_CONNECTED) setBluetoothConnected(true);
        else if(state == BluetoothHeadset.STATE_DISCONNECTED) setBluetoothConnected(false);
    }

    public void onHeadsetStateChanged(Intent intent)
    {
        // The extra is 1 when a headset is plugged in and 0 when unplugged; a missing extra
        // defaults to -1, and that or any other value is ignored.
        switch(intent.getIntExtra("state", -1))
        {
            case 0: setWiredConnected(false); break;
            case 1: setWiredConnected(true); break;
        }
    }

    public void checkAudioDevices()
    {
        // AudioManager.getDevices needs API 23, so older versions depend on the broadcast handlers
        // alone.
        if(LauncherUtils.isMarshmallowOrAbove)
        {
            boolean wiredHeadset = false, bluetoothOrA2DP = false;
            AudioManager audioManager = (AudioManager) core.context.getSystemService(Context.AUDIO_SERVICE);
            if(audioManager == null) {
                wiredHeadset = bluetoothOrA2DP = false;
            } else {
                AudioDeviceInfo[] deviceInfoList = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                if(deviceInfoList != null) {
                    int devices = deviceInfoList.length;
                    for(int i = 0; i < devices; i++) {
                        int type = deviceInfoList[i].getType();
                        if(type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                            wiredHeadset = true;
                        }
                        if(type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                            bluetoothOrA2DP = true;
                        }
                    }
                }
            }

            // Both flags are overwritten from the scan, so a device not found in it clears its
            // flag.
            setWiredConnected(wiredHeadset);
            setBluetoothConnected(bluetoothOrA2DP);
        }
    }

    @Override
    public ModelTypedItem createEntry(LaunchableItem item)
    {
        int idx;
        // Returns null when inactive or when the item is not in the connected list; otherwise the
        // entry records the item's index in that list.
        return !active || (idx = appListener.getItems().indexOf(item)) < 0 ? null :
                new ModelTypedItem(core, 0, 4, idx, item);
    }

    @Override
    public List<LaunchableItem> getItems()
    {
        // An empty list while inactive keeps the connected apps off the home screen.
        return active ? appListener.getItems() : Collections.<LaunchableItem>emptyList();
    }

    @Override
    public void onItemsChanged(List<LaunchableItem> items){ }
}
