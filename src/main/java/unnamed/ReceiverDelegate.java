package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts an AppReceiver forwards.
 */
public interface ReceiverDelegate {
    void dispatch(Context context, Intent intent);
}
