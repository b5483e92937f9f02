/*
 * Builds float property animators for a view and plays several of them at once, with optional
 * callbacks. getAnimation creates an ObjectAnimator on the property named by an animationType
 * constant and forwards each frame to an optional listener. startAnimation runs the given
 * animators together and reports when the set ends.
 */
package com.dravera.ex.tools.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;

public class MyAnimation {

    public interface MyObjectAnimaitonListener {
        void onUpDate(ValueAnimator valueAnimator);
    }

    public interface MyAnimaitonListener {
        void onAnimationEnd();
    }

    public static ObjectAnimator getAnimation(View view, animationType animationPropertyType, long duration, boolean playForever, MyObjectAnimaitonListener onUpDateListener, float... floats) {
        // The constant's name is used as the property name, so each one must match a float setter
        // on View such as setTranslationY or setAlpha; the floats are the values animated through.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, animationPropertyType.toString(), floats).setDuration(duration);
        if (playForever) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Restarts from the first value on each cycle and runs until cancelled.
            animator.setRepeatMode(ValueAnimator.RESTART);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                if (onUpDateListener != null) {
                    onUpDateListener.onUpDate(animation);
                }
            }
        });
        return animator;
    }

    public static AnimatorSet startAnimation(MyAnimaitonListener onAnimationEndListener, ValueAnimator... animators) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
        // Android also calls onAnimationEnd after a cancel, so the callback runs whether the set
        // finishes or is cancelled; a null listener is skipped.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (onAnimationEndListener != null) {
                    onAnimationEndListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        return animatorSet;
    }

    public enum animationType {
        translationY, translationX, scaleX, scaleY, alpha, rotationX, rotationY, rotation,
    }

}
