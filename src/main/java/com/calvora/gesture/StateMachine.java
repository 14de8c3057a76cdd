package com.calvora.gesture;

/**
 * Base class for a state machine that counts ticks in the current state.
 * 
 */
public abstract class StateMachine {

  /** The previous state. */
  private int previousState;

  /** The state. */
  private int state;

  /** The ticks. */
  private int ticks;

  /** The listener. */
  protected StateListener listener;

  /**
   * Creates the.
   */
  public StateMachine() {
  }

  /**
   * Sets the listener.
   * 
   * @param listener
   *          the new listener
   */
  public void setListener(final StateListener listener) {
    this.listener = listener;
  }

  /**
   * Sets the state.
   * 
   * @param state
   *          the state
   * @return true, if successful
   */
  public boolean setState(final int state) {
    boolean changed = false;
    // Setting the current state again does nothing: there is no callback and the tick count is
    // kept.
    if (this.state != state) {
      previousState = this.state;
      this.state = state;
      if (listener != null) {
        listener.onStateChanged(previousState, this.state);
      }
      // The tick count is reset after the listener runs, so the listener still sees the old count.
      ticks = 0;
      changed = true;
    }
    return changed;
  }

  public boolean changeState(final int state) { return setState(state); }

  /**
   * Gets the ticks.
   * 
   * @return the ticks
   */
  public int getTicks() {
    return ticks;
  }

  public int getFrame() { return getTicks(); }

  /**
   * Gets the previous state.
   * 
   * @return the previous state
   */
  public int getPreviousState() {
    return previousState;
  }

  /**
   * Gets the state.
   * 
   * @return the state
   */
  public int getState() {
    return state;
  }

  /**
   * Force state.
   * 
   * @param state
   *          the state
   */
  public void forceState(final int state) {
    // Forcing a state always notifies the listener with a previous state of -1, but ticks are not
    // reset.
    this.state = state;
    previousState = -1;
    if (listener != null) {
      listener.onStateChanged(previousState, this.state);
    }
  }

  public void initState(final int state) { forceState(state); }

  /**
   * Update.
   */
  protected abstract void update();

  /**
   * Tick.
   */
  public void tick() {
    // update runs before the increment, so the first update after a state change sees ticks at 0.
    update();
    ticks++;
  }
}
