/*
 * Stand-in for the JBroker ORB's singleton class, named by org.omg.CORBA.ORBSingletonClass.
 */
package stubs.jbroker;

import org.omg.CORBA.ORB;

public class ORBSingleton
	extends ORB
{
}
