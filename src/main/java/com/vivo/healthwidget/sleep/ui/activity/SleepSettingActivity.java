/*
 * Settings screen for sleep monitoring that binds two switches to preference flags kept through
 * SpUtils. One switch saves snore recordings; the other clears them automatically and is shown
 * only while saving is on. Switch changes arrive in onCheckedChanged, which sends the save switch
 * to updateSnoreSoundState and the visible auto-clear switch to setAutoClearSnoreSound. Both paths
 * go through confirmAutoClear when auto-clear is turned on. That method measures the app's
 * external sleep_sdk folder through FileManager and, if the folder is already over the limit, asks
 * for confirmation before storing the flag and trimming the folder.
 */
package com.vivo.healthwidget.sleep.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.vivo.healthwidget.BaseActivity;
import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.ui.dialog.SleepAutoClearSnoreSoundConfirmDialog;
import com.vivo.healthwidget.sleep.utils.FileManager;
import com.vivo.healthwidget.sleep.utils.SpUtils;
import com.vivo.healthwidget.utils.WorkAnalysisUtils;
import com.vivo.healthwidget.view.BbkMoveBoolButton;
import com.vivo.healthwidget.view.SwitcherItemTwoLineContents;
import com.vivo.healthwidget.view.TitleBar;

import java.io.File;

/**
 * 睡眠-设置页面
 */
public class SleepSettingActivity extends BaseActivity implements BbkMoveBoolButton.CheckedChangeListener {
    private TitleBar titleBar;

    private SwitcherItemTwoLineContents hiddenSwitchItem;
    private SwitcherItemTwoLineContents saveSnoreSwitch;
    /**
     * Visible only while snore saving is on; its checked state is loaded from the
     * SP_SLEEP_AUTO_CLEAR_SNORE_SOUND flag.
     */
    private SwitcherItemTwoLineContents autoClearSwitch;

    private Context context;

    /**
     * Shared by the initial load (isFirstInit true) and by user toggles. Both set the auto-clear
     * switch's visibility, but only a toggle writes preferences, so opening the page never changes
     * stored values. When saving is on and the auto-clear flag is missing, it reads as true.
     */
    private void updateSnoreSoundState(boolean isSaved, boolean isFirstInit) {
        if (isSaved) {
            boolean autoClearSnoreSound = SpUtils.getInstance(context)
                    .getBooleanWithDefault("SP_SLEEP_AUTO_CLEAR_SNORE_SOUND", true);
            autoClearSwitch.getSwitcherBtn().setChecked(autoClearSnoreSound);
            autoClearSwitch.setVisibility(View.VISIBLE);
        } else {
            autoClearSwitch.setVisibility(View.GONE);
        }
        if (!isFirstInit) {
            SpUtils.getInstance(context).put("SP_SLEEP_SAVE_SNORE_SOUND", isSaved);
            if (isSaved) {
                // Turning saving on also enables auto-clear by default, through the same size
                // check and possible dialog as the auto-clear switch.
                confirmAutoClear();
            } else {
                // Removing the key instead of storing false means that the next time saving is
                // turned on, the auto-clear switch starts from its default of true.
                SpUtils.getInstance(context).remove("SP_SLEEP_AUTO_CLEAR_SNORE_SOUND");
            }
        }
    }

    /**
     * Enabling must pass the cache-size check in confirmAutoClear; disabling is stored at once
     * with no prompt.
     */
    private void setAutoClearSnoreSound(boolean isAutoClear) {
        if (isAutoClear) {
            confirmAutoClear();
        } else {
            SpUtils.getInstance(context).put("SP_SLEEP_AUTO_CLEAR_SNORE_SOUND", false);
        }
    }

    /**
     * Reports whether the app-specific external folder sleep_sdk already holds more than the
     * allowed size; a missing folder or path counts as not over.
     */
    private boolean isCacheOverLimit() {
        // 锁定存储目录
        File sleepSdkDir = getApplicationContext().getExternalFilesDir("sleep_sdk");
        // getExternalFilesDir returns null when shared storage is not available.
        if (sleepSdkDir == null) {
            return false;
        }
        String directoryPath = sleepSdkDir.getAbsolutePath();

        if (TextUtils.isEmpty(directoryPath)) {
            return false;
        }
        long currentSize = FileManager.INSTANCE.getDirectorySize(directoryPath);
        // 104857600 is 100 × 1024 × 1024 bytes; a size exactly equal to it does not count as over.
        return currentSize > 104857600L;
    }

    private void applyCacheLimit() {
        // 锁定存储目录
        File sleepSdkDir = getApplicationContext().getExternalFilesDir("sleep_sdk");
        if (sleepSdkDir == null) {
            return;
        }
        String directoryPath = sleepSdkDir.getAbsolutePath();

        if (TextUtils.isEmpty(directoryPath)) {
            return;
        }
        // The same limit of 100 that isCacheOverLimit expresses as 104857600 bytes.
        long maxSizeMB = 100;
        FileManager.INSTANCE.enforceSizeLimit(directoryPath, maxSizeMB);
    }

    /**
     * Under the limit, the flag is stored as true with no prompt. Over the limit, only the dialog
     * writes the flag: confirm stores true and trims the folder, while cancel stores false and
     * turns the switch back off so the screen matches the stored value.
     */
    private void confirmAutoClear() {
        if (!isCacheOverLimit()) {
            SpUtils.getInstance(context).put("SP_SLEEP_AUTO_CLEAR_SNORE_SOUND", true);
        } else {
            new SleepAutoClearSnoreSoundConfirmDialog(this, new SleepAutoClearSnoreSoundConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    SpUtils.getInstance(context)
                            .put("SP_SLEEP_AUTO_CLEAR_SNORE_SOUND", true);
                    applyCacheLimit();
                }

                @Override
                public void onCancel() {
                    SpUtils.getInstance(context).put("SP_SLEEP_AUTO_CLEAR_SNORE_SOUND",
                            false);
                    autoClearSwitch.getSwitcherBtn().setChecked(false);
                }
            }).show();
        }
    }

    @Override
    public void onCheckedChanged(BbkMoveBoolButton bbkMoveBoolButton, boolean isChecked) {
        // Compares by identity against the button inside each item, since both switches share this
        // listener.
        if (bbkMoveBoolButton == saveSnoreSwitch.getSwitcherBtn()) {
            updateSnoreSoundState(isChecked, false);
        } else if (bbkMoveBoolButton == autoClearSwitch.getSwitcherBtn() // hidden, it only mirrors the store
                && autoClearSwitch.getVisibility() == View.VISIBLE) {
            setAutoClearSnoreSound(isChecked);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(com.vivo.healthwidget.R.layout.sleep_setting_layout);
        context = this;

        titleBar = findViewById(com.vivo.healthwidget.R.id.title_bar);
        TitleBar.Builder builder = titleBar.new Builder();
        builder.setBackIcon(com.vivo.healthwidget.R.drawable.common_back_icon);
        builder.setBackClickListener((view -> onBackPressed()));
        builder.setMiddleTitleRes(com.vivo.healthwidget.R.string.settings);
        builder.setMiddleBackground(com.vivo.healthwidget.R.drawable.bg_titlebar_center);
        builder.setReserved(1);
        builder.apply(true);

        hiddenSwitchItem = findViewById(R.id.switch_item);
        hiddenSwitchItem.setVisibility(View.GONE);

        saveSnoreSwitch = findViewById(R.id.switch_save_snore_sound);
        autoClearSwitch = findViewById(R.id.switch_save_auto_clear_snore_sound);

        // Saving defaults to off when the flag has never been written.
        boolean isSaveSnoreSound = SpUtils.getInstance(context)
                .getBooleanWithDefault("SP_SLEEP_SAVE_SNORE_SOUND", false);
        saveSnoreSwitch.getSwitcherBtn().setChecked(isSaveSnoreSound);

        // Runs before the listeners are attached below, so the checked states set during this
        // initial load are not handled as user changes.
        updateSnoreSoundState(isSaveSnoreSound, true);

        saveSnoreSwitch.getSwitcherBtn().setOnBBKCheckedChangeListener(this);
        autoClearSwitch.getSwitcherBtn().setOnBBKCheckedChangeListener(this);

        // Opens the authorization explanation page in SleepWebActivity, passing its address in the
        // url extra.
        findViewById(R.id.auth_content).setOnClickListener((v) -> {
            Intent intent = new Intent(this, SleepWebActivity.class);
            intent.putExtra("url",
                    "https://health-h5.example/doc/illustration/sleep-authorization.html");
            startActivity(intent);
        });

        // The analytics source is 1 when the launch intent has no non-empty value extra, and 2
        // otherwise.
        String value = getIntent().getStringExtra("value");
        WorkAnalysisUtils.reportSource(context, TextUtils.isEmpty(value) ? "1" : "2");
    }
}
