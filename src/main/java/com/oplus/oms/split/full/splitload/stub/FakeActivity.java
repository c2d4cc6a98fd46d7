/*
 * On creation it resolves the no-animation style by name, applies it to the theme before the base
 * onCreate runs, clears the launch intent and finishes, without ever setting any content.
 */
package com.oplus.oms.split.full.splitload.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import util.Logger2;

/**
 * Applies the no-animation theme when it exists and finishes immediately.
 */
public class FakeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getIdentifier returns 0 when no style of that name exists in the package, which is why
        // only a positive id is applied and any other result is just logged.
        int transparent = getResources().getIdentifier("Theme.noAnimation", "style", getPackageName());
        if (transparent > 0) {
            getTheme().applyStyle(transparent, true);
        } else {
            Logger2.info("FakeActivity", "R.style.Theme_noAnimation not found!");
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Intent intent = getIntent();
        if (intent != null) {
            setIntent(null);
        }
        finish();
    }

}
