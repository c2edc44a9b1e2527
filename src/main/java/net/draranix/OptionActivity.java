/*
 * Settings screen built from R.xml.preference that records 7 under "top_activity" and wires the
 * "push" checkbox and the "account" entry. The push checkbox's enabled state gates the back key:
 * while it is disabled, back does nothing, and both onNewIntent and onResume enable it again.
 * Resuming also clears notification id 0 posted by FCMService.
 */
package net.draranix;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class OptionActivity extends PreferenceActivity {

    /**
     * When true, onResume leaves the push checkbox's enabled state as it is.
     */
    private boolean skipPushCheck = false;

    private void openAccountSettings() {
        final Intent intent = new Intent();
        intent.setClass(this, SettingAccountActivity.class);
        startActivity(intent);
    }

    public void onPushToggled(boolean enabled) {
        NetUtils.logMessage("!!!!Push解除時の動作設定");
    }

    @Override
    public void onBackPressed() {
        final CheckBoxPreference push = (CheckBoxPreference) findPreference("push");
        // Back is swallowed while the push checkbox is disabled, keeping the user on this screen.
        if (!push.isEnabled()) return;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);

        // 7 marks this screen in the shared "top_activity" preference; PlatSelectActivity writes
        // 3.
        NetUtils.putPrefInt(getApplicationContext(), "top_activity", 7);

        final CheckBoxPreference push = (CheckBoxPreference) findPreference("push");
        push.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The checkbox toggles itself before this listener runs, so enabled is the new
                // state after the click.
                final boolean enabled = ((CheckBoxPreference) preference).isChecked();
                onPushToggled(enabled);

                return true;
            }
        });

        final PreferenceScreen account = (PreferenceScreen) findPreference("account");
        account.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                openAccountSettings();
                return true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        final CheckBoxPreference push = (CheckBoxPreference) findPreference("push");
        // Enabling the checkbox here also lets the back key leave the screen again.
        push.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!skipPushCheck) {
            CheckBoxPreference push = (CheckBoxPreference) findPreference("push");
            if (!push.isEnabled()) push.setEnabled(true);
        }

        final NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification that FCMService posts under id 0.
        manager.cancel(0);
    }
}
