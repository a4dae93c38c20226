/*
 * Starts three activities of the Google search app: its search screen by explicit component, its
 * text assist by a custom action, and voice command by the standard action, each tied to that
 * package. Each launch sits in a try block, so a missing app or any other failure ends in a
 * message to the user instead of a crash; only the other failures are also passed to
 * ErrorReporter.report.
 */
package dralalio.launcher.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import unnamed.ColorUtils;
import unnamed.ErrorReporter;

/**
 * Helper methods for launching Google Search components.
 */
public class AssistUtils {

    /**
     * ActivityNotFoundException is caught before Exception, so a missing app shows "not found".
     * Any other failure is shown as an error and reported.
     */
    public static void launchGoogleSearch(Context context) {
        try {
            // No options bundle is built here; null is passed as the last argument.
            ColorUtils.startActivity(context, new Intent(Intent.ACTION_MAIN)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity")),
                    null);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.showActivityNotFound(context);
        } catch (Exception e) {
            ErrorReporter.showError(context);
            ErrorReporter.report(e);
        }
    }

    @SuppressLint("WrongConstant")
    public static void launchTextAssist(Context context) {
        try {
            // CLEAR_TASK with NEW_TASK clears any existing task of the target before it starts.
            // The fade options come from the Context overload because there is no view to start
            // from.
            context.startActivity(new Intent("com.google.android.googlequicksearchbox.TEXT_ASSIST")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .setPackage("com.google.android.googlequicksearchbox"),
                    LauncherUtils.getActivityOptions(context));
        } catch (ActivityNotFoundException e) {
            ErrorReporter.showActivityNotFound(context);
        } catch (Exception e) {
            ErrorReporter.showError(context);
            ErrorReporter.report(e);
        }
    }

    /**
     * Uses NEW_TASK with RESET_TASK_IF_NEEDED, so an existing task of the target may be brought
     * forward.
     */
    public static void launchVoiceCommand(Context context) {
        try {
            // setPackage limits the implicit action to this one package, so no other voice app can
            // answer it; without a match there, the ActivityNotFoundException branch runs.
            ColorUtils.startActivity(context, new Intent("android.intent.action.VOICE_COMMAND")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    .setPackage("com.google.android.googlequicksearchbox"),
                    null);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.showActivityNotFound(context);
        } catch (Exception e) {
            ErrorReporter.showError(context);
            ErrorReporter.report(e);
        }
    }
}
