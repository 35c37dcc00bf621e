/*
 * Adds a terms-of-use slide to the app intro that blocks moving on until its checkbox is ticked.
 * The intro library asks isPolicyRespected before advancing and calls
 * onUserIllegallyRequestedNextPage when the user tries to skip, which shows an error toast. A
 * privacy link on the slide opens the policy in a web-page dialog.
 */
package com.zallavan.chattyradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.dialogs2.DialogLauncher;

public class TermsOfUseSlideFragment extends Fragment implements ISlidePolicy {

    private CheckBox termsCheckBox;

    @Override
    public boolean isPolicyRespected() {
        // The checkbox is set in onCreateView, so this must only be called after the view exists.
        return termsCheckBox.isChecked();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Toast.makeText(getContext(), getResources().getString(R.string.message_intro_slide3_error),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_term_of_use, container, false);

        termsCheckBox = v.findViewById(R.id.checkBox);
        v.findViewById(R.id.textview_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                String url = "https://privacy.example/app/";

                DialogLauncher.showWebPageDialog(getContext(),
                        url, getActivity().getSupportFragmentManager());
            }
        });
        // Gives the checkbox initial focus, so keyboard or remote users land on it first.
        termsCheckBox.requestFocus();
        return v;
    }
}
