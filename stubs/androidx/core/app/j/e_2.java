package androidx.core.app.j;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Stand-in for the obfuscated notification builder androidx.core.app.j.e_2 of the app's shrunk
 * androidx (not served by any registry). It extends the served androidx NotificationCompat.Builder
 * and has only the members the SDK calls: b() builds, t(int) sets the alert defaults (0 = none).
 */
public class e_2 extends NotificationCompat.Builder {

    public e_2(Context context, String channelId) {
        super(context, channelId);
    }

    public Notification b() {
        return build();
    }

    public e_2 t(int defaults) {
        setDefaults(defaults);
        return this;
    }
}
