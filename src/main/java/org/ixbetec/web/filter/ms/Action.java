package org.ixbetec.web.filter.ms;

/**
 * An action of a ModSecurity rule, the entry type of Actions.
 */
public class Action {
}
