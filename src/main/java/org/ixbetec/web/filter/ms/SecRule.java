package org.ixbetec.web.filter.ms;

/**
 * A ModSecurity rule; FilterSet registers its XStream annotations.
 */
public class SecRule {
}
