// Stand-in for AppIntro (com.github.paolorotolo.appintro.ISlidePolicy): a slide that may refuse
// to be left until its condition is met.
package com.github.paolorotolo.appintro;

public interface ISlidePolicy {
    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
