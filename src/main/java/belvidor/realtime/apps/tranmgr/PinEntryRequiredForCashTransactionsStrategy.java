package belvidor.realtime.apps.tranmgr;

/**
 * This strategy determines that a PIN is required if the transaction type is either '01'/Cash - conventional, '09'/Cash
 * - Cashback.
 */
class PinEntryRequiredForCashTransactionsStrategy implements IPinEntryRequiredStrategy {
	
	/**
	 * Lazy singleton without synchronization; concurrent first calls may each create an instance,
	 * which is harmless because the class keeps no state.
	 */
	public static IPinEntryRequiredStrategy getInstance() {
		if (strategy == null)
			strategy = new PinEntryRequiredForCashTransactionsStrategy();
		return strategy;
	}
	
	// **************************************************************************************************************
	// * public members
	// **************************************************************************************************************
	/**
	 * Determine if a PIN is required for a cash-based transaction
	 */
	public boolean isPinEntryRequired (Tran tran_ctx) {
		// Constants come first so a null tran_type yields false instead of throwing.
		return "01".equals (tran_ctx.db.tran_type) || "09".equals (tran_ctx.db.tran_type);
	}	
	
	// **************************************************************************************************************
	// * private members
	// **************************************************************************************************************
	private static IPinEntryRequiredStrategy strategy;
}
