// Stand-in for the speech plug-in module's Application, which the split framework makes when
// the module is loaded (the app names it in ComponentInfo.breeno_APPLICATION). It starts the
// module's speech service.
package com.calculator.breeno;

import android.app.Application;

public class BreenoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SpeechServiceManager.getInstance().init(getBaseContext());
    }
}
