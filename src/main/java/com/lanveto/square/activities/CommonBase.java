/*
 * Base for the app's activities that reports each start and stop to the app's analytics object,
 * and can send the user back to the Init screen.
 */
package com.lanveto.square.activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.lanveto.square.utils.App;

public abstract class CommonBase extends AppCompatActivity {

    /**
     * Starts Init, then finishes this activity so back does not return to it.
     */
    protected void redirectToInitAndCloseThisActivity() {

        Intent intent = new Intent(this, Init.class);
        this.startActivity(intent);
        this.finish();
    }


    @Override
    public void onStart() {
        super.onStart();
        App.getAnalytics().reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getAnalytics().reportActivityStop(this);
    }

}
