package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Small Timber-like logger: messages go to every planted Tree; with none planted nothing is
 * logged. Messages are String.format patterns when arguments are given.
 */
public class Logger {

    private static final List<Tree> trees = new ArrayList<>();

    /** A destination for log lines. */
    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    /** Writes to logcat under the calling class's simple name. */
    public static class DebugTree extends Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (t != null) {
                message = message == null ? Log.getStackTraceString(t) : message + "\n" + Log.getStackTraceString(t);
            }
            Log.println(priority, tag, message == null ? "null" : message);
        }
    }

    public static void plant(Tree tree) {
        synchronized (trees) {
            trees.add(tree);
        }
    }

    public static void log(String message, Object... args) {
        dispatch(Log.INFO, null, message, args);
    }

    public static void log(Throwable t, String message, Object... args) {
        dispatch(Log.INFO, t, message, args);
    }

    public static void debug(String message, Object... args) {
        dispatch(Log.DEBUG, null, message, args);
    }

    public static void warn(String message, Object... args) {
        dispatch(Log.WARN, null, message, args);
    }

    public static void error(String message, Object... args) {
        dispatch(Log.ERROR, null, message, args);
    }

    public static void error(Throwable t) {
        dispatch(Log.ERROR, t, null);
    }

    public static void logError(Throwable t) {
        dispatch(Log.ERROR, t, null);
    }

    private static void dispatch(int priority, Throwable t, String message, Object... args) {
        Tree[] planted;
        synchronized (trees) {
            if (trees.isEmpty()) return;
            planted = trees.toArray(new Tree[0]);
        }
        if (message != null && args != null && args.length > 0) {
            message = String.format(message, args);
        }
        String tag = callerTag();
        for (Tree tree : planted) {
            tree.log(priority, tag, message, t);
        }
    }

    /** Simple name of the first class outside Logger on the stack. */
    private static String callerTag() {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            String cls = e.getClassName();
            if (!cls.startsWith(Logger.class.getName())) {
                String name = cls.substring(cls.lastIndexOf('.') + 1);
                int inner = name.indexOf('$');
                name = inner > 0 ? name.substring(0, inner) : name;
                return name.length() > 23 ? name.substring(0, 23) : name;
            }
        }
        return "Launcher";
    }
}
