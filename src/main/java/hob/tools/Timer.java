package hob.tools;

/**
 * Calls a {@link TimerHandler} on its own daemon thread, first when the interval has passed after
 * creation, then again after every interval while onTimer returns true (and bRepeat is set).
 * {@link #kill()} may be called from any thread, also from inside onTimer, and more than once.
 */
public class Timer implements Runnable {

  private final TimerHandler handler;
  private final long interval;
  private final boolean bRepeat;
  private boolean bKilled;

  public Timer(TimerHandler handler, long intervalMs, boolean bRepeat) {
    this.handler = handler;
    // At least 1 ms, so a repeating timer never calls onTimer without a pause.
    this.interval = Math.max(1, intervalMs);
    this.bRepeat = bRepeat;
    Thread t = new Thread(this, "Timer-" + handler.getClass().getName());
    t.setDaemon(true);
    t.start();
  }

  /** Stops the timer; a call in progress still finishes. */
  public synchronized void kill() {
    bKilled = true;
    notifyAll();
  }

  public void run() {
    // onTimer runs outside the lock, so a kill() from inside it does not block.
    do {
      synchronized (this) {
        // With an absolute end time, an early wakeup waits out only the rest of the interval.
        long end = System.currentTimeMillis() + interval;
        for (long left = interval; !bKilled && left > 0; left = end - System.currentTimeMillis()) {
          try {
            wait(left);
          } catch (InterruptedException e) {
            // An interrupt ends the timer without calling onTimer.
            return;
          }
        }
        if (bKilled)
          return;
      }
    } while (handler.onTimer(this) && bRepeat);
  }
}
