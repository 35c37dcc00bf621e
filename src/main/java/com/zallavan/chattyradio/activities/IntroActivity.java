/*
 * Runs the first-launch intro as two AppIntro2 slides, terms of use then setup, with the zoom
 * animation. The window style is applied on create and again on each configuration change, so the
 * bars follow rotation. The back key is swallowed, the skip button is hidden, and the done button
 * is hidden on each slide change.
 */
package com.zallavan.chattyradio.activities;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.fragments.TermsOfUseSlideFragment;
import com.zallavan.chattyradio.fragments.SetupSlide;
import com.zallavan.chattyradio.helpers.ScreenHelper;

public class IntroActivity extends AppIntro2 {

    public void applyWindowStyle() {

        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar gets the app's see-through colour, while the navigation bar is fully
            // transparent.
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }

        ScreenHelper.applyWindowStyle(getApplicationContext(), window, getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applied again because ScreenHelper styles the window by orientation.
        applyWindowStyle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyWindowStyle();

        //Change the default animation
        setZoomAnimation();

        addSlide(new TermsOfUseSlideFragment());
        addSlide(new SetupSlide());
        showSkipButton(false);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Finishing returns to StartActivity, which started this intro with request code 11 and
        // goes on in onActivityResult.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

        // Hidden after super runs, so it stays hidden on every slide, the last one included.
        doneButton.setVisibility(View.GONE);
    }

    /**
     * Left empty so the back key cannot leave the intro.
     */
    @Override
    public void onBackPressed() {

    }
}
