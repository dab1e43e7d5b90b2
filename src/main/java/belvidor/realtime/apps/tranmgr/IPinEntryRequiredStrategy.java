/*
 * Declares a pluggable check that answers, for a given tran, whether PIN entry is required.
 */
package belvidor.realtime.apps.tranmgr;

interface IPinEntryRequiredStrategy
{
  boolean isPinEntryRequired(Tran t);
}
