/*
 * Checks whether a Field is valid and gives a text description of the rule applied.
 */
package belvidor.realtime.sdk.message;

public interface IValidator
{
  public boolean isValid(Field field);
  public String describe();
}
