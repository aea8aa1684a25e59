/*
 * A TimerTask that, when run, calls onSelect with the stored index on its owner, if one was given.
 */
import java.util.TimerTask;

final class OwnerTimerTask extends TimerTask {
  private SelectionListener owner;
  private int index;

  public OwnerTimerTask(SelectionListener o, int i) {
    owner = o;
    index = i;
  }

  public final void run() {
    if (owner != null)
      owner.onSelect(index);
  }
}
