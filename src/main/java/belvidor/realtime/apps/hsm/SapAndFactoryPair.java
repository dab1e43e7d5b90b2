/*
 * Holds a SAP together with the factory given with it, in two public fields that can be changed.
 */
package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.node.ASapFactory;

class SapAndFactoryPair
{
    public Sap sap;

    public ASapFactory factory;

    public SapAndFactoryPair(Sap sap, ASapFactory factory)
    {
        this.sap = sap;
        this.factory = factory;
    }
}
