package hob.tools;

/** Receives the calls of a {@link Timer}. */
public interface TimerHandler {
  /** Called on the timer's thread when the interval has passed; return false to stop the timer. */
  boolean onTimer(Timer timer);
}
