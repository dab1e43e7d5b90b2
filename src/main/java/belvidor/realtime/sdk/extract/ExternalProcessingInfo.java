package belvidor.realtime.sdk.extract;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import belvidor.realtime.apps.tranmgr.xml.externalprocessing.ExtProcInfo;
import belvidor.realtime.apps.tranmgr.xml.externalprocessing.ExtProcTran;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;
import belvidor.realtime.sdk.xml.XmlObjectFactory;

/**
 * Exposes the External Processing Info structure as provided by a Sink Node as
 * part of the ISO message it uses to insert a transaction. This structure (in
 * the current implementation of Transaction Manager) is generated from an
 * internal XML, and it is the string form of this Document that the Sink Node
 * gives to Transaction Manager.
 * <p>
 * An External Processing Info structure contains information about the flow of
 * a transaction through one or more external systems.
 */
public class ExternalProcessingInfo {

    /**
     * Backing XML object; its Ept list is what toXmlString serialises, so every add or clear on
     * the set below must be mirrored on that list.
     */
    private ExtProcInfo xmlExtProcInfo = null;

    /**
     * Sorted view of the same transactions, ordered by Tran Nr via compareTo. Two entries with
     * equal Tran Nr count as duplicates here, so the set keeps only the first while the XML list
     * keeps both.
     */
    private TreeSet<ExternalProcessingTranState> orderedExtProcTrans = null;

    /**
     * Constructs an instance with no External Processing Transactions.
     */
    public ExternalProcessingInfo() {

        xmlExtProcInfo = new ExtProcInfo();
        orderedExtProcTrans = new TreeSet<ExternalProcessingTranState>();
    }

    /**
     * Pre-populates the list of External Processing Transactions constructing an
     * instance from an XML string with this format.
     * 
     * @param extProcInfoXmlStr
     *            the list of External Processing transactions in the form of an XML
     *            string
     * @throws XXmlValidationFailed
     *             if the provided XML string is not compliant with the corresponding
     *             Category 1 markup.
     */
    public ExternalProcessingInfo(String extProcInfoXmlStr) throws XXmlValidationFailed {

        // Starts from an empty structure, so a null string yields the same state as the
        // no-argument constructor.
        this();

        if (extProcInfoXmlStr != null) {

            // We need to get hold of the pre-extracted list. We will continue to use this
            // list.
            xmlExtProcInfo = (ExtProcInfo) XmlObjectFactory.fromXml(ExtProcInfo.class, extProcInfoXmlStr);

            // The parsed list is kept as the live XML list rather than copied, so later appends
            // and clears act directly on the parsed document.
            List<ExtProcTran> xmlExtProcTrans = xmlExtProcInfo.getEpt();

            for (ExtProcTran xmlExtProcTran : xmlExtProcTrans) {
                // Each wrapper shares its ExtProcTran with the XML list, so setters on a returned
                // state also change the serialised XML.
                orderedExtProcTrans.add(new ExternalProcessingTranState(xmlExtProcTran));
            }
        }
    }

    /**
     * Prepopulates the list of External Processing Transactions with the given
     * ones. <code>null</code> is admissible.
     * 
     * @param extProcTrans
     *            the list of External Processing Transactions
     */
    public ExternalProcessingInfo(List<ExternalProcessingTranState> extProcTrans) {

        this();

        if (extProcTrans != null) {

            // Routed through the replace method so both the XML list and the sorted set are filled
            // in the same way.
            putExternalProcessingTranStates(extProcTrans);
        }
    }

    /**
     * Returns the list of External Processing Transactions currently set in this
     * instance. Transaction are ordered by Tran Nr.
     * 
     * @return the list of External Processing Transactions
     */
    public List<ExternalProcessingTranState> getExternalProcessingTransactions() {

        // Returns a copy in Tran Nr order; adding to or removing from it leaves this instance
        // unchanged.
        return new ArrayList<ExternalProcessingTranState>(orderedExtProcTrans);
    }

    /**
     * Provides a list of External Processing Transactions. Will clear the existing
     * list of External Transactions so to replace it with the given one.
     * <code>null</code> is admissible.
     * 
     * @param extProcTrans
     *            a list of External Processing Transactions
     */
    public void putExternalProcessingTranStates(List<ExternalProcessingTranState> extProcTrans) {

        // Both collections are cleared before the empty check, so passing null or an empty list
        // removes every existing transaction.
        List<ExtProcTran> xmlExtProcTrans = xmlExtProcInfo.getEpt();
        xmlExtProcTrans.clear();
        orderedExtProcTrans.clear();

        if ((extProcTrans == null) || (extProcTrans.size() == 0)) {

            return;
        }

        // Append the External Processing info to the XML structure and to the list.
        for (ExternalProcessingTranState ept : extProcTrans) {

            // Null entries are skipped silently, while the append method rejects null with an
            // exception.
            if (ept != null) {
                xmlExtProcTrans.add(ept.getExtProcTran());
                orderedExtProcTrans.add(ept);
            }
        }
    }

    /**
     * Returns the External Processing Transaction with the highest Tran Nr. If the
     * list is empty it returns <code>null</code>.
     * 
     * @return the External Processing Transaction with the highest Tran Nr
     */
    public ExternalProcessingTranState getLastExternalProcessingTranState() {

        if (!orderedExtProcTrans.isEmpty()) {

            // Highest Tran Nr, not the most recently appended entry. For example, after appending
            // Tran Nr 5 and then 3, this still returns the entry with 5.
            return orderedExtProcTrans.last();
        }
        return null;
    }

    /**
     * Appends an external processing transaction to the existing list.
     * 
     * @param extProcTran
     *            the external processing transaction to append to the existing list
     */
    public void appendExternalProcessingTranState(ExternalProcessingTranState extProcTran) {

        // Rejects null up front, because compareTo and getExtProcTran would otherwise fail partway
        // through and leave the two collections out of step.
        if (extProcTran == null) {
            throw new XInvalidInput("Method parameter 'extProcTran' may not be null.");
        }

        // Append the External Processing info to the XML structure and to the list
        orderedExtProcTrans.add(extProcTran);

        // The XML list keeps insertion order while the set keeps Tran Nr order, so the serialised
        // order can differ from getExternalProcessingTransactions.
        List<ExtProcTran> xmlExtProcTrans = xmlExtProcInfo.getEpt();
        xmlExtProcTrans.add(extProcTran.getExtProcTran());
    }

    /**
     * Transforms and returns the current External Processing Information composition in the form of an XML String.
     * 
     * @return a string representation of the XML having the current External Processing Info structure
     * @throws XXmlValidationFailed
     *             when the generated XML is invalid against the corresponding
     *             Category 1 markup format
     */
    public String toXmlString() throws XXmlValidationFailed {

        // An empty structure serialises to null rather than to an empty XML document. The check
        // uses the set, so a Tran Nr that collapsed as a duplicate there can still reach the XML.
        if (orderedExtProcTrans.isEmpty()) {

            return null;
        }

        try {
            return XmlObjectFactory.toXmlString(xmlExtProcInfo);

        } catch (IOException ioe) {

            // I/O failures while writing the XML are reported as a validation failure, so callers
            // deal with a single checked exception.
            throw new XXmlValidationFailed(ioe);
        }
    }
}
