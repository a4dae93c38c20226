package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows the user profiles of the device and maps each UserHandle to its serial number, the user
 * id stored with app and shortcut rows. One instance per application.
 */
public class PackageTracker {

    public static final Companion Companion = new Companion();

    public static class Companion {
        private static PackageTracker instance;

        public synchronized PackageTracker getInstance(Context context) {
            Context app = context.getApplicationContext();
            // one per application object
            if (instance == null || instance.context != app) {
                instance = new PackageTracker(app);
            }
            return instance;
        }
    }

    private final Context context;
    private final UserManager userManager;
    private List<UserHandle> profiles = Collections.emptyList();
    private final Map<UserHandle, Long> serials = new HashMap<>();
    private final Map<Long, UserHandle> handles = new HashMap<>();

    private PackageTracker(Context context) {
        this.context = context;
        this.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        refreshProfiles();
    }

    /**
     * Reloads the profile list and both serial maps; called when a profile is added or removed.
     */
    public synchronized void refreshProfiles() {
        List<UserHandle> users = userManager != null ? userManager.getUserProfiles() : null;
        if (users == null || users.isEmpty()) {
            users = Collections.singletonList(Process.myUserHandle());
        }
        serials.clear();
        handles.clear();
        for (UserHandle user : users) {
            long serial = userManager != null ? userManager.getSerialNumberForUser(user) : 0;
            serials.put(user, serial);
            handles.put(serial, user);
        }
        profiles = Collections.unmodifiableList(new ArrayList<>(users));
    }

    public synchronized List<UserHandle> getUsers() {
        return profiles;
    }

    public List<UserHandle> getProfiles() {
        return getUsers();
    }

    /**
     * Returns -1 for a user that has no serial (not a profile of this device).
     */
    public synchronized long getSerial(UserHandle user) {
        Long serial = serials.get(user);
        if (serial == null && userManager != null && user != null) {
            serial = userManager.getSerialNumberForUser(user);
            if (serial != -1) {
                serials.put(user, serial);
                handles.put(serial, user);
            }
        }
        return serial == null ? -1 : serial;
    }

    public long getSerialNumber(UserHandle user) {
        return getSerial(user);
    }

    public long getUserId(UserHandle user) {
        return getSerial(user);
    }

    /**
     * Returns null for an unknown serial.
     */
    public synchronized UserHandle getUserHandle(long serial) {
        UserHandle user = handles.get(serial);
        if (user == null && userManager != null) {
            user = userManager.getUserForSerialNumber(serial);
            if (user != null) {
                serials.put(user, serial);
                handles.put(serial, user);
            }
        }
        return user;
    }

    public UserHandle getUser() {
        return Process.myUserHandle();
    }

    public long getCurrentUserId() {
        return getSerial(Process.myUserHandle());
    }

    /**
     * True when the package is installed for this user and enabled.
     */
    public boolean isAvailable(String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
