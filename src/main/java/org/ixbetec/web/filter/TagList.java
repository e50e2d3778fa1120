/*
 * Holds filter tags as a sorted, duplicate-free set that XStream names as a tags element.
 */
package org.ixbetec.web.filter;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.TreeSet;

@XStreamAlias("tags")
public class TagList extends TreeSet<String> {
	private static final long serialVersionUID = 2390971013626029426L;
}
