/*
 * Builds an HTML route report for one PAN and account type from a list of route candidates and
 * saves it as a file in a working directory. The constructor checks the directory and settles the
 * file name. generateHtmlReport then fills a StringBuilder in order: a query-criteria table, a
 * summary table with one row per candidate, and one detail section per candidate. Only after that
 * does it write the buffer to disk. The get*Details helpers return label/value string arrays,
 * which the report loop turns into table rows. Transaction names are read from the database on the
 * first lookup and cached for the rest of the generator's life.
 */
package belvidor.realtime.apps.tranmgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import belvidor.realtime.sdk.card.AccountParameters;
import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.card.Limits;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

class RouteReportGenerator
{
	/**
	 * Shown only in the query-criteria table.
	 */
	private String pan;

	/**
	 * Optional: omitted from the criteria table when null or empty.
	 */
	private String source_node_name;

	private String card_acceptor_name;

	/**
	 * Used as the key to each card scheme's account parameters, so every candidate is reported for
	 * this one account type.
	 */
	private String account_type;

	/**
	 * Once putWorkingDir has set it, it always ends with File.separator, so saveReport can append
	 * the file name directly.
	 */
	private String working_dir;

	/**
	 * Once putFilename has set it, it always ends in ".html".
	 */
	private String filename;
	
	/**
	 * Iterated twice by generateHtmlReport; its order gives the row numbers and the route0,
	 * route1… anchors.
	 */
	private List<RouteCandidate> route_candidate_list;
	
	/**
	 * Passed to every limits getter and shown at the top of the limits box.
	 */
	private String limits_class;
	/**
	 * The constructor overwrites this default and the decimals default below.
	 */
	private String limits_currency_name = "U.S. Dollar";
	/**
	 * Number of digits formatCurrency places after the decimal point.
	 */
	private int limits_currency_decimals = 2;

	/**
	 * Null until the first getTranNames call; afterwards it maps each trans_code to its
	 * trans_name.
	 */
	private Hashtable<String, String> tran_names;

	/**
	 * Prefix of the generated file name, used when no file name is supplied.
	 */
	private final String TMP_FILENAME = "RouteReport";
	private final String NO_LIMIT_CONFIGURED = "";

	/**
	 * Output buffer: write appends to it and saveReport flushes it to the file.
	 */
	private StringBuilder sb = null;

	/**
	 * Throws IOException before any other setup work when the working directory is missing or is
	 * not a directory.
	 */
	public RouteReportGenerator(String pan, String account_type,
								String source_node_name, String card_acceptor_name, 
								List<RouteCandidate> route_candidate_list,
								String working_dir, String filename,
								String limits_class,
								String limits_currency_name,
								int limits_currency_decimals) throws IOException
	{
		this.pan = pan;
		this.account_type = account_type;
		this.source_node_name = source_node_name;
		this.card_acceptor_name = card_acceptor_name;
		this.route_candidate_list = route_candidate_list;
		this.limits_class = limits_class;
		this.limits_currency_name = limits_currency_name;
		this.limits_currency_decimals = limits_currency_decimals;
		
		putWorkingDir(working_dir);
		putFilename(filename);
		
		// generateHtmlReport replaces this buffer, so each report starts from an empty buffer.
		sb = new StringBuilder();
	}

	/**
	 * Builds the whole document in memory and writes the file only at the end. If a helper throws
	 * on the way, for example getTranNames on an unknown code, no file is written.
	 */
	public void generateHtmlReport() throws Exception
	{
		sb = new StringBuilder();
		// Keeps each candidate's summary row, so the detail pass reuses the same values without
		// building them again.
		ArrayList<List<String>> route_list = new ArrayList<List<String>>();

		/*
		 * Report start
		 */
		write("<html>\n<head>\n<title>Route Report</title>\n</head>\n");

		/*
		 * Style
		 */
		write("<style>");
		write("h3 {font-size: 18px; font-weight: bold;}");
		write("fieldset {width: 460px;}");
		write("legend {padding: 0 10px 0 10px;}");
		// These class names match the divs written below: list_container, route_header, container,
		// column, clear and route_info.
		write(".list_container {width: 1400px; margin-bottom: 50px;}");
		write(".list_container td, .route_header td {text-align: center;}");
		write(".container {background-color: #eeeeee; width: 1015px; margin-bottom: 50px;}");
		write(".column {float: left; width:500px;}");
		write(".clear {clear: both; text-align: right; padding: 0 20px 20px 0;}");
		write(".route_header {width: 1400px;}");
		write(".route_info {width: 480px; margin: 10px 10px 10px 10px;}");
		write(".route_info select {width: 450px;}");
		write("</style>");

		write("<body>");
		
		/*
		 * Parameters
		 */
		write("<div class='list_container'>");
		
		// The source node and card acceptor appear here only when set, so this table has two to
		// four columns.
		List<String[]> report_parameters = getReportParameters();

		write("<h3 id='top'>Query Criteria</h3>");
		
		write("<table border='0' cellspacing='0' cellpadding='5px' width='50%'>");
		write("<tr>");
		// Headers and values are written by two loops over the same list, so each value sits under
		// its own header.
		for (String[] report_parameter : report_parameters)
		{
			write("<th>" + report_parameter[0] + "</th>");
		}
		write("</tr>");
		write("<tr>");
		for (String[] report_parameter : report_parameters)
		{
			write("<td>" + report_parameter[1] + "</td>");
		}
		write("</tr>");
		write("</table>");
		write("<br />");
		
		/*
		 * Results List
		 */
		write("<h3>Route Candidates</h3>");
		write("<table border='0' cellspacing='0' cellpadding='5px' width='100%'>");
		write("<tr>");
		write("<th>No.</th>");
		write("<th>BIN</th>");
		write("<th>PAN Length</th>");
		write("<th>Card</th>");
		write("<th>Account Profile</th>");
		write("<th>Totals Group</th>");
		write("<th>Routing Group</th>");
		write("<th>Services To</th>");
		write("<th>Sink Node</th>");
		write("<th>Sink Node Group</th>");
		write("<th>BIN List Supplier</th>");
		write("<th>Priority</th>");
		write("<th>Issuer Connected</th>");
		write("</tr>");
		// Zero-based: the displayed number is id + 1, while the anchor uses id itself. For
		// example, the third candidate shows "3" and links to #route2.
		int id = 0;
		
		for (RouteCandidate candidate : route_candidate_list)
		{
			// Twelve values in the same order as the headers after "No.".
			List<String> list = getRouteCandidateDetails(candidate);
			route_list.add(list);
			
			write("<tr>");
			write("<td>");
			write(String.valueOf(id + 1));
			write("</td>");
			
			for (String val : list)
			{
				write("<td>");
				write(val);
				write("</td>");
			}

			write("<td>");
			// Points at the div id written for the same candidate in the detail pass.
			write("<a href='#route" + id + "'>View</a>");
			write("</td>");
			write("</tr>");
			id++;
		}
		
		write("</table>");
		write("<br /><hr />");
		write("</div>");

		// Reset so the detail pass produces the same ids that the summary links point to.
		id = 0;
		for (RouteCandidate candidate : route_candidate_list)
		{
			// Relies on the second loop visiting candidates in the same order as the first, so
			// index id is this candidate's cached row.
			List<String> list = route_list.get(id);
			
			/*
			 * Results Header
			 */
			write("<div class='route_header' id='route" + id + "'>");
			write("<table border='0' cellspacing='0' cellpadding='5px' width='100%'>");
			write("<tr>");
			write("<th>No.</th>");
			write("<th>BIN</th>");
			write("<th>PAN Length</th>");
			write("<th>Card</th>");
			write("<th>Account Profile</th>");
			write("<th>Totals Group</th>");
			write("<th>Routing Group</th>");
			write("<th>Services To</th>");
			write("<th>Sink Node</th>");
			write("<th>Sink Node Group</th>");
			write("<th>BIN List Supplier</th>");
			write("<th>Priority</th>");
			write("<th>Issuer Connected</th>");
			write("</tr>");
			
			write("<tr>");
			write("<td>");
			write(String.valueOf(id + 1));
			write("</td>");
			
			for (String val : list)
			{
				write("<td>");
				write(val);
				write("</td>");
			}
			
			write("</tr>");
			write("</table>");
			write("</div>");
			
			/*
			 * Container start
			 */
			write("<div class='container'>");
			
			// Incremented here, after the header has used id; the rest of this section does not
			// read it.
			id++;
			
			/*
			 * Column 1
			 */
			write("<div class='column'>");
			
			/*
			 * Card details
			 */
			List<String[]> card_report = getCardDetails(candidate);
			
			// Each info box is a fieldset with a legend and a two-column label/value table.
			write("<div class='route_info'>");
			write("<fieldset>");
			write("<legend>Card</legend>");
			write("<table border='0' cellspacing='0' cellpadding='5px'>");
			
			for (String[] val : card_report)
			{
				write("<tr>");
				write("<td width='300px'>" + val[0] + "</td>");
				write("<td>" + val[1] + "</td>");
				write("</tr>");
			}
			
			write("</table>");
			write("</fieldset>");
			write("</div>");
			
			/*
			 * Account details
			 */
			List<String[]> account_report = getAccountDetails(candidate);
			
			write("<div class='route_info'>");
			write("<fieldset>");
			write("<legend>Account</legend>");
			write("<table border='0' cellspacing='0' cellpadding='5px'>");
			
			for (String[] val : account_report)
			{
				write("<tr>");
				write("<td width='300px'>" + val[0] + "</td>");
				write("<td>" + val[1] + "</td>");
				write("</tr>");
			}
			
			write("</table>");
			write("</fieldset>");
			write("</div>");
			
			/*
			 * Route details
			 */
			List<String[]> route_report = getRoutingDetails(candidate);
			
			write("<div class='route_info'>");
			write("<fieldset>");
			write("<legend>Routing Information</legend>");
			write("<table border='0' cellspacing='0' cellpadding='5px'>");
			
			for (String[] val : route_report)
			{
				write("<tr>");
				write("<td width='300px'>" + val[0] + "</td>");
				write("<td>" + val[1] + "</td>");
				write("</tr>");
			}
			
			write("</table>");
			write("</fieldset>");
			write("</div>");
			
			write("</div>");
			
			/*
			 * Column 2
			 */
			write("<div class='column'>");
			
			/*
			 * Allowed transactions
			 */
			List<String> allowed_tran_report = getAllowedTransactions(candidate);
			
			write("<div class='route_info'>");
			write("<fieldset>");
			write("<legend>Transactions Allowed (on Account)</legend>");
			// A list box showing ten rows at a time; longer lists scroll.
			write("<select size='10'>");
			
			for (String val : allowed_tran_report)
			{
				// Each code is paired with its database name. getTranNames throws when a code has
				// no entry, which stops the report.
				write("<option>" + val + " - " + getTranNames(val) + "</option>");
			}
			
			write("</select>");
			write("</fieldset>");
			write("</div>");
			
			/*
			 * Limits
			 */
			
			List<String[]> limits_class_report = getLimitsClassDetails();			
			List<String[]> limits_report = getLimitsDetails(candidate);
			List<String[]> auth_resp_report = getAuthorizationRespDeatils(candidate);
			
			write("<div class='route_info'>");
			write("<fieldset>");
			// The legend names the currency in which all amounts below are shown.
			write("<legend>Limits (" + limits_currency_name + ")</legend>");
			write("<table border='0' cellspacing='0' cellpadding='5px'>");
			
			for (String[] val : limits_class_report)
			{
				write("<tr>");
				write("<td width='300px'>" + val[0] + "</td>");
				write("<td>" + val[1] + "</td>");
				write("</tr>");
				write("</tr>");
			}
			
			write("</table>");
			write("<br />");
			
			write("<table border='0' cellspacing='0' cellpadding='5px' width='100%'>");
			
			// Row 0 is the header row, so its cells are centred. In the other rows the label cell
			// keeps default alignment and the amounts are right-aligned.
			for(int i=0; i<limits_report.size(); i++)
			{
				String[] val = limits_report.get(i);
				
				write("<tr>");
				
				for(int j=0; j<val.length; j++)
				{
					write("<td");
					
					if(i == 0)
					{
						write(" align='center'");
					}
					else if(j != 0)
					{
						write(" align='right'");
					}
					
					write(">" + val[j] + "</td>");
				}
				
				write("</tr>");
			}
			
			write("</table>");
			write("<br />");
			
			write("<table border='0' cellspacing='0' cellpadding='5px'>");
			
			for (String[] val : auth_resp_report)
			{
				write("<tr>");
				write("<td width='300px'>" + val[0] + "</td>");
				write("<td>" + val[1] + "</td>");
				write("</tr>");
			}
			
			write("</table>");
			write("</fieldset>");
			write("</div>");
			
			write("</div>");
			
			/*
			 * Column end
			 */
			write("<div class='clear'><a href='#top'>Top</a></div>");
			
			/*
			 * Container end
			 */
			write("</div>");
		}
		
		/*
		 * Report end
		 */
		write("</body>");
		write("</html>");

		/*
		 * Write to file
		 */
		saveReport();
	}
	
	/**
	 * The PAN and account type are always included; the other two values are added only when
	 * non-null and non-empty.
	 */
	private List<String[]> getReportParameters()
	{
		List<String[]> parameters = new ArrayList<String[]>();
		parameters.add(new String[] {"Primary Account Number (PAN)", pan});
		parameters.add(new String[] {"Account Type", account_type});
		if (source_node_name != null && !source_node_name.equals(""))
		{
			parameters.add(new String[] {"Source Node", source_node_name});
		}
		if (card_acceptor_name != null && !card_acceptor_name.equals(""))
		{
			parameters.add(new String[] {"Card Acceptor", card_acceptor_name});
		}
		return parameters;
	}
	
	/**
	 * The result matches the summary headers: BIN, PAN length, card, account profile, totals
	 * group, routing group, services to, sink node, sink node group, BIN list supplier, priority,
	 * issuer connected.
	 */
	private List<String> getRouteCandidateDetails(RouteCandidate candidate)
	{
		CardScheme card_scheme = candidate.getCardScheme();
		AccountParameters account_parameters = card_scheme.getAccountParameters(account_type);
		Route route = candidate.getRoute();
		
		ArrayList<String> list = new ArrayList<String>();
		list.add(card_scheme.getBin());
		list.add(String.valueOf(card_scheme.getPanLength()));
		list.add(card_scheme.getCardProductName());
		list.add(account_parameters.getAccountId());
		list.add(candidate.getTotalsGroupName());
		list.add(route.getRoutingGroup());
		list.add(route.destinationIsAcquirer() ? "Acquirer" : "Issuer");
		
		// For a sink-node destination the name fills the Sink Node column and the group column
		// gets a dash; the sink-node-group case is the mirror image.
		if(route.destinationIsSinkNode())
		{
			list.add(route.getDestinationName());
			list.add("-");
		}
		else if(route.destinationIsSinkNodeGroup())
		{
			list.add("-");
			list.add(route.getDestinationName());
		}
		
		// A supplier of "<UNKNOWN>" is shown as a dash.
		if ("<UNKNOWN>".equals(card_scheme.getBinListSupplier()))
		{
			list.add("-");
		}
		else
		{
			list.add(card_scheme.getBinListSupplier());
		}
		
		// A negative priority is shown as a dash; zero and above are printed as numbers.
		if (candidate.getPriority() < 0)
		{
			list.add("-");
		}
		else
		{
			list.add(String.valueOf(candidate.getPriority()));
		}
		
		list.add(card_scheme.isIssuerConnected() ? "Yes" : "No");
		
		return list;
	}
	
	private List<String[]> getCardDetails(RouteCandidate candidate)
	{
		CardScheme card_scheme = candidate.getCardScheme();		
		ArrayList<String[]> card_report = new ArrayList<String[]>();
		card_report.add(new String[] {"Name", card_scheme.getCardProductName()});
		card_report.add(new String[] {"Foreign Card?", getYesNo(card_scheme.isForeign())});
		card_report.add(new String[] {"PAN Verification?", getYesNo(card_scheme.isPANVerificationRequired())});
		card_report.add(new String[] {"Active?", getYesNo(card_scheme.isActive())});
		card_report.add(new String[] {"Check Expiry Date (Online)?", getYesNo(card_scheme.shouldCheckCardExpireDateOnline())});
		card_report.add(new String []{"Check Expiry Date (Offline Stand-in)?", getYesNo(card_scheme.shouldCheckCardExpiryDateOfflineStandin())});
		return card_report;
	}
	
	/**
	 * Reads the account parameters for this generator's account type from the candidate's card
	 * scheme.
	 */
	private List<String[]> getAccountDetails(RouteCandidate candidate)
	{
		CardScheme card_scheme = candidate.getCardScheme();		
		AccountParameters acc_params = card_scheme.getAccountParameters(account_type);
		ArrayList<String[]> account_report = new ArrayList<String[]>();
		account_report.add(new String[] {"Account Type", acc_params.getAccountType()});
		
		String intervene_action = "None";
		
		// A blank or whitespace-only intervention action shows as "None"; any other value is shown
		// untrimmed.
		if (!card_scheme.getInterveneAction().trim().equals(""))
		{
			intervene_action = card_scheme.getInterveneAction();
		}
		
		account_report.add(new String[] {"Intervention Processing", intervene_action});
		account_report.add(new String[] {"Draft Capture", String.valueOf(Route.DraftCapture.getString(acc_params.getDraftCapture()))});
		account_report.add(new String[] {"Minimum Budget Amount", formatCurrency(acc_params.getMinBudgetAmount())});
		// PIN entry counts as required when the indicator is greater than zero.
		account_report.add(new String[] {"PIN Entry Required?", getYesNo(acc_params.getPinEntryRequirementIndicator() > 0)});
		account_report.add(new String[] {"Card Acceptor Authorization?", getYesNo(acc_params.isCardAcceptorAuthorizationRequired())});
		account_report.add(new String[] {"Signature Required?", getYesNo(acc_params.isSignatureRequired())});
		account_report.add(new String[] {"Manual PAN Entry?", getYesNo(acc_params.isManualPanEntryAllowed())});
		return account_report;
	}
	
	/**
	 * Only one of the two destination rows carries a name; the other shows a dash.
	 */
	private List<String[]> getRoutingDetails(RouteCandidate candidate)
	{
		Route route = candidate.getRoute();		
		ArrayList<String[]> route_report = new ArrayList<String[]>();
		route_report.add(new String []{"Totals Group", candidate.getTotalsGroupName()});

		String sink_node = route.destinationIsSinkNode() ? route.getDestinationName() : "-";
		String sink_node_group = route.destinationIsSinkNodeGroup() ? route.getDestinationName() : "-";
		
		route_report.add(new String []{"Sink Node", sink_node});
		route_report.add(new String []{"Sink Node Group", sink_node_group});		
		return route_report;
	}
	
	private List<String> getAllowedTransactions(RouteCandidate candidate)
	{
		CardScheme card_scheme = candidate.getCardScheme();		
		AccountParameters acc_params = card_scheme.getAccountParameters(account_type);
		List<String> allowed_tran_report = acc_params.getAllowedTransactions();
		// Sorted into natural string order, so transaction codes are listed in ascending order.
		Collections.sort(allowed_tran_report);
		return allowed_tran_report;
	}
	
	private List<String[]> getLimitsClassDetails()
	{
		ArrayList<String[]> limits_report = new ArrayList<String[]>();
		limits_report.add(new String[] {"Limits Class", limits_class});
		return limits_report;
	}
	
	/**
	 * Returns a header row and then four rows: issuer local, issuer offline, acceptor local and
	 * acceptor offline. Each row holds a label and the cash, goods-and-cash and intervention
	 * amounts for limits_class.
	 */
	private List<String[]> getLimitsDetails(RouteCandidate candidate)
	{
		CardScheme card_scheme = candidate.getCardScheme();
		AccountParameters acc_params = card_scheme.getAccountParameters(account_type);
		
		ArrayList<String[]> limits_report = new ArrayList<String[]>();
		// The &nbsp; and &amp; entities are written as-is, because the cells are emitted without
		// escaping.
		limits_report.add(new String[] {"&nbsp;", "Cash", "Goods &amp; Cash", "Intervention"});
		
		Limits issuer_local_limits = acc_params.getIssuerLocalLimits(limits_class);
		Limits issuer_offline_limits = acc_params.getIssuerOfflineLimits(limits_class);
		Limits acceptor_local_limits = acc_params.getAcceptorLocalLimits(limits_class);
		Limits acceptor_offline_limits = acc_params.getAcceptorOfflineLimits(limits_class);
		
		String[] limits_values = getLimitsValues(issuer_local_limits);
		
		limits_report.add(new String[] {
			"Issuer Local", 
			limits_values[0], 
			limits_values[1], 
			limits_values[2]
		});
		
		limits_values = getLimitsValues(issuer_offline_limits);
		
		limits_report.add(new String[] {
			"Issuer Offline", 
			limits_values[0], 
			limits_values[1], 
			limits_values[2]
		});
		
		limits_values = getLimitsValues(acceptor_local_limits);
		
		limits_report.add(new String[] {
			"Acceptor Local", 
			limits_values[0], 
			limits_values[1], 
			limits_values[2]
		});
		
		limits_values = getLimitsValues(acceptor_offline_limits);
		
		limits_report.add(new String[] {
			"Acceptor Offline", 
			limits_values[0], 
			limits_values[1], 
			limits_values[2]
		});
		
		return limits_report;
	}
	
	/**
	 * A null Limits gives three empty strings, so the row still has four cells and the table stays
	 * aligned.
	 */
	private String[] getLimitsValues(Limits limits)
	{
		String[] limits_values = {"", "", ""};
		
		if(limits != null)
		{
			limits_values[0] = formatCurrency(limits.getCash());
			// getTran fills the "Goods & Cash" column.
			limits_values[1] = formatCurrency(limits.getTran());
			limits_values[2] = formatCurrency(limits.getIntervene());
		}
		
		return limits_values;
	}
	
	private List<String[]> getAuthorizationRespDeatils(RouteCandidate candidate)
	{
		CardScheme card_scheme = candidate.getCardScheme();
		ArrayList<String[]> limits_report = new ArrayList<String[]>();
		limits_report.add(new String[] {"Issuer Authorization ID Response", card_scheme.getIssuerAuthIdRsp()});
		limits_report.add(new String[] {"Acceptor Authorization ID Response", card_scheme.getAcceptorAuthIdRsp()});
		return limits_report;
	}

	/**
	 * Overwrites any existing file of the same name. getBytes() encodes in the platform default
	 * charset, and the stream is closed in finally even when the write fails.
	 */
	private void saveReport() throws IOException
	{
		File file = new File(working_dir + filename);
		FileOutputStream file_out = new FileOutputStream(file);

		try
		{
			file_out.write(sb.toString().getBytes());
		} 
		finally
		{
			file_out.close();
		}
	}
	
	/**
	 * Every fragment ends with a newline, so each tag lands on its own line in the saved file.
	 */
	private void write(String str)
	{
		sb.append(str).append("\n");
	}
	
	private String getYesNo(boolean bool)
	{
		return bool ? "Yes" : "No";
	}
	
	/**
	 * Inserts a decimal point limits_currency_decimals digits from the right. With 2 decimals,
	 * 12345 becomes "123.45", while 45 gives a position of 0 and is returned unchanged as "45".
	 */
	public String formatCurrency(long amount)
	{
		String amount_str = String.valueOf(amount);
		int decimal_pos = amount_str.length() - limits_currency_decimals;
		
		if (decimal_pos <=0)
		{
			return amount_str;
		}
		else
		{
			return String.format("%s.%s", amount_str.substring(0, decimal_pos),
					amount_str.substring(decimal_pos));
		}
	}

	/**
	 * Loads the name map on first use only. An unknown code raises XSoftwareFailure instead of
	 * returning null.
	 */
	private String getTranNames(String tran_type) throws SQLException
	{
		if (tran_names == null)
		{
			loadTranNamesFromDB();
		}

		if (tran_names.containsKey(tran_type))
		{
			return tran_names.get(tran_type);
		}
		else
		{
			throw new XSoftwareFailure("Cannot find Transaction Type description");
		}
	}

	private void loadTranNamesFromDB() throws SQLException
	{
		// Assigned before the query runs, so getTranNames triggers at most one load per generator.
		tran_names = new Hashtable<String, String>();

		Connection c = null;
		CallableStatement s = null;
		ResultSet rs = null;
		try
		{
			c = JdbcManager.getDefaultConnection();
			s = c.prepareCall("{call cfg_tran_names_get}");

			// Rows are read by column name. When two rows share a trans_code, the later row's name
			// replaces the earlier one.
			s.execute();
			rs = s.getResultSet();
			while (rs.next())
			{
				tran_names.put(rs.getString("trans_code"), rs.getString("trans_name"));
			}

			JdbcManager.commit(c, s, rs);
		} 
		finally
		{
			JdbcManager.cleanup(c, s, rs);
		}
	}

	/**
	 * Appends a separator when missing; for example, "reports" becomes "reports" + File.separator.
	 * It then checks the directory exists and is a directory, and stores the normalised path.
	 */
	private void putWorkingDir(String working_dir) throws IOException
	{
		if (!working_dir.endsWith(File.separator))
		{
			working_dir += File.separator;
		}
		File dir = new File(working_dir);
		if (!dir.exists())
		{
			throw new IOException("Directory not found");
		}
		else if (!dir.isDirectory())
		{
			throw new IOException(working_dir + " is not a directory");
		}
		this.working_dir = working_dir;
	}

	/**
	 * "routes" becomes "routes.html", "routes.html" is kept as is, and null or empty becomes
	 * RouteReport-<timestamp>.html.
	 */
	private void putFilename(String filename)
	{
		if (filename != null && !filename.equals(""))
		{
			if (!filename.endsWith(".html"))
			{
				this.filename = filename + ".html";
			}
			else
			{
				this.filename = filename;
			}
		}
		else
		{
			this.filename = TMP_FILENAME + "-" + getDateString() + ".html";
		}
	}

	/**
	 * Returns only the name, without the working directory, as settled in the constructor.
	 */
	public String getFilename()
	{
		return filename;
	}

	private String getDateString()
	{
		Date now = new Date();
		// Hour and minute are not zero-padded. Two default-named reports made in the same minute
		// get the same name, and the second overwrites the first.
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_H_m");
		return format.format(now);
	}
}
