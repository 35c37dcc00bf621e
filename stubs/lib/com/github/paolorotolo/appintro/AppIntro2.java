// Stand-in for AppIntro (com.github.paolorotolo.appintro.AppIntro2): an activity paging the
// fragments added with addSlide, one at a time, with skip, next and done buttons. Moving on from a
// slide that is an ISlidePolicy not respected is refused (onUserIllegallyRequestedNextPage).
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {
    protected View nextButton;
    protected View doneButton;
    protected View skipButton;

    private final List<Fragment> slides = new ArrayList<>();
    private int current;
    private boolean zoomAnimation;
    private FrameLayout pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Slides change only through the buttons in this stub; AppIntro2 shows them in a swipeable
        // pager, where swiping away from a slide whose policy is not respected is refused as well.
        pager = new FrameLayout(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        skipButton = button(bar, "SKIP", v -> onSkipPressed(slides.get(current)));
        nextButton = button(bar, "NEXT", v -> {
            if (mayLeave()) {
                showSlide(current + 1);
            }
        });
        doneButton = button(bar, "DONE", v -> {
            if (mayLeave()) {
                onDonePressed(slides.get(current));
            }
        });
        root.addView(bar);
        setContentView(root);
    }

    private Button button(LinearLayout bar, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!slides.isEmpty()) {
            showSlide(0);
        }
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        getSupportFragmentManager().beginTransaction().add(pager.getId(), fragment).hide(fragment).commitNow();
    }

    public void showSkipButton(boolean showButton) {
        skipButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    /** Slides change with a fade in place of the library's zoom. */
    public void setZoomAnimation() {
        zoomAnimation = true;
    }

    private boolean mayLeave() {
        Fragment slide = slides.get(current);
        if (slide instanceof ISlidePolicy && !((ISlidePolicy) slide).isPolicyRespected()) {
            ((ISlidePolicy) slide).onUserIllegallyRequestedNextPage();
            return false;
        }
        return true;
    }

    private void showSlide(int index) {
        Fragment old = index == 0 ? null : slides.get(current);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (zoomAnimation) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (old != null) {
            transaction.hide(old);
        }
        transaction.show(slides.get(index)).commitNow();
        current = index;
        boolean last = index == slides.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
        onSlideChanged(old, slides.get(index));
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
