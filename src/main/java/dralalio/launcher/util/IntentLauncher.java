/*
 * Builds and starts intents that leave the launcher: sharing the app, composing feedback or
 * support mail, and opening the discussion group or issue tracker link. Each method fills its
 * intent from string resources, starts it with new-task flags and, on ActivityNotFoundException,
 * shows an error through ErrorReporter. All but sendSupportMail also report the exception.
 */
package dralalio.launcher.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import timber.log.Timber;

import unnamed.ErrorReporter;

/**
 * Helper methods for launching Intents.
 */
public class IntentLauncher {

    public static void shareApp(Context context) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_message_subject));
        // The share text is a format string that takes the long app name and the store link as its
        // two arguments.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_message_text,
                context.getString(R.string.app_name_long), context.getString(R.string.play_store_link)));
        try {
            // The flags go on the chooser, not the inner intent. NEW_TASK lets a non-activity
            // Context start it, CLEAR_TASK clears the target task first, and TASK_ON_HOME sends
            // back navigation to the home screen.
            context.startActivity(
                    Intent.createChooser(intent, context.getString(R.string.pref_share))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME),
                    LauncherUtils.getActivityOptions(context)
            );
        } catch (ActivityNotFoundException exception) {
            ErrorReporter.showError(context);
            ErrorReporter.report(exception);
        }
    }

    public static void sendFeedbackMail(AppComponents components) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        final Context context = components.context;
        // The debug log is built once and used both for logging and as the mail body.
        String log = components.notificationTracker.buildDebugLog().toString();
        Timber.i(log);
        // A bare mailto: URI limits ACTION_SENDTO to mail apps; the recipient comes from
        // EXTRA_EMAIL instead.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_mail_address)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.pref_notification_log));
        intent.putExtra(Intent.EXTRA_TEXT, log);
        try {
            context.startActivity(
                    Intent.createChooser(intent, context.getString(R.string.feedback_mail_chooser))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME),
                    LauncherUtils.getActivityOptions(context)
            );
        } catch (ActivityNotFoundException exception) {
            ErrorReporter.showError(context);
            ErrorReporter.report(exception);
        }
    }

    public static void openTelegramGroup(Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(context.getString(R.string.telegram_discussion_group_link)));
        // With no chooser here, the task flags are set directly on the view intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);


        // Package names of the two messenger clients that may handle the group link.
        final String TELEGRAM_PACKAGE_NAME = "org.telegram.messenger";
        final String CHALLEGRAM_PACKAGE_NAME = "org.thunderdog.challegram";
        boolean telegramInstalled = PackageChecker.isPackageInstalled(
                context.getPackageManager(), TELEGRAM_PACKAGE_NAME);
        boolean challegramInstalled = PackageChecker.isPackageInstalled(
                context.getPackageManager(), CHALLEGRAM_PACKAGE_NAME);
        // XOR pins the package only when exactly one client is installed. For example, true ^
        // false selects the first package. With both or neither installed, the system resolves the
        // link, which may show a picker or a browser.
        if (telegramInstalled ^ challegramInstalled) {
            intent.setPackage(telegramInstalled ? TELEGRAM_PACKAGE_NAME : CHALLEGRAM_PACKAGE_NAME);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            ErrorReporter.showError(context);
            ErrorReporter.report(exception);
        }
    }

    public static void openGitHubIssues(Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(context.getString(R.string.git_hub_issues_link)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            ErrorReporter.showError(context);
            ErrorReporter.report(exception);
        }
    }

    public static void sendSupportMail(Context context) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_mail_address)});
        // The subject format receives a fixed version string rather than one read at runtime.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_mail_subject,
                "0.7.2"));
        // Device manufacturer, model, product and SDK level fill the body format, in that order.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.feedback_mail_text,
                Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.VERSION.SDK_INT));
        try {
            context.startActivity(
                    Intent.createChooser(intent, context.getString(R.string.feedback_mail_chooser))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME),
                    LauncherUtils.getActivityOptions(context)
            );
        } catch (ActivityNotFoundException exception) {
            ErrorReporter.showError(context);
        }
    }
}
