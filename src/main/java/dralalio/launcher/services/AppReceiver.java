/*
 * Forwards each broadcast it receives, with its context and intent, to the delegate passed in at
 * construction; it does no filtering of its own.
 */
package dralalio.launcher.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ReceiverDelegate;

public class AppReceiver extends BroadcastReceiver {

    private ReceiverDelegate delegate;

    public AppReceiver(ReceiverDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        delegate.dispatch(context, intent);
    }

}
