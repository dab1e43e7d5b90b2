package belvidor.realtime.apps.scheduler;

/**
 * The step definition abstract parent class.
 */
public abstract class AStepDefn
{
  public static class Type
  {
    public static final int OS_COMMAND = 1;
    public static final int SQL_STATEMENT = 2;
  }

  /**
   * Returns one of the Type constants, OS_COMMAND or SQL_STATEMENT.
   */
  public abstract int getStepType();

  // acts as our action placeholder
  AAction action;

  public AAction getAction()
  {
    return action;
  }

  public void setAction(AAction action)
  {
    this.action = action;
  }
}
