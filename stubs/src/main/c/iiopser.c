/* Stand-in for the JBroker ORB's native library iiopser: an empty library for IIOPSerLoader to load. */
