package org.ixbetec.web.filter;

/**
 * Base class for filter rules.
 */
public class AbstractFilterRule {
}
