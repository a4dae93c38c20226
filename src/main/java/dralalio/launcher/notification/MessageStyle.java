/*
 * Holds one message read from a notification's message bundle. Text, time and sender are fixed at
 * construction, while an optional MIME type with data URI and an extras bundle can be added
 * afterwards. fromBundles turns an array of parcelables into a list of messages by running
 * fromBundle on each Bundle entry.
 */
package dralalio.launcher.notification;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MessageStyle {
    private final CharSequence text;
    private final long timestamp;
    private final CharSequence sender;
    private String mimeType;
    private Uri dataUri;
    /**
     * Never null and created per message. fromBundle copies a bundle's extras into it rather than
     * replacing it.
     */
    private Bundle extras = new Bundle();

    public MessageStyle(CharSequence text, long timestamp, CharSequence sender) {
        this.text = text;
        this.timestamp = timestamp;
        this.sender = sender;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public MessageStyle setData(String mimeType, Uri dataUri) {
        this.mimeType = mimeType;
        this.dataUri = dataUri;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public Bundle getExtras() {
        return extras;
    }

    public CharSequence getSender() {
        return sender;
    }

    /**
     * Entries that are not Bundles, or that fromBundle rejects, are skipped. The result can be
     * shorter than the input but is never null. The bundles array itself must not be null.
     */
    public static List<MessageStyle> fromBundles(Parcelable[] bundles) {
        List<MessageStyle> messages = new ArrayList<>(bundles.length);
        for (int i = 0; i < bundles.length; i++) {
            if (bundles[i] instanceof Bundle) {
                MessageStyle m = MessageStyle.fromBundle((Bundle) bundles[i]);
                if (m != null) {
                    messages.add(m);
                }
            }
        }
        return messages;
    }

    static MessageStyle fromBundle(Bundle bundle) {
        try {
            // Both text and time are required, and without both keys the bundle yields null. A
            // missing sender key just leaves the sender null.
            if (!bundle.containsKey("text") || !bundle.containsKey("time")) {
                return null;
            }
            MessageStyle m = new MessageStyle(
                    bundle.getCharSequence("text"),
                    bundle.getLong("time"),
                    bundle.getCharSequence("sender"));
            // Data is set only when both the type and uri keys are present. One without the other
            // is ignored.
            if (bundle.containsKey("type") && bundle.containsKey("uri")) {
                m.setData(bundle.getString("type"), bundle.getParcelable("uri"));
            }
            if (bundle.containsKey("extras")) {
                m.getExtras().putAll(bundle.getBundle("extras"));
            }
            return m;
        } catch (ClassCastException e) {
            return null;
        }
    }
}
