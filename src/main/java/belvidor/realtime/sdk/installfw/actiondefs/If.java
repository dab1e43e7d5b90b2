package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.actiondefs.conditions.ACondition;
import belvidor.realtime.sdk.installfw.actiondefs.conditions.ICondition;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * The <code>&lt;if&gt;</code> action represents a set of conditional
 * operations which must be executed only if a specified condition is true.
 */
public class If extends ActionSet 
{
	/** The <code>if</code>-condition. */
	private IfCondition if_condition = null;
	/** The <code>then</code>-clause actions. */
	private IfActionSet then_actionset = null;
	/** The optional <code>elif</code>-clause actions. */
	private List<If> elif_list = new ArrayList<If>();
	/** The optional <code>else</code>-clause actions. */
	private IfActionSet else_actionset = null;
	/** Flag indicating whether multiple then-clauses were defined. */
	private boolean multiple_then_clauses = false;
	/** Flag indicating whether multiple else-clauses were defined. */
	private boolean multiple_else_clauses = false;
	
	/**
	 * Add the condition for the <code>if</code> part of this 
	 * <code>&lt;if&gt;</code> action. 
	 * 
	 * @param condition the condition determining whether the <code>then</code>
	 * or <code>else</code> block will be executed.
	 */
	public void addCondition(IfCondition condition)
	{
		this.if_condition = condition;
	}
	
	/**
	 * Add a <code>then</code>-clause to this <code>&lt;if&gt;</code> action.
	 * This <code>then</code>-clause consists of a set of actions that will be
	 * executed if the condition evaluates to true.
	 * 
	 * @param then_action the action to add to this action set.
	 */
	public void addThen(IfActionSet then_action)
	{
		// A second then-clause replaces the first but sets a flag so init can reject it, because
		// it still gets added to the set.
		if(this.then_actionset != null)
		{
			multiple_then_clauses = true;
		}
		
		this.then_actionset = then_action;
		// Clauses are also registered as child actions of the underlying ActionSet.
		super.addAction(then_action);
	}
	
	/**
	 * Add an action to the <code>elif</code>-clause of this 
	 * <code>&lt;if&gt;</code> action. An <code>elif</code> clause must contain
	 * an <code>if</code>-condition which determines whether that particular 
	 * actionset will be executed or not.
	 *  
	 * @param elif_action the optional <code>elif</code>-clause action to 
	 * execute if <code>if</code>-condition evaluates to false.
	 */
	public void addElif(If elif_action)
	{
		// Elif clauses are kept in the order they were declared, which is the order they are
		// tried.
		this.elif_list.add(elif_action);
		super.addAction(elif_action);
	}
	
	/**
	 * Add an action to the <code>else</code> clause of this <code>&lt;if&gt;</code>
	 * action. The actions added to the <code>else</code> clause will be 
	 * executed only if the <code>if-condition</code> and the conditions from 
	 * <code>elif</code>-clauses all evaluate to false.
	 * 
	 * @param else_action the optional <code>else</code>-clause action to execute
	 * if the <code>if-condition</code> evaluates to false.
	 */
	public void addElse(IfActionSet else_action)
	{
		// A duplicate else is recorded for init to reject, rather than replacing the earlier
		// clause silently.
		if(this.else_actionset != null)
		{
			multiple_else_clauses = true;
		}
		
		this.else_actionset = else_action;
		super.addAction(else_action);
	}
	
	/**
	 * Executes the <code>&lt;if&gt;</code> action.
	 * 
	 * @param monitor the progress monitor reporting action progress.
	 */
	public void execute(IProgressMonitor monitor)
	{
		/*
		 * If the condition evaluates to false, we must pick the next elif/else
		 * block.
		 */
		if(!if_condition.evaluate())
		{
			boolean elif_executed	= false;
			
			Iterator elif_iter = this.elif_list.iterator();
			
			/*
			 * Go through the elif-clauses in order.
			 */
			while(elif_iter.hasNext())
			{
				If elif_action = (If)elif_iter.next();
				getProject().log(this,
					"Condition at line " + 
						this.if_condition.getLocation().getLineNumber() + 
						" evaluates to false. Executing elif-clause at " +
						"line " + elif_action.getLocation().getLineNumber() + 
						".", 
					3);
				
				// Each elif's condition is evaluated here and again inside its own execute; if it
				// is false, the elif's own execute still runs and handles its nested elif/else.
				if(elif_action.getIfCondition().evaluate())
				{
					elif_executed = true;
				}
				
				elif_action.execute(monitor);
				
				/*
				 * If we have executed a conditional elif-action, we do 
				 * not execute any other actions.
				 */
				if(elif_executed)
				{
					// Once an elif condition is true, no later elif or else runs.
					break;
				}
			}
			
			/*
			 * Go to the else block if a prior elif block was not
			 * executed and if an else clause was defined.
			 */
			if(!elif_executed && this.else_actionset != null)
			{
				getProject().log(this,
					"Condition at line " + 
						this.if_condition.getLocation().getLineNumber() + 
						" evaluates to false. Executing else-clause at " +
						"line " + 
						this.else_actionset.getLocation().getLineNumber() + 
						".", 
					3);

				this.else_actionset.execute(monitor);
			}
			/*
			 * We did not execute an else-clause, so we can just 
			 * log it and continue.
			 */
			else
			{
				// This branch also runs when an elif executed; only the log message is shared.
				getProject().log(this,
					"Condition at line " + 
					this.if_condition.getLocation().getLineNumber() + 
					" evaluates to false.", 
					3);
			}
		}
		/*
		 * The condition is true, so we execute the then block.
		 */
		else
		{
			getProject().log(this,
				"Condition at line " + 
					this.if_condition.getLocation().getLineNumber() +
					" evaluates to true. Executing then-clause at line " + 
					this.then_actionset.getLocation().getLineNumber() + ".",
				3);

			/*
			 * Execute the actions contained in the then action set.
			 */
			this.then_actionset.execute(monitor);
		}
	}

	/**
	 * Returns the if condition defined for this action.
	 * 
	 * @return the if condition defined for this action.
	 */
	public IfCondition getIfCondition()
	{
		return this.if_condition;
	}
	
	/**
	 * Initializes the action prior to execution.
	 * 
	 * @throws InstallException if a nested then clause was not added.
	 */
	public void init()
	{
		// The then-clause is checked and initialized before the condition, so a missing
		// then-clause is reported first.
		if(this.then_actionset == null)
		{
			throw new InstallException(
				this,
				"A then-clause must be specified within an \"if\" action.",
				1);
		}
		
		/*
		 * Initialize the then action set and check that no multiple then
		 * clauses were defined.
		 */
		this.then_actionset.init();
		// The duplicate check runs after the then-clause is initialized, so errors from the clause
		// itself are reported first.
		if(this.multiple_then_clauses)
		{
			throw new InstallException(
				this,
				"Only a single then-clause may be specified within " +
				"an \"if\" action.",
				1);
		}
		
		/*
		 * Get the elif actions and initialize them.
		 */
		Iterator elif_iterator = this.elif_list.iterator();
		while(elif_iterator.hasNext())
		{
			If elif_action = (If)elif_iterator.next();
			// Each elif is an If and goes through this same validation, including the need for its
			// own then-clause and condition.
			elif_action.init();
		}
		
		/*
		 * Get the else actions and initialize them.
		 */
		if(this.else_actionset != null)
		{
			this.else_actionset.init();

			if(this.multiple_else_clauses)
			{
				throw new InstallException(
					this,
					"Only a single else-clause may be specified within " +
					"an \"if\" action.",
					1);
			}
		}
		
		/*
		 * Throw an exception if no condition has been defined.
		 */
		if(this.if_condition == null)
		{
			throw new InstallException(
				this,
				"A condition must be specified within an \"if\" action.",
				1);
		}
		
		/*
		 * Initialize the actual if condition and check whether a condition
		 * was specified as an attribute.
		 */
		this.if_condition.init();
		// On an if, the condition must be nested, not given as an attribute, because the attribute
		// condition would otherwise also apply.
		if(getCondition() != null)
		{
			throw new InstallException(
				this,
				"A condition may not be specified on an \"if\" action.",
				1);
		}
	}
	
	
	/**
	 * Represents an if-condition for an <code>if</code>-statement.
	 */
	public static class IfCondition extends ACondition
	{
		/**
		 * Does nothing; the condition is only evaluated.
		 */
		public void execute(IProgressMonitor monitor)
		{
			
		}
		
		/**
		 * Evaluates the condition and returns a boolean flag indicating the 
		 * result of the evaluation.
		 * 
		 * @return a boolean flag indicating the result of the evaluation.
		 */
		public boolean evaluate()
		{
			// init guarantees exactly one nested condition, so taking the first one is enough.
			ICondition condition = (ICondition)this.getConditions().next();
			return condition.evaluate();
		}

		/**
		 * Checks that exactly one condition is nested and initializes it.
		 */
		public void init()
		{
			// Exactly one nested condition is allowed; zero or more than one is rejected before
			// the superclass initializes them.
			if(getSize() > 1)
			{
				throw new InstallException(this, "Only a single condition maybe " +
					"nested within a \"condition\" action.", 
					1);
			}
			else if(getSize() < 1)
			{
				throw new InstallException(this, "A nested condition is required for " +
					"the \"condition\" action.", 
					1);
			}
			
			/*
			 * Call the super class's init() method.
			 */
			super.init();
		}
	}
	
	
	/**
	 * Represents a then- or else-clause of an <code>if</code>-statement.
	 */
	public static class IfActionSet extends ActionSet
	{
		public void init()
		{
			/*
			 * Call the super class's init() method.
			 */
			super.init();
			
			// A condition attribute on a clause is rejected because the if decides which clause
			// runs.
			if(getCondition() != null)
			{
				throw new InstallException(
					this,
					"A condition may not be specified on a then- or " +
					"else-clause of an \"if\" action.",
					1);
			}
		}
	}
}
