package belvidor.realtime.apps.systeminfo.reportgeneration.generators;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;
import belvidor.realtime.apps.systeminfo.infocollection.items.Heading;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.SectionPageLink;
import belvidor.realtime.apps.systeminfo.reportgeneration.XReportGeneration;

/**
 * 
 * The JsonReportGenerator class generates a json report of the HealthCheck info page item from the info-page
 *
 */
public class JsonReportGenerator extends AReportGenerator {

    
    public static final String JSON_EXTENSION = "json";
    
    private InfoPagePrintStreamStack printStreamStack = new InfoPagePrintStreamStack();

    @Override
    protected void writeInfoPage(InfoPage infoPage) throws XReportGeneration {
        // Only the page named exactly "SystemInfo" produces a JSON file. Every other page, and
        // every other item type, is ignored by the empty callbacks below.
        if(infoPage.getName().equals("SystemInfo")){
            Map<String, Map> baseMap = new HashMap<String, Map>();
            ObjectMapper objectMapper = new ObjectMapper();
            String jsonFilePath = getReportFilePath(infoPage, JSON_EXTENSION);
            // The file is created and pushed before anything is collected. It therefore exists
            // even when no health-check data is found.
            printStreamStack.createAndPush(jsonFilePath);
            printStreamStack.flush();
            addHealthCheckResults(infoPage, baseMap);
            // addHealthCheckResults always puts its one key, so this test passes whenever the
            // method returns normally. An empty result still writes {"Health Check Results":{}}.
            if(!baseMap.keySet().isEmpty()){
                try {
                    String output = objectMapper.writeValueAsString(baseMap);
                    printStreamStack.println(output);
                    printStreamStack.flush();
                } catch (JsonProcessingException e) {
                    throw new XReportGeneration("Error while creating JSON report", e);
                } catch (IOException e) {
                    throw new XReportGeneration("Error while creating JSON report", e);
                } finally {
                    // The stream pushed above is closed here and nowhere else. infoPageCompleted
                    // does nothing for this generator.
                    printStreamStack.closeAndPop();
                }
            }
        }
    }

    @Override
    protected void infoPageCompleted(InfoPage infoPage) throws XReportGeneration {
    }

    @Override
    protected void writeHeading(Heading heading) throws XReportGeneration {
    }

    @Override
    protected void headingCompleted(Heading heading) throws XReportGeneration {
    }

    @Override
    protected void writeSection(Section section) throws XReportGeneration {
    }

    @Override
    protected void sectionCompleted(Section section) throws XReportGeneration {
    }

    @Override
    protected void writeSectionPageLink(SectionPageLink sectionPageLink) throws XReportGeneration {
    }

    @Override
    protected void sectionPageLinkCompleted(SectionPageLink sectionPageLink) throws XReportGeneration {
    }

    @Override
    protected void writeProperty(Property property) throws XReportGeneration {
    }

    @Override
    protected void propertyCompleted(Property property) throws XReportGeneration {
    }
    
    /**
     * Find all items in the info-item containing the name specified
     * @param element The info item
     * @param name The string to match
     * @return The list of items
     */
    private List<AInfoItem> findItems(AInfoItem element, String name){   
        // This is a substring match on direct children only. Grandchildren are not searched, and
        // every child whose name contains the text is returned, not just the first.
        List<AInfoItem> result = new LinkedList<AInfoItem>();
        ListIterator<AInfoItem> children = element.childItemIterator();
        while (children.hasNext()) {
            AInfoItem child = children.next();
            if(child.getName().contains(name)){
                result.add(child);
            }
        }
        return result;
    }
    
    /**
     * Adds the results of the health check results info-items to the given map in a structured way for json. Example structure Map<"Health Check Results", Map<"Errors", ArrayList<Map<String,Object>>>>
     * @param infoPage The info-page containing the health check info page items
     * @param baseMap The map to add the entries to    
     */
    private void addHealthCheckResults(InfoPage infoPage, Map<String, Map> baseMap){
        // Results from all matching pages are merged into one sub-map. Two pages that both have
        // "Errors" children append to the same list.
        List<AInfoItem> healthCheckPages = findItems(infoPage, "Health Check Results");
        Map<String, ArrayList<Map<String, Object>>> subMap = new java.util.HashMap<String, ArrayList<Map<String,Object>>>();
        for(AInfoItem healthCheck : healthCheckPages){
            ListIterator<AInfoItem> healthCheckIterator = healthCheck.childItemIterator();
            while(healthCheckIterator.hasNext()){
               AInfoItem child = healthCheckIterator.next();
               // The match is on a name prefix, so a child named for example "Errors (3)" still
               // lands under the plain "Errors" key. Children matching neither prefix are skipped.
               if(child.getName().startsWith("Errors")){
                   buildHealthCheckEntries(subMap, child, "Errors");      
               }else if(child.getName().startsWith("Warnings")){
                   buildHealthCheckEntries(subMap, child, "Warnings");   
               }
            }      
        }
        baseMap.put("Health Check Results", subMap);
    }
    
    /**
     * Adds the errors or warning results of a health check info-page to a map in a structured way for json. 
     * @param map The map to add the entries to
     * @param item The errors or warnings info-item
     * @param severity The severity name
     */
    private void buildHealthCheckEntries(Map<String, ArrayList<Map<String, Object>>> map, AInfoItem item, String severity){
        ListIterator<AInfoItem> itemIterator = item.childItemIterator();
        
        // Reusing an existing list lets a second Errors or Warnings item add to the issues
        // collected from an earlier one, instead of replacing them.
        ArrayList<Map<String, Object>> severityIssues = new ArrayList<Map<String, Object>>();
        if(map.containsKey(severity)){
            severityIssues = map.get(severity);
        }
        while(itemIterator.hasNext()){
            // Every child of an Errors or Warnings item must be a Property. Any other item type
            // throws ClassCastException here.
            Property issue = (Property) itemIterator.next();
            // For "Errors" this checks for a name starting with "no errors were reported",
            // ignoring case. On that marker the method returns early, skipping the put below. A
            // brand-new severity key is then never added, and issues read before the marker in
            // this item are discarded.
            if (issue.getName().toLowerCase().startsWith(String.format("no %s were reported", severity).toLowerCase())) {
                return;
            }
            // A LinkedHashMap keeps the JSON field order as Name, Value, then the optional
            // Context.
            Map<String, Object> currentIssue = new LinkedHashMap<String, Object>();
            currentIssue.put("Name", issue.getName());
            currentIssue.put("Value", issue.getValue());
            if(issue.getMetaData("context") != null){
                currentIssue.put("Context", issue.getMetaData("context"));
            }
            severityIssues.add(currentIssue);
        }
        map.put(severity, severityIssues);     
    }

}
