/*
 * Stand-in for the Cocos2d-x engine's activity, which the game runs in. Only what GOAdMob uses: the
 * activity records itself when it is created, and getContext() hands it out.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
