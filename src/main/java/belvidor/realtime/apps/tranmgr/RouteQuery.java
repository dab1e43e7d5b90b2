/*
 * Runs an interactive console tool that asks which route the routing configuration would pick for
 * a described transaction, without sending one. The user builds up criteria (PAN, account type,
 * source node or card acceptor, institution ID, DCC provider routing ID) through three sub-menus.
 * All of these criteria live as fields on one RouteQuery object that every menu item reads and
 * writes. Each query item checks its own required criteria, wraps them in a RouteQueryTranProxy
 * and asks the RouteProvider for routes. The card query writes the sorted candidates to an HTML
 * report; the other two queries print a single destination.
 */
package belvidor.realtime.apps.tranmgr;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import belvidor.realtime.sdk.card.CardResult;
import belvidor.realtime.sdk.card.CardsConfiguration;
import belvidor.realtime.sdk.card.PricingGroup;
import belvidor.realtime.sdk.card.XCardAccountNotFound;
import belvidor.realtime.sdk.card.XCardNotFound;
import belvidor.realtime.sdk.env.AConsoleApp;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Holds the query criteria as instance fields that the nested menu items change through their
 * route_query reference, so a value entered in one sub-menu is also seen by the others.
 */
class RouteQuery extends AConsoleApp
{
	/**
	 * Loaded once in initMenu and then used by all three query items; it is never reloaded while
	 * the console runs.
	 */
	private RouteProvider route_provider = new RouteProvider();
	private String pan;
	private String account_type;
	private String dcc_provider_routing_id;
	private String institution_id;
	private SourceNode source_node;
	/**
	 * Neither this nor limits_class is typed by the user; both are copied from whichever source
	 * node or card acceptor was selected last, and the query items read these copies.
	 */
	private String routing_group;
	private String limits_class;
	private CardAcceptor card_acceptor;

	/**
	 * These option numbers match the "1." and "2." lines printed by the card acceptor search, so
	 * the number the user types picks the stored procedure directly.
	 */
	private static final int CA_SEARCH_BY_NAME_LOCATION = 1;
	private static final int CA_SEARCH_BY_CA_ID = 2;

	public RouteQuery()
	{
		super("Route Query");

		// Every criterion starts as null, so no title shows a bracketed value and each validate
		// method fails until the user enters the data.
		clearEnteredValues();
	}

	/**
	 * Creates and initializes menu. 
	 */
	private void initMenu() throws Exception
	{
		// The provider must be loaded before any query item runs, because the query items call it
		// directly without loading it again.
		route_provider.load();
		
		ArrayList<AConsoleApp.AMenuItem> menu_list = new ArrayList<AConsoleApp.AMenuItem>();

		// The order of these adds sets the numbering of the three sub-menus in the main menu.
		menu_list.add(generateCardBasedMenu());
		menu_list.add(generateSourceInstitutionBasedMenu());
		menu_list.add(generateDCCProviderBasedMenu());
		AConsoleApp.Menu menu = new AConsoleApp.Menu("Menu", "Please select an option", menu_list);
		setMainMenu(menu);
	}

	/**
	 * Creates and returns menu list for routing applicable based on card details.
	 */
	private AConsoleApp.Menu generateCardBasedMenu() throws Exception
	{			
		ArrayList<AConsoleApp.AMenuItem> menu_list =	new ArrayList<AConsoleApp.AMenuItem>();

		menu_list.add(getReadPANCommand());
		menu_list.add(getReadAccountTypeCommand());
		// Each sub-menu gets its own source node and card acceptor items, but they all write the
		// same RouteQuery fields, so a selection made under one sub-menu carries over to the other
		// two.
		menu_list.add(getReadSourceNodeCommand());
		menu_list.add(getReadCardAcceptorCommand());
		// MenuItemQueryCard reads card configuration and currency data from the database in its
		// constructor, which is why building this menu can throw; any such failure reaches main
		// and ends the program.
		menu_list.add(getCardBasedQueryCommand());
		menu_list.add(getClearQueryCritieraCommand());

		return new AConsoleApp.Menu("Routing by card details", "", menu_list);
	}

	/**
	 * Creates and returns menu list for routing applicable based on source institution ID.
	 */
	private AConsoleApp.Menu generateSourceInstitutionBasedMenu()
	{			
		ArrayList<AConsoleApp.AMenuItem> menu_list = new ArrayList<AConsoleApp.AMenuItem>();
		
		menu_list.add(getReadInstitutionIDCommand());
		menu_list.add(getReadSourceNodeCommand());
		menu_list.add(getReadCardAcceptorCommand());
		menu_list.add(getSourceInstitutionBasedQueryCommand());
		menu_list.add(getClearQueryCritieraCommand());

		return new AConsoleApp.Menu("Routing by institution ID", "", menu_list);
	}

	/**
	 * Creates and returns menu list for routing applicable based on DCC providers.
	 */
	private AConsoleApp.Menu generateDCCProviderBasedMenu()
	{			
		ArrayList<AConsoleApp.AMenuItem> menu_list = new ArrayList<AConsoleApp.AMenuItem>();
		
		menu_list.add(getReadDCCProviderRoutingIDCommand());
		menu_list.add(getReadSourceNodeCommand());
		menu_list.add(getReadCardAcceptorCommand());
		menu_list.add(getDCCProviderQueryCommand());
		menu_list.add(getClearQueryCritieraCommand());

		AConsoleApp.Menu menu =	new AConsoleApp.Menu("Routing by Dynamic" +
			" Currency Conversion (DCC) provider", "", menu_list);
		return menu;
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that will read details of the PAN from the user.
	 */
	private AConsoleApp.AMenuItem getReadPANCommand()
	{
		return new MenuItemPAN(this);
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that reads the account type from the user.
	 */
	private AConsoleApp.AMenuItem getReadAccountTypeCommand()
	{
		return new MenuItemAccountType(this);
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that will read details of the DCC Provider Routing ID from the user.
	 */
	private AConsoleApp.AMenuItem getReadDCCProviderRoutingIDCommand() 
	{
		return new MenuItemDCCProviderRoutingID(this);
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that will read details of the Institution ID from the user.
	 */
	private AConsoleApp.AMenuItem getReadInstitutionIDCommand() 
	{
		return new MenuItemInstitutionID(this);
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that will read details of the Source Node from the user.
	 */
	private AConsoleApp.AMenuItem getReadSourceNodeCommand() 
	{
		return new MenuItemSourceNode(this);
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that will read details of the Card Acceptor from the user.
	 */
	private AConsoleApp.AMenuItem getReadCardAcceptorCommand() 
	{
		// The card acceptor entry is a nested menu with a full list and a search; both of its
		// items set the same card_acceptor field, which CardAcceptorMenu shows in its title.
		ArrayList<AConsoleApp.AMenuItem> menu_list = new ArrayList<AConsoleApp.AMenuItem>();
				
		menu_list.add(getCardAcceptorSelectCommand());
		menu_list.add(getCardAcceptorSearchCommand());

		CardAcceptorMenu menu =
			new CardAcceptorMenu("Card Acceptor", "", menu_list, this);
		return menu;
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that permits caller to enter criteria to search for card acceptors.
	 */
	private AConsoleApp.AMenuItem getCardAcceptorSearchCommand()
	{
		return new MenuItemCardAcceptorSearch(this);
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that lists all card acceptors for selection.
	 */
	private AConsoleApp.AMenuItem getCardAcceptorSelectCommand()
	{
		return new MenuItemCardAcceptorList(this);
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that will delete all criteria of the query if the caller chooses to do so.
	 */
	private AConsoleApp.AMenuItem getClearQueryCritieraCommand()
	{
		return new MenuItemClearCriteria(this);
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that will generate a report containing possible routes for card based routing.
	 */
	private AConsoleApp.AMenuItem getCardBasedQueryCommand() throws Exception
	{
		return new MenuItemQueryCard(this);
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that will display the routing destination
	 * for source institution based routing.
	 */
	private AConsoleApp.AMenuItem getSourceInstitutionBasedQueryCommand()
	{
		return new MenuItemQuerySourceInstitution(this);
	}

	/**
	 * Creates and returns a new instance of the menu item
	 * that will display the routing destination
	 * for DCC provider based routing.
	 */
	private AConsoleApp.AMenuItem getDCCProviderQueryCommand()
	{
		return new MenuItemQueryDCCProvider(this);
	}
	
	/**
	 * Gets the output path and name for the report,
	 * and then generates a report based on the RouteCandidates in route_candidates.
	 * @param route_candidates possible routes
	 */
	private void doGenerateReport(List<RouteCandidate> route_candidates,
		String limits_currency_name, int limits_currency_decimals) throws Exception
	{	
		String user_dir = System.getProperty("user.home");
		String working_dir = "";
		String filename = "";

		boolean success = false;		
		// Asks again whenever a typed path does not exist or is not a directory; an empty answer
		// selects the home directory and marks the loop as done.
		while(!success)
		{
			working_dir = readLine("Please enter a path to" +
				" save the report\npress [ENTER] for default path"
				+ " (" + user_dir + "): ");
			
			if(working_dir.equals(""))
			{				
				working_dir = user_dir;
				success = true;
			}

			// A trailing separator is added so that working_dir + file name below makes a valid
			// path, for example "/tmp" becomes "/tmp/" and the printed path becomes "/tmp/" plus
			// the generator's file name.
			if(!working_dir.endsWith(File.separator))
			{
				working_dir = working_dir + File.separator;					
			}

			File dir = new File(working_dir);

			if(dir.exists() == false)
			{
				System.out.println("Directory does not exist.");					
			}
			else if (dir.isDirectory() == false)
			{
				System.out.println("Entered path is not a valid directory.");
			}
			else
			{
				success = true;
			}
		}
		
		// The answer is passed on exactly as typed, including an empty one; the name actually used
		// comes back from generator.getFilename() and is printed below.
		filename = readLine("Please enter a name " +
			"for the report\npress [ENTER] for default name (RouteReport): ");

		// The PAN goes through PanContext with the true flag before it is placed in the report,
		// rather than being written as the raw digits the user typed.
		String masked_pan = new PanContext(pan).toParameterString(true);

		// Source node and card acceptor are mutually exclusive after selection, so usually one of
		// these two names is null; null checks keep the constructor from dereferencing the missing
		// one.
		RouteReportGenerator generator = new RouteReportGenerator(masked_pan, 
			account_type, source_node != null ? source_node.name : null,
			card_acceptor != null ? card_acceptor.name_location : null,
			route_candidates, working_dir, filename, limits_class, limits_currency_name,
			limits_currency_decimals);
		generator.generateHtmlReport();
		
		String report_path = working_dir + generator.getFilename();
		System.out.println("\nReport generated successfully:");
		System.out.println(report_path);
	}

	/**
	 * Clears all entered values.
	 */
	private void clearEnteredValues()
	{	
		// Resets every criterion, including the derived routing_group and limits_class, so a later
		// query cannot use values from an earlier selection; route_provider keeps its loaded data.
		pan = null;	
		account_type = null;	
		dcc_provider_routing_id = null;
		institution_id = null;	
		source_node	= null;		
		limits_class = null;
		routing_group = null;
		card_acceptor = null;
	}

	public static void main(String[] args)
	{
		RouteQuery console = new RouteQuery();
		try
		{
			// System properties are loaded from the database before the menus are built, so that
			// the database-backed setup in initMenu runs with the loaded configuration.
			SystemProperties.loadFromDatabase("Transaction Manager", true);
			//do not restrict PBR matches to the most specific one
			System.setProperty("belvidor.tranmgr.routing.pbr_choose_most_specific", "false");
			console.initMenu();
			console.display();
		}
		catch(Exception e)
		{
			// Any failure during setup or while the console runs ends up here; the stack trace is
			// printed and the process exits.
			e.printStackTrace();
			System.exit(0);
		}
	}
	
	/**
	 * Base for every menu item that needs the shared criteria; it only stores the RouteQuery whose
	 * fields the subclasses read and write.
	 */
	private static class MenuItem extends AMenuItem
	{
		protected RouteQuery route_query;

		/**
		 * @param title menu title
		 */
		public MenuItem(String title,
						RouteQuery route_query)
		{
			super(title);
			this.route_query = route_query;
		}
	}

	private static class CardAcceptorMenu extends Menu
	{
		private RouteQuery route_query;
		
		public CardAcceptorMenu(String title,
					String header,
					List<AConsoleApp.AMenuItem> next_level_menu,
					RouteQuery route_query)
		{
			super(title, header, next_level_menu);
			this.route_query = route_query;
		}

		@Override
		public String getTitle() 
		{
			// With an acceptor chosen the title reads like "Card Acceptor [name]", so the user can
			// see the current selection without opening the sub-menu.
			if (route_query.card_acceptor == null)
			{
				return super.getTitle();
			}

			return super.getTitle() + " [" + route_query.card_acceptor.name_location + "]";
		}
	}

	/**
	 * One row of the tm_get_source_nodes result; selecting it supplies the routing group, limits
	 * class and pricing group name used by the queries.
	 */
	private static class SourceNode
	{
		private String name;
		private String routing_group;
		private String limits_class;
		private String pricing_group_name;

		public SourceNode(String name,
						String routing_group,
						String limits_class,
						String pricing_group_name)
		{
			this.name = name;
			this.routing_group = routing_group;
			this.limits_class = limits_class;
			this.pricing_group_name = pricing_group_name;
		}

		/**
		 * Property getter.
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * Property getter.
		 */
		public String getRoutingGroup()
		{
			return routing_group;
		}

		/**
		 * Property getter.
		 */
		public String getLimitsClass()
		{
			return limits_class;
		}

		/**
		 * Property getter.
		 */
		public String getPricingGroupName()
		{
			return pricing_group_name;
		}

		public String toString()
		{
			return name;
		}
	}

	/**
	 * One row of a card acceptor procedure result; like SourceNode it supplies routing group,
	 * limits class and pricing group name, and it also carries a participant ID for display.
	 */
	private static class CardAcceptor
	{
		private String name_location;
		private String routing_group;
		private String limits_class;
		private String pricing_group_name;
		private Integer participant_id;
		
		public CardAcceptor(String name_location,
							String routing_group,
							String limits_class,
							String pricing_group_name,
							int participant_id)
		{
			this.name_location = name_location;
			this.routing_group = routing_group;
			this.limits_class = limits_class;
			this.pricing_group_name = pricing_group_name;

			// A negative ID is stored as null and shown as "Unknown"; JDBC getInt returns 0 for
			// SQL NULL, so a NULL column arrives here as 0 and is kept as 0.
			if(participant_id >= 0)
			{
				this.participant_id = participant_id;
			}
			else
			{
				this.participant_id = null;
			}
		}

		/**
		 * Property getter.
		 */
		public String getRoutingGroup()
		{
			return routing_group;
		}

		/**
		 * Property getter.
		 */
		public String getLimitsClass()
		{
			return limits_class;
		}

		/**
		 * Property getter.
		 */
		public String getPricingGroupName()
		{
			return pricing_group_name;
		}

		public String toString()
		{
			String display_name = name_location;

			// The participant ID is shown only in multi-tenant setups, for example "Main St
			// (Participant ID 12)", so that acceptors with the same name can be told apart in the
			// selection list.
			if(SystemProperties.isMultiTenantEnvironment())
			{
				display_name +=	" " + "(Participant ID "
					+ (participant_id != null ? participant_id.toString() : "Unknown") + ")";
			}
			return display_name;
		}

		/**
		 * Property getter.
		 */
		public Integer getParticipantId()
		{
			return participant_id;
		}
	}

	/**
	 * Carries the query criteria to RouteProvider as if they were a transaction; fields the
	 * provider asks for but the query does not define come back as null.
	 */
	private static class RouteQueryTranProxy extends RouteTranProxy
	{
		private String account_type = null;
		private String receiving_inst_id = null;
		private String dcc_provider_routing_id = null;
		private String routing_group = null;
		private PricingGroup pricing_group = null; 

		/**
		 * Used by the card query: the card result is stored in the inherited cardResult field,
		 * while receiving institution and DCC provider routing ID stay null.
		 */
		public RouteQueryTranProxy(String account_type,
								CardResult card_result,
								String routing_group,
								PricingGroup pricing_group)
		{
			this.account_type = account_type;
			this.cardResult = card_result;
			this.routing_group = routing_group;
			this.pricing_group = pricing_group;
		}
		/**
		 * Used by the institution and DCC queries, which set their one extra value afterwards
		 * through a setter.
		 */
		public RouteQueryTranProxy(String routing_group)
		{
			this.routing_group = routing_group;
		}

		public String getAccountType()
		{
			return account_type;
		}

		public String getDCCProviderRoutingId()
		{
			return dcc_provider_routing_id;
		}

		public String getReceivingInstId()
		{
			return receiving_inst_id;
		}

		/**
		 * The query describes no concrete transaction, so transaction type, extended type and
		 * message class are all reported as null.
		 */
		public String getTranType() 
		{
		    return null;
		}
	
		public String getExtendedTranType() 
		{
		    return null;
		}
	
		public String getRoutingGroup() 
		{
		    return routing_group;
		}
	
		public Integer getMsgClass() 
		{	
			return null;
		}

		public PricingGroup getPricingGroup()
		{
			return pricing_group;
		}

		public void setDCCProviderRoutingId(String dcc_provider_routing_id)
		{
			this.dcc_provider_routing_id = dcc_provider_routing_id;
		}

		public void setReceivingInstId(String receiving_inst_id)
		{
			this.receiving_inst_id = receiving_inst_id;
		}
	}

	private static class MenuItemPAN extends MenuItem
	{
		public MenuItemPAN(RouteQuery route_query)
		{
			super("Primary Account Number (PAN)", route_query);
		}

		public void itemSelected() throws XConsoleAppException
		{
			// Clearing first means the title shows no old PAN if the previous value is replaced;
			// the loop keeps asking until the input is one or more digits only.
			route_query.pan = null;
			boolean pan_valid = false;	
			
			System.out.println();
			
			while (route_query.pan == null || !pan_valid)
			{
				System.out.print("Please enter the PAN: ");
				route_query.pan = route_query.readLine();
				// Only ASCII digits pass, and at least one is needed: "4000123" is accepted, while
				// "" and "4000 123" make the prompt repeat.
				pan_valid = route_query.pan.matches("[0-9]+");
			}
		}

		@Override
		public String getTitle() 
		{			
			if (route_query.pan == null)
			{
				return super.getTitle();
			}
			
			return super.getTitle() + " [" + route_query.pan + "]";			
		}
	}

	private static class MenuItemAccountType extends MenuItem
	{
		private ComparatorAccountType comparator = new ComparatorAccountType();
		
		public MenuItemAccountType(RouteQuery route_query)
		{
			super("Account Type", route_query);
		}
		
		public void itemSelected() throws AConsoleApp.XConsoleAppException
		{
			try
			{
				int sel;
				// The list is fetched from the database again each time the item is selected, and
				// comes back sorted by numeric code.
				ArrayList<String[]> list = getAccountTypeList();

				System.out.println();
				
				for(int i = 0; i < list.size(); i++)
				{
					String[] pair = list.get(i);
					
					// Each code is printed resized to two '0'-filled characters, the same form
					// that is used below to match the typed number.
					System.out.println(Pack.resize(pair[0], 2, '0', false) + ". " + pair[1]);
				}

				System.out.println();
				
				for(;;) 
				{
					System.out.print("Please select the Account Type: ");
					sel = route_query.readMenuChoice(false);
					// End of input leaves the account type as it was.
					if (sel == route_query.EXIT_VALUE)
						return;
					
					// The typed number is put into the same two-character, '0'-filled form as the
					// printed codes, so that a typed 1 can equal a stored code in that form.
					String acct_type = Pack.resize(Integer.toString(sel), 2, '0', false);
					
					String[] pair = null;
					for(String[] item: list)
					{
						if(item[0].equals(acct_type))
						{
							pair = item;
							break;
						}
					}

					// A number that matches no code leaves pair null and the prompt repeats; only
					// a match changes the account type.
					if(pair != null) //valid selection
					{
						route_query.account_type = pair[0];
						break;
					}
				}
			}
			catch(SQLException e)
			{
				throw new XConsoleAppException(e);
			}
		}

		public String getTitle()
		{
			if (route_query.account_type == null)
			{
				return super.getTitle();
			}
			return super.getTitle() + " [" + route_query.account_type + "]";			
		}

		/**
		 * Executes a stored procedure to load the account type list.
		 */
		private ArrayList<String[]> getAccountTypeList() throws SQLException
		{
			Connection c = null;
			CallableStatement s = null;
			ResultSet rs = null;
			ArrayList<String[]> list = new ArrayList<String[]>(); 
			
			try
			{
				// Each call opens its own default connection; the commit runs only on success,
				// while cleanup in the finally block releases connection, statement and result set
				// on every path.
				c = JdbcManager.getDefaultConnection();
				s = c.prepareCall("{call cp_get_account_types}");
				s.execute();
				rs = s.getResultSet();

				while(rs.next())
				{
					String type = rs.getString("acct_type");
					String name = rs.getString("name");
					String[] pair = new String[] { type, name };
					
					list.add(pair);
				}

				JdbcManager.commit(c, s, rs);
			}
			finally
			{
				JdbcManager.cleanup(c, s, rs);
			}

			// Sorting happens after the connection is released, with ComparatorAccountType
			// ordering the codes by value.
			Collections.sort(list, comparator);
			return list;
		}
	}

	private static class ComparatorAccountType implements Comparator<String[]>
	{
		public int compare(String[] o1, String[] o2)
		{
			// The codes are compared as integers, so "9" comes before "10" where a text compare
			// would put it after; a code that is not numeric throws NumberFormatException.
			int val1 = Integer.parseInt(o1[0]);
			int val2 = Integer.parseInt(o2[0]);

			if(val1 > val2)
			{ 
				return 1;
			}
			else if(val1 < val2)
			{
				return -1;
			}
			return 0;
		}
	}

	private static class MenuItemInstitutionID extends MenuItem
	{
		public MenuItemInstitutionID(RouteQuery route_query)
		{
			super("Institution ID", route_query);
		}

		public void itemSelected()
		{
			System.out.print("Please enter the Institution ID: ");
			// The ID is stored exactly as typed, empty text included; only the institution query's
			// validate rejects a blank value.
			route_query.institution_id = route_query.readLine();
		}

		public String getTitle()
		{
			if (route_query.institution_id == null)
			{
				return super.getTitle();
			}
			return super.getTitle() + " [" + route_query.institution_id + "]";
		}
	}

	private static class MenuItemDCCProviderRoutingID extends MenuItem
	{
		public MenuItemDCCProviderRoutingID(RouteQuery route_query)
		{
			super("DCC Provider Routing ID", route_query);
		}

		public void itemSelected()
		{
			System.out.print("Please enter the DCC Provider Routing ID: ");
			// Stored exactly as typed; the DCC query's validate rejects a blank value.
			route_query.dcc_provider_routing_id = route_query.readLine();
		}

		public String getTitle()
		{
			if (route_query.dcc_provider_routing_id == null)
			{
				return super.getTitle();
			}
			return super.getTitle() + " [" + route_query.dcc_provider_routing_id + "]";
		}
	}

	private static class MenuItemSourceNode extends MenuItem
	{		
		public MenuItemSourceNode(RouteQuery route_query)
		{
			super("Source Node", route_query);
		}
		
		public void itemSelected() throws AConsoleApp.XConsoleAppException
		{
			try
			{
				int sel;	
				ArrayList<SourceNode> list = getSourceNodeList();

				// With no nodes configured the method returns without changing any criterion.
				if(list.size() == 0)
				{
					System.out.println("Error: No source nodes configured.");
					return;
				}
				
				System.out.println();
				
				for(int i = 0; i < list.size(); i++)
				{					
					SourceNode source_node = list.get(i);		
					// Choices are numbered from 1, so the chosen number is one more than the list
					// index used below.
					System.out.println(i + 1 + ". " + source_node);
				}
	
				System.out.println();

				// Starting at -1 makes the loop prompt at least once, and it repeats until the
				// number lies between 1 and the list size.
				for(sel = -1;;)
				{
					if(sel > 0 && sel <= list.size())
					{
						break;
					}

					System.out.print("Please select the Source Node: ");
					sel = route_query.readMenuChoice();
				}

				// Choosing a source node overwrites routing group and limits class and clears the
				// card acceptor, so only one of the two is ever the active origin.
				route_query.source_node = list.get(sel - 1);
				route_query.limits_class = route_query.source_node.getLimitsClass();
				route_query.routing_group = route_query.source_node.getRoutingGroup();
				route_query.card_acceptor = null;
			}
			catch(SQLException e)
			{
				throw new XConsoleAppException(e);	
			}
		}

		public String getTitle()
		{
			if (route_query.source_node == null)
			{
				return super.getTitle();
			}
			return super.getTitle() + " [" + route_query.source_node.getName() + "]";
		}

		/**
		 * Gets the source node list from the DB. 
		 */
		private ArrayList<SourceNode> getSourceNodeList() throws SQLException
		{
			// Same connection pattern as the account type lookup; rows keep the order returned by
			// tm_get_source_nodes.
			Connection c = null;
			CallableStatement s = null;
			ResultSet rs = null;
			ArrayList<SourceNode> list = new ArrayList<SourceNode>(); 		

			try
			{
				c = JdbcManager.getDefaultConnection();				
				s = c.prepareCall("{call tm_get_source_nodes}");
				s.execute();
				rs = s.getResultSet();
				
				while(rs.next())
				{					
					SourceNode source_node = new SourceNode(
						rs.getString("node"),
						rs.getString("routing_group"),
						rs.getString("limits_class"),
						rs.getString("pricing_group_name"));					
					list.add(source_node);
				}				
				JdbcManager.commit(c, s, rs);
			}
			finally
			{
				JdbcManager.cleanup(c, s, rs);				
			}
			
			return list;
		}
	}

	/**
	 * Shared base for the list and search items: it shows a numbered list, reads a choice, and
	 * copies the chosen acceptor's routing data into the criteria.
	 */
	private static class MenuItemCardAcceptorSelect extends MenuItem
	{	
		public MenuItemCardAcceptorSelect(String title,
							RouteQuery route_query)
		{
			super(title, route_query);
		}

		/**
		 * Prompts the user to select a Card Acceptor from a list and
		 * returns the user selection.
		 */
		protected CardAcceptor getSelectedCardAcceptor(List<CardAcceptor> list)
		{
			System.out.println();
			
			for(int i = 0; i < list.size(); i++)
			{
				CardAcceptor card_acceptor =
					list.get(i);
				System.out.println(i + 1 + ". " + card_acceptor);
			}
			System.out.println();
			
			int sel;

			// The same bounded loop as for source nodes: an input outside 1..list size prompts
			// again, so the index used below is always within the list.
			for(sel = -1;;)
			{
				if(sel > 0 && sel <= list.size())
				{
					break;
				}
				
				System.out.print("Please select your Card Acceptor: ");
				sel = route_query.readMenuChoice();
			}

			return list.get(sel - 1);			
		}

		/**
		 * Save the criteria used for searching the selected card acceptor. 
		 */
		protected void setSearchCriteria(CardAcceptor selected)
		{
			// Only routing group and limits class are copied; the pricing group name stays on the
			// acceptor and is read from there by the card query.
			route_query.limits_class = selected.getLimitsClass();
			route_query.routing_group = selected.getRoutingGroup();
		}
	}

	private static class MenuItemCardAcceptorSearch extends MenuItemCardAcceptorSelect
	{
		
		public MenuItemCardAcceptorSearch(RouteQuery route_query)
		{
			super("Search Card Acceptor", route_query);
		}

		public void itemSelected() throws AConsoleApp.XConsoleAppException
		{
			try
			{
				System.out.println();
				System.out.println("1. Search by Name/Location");
				System.out.println("2. Search by Card Acceptor ID Code");
				
				int sel;

				// Starting at 0, which matches neither option, forces at least one prompt; only 1
				// or 2 ends the loop.
				for(sel = 0;;)
				{
					if(sel == CA_SEARCH_BY_NAME_LOCATION || sel == CA_SEARCH_BY_CA_ID)
					{
						break;
					}
					System.out.print("\nPlease select an option: ");
					sel = route_query.readMenuChoice();
				}

				if(sel == CA_SEARCH_BY_NAME_LOCATION)
				{
					System.out.print("\nPlease enter the Card Acceptor Name/Location or part thereof: ");
				}
				else if(sel == CA_SEARCH_BY_CA_ID)
				{
					System.out.print("\nPlease enter the Card Acceptor ID Code: ");
				}

				String search = route_query.readLine();
				// By this point sel is always 1 or 2, so searchCardAcceptor always has a procedure
				// to call.
				ArrayList<CardAcceptor> list = searchCardAcceptor(sel, search);

				if(list.size() > 0)
				{
					route_query.card_acceptor = getSelectedCardAcceptor(list);
					setSearchCriteria(route_query.card_acceptor);
					// As with source node selection, picking an acceptor clears the source node so
					// the two never both stay set.
					route_query.source_node = null;
				}
				else
				{
					// With no matches every criterion stays as it was.
					System.out.println("0 results found! Please try again.");
				}
			}
			catch(SQLException e)
			{
				throw new XConsoleAppException(e);
			}
		}

		/**
		 * Executes a stored procedure that searches the list of card acceptors 
		 * given the <code>search_term</code> and search parameter <code>type</code>.
		 */
		private ArrayList<CardAcceptor> searchCardAcceptor(int type, String search_term) throws SQLException
		{
			Connection c = null;
			CallableStatement s = null;
			ResultSet rs = null;
			ArrayList<CardAcceptor> list = new ArrayList<CardAcceptor>(); 			
			
			try
			{
				String sql = "";
				// The search type decides which stored procedure runs; both take the search text
				// as their only parameter.
				if(type == CA_SEARCH_BY_CA_ID)
				{
					sql = "{call tm_ca_search_by_id(?)}";					
				}
				else if(type == CA_SEARCH_BY_NAME_LOCATION)
				{		
					sql = "{call tm_ca_search_by_name_location(?)}";
				}
				
				c = JdbcManager.getDefaultConnection();				
				s = c.prepareCall(sql);
				s.setString(1, search_term);
				s.execute();
				rs = s.getResultSet();

				while(rs.next())
				{					
					// The participant ID goes through the CardAcceptor constructor, which turns
					// negative values into null.
					CardAcceptor card_acceptor = new CardAcceptor(rs.getString("name_location"),
						rs.getString("routing_group"),
						rs.getString("limits_class"),
						rs.getString("pricing_group_name"),
						rs.getInt("participant_id"));
					list.add(card_acceptor);
				}
				JdbcManager.commit(c, s, rs);
			}
			finally
			{
				JdbcManager.cleanup(c, s, rs);
			}
			return list;
		}
	}
	
	private static class MenuItemCardAcceptorList extends MenuItemCardAcceptorSelect
	{
		public MenuItemCardAcceptorList(RouteQuery route_query)
		{
			super("List Card Acceptor", route_query);
		}

		public void itemSelected() throws AConsoleApp.XConsoleAppException
		{
			try
			{				
				ArrayList<CardAcceptor> list = getCardAcceptorList();				
				
				// An empty table leaves the criteria unchanged and only prints an error.
				if(list.size() > 0)
				{
					route_query.card_acceptor = getSelectedCardAcceptor(list);
					setSearchCriteria(route_query.card_acceptor);
					route_query.source_node = null;					
				}
				else
				{
					System.out.println("Error: No card acceptors configured.");
				}
			}
			catch(SQLException e)
			{
				throw new XConsoleAppException(e);
			}
		}

		/**
		 * Gets the card acceptor list.
		 */
		private ArrayList<CardAcceptor> getCardAcceptorList() throws SQLException
		{
			Connection c = null;
			CallableStatement s = null;
			ResultSet rs = null;
			ArrayList<CardAcceptor> list = new ArrayList<CardAcceptor>(); 			

			try
			{
				c = JdbcManager.getDefaultConnection();				
				s = c.prepareCall("{call tm_get_card_acceptors}");
				s.execute();
				rs = s.getResultSet();
				
				while(rs.next())
				{				
					CardAcceptor card_acceptor = new CardAcceptor(
						rs.getString("name_location"),
						rs.getString("routing_group"),
						rs.getString("limits_class"),
						rs.getString("pricing_group_name"),
						rs.getInt("participant_id"));
					list.add(card_acceptor);
				}
				JdbcManager.commit(c, s, rs);
			}
			finally
			{
				JdbcManager.cleanup(c, s, rs);
			}			
			
			return list;
		}
	}	

	private static class MenuItemQueryCard extends MenuItem
	{
		/**
		 * These defaults remain if tm_get_currency_by_code returns no row for the configured
		 * limits currency code.
		 */
		private String limits_currency = "840";
		private String limits_currency_name = "U.S. Dollar";
		private int limits_currency_decimals = 2;
		private CardsConfiguration cards_cfg = new CardsConfiguration();
		private ComparatorRouteCandidate comparator = new ComparatorRouteCandidate();

		public MenuItemQueryCard(RouteQuery route_query) throws Exception
		{
			super("Generate Report", route_query);
						
			// Card configuration and limits currency are loaded once, when the menu is built, so
			// later configuration changes are not seen until the program restarts.
			cards_cfg.refresh();
			loadLimitsCurrency();
		}

		public void itemSelected() throws XConsoleAppException
		{
			try
			{
				// Validation runs first; a failed check prints its own message and the query stops
				// without touching the database.
				if(!validate())
				{
					return;
				}

				CardResult card_result = createCardResult();

				// A null result means createCardResult has already printed why no card or account
				// was found.
				if(card_result == null)
				{
					return;
				}

				PricingGroup pricing_group = null;
				// The card acceptor's pricing group is checked first and the source node's only if
				// that yields none; after selection just one of the two is normally set.
				if(route_query.card_acceptor != null && 
					route_query.card_acceptor.getPricingGroupName() != null)
				{					
					pricing_group = cards_cfg.getPricingGroup(
						route_query.card_acceptor.getPricingGroupName());
				}

				if(pricing_group == null && route_query.source_node != null &&
					route_query.source_node.getPricingGroupName() != null)
				{					
					pricing_group = cards_cfg.getPricingGroup(
						route_query.source_node.getPricingGroupName());
				}

				// When any pricing group resolves, no routes are computed and no report is
				// written.
				if(pricing_group != null)
				{
					System.out.println("Error: Advanced Least Cost Routing (ALCR) configuration " +
						"\r\nhas been detected and therefore, this query cannot reliably " +
						"\r\ndetermine the potential routes. Please use the Route Query " + 
						"\r\nin the Portal Realtime Plug-in for queries dependent " + 
						"\r\non Advanced Least Cost Routing configuration.");
					return;
				}

				// The pricing group passed here is always null, because the non-null case returned
				// above.
				RouteQueryTranProxy route_tran_proxy =
					new RouteQueryTranProxy(route_query.account_type,
						card_result,
						route_query.routing_group,
						pricing_group);

					List<RouteCandidate> route_candidates =
						route_query.route_provider.getRouteQueryCandidates(route_tran_proxy);
					// ComparatorRouteCandidate puts better candidates first, so the report lists
					// the routes in order of preference.
					Collections.sort(route_candidates, comparator);
					System.out.println();
					
		
				// With no candidates no report prompt appears; otherwise the user is asked for a
				// directory and file name.
				if((route_candidates == null) || (route_candidates.size() == 0))
				{
					System.out.println("No route candidates found.");
				}
				else
				{
					route_query.doGenerateReport(route_candidates, 
						limits_currency_name, limits_currency_decimals);
				}
			}
			catch(Exception e)
			{
				throw new XConsoleAppException(e);
			}
		}

		private CardResult createCardResult()
		{
			// Only the two not-found exceptions are handled here, by printing a message and
			// returning null; any other failure goes on to itemSelected, which wraps it.
			CardResult card_result = null;
			try
			{
				card_result = cards_cfg.createCardResult(route_query.pan, null,
						route_query.account_type);
			}
			catch (XCardNotFound e)
			{
				System.out.println(String.format("Error: No card found for PAN '%s'.", route_query.pan));				
			}
			catch (XCardAccountNotFound e)
			{
				System.out.println(String.format("Error: No account found for PAN '%s' and account type '%s'.",
					route_query.pan, route_query.account_type));
			}

			return card_result;
		}

		/**
		 * loads limits currency information from db and assigned it to
		 * this class's field
		 */
		private void loadLimitsCurrency() throws SQLException
		{
			// The configured code replaces the "840" default before the lookup, so the default
			// code is never queried.
			limits_currency = SystemProperties.getLimitsCurrencyCode();
			Connection c = null;
			CallableStatement s = null;
			ResultSet rs = null;
			
			try
			{
				c = JdbcManager.getDefaultConnection();				
				s = c.prepareCall("{call tm_get_currency_by_code(?)}");
				s.setString(1, limits_currency);
				s.execute();
				rs = s.getResultSet();

				// Only the first row is read; with no row the default name and decimals stay in
				// place.
				if(rs.next())
				{
					limits_currency_name = rs.getString("name");
					limits_currency_decimals = rs.getInt("nr_decimals");
				}
				JdbcManager.commit(c, s, rs);
			}
			finally
			{
				JdbcManager.cleanup(c, s, rs);
			}
		}

		/**
		 * Checks if all criteria required for the query by the user are entered.
		 */
		private boolean validate()
		{
			// The checks run in a fixed order and stop at the first failure, so only one error is
			// printed per attempt.
			if(route_query.pan == null || route_query.pan.trim().length() == 0)
			{
				System.out.println("Error: Specify the " +
					"Primary Account Number (PAN).");				
				return false;
			}
			if(route_query.account_type == null || route_query.account_type.trim().length() == 0)
			{
				System.out.println("Error: Specify the Account Type.");
				return false;
			}

			if(route_query.source_node == null && route_query.card_acceptor == null)
			{
				System.out.println("Error: Specify either the Source Node" +
					" or Card Acceptor.");
				return false;
			}

			// A selection can leave routing group or limits class blank if the database row had
			// none; these checks catch that even though a node or acceptor was chosen.
			if(route_query.routing_group == null || route_query.routing_group.trim().length() == 0)
			{
				System.out.println("Error: No routing group for the" +
					" Source Node or Card Acceptor.");		
				return false;
			}		

			if(route_query.limits_class == null ||
				route_query.limits_class.trim().length() == 0)
			{
				System.out.println("Error: No limits class for the" +
					" Source Node or Card Acceptor.");					
				return false;
			}

			return true;
		}
	}

	private static class ComparatorRouteCandidate implements Comparator<RouteCandidate> 
	{
		public int compare(RouteCandidate candidate1,
						RouteCandidate candidate2)
		{	
			try
			{
				// A candidate that is better sorts earlier; if neither is better, or the pair
				// cannot be compared, they count as equal and keep their relative order in the
				// stable sort.
				if(candidate1.isBetterThan(candidate2))
				{
					return -1;
				}
				else if(candidate2.isBetterThan(candidate1))
				{
					return 1;
				}
				return 0;
			}
			catch (RouteCandidate.XCouldNotCompareRoutes e)
			{				
				return 0;
			}				
		}
	}

	private static class MenuItemQuerySourceInstitution extends MenuItem
	{
		public MenuItemQuerySourceInstitution(RouteQuery route_query)
		{
			super("Query", route_query);
		}

		public void itemSelected()
		{			
			if(!validate())
			{				
				return;				
			}

			// This proxy carries only the routing group and, set next, the receiving institution
			// ID; no card or account type is involved.
			RouteQueryTranProxy route_tran_proxy =
				new RouteQueryTranProxy(route_query.routing_group);

			route_tran_proxy.setReceivingInstId(route_query.institution_id);
			
			// Unlike the card query this asks for a single route, so the result is printed
			// directly instead of written to a report.
			Route route =
				route_query.route_provider.getRoutePerSourceInstitution(route_tran_proxy);

			System.out.println();

			if(route == null)
			{
				System.out.println("No route found.");
			}
			else
			{
				// The route's destination is either a sink node or a sink node group; any other
				// kind is reported as unknown.
				if (route.destinationIsSinkNode())
				{
					System.out.println("Transactions will be routed to " +
						"the sink node: " + route.getDestinationName());	
				}
				else if (route.destinationIsSinkNodeGroup())
				{
					System.out.println("Transactions will be routed to " +
						"the sink node group: " + route.getDestinationName());
				}
				else
				{
					System.out.println("Unknown destination.");
				}
			}		
		}

		/**
		 * Checks if all criteria required for the query by the user are entered.
		 */
		private boolean validate()
		{		
			// The institution ID is checked last, so with nothing entered the user is first asked
			// for a source node or card acceptor.
			if((route_query.source_node == null && route_query.card_acceptor == null))
			{
				System.out.println("Error: Specify either " +
					"the Source Node or Card Acceptor.");
				return false;
			}

			if(route_query.routing_group == null ||
				route_query.routing_group.trim().length() == 0)
			{
				System.out.println("Error: No routing group for the" +
					" Source Node or Card Acceptor.");
				return false;
			}

			if(route_query.institution_id == null ||
				route_query.institution_id.trim().length() == 0)
			{
				System.out.println("Error: Specify the Institution ID.");
				return false;
			}

			return true;
		}	
	}

	private static class MenuItemQueryDCCProvider extends MenuItem
	{
		public MenuItemQueryDCCProvider(RouteQuery route_query)
		{
			super("Query", route_query);
		}

		public void itemSelected()
		{			
			if(!validate())
			{
				return;			
			}

			// Built the same way as the institution query, but with the DCC provider routing ID
			// set in place of a receiving institution.
			RouteQueryTranProxy route_tran_proxy =
				new RouteQueryTranProxy(route_query.routing_group);			
			route_tran_proxy.setDCCProviderRoutingId(route_query.dcc_provider_routing_id);
			
			Route route =
				route_query.route_provider.getRoutePerSourceDCCProvider(route_tran_proxy);

			System.out.println();
			
			if(route == null)
			{
				System.out.println("No route found.");
			}
			else
			{
				if (route.destinationIsSinkNode())
				{
					System.out.println("Transactions will be routed to " +
						"the sink node: " + route.getDestinationName());	
				}
				else if (route.destinationIsSinkNodeGroup())
				{
					System.out.println("Transactions will be routed to " +
						"the sink node group: " + route.getDestinationName());
				}
				else
				{
					System.out.println("Unknown destination.");
				}
			}			
		}

		/**
		 * Checks if all criteria required for the query by the user are entered.
		 */
		private boolean validate()
		{		
			// The same order as the institution query: origin, then its routing group, then the
			// DCC provider routing ID.
			if(route_query.source_node == null && route_query.card_acceptor == null)
			{
				System.out.println("Error: Specify either the " +
					"Source Node or Card Acceptor.");								 
				return false;
			}
			
			if(route_query.routing_group == null ||
				route_query.routing_group.trim().length() == 0)
			{				
				System.out.println("Error: No routing group for the" +
					" Source Node or Card Acceptor.");								
				return false;
			}
						
			if(route_query.dcc_provider_routing_id == null ||
				route_query.dcc_provider_routing_id.trim().length() == 0)
			{				
				System.out.println("Error: Specify the DCC Provider Routing ID.");								
				return false;
			}

			return true;
		}	
	}

	private static class MenuItemClearCriteria extends MenuItem
	{
		public MenuItemClearCriteria(RouteQuery route_query)
		{
			super("Clear", route_query);
		}

		public void itemSelected() throws AConsoleApp.XConsoleAppException
		{
			// Clears every criterion for all three sub-menus at once, since they share the same
			// fields.
			route_query.clearEnteredValues();
		}
	}	
}
