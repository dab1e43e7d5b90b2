/*
 * One rule of a filter: it wraps a field-matcher plug-in found by name, plus that plug-in's XML
 * parameters. The parameters are parsed against an XSD and validated by the plug-in when the rule
 * is built. Plug-in instances are cached statically by name and shared by every rule that names
 * the same plug-in. The schema URL and custom class source are loaded lazily once. matches records
 * the plug-in name and raw parameters in the context, asks the plug-in, and optionally inverts the
 * answer.
 */
package belvidor.realtime.apps.tranmgr.tranprofile;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import belvidor.realtime.apps.tranmgr.tranprofile.xml.FieldMatchParams;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;
import belvidor.realtime.sdk.xml.XmlObjectFactory;

public class TranProfileFilterRule {
	public TranProfileFilterRule(TranProfileFilter tranProfileFilter,
			String pluginName, String pluginParams, boolean inverseMatching)
			throws XBelvidor, XFieldMatchingFailure, InstantiationException,
			IllegalAccessException, XXmlValidationFailed {
		/*
		 * Load the XSD url used to validate the plug-in params (if we haven't
		 * already done so)
		 */
		if (xsdUrl == null) {
			// The leading slash resolves the schema from the classpath root. If it is missing,
			// construction fails, so no rule can exist without it.
			xsdUrl = TranProfileFilterRule.class.getResource(XSD_LOCATION);
			if (xsdUrl == null) {
				throw new XSoftwareFailure("Resource [" + XSD_LOCATION
						+ "] could not be loaded.");
			}
		}
		
		this.tranProfileFilter = tranProfileFilter;
		this.pluginName = pluginName;
		this.pluginParams = pluginParams;
		
		// An unknown plug-in name or failing instantiation aborts the constructor. The loader
		// wraps such failures as a config error.
		fieldMatcherPlugin = getPlugin(pluginName);
		
		/*
		 * Do the plugin-parameters check if we have any actual parameters
		 * defined.
		 */
		if (pluginParams != null) {
			// Parsing against the schema rejects malformed parameters before validateParams lets
			// the plug-in check their meaning.
			fieldMatchParams = (FieldMatchParams) XmlObjectFactory.fromXml(FieldMatchParams.class,
					pluginParams, xsdUrl);
			fieldMatcherPlugin.validateParams(fieldMatchParams);
		}
		
		this.inverseMatching = inverseMatching;
	}
	
	
	/**
	 * 
	 * @return
	 */
	public TranProfileFilter getTranProfileFilter() {
		return tranProfileFilter;
	}
	
	
	/**
	 * @param matchContext
	 * @return
	 * @throws XFieldMatchingFailure
	 */
	public boolean matches(TranMatchContext matchContext)
			throws XFieldMatchingFailure {
		// Set before the parameter check, so any later logging reports this rule's plug-in and
		// parameters.
		matchContext.setTranProfileFilterRulePluginName(pluginName);
		matchContext.setTranProfileFilterRulePluginParams(pluginParams);
		
		// A rule built with null parameters returns false here even when inverseMatching is set,
		// so it always fails its filter.
		if (fieldMatchParams == null)
			return false;
		
		boolean match = fieldMatcherPlugin.fieldIsMatch(matchContext,
				fieldMatchParams);
		// For example, if the plug-in answers true and inverseMatching is true, the rule returns
		// false.
		if (!inverseMatching)
			return match;
		
		return !match;
	}
	
	
	/**
	 * @param pluginName
	 * @return
	 */
	private static AFieldMatcherPlugin getPlugin(String pluginName)
			throws XBelvidor, XFieldMatchingFailure, InstantiationException,
			IllegalAccessException {
		/*
		 * Check in cache to see if we already have a plug-in instance.
		 */
		AFieldMatcherPlugin fieldMatcherPlugin = pluginCache.get(pluginName);
		// On a cache miss, the custom class source for the tran profile category is fetched once,
		// then the class is looked up by the plug-in's unique name.
		if (fieldMatcherPlugin == null) {
			/*
			 * We do not have the plug-in instance in the cache and so we need to
			 * instantiate and initialise the required plug-in instance.
			 */
			if (customClassSource == null) {
				customClassSource = CustomClassSourceFactory
						.getCustomClassSource(TRAN_PROFILE_CATEGORY);
			}
			
			CustomClass customClass = customClassSource
					.getCustomClassByUniqueName(pluginName);
			
			@SuppressWarnings("unchecked")
            Class clazz = customClass.getClassDefinition();
			
			// This needs a no-argument constructor. The class must extend AFieldMatcherPlugin or
			// the cast fails.
			fieldMatcherPlugin = (AFieldMatcherPlugin) clazz.newInstance();
			
			// init runs once per plug-in name, before caching, so every later rule reuses an
			// already initialised instance.
			fieldMatcherPlugin.init();
			
			pluginCache.put(pluginName, fieldMatcherPlugin);
		}
		return fieldMatcherPlugin;
	}
	
	
	/**
	 * 
	 * @return
	 */
	public FieldMatchParams getFieldMatchParams() {
		return fieldMatchParams;
	}
	
	
	/**
	 * 
	 * @return
	 */
	public AFieldMatcherPlugin getFieldMatcherPlugin() {
		return fieldMatcherPlugin;
	}
	// ------------------------------------------------------------------------
	// DATA MEMBERS
	// ------------------------------------------------------------------------
	
	private static final String TRAN_PROFILE_CATEGORY = "TRAN PROFILE";
	private static final String XSD_LOCATION = "/belvidor/realtime/apps/tranmgr/tranprofile/xml/FieldMatchParams.xsd";
	
	private static URL xsdUrl;
	private static ACustomClassSource customClassSource;
	/**
	 * Keyed by the exact plug-in name string. Entries are never removed, so one instance serves
	 * all reloads.
	 */
	private static Map<String, AFieldMatcherPlugin> pluginCache = new HashMap<String, AFieldMatcherPlugin>();
	
	private TranProfileFilter tranProfileFilter;
	private String pluginName;
	private String pluginParams;
	private AFieldMatcherPlugin fieldMatcherPlugin;
	private FieldMatchParams fieldMatchParams;
	private boolean inverseMatching = false;
}
