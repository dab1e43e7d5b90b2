/*
 * Stress-test thread that waits one second, then drives a DummyClientSap according to its mode
 * field. Mode 1 opens endpoints at random and now and then closes and rebuilds the sap. Modes 2 to
 * 4 start one EndpointDriver per remote address. Mode 5 loops forever through fixed cycles of
 * closing and reopening the sap, opening batches of drivers and closing them in random order. It
 * reads and changes the sap's shared fields (remote_addresses, addresses_used, client_sap), and
 * every rebuild calls close, PurgeQueues and setupStuff in that order.
 */
package belvidor.realtime.sdk.ipc;

import java.util.Enumeration;
import java.util.Vector;

class TestDriver extends Thread {
	DummyClientSap csap;

	TestDriver(DummyClientSap csap) {
		this.csap = csap;
	}

	/**
	 * Chance that mode 1 acts on a pass, given the current endpoint count: a cubic below 15 and
	 * 0.225/(x-5) from 15 on. For example, x=0 gives 0.1+4000/5714.29 = 0.8, x=10 gives 0.1, x=14
	 * about 0.17 and x=15 gives 0.0225, so activity falls as endpoints build up. The cubic's
	 * numerator is computed in int before the double division.
	 */
	public double func(int x) {
		if (x < 15)
			return 0.1 - ((x - 40) * (x - 10) * (x - 10)) / 5714.285714285715;
		else
			return 0.225 / (x - 5);
	}

	public void run() {
		try {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
			}
			switch (csap.mode) {
			case 1:
				while (1==1) {
					if (Math.random() < func(csap.client_sap.nrEndpoints())) {
						if (Math.random() < 0.02) {
							// Closes only when no connections wait in to_be_connected, and in
							// connectionless mode only after a further draw below close_avg. About
							// 2% of active passes reach this test.
							if ((!csap.connectionless || Math.random() < csap.close_avg) && csap.to_be_connected.isEmpty()) {
								System.out.println("------------ Closing Sap down ------------------");
								csap.client_sap.close();
								try {
									sleep(1000L);
								} catch (InterruptedException e) {
								}
								csap.PurgeQueues();

								System.out.print(" ... restarting ...");
								csap.setupStuff(csap.temp_args);
								System.out.println(" ... done");
							}
						} else {
							// floor(random*size) gives an index from 0 to size-1. With an empty
							// list, elementAt throws and the outer catch ends the thread.
							int rand = (int) Math.round(Math.floor(Math.random() * csap.remote_addresses.size()));
							Object addr = csap.remote_addresses.elementAt(rand);
							// In connectionless mode each address, keyed by its toString, gets at
							// most one driver. Other modes allow repeats.
							if (csap.connectionless && csap.addresses_used.contains(addr.toString())) {
							} else {
								csap.addresses_used.put(addr.toString(), addr.toString());
								EndpointDriver temp = new EndpointDriver(csap, addr);
								temp.start();
							}
						}
					} else {
						// Idle passes sleep from 0 to 500 ms before trying again.
						long time = Math.round(500 * Math.random());
						try {
							sleep(time);
						} catch (Throwable e) {
						}
					}
				}
			case 2:
			case 3:
			case 4:
				// Takes the last address and removes it, so each address gets exactly one driver
				// and remote_addresses ends up empty.
				while (!csap.remote_addresses.isEmpty()) {
					EndpointDriver temp = new EndpointDriver(csap, csap.remote_addresses.lastElement());
					csap.remote_addresses.removeElementAt(csap.remote_addresses.size() - 1);
					temp.start();
				}
				break;
			case 5:
				// Tracks the drivers started in steps 3, 5 and 12 so they can be closed in random
				// order. Drivers from step 9 are not tracked and are left open until the sap
				// closes in step 10.
				Vector drivers = new Vector();
				long sleep_time = DummyClientSap.MIX_TIME;
				while (true) {
					System.out.println("--------------------- Sap(" + csap.my_nr + ") is open");
					System.out.println("--------------------- 1. Closing sap(" + csap.my_nr + ")");
					csap.client_sap.close();
					csap.PurgeQueues();
					System.out.println("--------------------- 2. Opening sap(" + csap.my_nr + ")");
					csap.setupStuff(csap.temp_args);
					System.out.println("--------------------- 3. Opening " + csap.mix_nr + " connections for sap (" + csap.my_nr + ")");
					// Starts mix_nr drivers per remote address, so mix_nr 3 with 4 addresses gives
					// 12.
					for (int i = 0; i < csap.mix_nr; i++) {
						for (Enumeration enumeration = csap.remote_addresses.elements(); enumeration.hasMoreElements();) {
							EndpointDriver temp = new EndpointDriver(csap, enumeration.nextElement());
							temp.start();
							drivers.addElement(temp);
						}
					}
					try {
						sleep(sleep_time);
					} catch (InterruptedException e) {
					}

					System.out.println("--------------------- 4. Closing " + csap.mix_nr + " connections randomly for sap (" + csap.my_nr + ")");
					while (drivers.size() > 0) {
						// Picking and removing a random index closes the drivers in random order
						// until the vector is empty.
						int rand = (int) Math.round(Math.floor(Math.random() * drivers.size()));
						EndpointDriver temp = (EndpointDriver) drivers.elementAt(rand);
						drivers.removeElementAt(rand);
						temp.doClose("C");
					}
					System.out.println("--------------------- 5. Opening " + csap.mix_nr + " connections");
					for (int i = 0; i < csap.mix_nr; i++) {
						for (Enumeration enumeration = csap.remote_addresses.elements(); enumeration.hasMoreElements();) {
							EndpointDriver temp = new EndpointDriver(csap, enumeration.nextElement());
							temp.start();
							drivers.addElement(temp);
						}
					}
					try {
						sleep(sleep_time);
					} catch (InterruptedException e) {
					}

					System.out.println("--------------------- 6. Closing " + csap.mix_nr + " connections randomly for sap (" + csap.my_nr + ")");
					while (drivers.size() > 0) {
						int rand = (int) Math.round(Math.floor(Math.random() * drivers.size()));
						EndpointDriver temp = (EndpointDriver) drivers.elementAt(rand);
						drivers.removeElementAt(rand);
						temp.doClose("C");
					}
					System.out.println("--------------------- 7. Closing sap(" + csap.my_nr + ")");
					csap.client_sap.close();
					csap.PurgeQueues();
					System.out.println("--------------------- 8. Opening sap(" + csap.my_nr + ")");
					csap.setupStuff(csap.temp_args);
					System.out.println("--------------------- 9. Opening " + csap.mix_nr + " connections for sap (" + csap.my_nr + ")");
					for (int i = 0; i < csap.mix_nr; i++) {
						for (Enumeration enumeration = csap.remote_addresses.elements(); enumeration.hasMoreElements();) {
							EndpointDriver temp = new EndpointDriver(csap, enumeration.nextElement());
							temp.start();
						}
					}
					try {
						sleep(sleep_time);
					} catch (InterruptedException e) {
					}

					System.out.println("--------------------- 10. Closing sap(" + csap.my_nr + ")");
					csap.client_sap.close();
					System.out.println("a");
					csap.PurgeQueues();
					System.out.println("--------------------- 11. Opening sap(" + csap.my_nr + ")");
					csap.setupStuff(csap.temp_args);
					System.out.println("--------------------- 12. Opening connections(" + csap.my_nr + ")");
					for (Enumeration enumeration = csap.remote_addresses.elements(); enumeration.hasMoreElements();) {
						EndpointDriver temp = new EndpointDriver(csap, enumeration.nextElement());
						temp.start();
						drivers.addElement(temp);
					}
					try {
						sleep(sleep_time);
					} catch (InterruptedException e) {
					}
					System.out.println("--------------------- 12. Closing connections randomly(" + csap.my_nr + ")");
					while (drivers.size() > 0) {
						int rand = (int) Math.round(Math.floor(Math.random() * drivers.size()));
						EndpointDriver temp = (EndpointDriver) drivers.elementAt(rand);
						drivers.removeElementAt(rand);
						temp.doClose("D");
					}
					System.out.println("--------------------- 13. Closing sap(" + csap.my_nr + ")");
					csap.client_sap.close();
					csap.PurgeQueues();
					csap.setupStuff(csap.temp_args);
				}
			}
		} catch (Throwable e) {
			// A failure is printed only while client_sap is set.
			if (csap.client_sap != null)
				System.out.println("Driver failed " + e.toString());
		}
	}
}
