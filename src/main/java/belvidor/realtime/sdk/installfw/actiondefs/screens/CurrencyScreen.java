/*
 * Offers a read-only drop-down of currencies and stores the three-digit code of the chosen entry
 * in a configured project property. A static ordered table pairs each code with a name.
 * createCurrencyField turns every pair into a "Name (code)" entry and attaches a listener that
 * parses the code back out of the chosen text. show() preselects the entry for the code already in
 * the property, or the U.S. Dollar entry when the property is unset, and complete() writes the
 * last recorded code back to the property. init() needs the property configured, and
 * createContent() must run before show(), which uses the combo.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;

public class CurrencyScreen extends AScreen {
  //------------------------------------------------------------------- keys

  private static final Map<String, String> CURRENCIES = new LinkedHashMap<String, String>();

  static {
    CURRENCIES.put("971", "Afghani");
    CURRENCIES.put("012", "Algerian Dinar");
    CURRENCIES.put("032", "Argentine Peso");
    CURRENCIES.put("051", "Armenian Dram");
    CURRENCIES.put("533", "Aruban Guilder");
    CURRENCIES.put("036", "Australian Dollar");
    CURRENCIES.put("040", "Austrian Shilling");
    CURRENCIES.put("031", "Azerbaijan Manat");
    CURRENCIES.put("945", "Azerbaijanian Manat");
    CURRENCIES.put("044", "Bahamian Dollar");
    CURRENCIES.put("048", "Bahraini Dinar");
    CURRENCIES.put("764", "Baht");
    CURRENCIES.put("590", "Balboa");
    CURRENCIES.put("052", "Barbados Dollar");
    CURRENCIES.put("974", "Belarussian Ruble");
    CURRENCIES.put("056", "Belgian Franc");
    CURRENCIES.put("084", "Belize Dollar");
    CURRENCIES.put("060", "Bermudian Dollar");
    CURRENCIES.put("862", "Bolivar");
    CURRENCIES.put("068", "Boliviano (Bolivan)");
    CURRENCIES.put("986", "Brazilian Real");
    CURRENCIES.put("096", "Brunei Dollar");
    CURRENCIES.put("975", "Bulgarian Lev");
    CURRENCIES.put("108", "Burundi Franc");
    CURRENCIES.put("124", "Canadian Dollar");
    CURRENCIES.put("132", "Cape Verde Escudo");
    CURRENCIES.put("136", "Cayman Is. Dollar");
    CURRENCIES.put("288", "Cedi");
    CURRENCIES.put("952", "CFA Franc BCEAO");
    CURRENCIES.put("950", "CFA Franc BEAC");
    CURRENCIES.put("953", "CFP Franc");
    CURRENCIES.put("152", "Chilean Peso");
    CURRENCIES.put("170", "Colombian Peso");
    CURRENCIES.put("174", "Comoro Franc");
    CURRENCIES.put("977", "Convertible Mark");
    CURRENCIES.put("558", "Cordoba Oro");
    CURRENCIES.put("188", "Costa Rican Colon");
    CURRENCIES.put("192", "Cuban Peso");
    CURRENCIES.put("196", "Cyprus Pound");
    CURRENCIES.put("203", "Czech Koruna");
    CURRENCIES.put("270", "Dalasi");
    CURRENCIES.put("208", "Danish Krone");
    CURRENCIES.put("807", "Denar");
    CURRENCIES.put("280", "Deutsche Mark");
    CURRENCIES.put("262", "Djibouti Franc");
    CURRENCIES.put("678", "Dobra");
    CURRENCIES.put("214", "Dominican Peso");
    CURRENCIES.put("704", "Dong");
    CURRENCIES.put("300", "Drachma");
    CURRENCIES.put("951", "E. Carribean Dollar");
    CURRENCIES.put("818", "Egyptian Pound");
    CURRENCIES.put("226", "Ekwele");
    CURRENCIES.put("222", "El Salvador Colon");
    CURRENCIES.put("230", "Ethiopian Birr");
    CURRENCIES.put("978", "Euro");
    CURRENCIES.put("238", "Falkland Is. Pound");
    CURRENCIES.put("242", "Fiji Dollar");
    CURRENCIES.put("348", "Forint");
    CURRENCIES.put("976", "Franc Congolais");
    CURRENCIES.put("250", "French Franc");
    CURRENCIES.put("268", "Georgian Coupon");
    CURRENCIES.put("292", "Gibraltar Pound");
    CURRENCIES.put("332", "Gourde");
    CURRENCIES.put("600", "Guarani");
    CURRENCIES.put("324", "Guinea Franc");
    CURRENCIES.put("328", "Guyana Dollar");
    CURRENCIES.put("344", "Hong Kong Dollar");
    CURRENCIES.put("352", "Iceland Krona");
    CURRENCIES.put("356", "Indian Rupee");
    CURRENCIES.put("365", "Iranian Airline Rate");
    CURRENCIES.put("364", "Iranian Rial");
    CURRENCIES.put("368", "Iraqi Dinar");
    CURRENCIES.put("372", "Irish Pound");
    CURRENCIES.put("380", "Italian Lira");
    CURRENCIES.put("388", "Jamaican Dollar");
    CURRENCIES.put("400", "Jordanian Dinar");
    CURRENCIES.put("404", "Kenyan Shilling");
    CURRENCIES.put("598", "Kina");
    CURRENCIES.put("418", "Kip");
    CURRENCIES.put("191", "Kuna");
    CURRENCIES.put("414", "Kuwaiti Dinar");
    CURRENCIES.put("454", "Kwacha (Malawi)");
    CURRENCIES.put("104", "Kyat");
    CURRENCIES.put("417", "Kyrgyzstan Som");
    CURRENCIES.put("981", "Lari");
    CURRENCIES.put("422", "Lebanese Pound");
    CURRENCIES.put("008", "Lek");
    CURRENCIES.put("340", "Lempira");
    CURRENCIES.put("694", "Leone");
    CURRENCIES.put("426", "Lesotho Loti");
    CURRENCIES.put("100", "Lev");
    CURRENCIES.put("430", "Liberian Dollar");
    CURRENCIES.put("434", "Libyan Dinar");
    CURRENCIES.put("748", "Lilangeni");
    CURRENCIES.put("442", "Luxembourgh Franc");
    CURRENCIES.put("969", "Malagasy Ariary");
    CURRENCIES.put("450", "Malagasy Franc");
    CURRENCIES.put("458", "Malaysian Ringgit");
    CURRENCIES.put("470", "Maltese Lira");
    CURRENCIES.put("795", "Manat");
    CURRENCIES.put("246", "Markka");
    CURRENCIES.put("480", "Mauritius Rupee");
    CURRENCIES.put("508", "Metical");
    CURRENCIES.put("484", "Mexican Peso");
    CURRENCIES.put("498", "Moldovan Leu");
    CURRENCIES.put("504", "Moroccan Dirham");
    CURRENCIES.put("566", "Naira");
    CURRENCIES.put("232", "Nakfa");
    CURRENCIES.put("516", "Namibian Dollar");
    CURRENCIES.put("524", "Nepalese Rupee");
    CURRENCIES.put("532", "Neth. Antil. Guilder");
    CURRENCIES.put("528", "Netherlands Guilder");
    CURRENCIES.put("024", "New Kwanza");
    CURRENCIES.put("901", "New Taiwan Dollar");
    CURRENCIES.put("949", "New Turkish Lira");
    CURRENCIES.put("554", "New Zealand Dollar");
    CURRENCIES.put("064", "Ngultrum");
    CURRENCIES.put("408", "North Korean Won");
    CURRENCIES.put("578", "Norwegian Krone");
    CURRENCIES.put("604", "Nuevo Sol");
    CURRENCIES.put("478", "Ouguiya");
    CURRENCIES.put("776", "Paanga");
    CURRENCIES.put("586", "Pakistan Rupee");
    CURRENCIES.put("446", "Pataca");
    CURRENCIES.put("858", "Peso Uruguayo");
    CURRENCIES.put("608", "Philippine Peso");
    CURRENCIES.put("985", "Polish Zloty");
    CURRENCIES.put("826", "Pound Sterling");
    CURRENCIES.put("072", "Pula");
    CURRENCIES.put("634", "Qatari Rial");
    CURRENCIES.put("320", "Quetzal");
    CURRENCIES.put("710", "Rand");
    CURRENCIES.put("512", "Rial Omani");
    CURRENCIES.put("116", "Riel");
    CURRENCIES.put("642", "Romanian Leu");
    CURRENCIES.put("946", "Romanian Leu");
    CURRENCIES.put("462", "Rufiyaa");
    CURRENCIES.put("360", "Rupiah");
    CURRENCIES.put("643", "Russian Ruble");
    CURRENCIES.put("646", "Rwanda Franc");
    CURRENCIES.put("682", "Saudi Riyal");
    CURRENCIES.put("891", "Serbian Dinar");
    CURRENCIES.put("690", "Seychelles Rupee");
    CURRENCIES.put("376", "Sheqel");
    CURRENCIES.put("702", "Singapore Dollar");
    CURRENCIES.put("703", "Slovak Koruna");
    CURRENCIES.put("705", "Slovenian Tolar");
    CURRENCIES.put("090", "Solomon Is. Dollar");
    CURRENCIES.put("706", "Somali Shilling");
    CURRENCIES.put("972", "Somoni");
    CURRENCIES.put("728", "South Sudanese Pound");
    CURRENCIES.put("724", "Spanish Peseta");
    CURRENCIES.put("144", "Sri Lanka Rupee");
    CURRENCIES.put("654", "St. Helena Pound");
    CURRENCIES.put("994", "Sucre");
    CURRENCIES.put("737", "Sudan Airline Rate");
    CURRENCIES.put("968", "Suriname Dollar");
    CURRENCIES.put("740", "Suriname Guilder");
    CURRENCIES.put("752", "Swedish Krona");
    CURRENCIES.put("756", "Swiss Franc");
    CURRENCIES.put("760", "Syrian Pound");
    CURRENCIES.put("050", "Taka");
    CURRENCIES.put("882", "Tala");
    CURRENCIES.put("834", "Tanzanian Shilling");
    CURRENCIES.put("398", "Tenge");
    CURRENCIES.put("780", "Trinidad Dollar");
    CURRENCIES.put("496", "Tugrik");
    CURRENCIES.put("788", "Tunisian Dinar");
    CURRENCIES.put("792", "Turkish Lira");
    CURRENCIES.put("784", "U.A.E. Dirham");
    CURRENCIES.put("840", "U.S. Dollar");
    CURRENCIES.put("800", "Uganda Shilling");
    CURRENCIES.put("980", "Ukrainian Hryvnia");
    CURRENCIES.put("804", "Ukrainian Karbovanet");
    CURRENCIES.put("860", "Uzbekistan Sum");
    CURRENCIES.put("548", "Vatu");
    CURRENCIES.put("410", "Won");
    CURRENCIES.put("886", "Yemeni Rial");
    CURRENCIES.put("720", "Yemini Dinar");
    CURRENCIES.put("392", "Yen");
    CURRENCIES.put("156", "Yuan Renminbi");
    CURRENCIES.put("890", "Yugoslavian Dinar");
    CURRENCIES.put("967", "Zambian Kwacha");
    CURRENCIES.put("932", "Zimbabwe Dollar");
  }

  //----------------------------------------------------------------- members

  private String property = null;

  /**
   * Both fields are set by show() from the stored property and by the combo's modify listener,
   * and stay null until either runs.
   */
  private String selected_currency_name = null;
  private String selected_currency_code = null;

  /**
   * Created by createCurrencyField during createContent. show() dereferences it, so calling show()
   * before createContent fails with a NullPointerException.
   */
  private Combo currency_combo = null;

  //--------------------------------------------------------- AScreen methods

  public boolean complete() {
    // Store the selected currency code in the property.
    getProject().setProperty(property, getSelectedCurrencyCode());

    // Completed successfully.
    return true;
  }

  /**
   * A two-column grid puts the label and the combo on one row, with the combo taking the spare
   * width; the composite itself fills only horizontally.
   */
  public Control createContent(Composite parent) {
    // Main Composite
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setFont(parent.getFont());

    // Apply the proper defaults for a dialog.
    initializeDialogUnits(parent);

    // Set the layout.
    GridLayout grid_layout = new GridLayout(2, false);
    grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    composite.setLayout(grid_layout);
    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // Create the currency label and combo-box.
    createCurrencyField(composite);

    // The combo is filled here but has no text yet; show() sets it.
    return composite;
  }

  /**
   * Only the property name is required. Unlike the applications screen, title and message are
   * always overwritten with the bundle texts, so values configured on this screen do not survive
   * init().
   */
  public void init() throws InstallException {
    // property
    if(property == null) {
      throw new AttributeNotSetException(this, "property");
    }

    // title
    setTitle(Messages.getString("CurrencyScreen.Title"));

    // message
    setMessage(Messages.getString("CurrencyScreen.Message"));
  }

  /**
   * <code>setProperty</code>
   * 
   * @param PROPERTY
   */
  public void setProperty(String PROPERTY) {
    property = PROPERTY;
  }

  /**
   * The property is read on each display, so a code stored by an earlier visit or set elsewhere is
   * preselected.
   */
  public void show() throws InstallException {
    // Display the currently set value.
    String current_currency_code = getProject().getProperty(property);
    if(current_currency_code != null) {
      String current_currency_name = CURRENCIES.get(current_currency_code);
      // Setting the fields directly means complete() has the stored code even when the user leaves
      // the combo unchanged.
      selected_currency_code = current_currency_code;
      selected_currency_name = current_currency_name;
      currency_combo.setText(current_currency_name + " (" + current_currency_code + ")");
    }
    else {
      // With no stored value, the entry for code "840" is shown; this literal has to match the
      // text createCurrencyField builds for that table entry.
      currency_combo.setText("U.S. Dollar (840)");
    }
  }

  //-------------------------------------------------------- protected methods
  protected void createCurrencyField(Composite parent) {
    // Label
    Label currency_label = new Label(parent, SWT.NONE);
    currency_label.setFont(parent.getFont());
    currency_label.setText("Default Currency:");

    // Create the combo-box.
    currency_combo = new Combo(parent, SWT.READ_ONLY);

    // Each table pair becomes an entry of the form "Name (code)", for example "Euro (978)". The
    // modify listener below depends on that format.
    Iterator<String> currency_iter = CURRENCIES.keySet().iterator();
    while(currency_iter.hasNext()) {
      String currency_code = currency_iter.next();
      String currency_name = CURRENCIES.get(currency_code);
      currency_combo.add(currency_name + " (" + currency_code + ")");
    }

    // The currency code is the text between the last pair of parentheses.
    currency_combo.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent event) {
        String currency_desc = currency_combo.getText();
        // Cutting between the last "(" and the last ")" copes with names that contain parentheses:
        // "Kwacha (Malawi) (454)" yields "454", not "Malawi".
        selected_currency_code = currency_desc.substring(currency_desc.lastIndexOf("(") + 1, currency_desc.lastIndexOf(")"));
        // The name is looked up from the parsed code rather than cut from the text, so it matches
        // the table exactly.
        selected_currency_name = CURRENCIES.get(selected_currency_code);
      }
    });

    currency_combo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
  }

  protected String getSelectedCurrency() {
    // This returns the table name without the "(code)" suffix shown in the combo.
    return selected_currency_name;
  }

  protected String getSelectedCurrencyCode() {
    // complete() writes this value, so the property receives only the code digits, such as "978",
    // never the displayed label.
    return selected_currency_code;
  }
}
