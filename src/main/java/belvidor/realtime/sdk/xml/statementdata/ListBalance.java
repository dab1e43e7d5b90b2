/*
 * Wraps a repeated list of Balance elements for JAXB. Response uses it for both its opening and
 * its closing balances.
 */
package belvidor.realtime.sdk.xml.statementdata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListBalance", propOrder = {
    "balance"
})
public class ListBalance {

    @XmlElement(name = "Balance")
    protected List<AmountWithBalance> balance;

    // Creates the list lazily and returns the live instance, so callers add entries through it;
    // there is no setter.
    public List<AmountWithBalance> getBalance() {
        if (balance == null) {
            balance = new ArrayList<AmountWithBalance>();
        }
        return this.balance;
    }

}
