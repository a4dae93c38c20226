package dralalio.launcher.notification;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One message from a messaging notification: text, time, optional sender, optional data MIME type
 * with URI, and extras.
 */
public class MessageStyle {
    private final CharSequence text;
    private final long timestamp;
    private final CharSequence sender;
    private String mimeType;
    private Uri dataUri;
    private Bundle extras = new Bundle();

    public MessageStyle(CharSequence text, long ts, CharSequence sender) {
        this.text = text;
        timestamp = ts;
        this.sender = sender;
    }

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
     * shorter than the input but is never null. The texts array itself must not be null.
     */
    public static List<MessageStyle> fromBundles(Parcelable[] texts) {
        List<MessageStyle> messages = new ArrayList<>(texts.length);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] instanceof Bundle) {
                MessageStyle m = MessageStyle.fromBundle((Bundle) texts[i]);
                if (m != null) {
                    messages.add(m);
                }
            }
        }
        return messages;
    }

    static MessageStyle fromBundle(Bundle bundle) {
        try {
            // Text and time are required; sender may be missing and becomes null.
            if (!bundle.containsKey("text") || !bundle.containsKey("time")) {
                return null;
            }
            MessageStyle m = new MessageStyle(
                    bundle.getCharSequence("text"),
                    bundle.getLong("time"),
                    bundle.getCharSequence("sender"));
            // Data is set only when both type and uri are present.
            if (bundle.containsKey("type") && bundle.containsKey("uri")) {
                m.setData(bundle.getString("type"), (Uri) bundle.getParcelable("uri"));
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
