package com.dalmelio.callscreen.callerscreen.Progress;

/**
 * A listener with a single method to implement that is called upon the
 * CircularProgressButton's indeterminate state animation end.
 */
interface OnAnimationEndListener {

    /** Called upon the CircularProgressButton's indeterminate state animation end. */
    void onAnimationEnd();
}
