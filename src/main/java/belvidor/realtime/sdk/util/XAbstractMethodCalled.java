package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.AbstractClassDefaultMethodImplementationCalled;

/** Last resort protection for exception thrown when an abstract method is called.
 */

public class XAbstractMethodCalled extends XSoftwareFailure
{

    /**
     * Called because a default abstract class method has been called before a subclass implementation of that method exists. This usually indicates missing (not functional) code. Check that the specified abstract method has been implemented.
     * @param abstract_class
     * @param subclass
     * @param method
     */
        public XAbstractMethodCalled (Class abstract_class, Class subclass, String method)
    {
        // Detail order is abstract class name, subclass name, method name; null classes throw
        // NullPointerException.
        AEventRecord event_record;
        String  [] detail = new String [] 
                            {
                                abstract_class.getName(), 
                                subclass.getName(),
                                method
                            };

        event_record = new AbstractClassDefaultMethodImplementationCalled (detail);

        super.setEventRecord (event_record);
    }    
}
