/*
 * Shows a popup of details and actions for the app selected in the shared AppSelection. onCreate
 * reads the selected entry and its AppItem; if either is missing, it builds no UI and closes the
 * selection after a delay. It watches the selection's visibility to finish itself and the entry's
 * actions to edit the icon or start a rename. The dialog's maximum height and vertical position
 * come from HeightUtil, and are recomputed on layout changes and on height callbacks while
 * started.
 */
package dralalio.launcher.details;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.imported.ElasticDragDismissFrameLayout;
import dralalio.launcher.ui.MaxHeightLayout;
import dralalio.launcher.ui.RenameAppActivity;
import dralalio.launcher.util.SwitchCaseException;
import dralalio.launcher.util.HeightUtil;
import dralalio.launcher.util.LauncherUtils;
import timber.log.Timber;

import unnamed.ConfigListener;
import unnamed.AppItem;

public class DetailsActivity extends AppCompatActivity implements ConfigListener {
    private AppComponents component;
    private AppSelection details;

    private AppItem app;
    private AppSelection.AppEntry entry;
    private boolean renameStarted;
    private boolean positioned;

    private RecyclerView recyclerView;
    private MaxHeightLayout dialogLayout;

    private ElasticDragDismissFrameLayout dragLayout;
    private ElasticDragDismissFrameLayout.ActivityDismissCallback dragListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        component = LauncherApplication.getComponents(getApplicationContext());
        details = component.details;
        // Registered before the entry checks, so the activity still responds to visibility changes
        // on the early-return path.
        details.getVisibility().observe(this, this::onDismissChanged);

        // Get the app information before initializing the UI.
        {
            entry = component.details.getEntry();
            if (entry == null) {
                // Returning here leaves the content view unset and the view fields null, which the
                // null checks in onHeightChanged and onDestroy allow for.
                retryLater();
                return;
            }
            entry.actions.observe(this, this::onAction);
            app = entry.getItem();
            if (app == null) {
                retryLater();
                return;
            }
        }

        // Start UI initialization.
        setTheme(component.homeGrid.getThemeResId());
        setContentView(R.layout.activity_details);
        View rootView = findViewById(R.id.root_view);

        ImageView iconView = findViewById(R.id.icon_image_view);
        View infoButton = findViewById(R.id.info_button);
        TextView headerView = findViewById(R.id.header_text_view);
        LinearLayoutManager llManager = new LinearLayoutManager(this);

        component.iconEncoder.apply(iconView);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        dialogLayout = rootView.findViewById(R.id.dialog);
        dialogLayout.setMaxHeight(component.screenMetrics.getPopupHeight());

        if (recyclerView != null) {
            recyclerView.setAdapter(entry.getAdapter());
            recyclerView.setLayoutManager(llManager);
        }

        iconView.setImageDrawable(app.icon);
        headerView.setText(app.label);

        infoButton.setOnClickListener(this::onInfoClicked);
        rootView.setOnClickListener(this::onRootClicked);
        dialogLayout.addOnLayoutChangeListener(this::onLayoutChanged);

        dragLayout = findViewById(R.id.elastic_drag_layout);
        dragListener = new ElasticDragDismissFrameLayout.ActivityDismissCallback(this);
    }

    private void onDismissChanged(Boolean dismiss) {
        // A null or false value finishes the activity, with the shared transition when the entry
        // has one; true leaves it open.
        if (dismiss == null || !dismiss) {
            if (entry != null && entry.hasTransition()) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
    }

    private void onAction(Integer actionId) {
        switch (actionId) {
            case AppSelection.ACTION_EDIT_ICON: {
                component.appShortcuts.editAppIcon(this, app);
            } break;

            case AppSelection.ACTION_RENAME: {
                Intent intent = new Intent(this, RenameAppActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Once a rename has started, onHeightChanged stops resizing and moving the dialog.
                renameStarted = true;
            } break;

            default:
                // Any action id other than edit icon and rename throws.
                throw new SwitchCaseException(actionId);
        }
    }

    private void onInfoClicked(View button) {
        app.openInfo(LauncherUtils.getSourceBounds(button), LauncherUtils.getActivityOptions(button));
    }

    private void onRootClicked(View view) {
        details.close(true);
    }

    // Keeps the dialog at its anchor position whenever its layout changes.
    private void onLayoutChanged(View v, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The y position is derived from the entry's anchor and the dialog's current height, so it
        // follows each size change.
        int y = component.screenMetrics.getPopupY(entry.getAnchorY(), dialogLayout.getHeight());
        dialogLayout.setY(y);
        positioned = true;
    }

    // Closes the details after a short delay when no app is selected.
    private void retryLater() {
        // The Handler is bound to the calling thread's looper, here the main thread, and hides the
        // details after 100 ms.
        new Handler().postDelayed(this::hideDetails, 100L);
    }

    private void hideDetails() {
        // Closes with false, whereas a background click and onDestroy pass true.
        component.details.close(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (component != null) {
            // The height listener is active only between onStart and onStop, so onHeightChanged
            // runs only while the activity is started.
            component.screenMetrics.addListener(this, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (component != null) {
            component.screenMetrics.removeListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dragLayout != null && dragListener != null) {
            dragLayout.addDismissCallback(dragListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");
        // Closes the selection with true and detaches the adapter, so the RecyclerView lets go of
        // the entry's adapter.
        component.details.close(true);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onHeightChanged(HeightUtil util) {
        if (dialogLayout != null && !renameStarted) {
            dialogLayout.setMaxHeight(component.screenMetrics.getPopupHeight());
            dialogLayout.setY(component.screenMetrics.getPopupY(entry.getAnchorY(), dialogLayout.getHeight()));
            dialogLayout.requestLayout();
        }
    }
}
