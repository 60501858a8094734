/*
 * Shows a five-slide full-screen onboarding carousel built on AppIntro, with the Instagram slides
 * first and the WhatsApp slides after them. Skipping and finishing end the same way. The "intro"
 * flag is set in the preferences held by getaway, getaway is started again and this screen closes.
 * getaway's intro check then sends the user on instead of back here.
 */
package com.valdatia.storysaver;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to switch to full screen is swallowed so the slides still load.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception f){f.getStackTrace();}

        // Here we add 5 slides
        addSlide(AppIntroFragment.newInstance("Login to Instagram", "use your username and password", R.drawable.g1, ContextCompat.getColor(this, android.R.color.holo_purple)));
        addSlide(AppIntroFragment.newInstance("Choose User to display story ", "click on any user to show story", R.drawable.g2, ContextCompat.getColor(this, android.R.color.holo_purple)));
        addSlide(AppIntroFragment.newInstance("Download ", "click download button to start downloading", R.drawable.g3, ContextCompat.getColor(this, android.R.color.holo_purple)));
        // The last two slides use the app's whatsapp colour instead of holo_purple, which marks
        // where the WhatsApp part starts.
        addSlide(AppIntroFragment.newInstance("WhatsAPP ", "go to whatsApp app and the view status Tab. once you done.", R.drawable.w1, ContextCompat.getColor(this, R.color.whatsapp)));
        addSlide(AppIntroFragment.newInstance("Download ", "save whatsapp story status", R.drawable.w2, ContextCompat.getColor(this, R.color.whatsapp)));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Relies on getaway.sharedPref already holding the preferences; getaway assigns it in
        // onCreate before it opens this intro.
        super.onSkipPressed(currentFragment);
        // Mark the intro as seen and go back to the entry screen
        getaway.sharedPref.edit().putBoolean("intro",true).apply();
        // The local Intent named getaway shadows the class name only from here on, which is why
        // the preference write just above still reaches the static field.
        Intent getaway = new Intent(this, getaway.class);
        startActivity(getaway);
        finish();

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // This is the same exit path as skipping, so both a finished intro and a skipped one count
        // as seen.
        super.onDonePressed(currentFragment);
        // Mark the intro as seen and go back to the entry screen
        getaway.sharedPref.edit().putBoolean("intro",true).apply();
        Intent getaway = new Intent(this, getaway.class);
        startActivity(getaway);
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
