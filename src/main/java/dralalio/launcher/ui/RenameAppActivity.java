/*
 * Lets the user set a custom label for the app selected in the details view. onCreate finishes
 * after a short delay when there is no selected entry or its launcher activity can't be found.
 * Otherwise it marks the selection as editing, fills the field with the current custom label and
 * uses the system label as the hint. The restore button shows only while the text is neither empty
 * nor equal to the system label. The same check decides whether saving passes the typed text or
 * null to RenameAppTask.
 */
package dralalio.launcher.ui;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.details.AppSelection;
import dralalio.launcher.util.LauncherUtils;

import java.util.Objects;

import unnamed.AppItem;
import unnamed.RenameAppTask;

public class RenameAppActivity extends AppCompatActivity {

    private AppItem appInfo;
    private AppComponents launcher;
    private InputMethodManager inputMethodManager;
    /**
     * System label read from LauncherActivityInfo; it serves as the hint, as the restore value and
     * as the reference for the default check.
     */
    private CharSequence originalLabel;
    /**
     * True when the field is empty or holds the system label; updateRestoreButton keeps it current
     * on each text change.
     */
    private boolean isDefaultName;
    private EditText nameEditText;
    private View confirmButton;
    private View restoreButton;
    private AppSelection selectedApp;
    private AppSelection.AppEntry selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        launcher = LauncherApplication.getComponents(getApplicationContext());
        selectedApp = launcher.details;
        selectedItem = launcher.details.getEntry();

        // Without a selected entry or its activity info, the screen closes through finishDelayed.
        // The early return leaves the view fields null, which is why onPause checks for null.
        if (selectedItem == null) {
            finishDelayed();
            return;
        }
        appInfo = selectedItem.getItem();
        LauncherActivityInfo activityInfo = launcher.launcherApps.getActivityInfo(appInfo.getComponentKey());

        if (activityInfo == null) {
            finishDelayed();
            return;
        } else {
            selectedApp.setEditing(true);
        }
        setTheme(launcher.homeGrid.getThemeResId());
        setContentView(R.layout.activity_rename_app);

        originalLabel = activityInfo.getLabel();
        restoreButton = findViewById(R.id.restore_button);
        confirmButton = findViewById(R.id.button_positive);
        nameEditText = findViewById(R.id.edit_text);
        TextView headerTextView = findViewById(R.id.header_text_view);
        View rootView = findViewById(R.id.root_view);
        ImageView iconImageView = findViewById(R.id.icon_image_view);

        headerTextView.setText(getString(R.string.edit_rename_app, originalLabel));
        nameEditText.setText(appInfo.customLabel);
        nameEditText.setHint(originalLabel);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is forced open only if the field actually took focus.
        if (nameEditText.requestFocus() && inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        iconImageView.setImageDrawable(appInfo.icon);
        // Called once before the watcher is attached, so the restore button matches the prefilled
        // text.
        updateRestoreButton();

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRestoreButton();
            }
        });
        rootView.setOnClickListener(v -> onRootClick(v));
        restoreButton.setOnClickListener(v -> onRestoreClick(v));
        confirmButton.setOnClickListener((View v) -> onConfirmClick(v));
        nameEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private void onRootClick(View view) {
        finish();
    }

    private void onRestoreClick(View view) {
        // Setting the system label makes isDefaultName true through the text watcher, so a save
        // afterwards passes null.
        nameEditText.setText(originalLabel);
    }

    private void onConfirmClick(View view) {
        saveName();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveName();
            return true;
        }
        return false;
    }

    /**
     * The task runs only if the text differs from the label the item has now. For example, with
     * system label Camera and custom label Cam, restoring to Camera differs from Cam and is the
     * default, so the task gets null. The activity finishes in every case.
     */
    public void saveName() {
        if (!Objects.equals(appInfo.getLabel().toString(), nameEditText.getText().toString())) {
            new RenameAppTask().execute(new RenameAppTask.Params(launcher, appInfo, isDefaultName ? null : nameEditText.getText().toString()));
        }
        finish();
    }

    private void updateRestoreButton() {
        CharSequence text = nameEditText.getText();
        // A null original label is compared as the empty string.
        isDefaultName = TextUtils.isEmpty(text) || text.toString().equals(originalLabel == null ? "" : originalLabel.toString());
        LauncherUtils.setVisible(restoreButton, !isDefaultName);
    }

    private void finishDelayed() {
        // new Handler() here uses the looper of the thread running onCreate, so finish runs there
        // 100 ms later.
        new Handler().postDelayed(this::finish, 100L);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (inputMethodManager != null && nameEditText != null) {
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
