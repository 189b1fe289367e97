package com.dalmelio.callscreen.callerscreen.Progress;

/**
 * A state manager for the CircularProgressButton. Used to check whether the recent changes in the
 * ViewTree have affected the CircularProgressButton's state.
 */
class StateManager {

    /**
     * Captured once in the constructor. saveProgress refreshes only the progress, so the saved
     * enabled state always stays at its initial value.
     */
    private boolean mIsEnabled;
    private int mProgress;

    /** Saves the initial CircularProgressButton state into a newly created StateManager. */
    public StateManager(CircularProgressButton button) {
        mIsEnabled = button.isEnabled();
        mProgress = button.getProgress();
    }

    /** Saves the progress of the our CircularProgressButton. */
    public void saveProgress(CircularProgressButton button) {
        mProgress = button.getProgress();
    }

    /** Return the StateManager's saved enabled state. */
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /** Return the StateManager's saved progress. */
    public int getProgress() {
        return mProgress;
    }

    /** Check whether the ViewTree update has changed the states of a CircularProgressButton. */
    public void checkState(CircularProgressButton button) {
        // Progress is checked before the enabled state, so when both differ only setProgress runs.
        if (button.getProgress() != getProgress()) {
            button.setProgress(button.getProgress());
        } else if (button.isEnabled() != isEnabled()) {
            button.setEnabled(button.isEnabled());
        }
    }
}
