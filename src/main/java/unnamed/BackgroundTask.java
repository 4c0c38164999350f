package unnamed;

/**
 * One worker thread runs doWork, then waits for start to wake it; a start during a pass asks for
 * one more pass. stop makes the loop end after the current pass.
 */
public class BackgroundTask
  implements Runnable
{
  private Thread thread;
  private Runnable task;
  private boolean pending;

  public BackgroundTask()
  {
    this.thread = null;
  }

  final public void run()
  {
    do
    {
      doWork();
      if (!(isStopRequested()))
        synchronized (this)
        {
          try
          {
            if (!this.pending)
              wait();
            this.pending = false;
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
    }
    while (!(isStopRequested()));
  }

  public final void start()
  {
    // Calling start while a thread exists only wakes it for another pass.
    if (this.thread == null)
    {
      this.thread = new Thread(this);
      this.thread.start();
    }
    else
    {
      synchronized (this)
      {
        this.pending = true;
        notifyAll();
      }
    }
  }

  public final void stop()
  {
    synchronized (this)
    {
      this.thread = null;
      this.pending = false;
      notifyAll();
    }
  }

  /**
   * A thread counts as stopped once it is no longer the one recorded, so stop followed by start
   * retires the old worker.
   */
  final protected boolean isStopRequested()
  {
    boolean stopped = false;
    synchronized (this)
    {
      if (Thread.currentThread() != this.thread)
        stopped = true;
    }
    return stopped;
  }

  public final void setTask(Runnable task)
  {
    this.task = task;
  }

  protected void doWork()
  {
    if (this.task != null)
      this.task.run();
  }
}
