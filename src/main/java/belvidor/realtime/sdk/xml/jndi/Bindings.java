package belvidor.realtime.sdk.xml.jndi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>JavaClass per dichiararel'elemento <bindings>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bindings", propOrder = {
    "binding"
})
public class Bindings {

    // Left null until first requested, so an empty <bindings> element and a missing list both
    // read back as an empty list through the getter.
    protected List<Binding> binding;

    /**
     * <p>Restituisce un riferimento live all'elemento 
     * <b>binding</b> dell'elemento <bindings>. 
     * <p>Ottieni la lista degli elementi <binding> 
     * utilizzando questo metodo, ad esempio per aggiungere 
     * un nuovo elemento binding alla lista:
     * 
     *      <pre>getBinding().add(newBinding);</pre>
     * 
     * @return <code>List&lt;Binding></code>
     */
    public List<Binding> getBinding() {
        // Because the list is created here and returned live, bindings added through it are
        // marshalled. Field access maps it to repeated <binding> elements.
        if (binding == null) {
            binding = new ArrayList<Binding>();
        }
        return this.binding;
    }

}
