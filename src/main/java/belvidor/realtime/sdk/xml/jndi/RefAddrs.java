package belvidor.realtime.sdk.xml.jndi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>JavaClass per dichiararel'elemento <refAddrs>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "refAddrs", propOrder = {
    "refAddr"
})
public class RefAddrs {

    // Left null until first requested, so an empty <refAddrs> element and a missing list both read
    // back as an empty list through the getter.
    protected List<RefAddr> refAddr;

    /**
     * <p>Restituisce un riferimento live all'elemento 
     * <b>refAddr</b> dell'elemento <refAddrs>. 
     * <p>Ottieni la lista degli elementi <refAddr> 
     * utilizzando questo metodo, ad esempio per aggiungere 
     * un nuovo elemento refAddr alla lista:
     * 
     *      <pre>getRefAddr().add(newRefAddr);</pre>
     * 
     * @return <code>List&lt;RefAddr></code>
     */
    public List<RefAddr> getRefAddr() {
        // Creating the list lazily means the getter never returns null, and changes made to the
        // returned list go straight into this object.
        if (refAddr == null) {
            refAddr = new ArrayList<RefAddr>();
        }
        return this.refAddr;
    }

}
