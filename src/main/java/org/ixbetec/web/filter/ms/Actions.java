/*
 * An ordered list of Action objects; all list behaviour comes from LinkedList.
 */
package org.ixbetec.web.filter.ms;

import java.util.LinkedList;

public class Actions extends LinkedList<Action> {

	private static final long serialVersionUID = -980455272619093779L;

	
}
