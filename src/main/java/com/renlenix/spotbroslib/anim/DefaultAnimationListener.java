package com.renlenix.spotbroslib.anim;

import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing: subclasses override only the callbacks they need.
 */
public class DefaultAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
