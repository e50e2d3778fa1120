package org.ixbetec.web.filter.ids;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import org.ixbetec.web.filter.AbstractFilterRule;
import org.ixbetec.web.filter.TagList;
import org.ixbetec.web.filter.TagListConverter;

/**
 * One rule of a filter set: a regular expression, its description and impact, and its tags.
 */
@XStreamAlias("rule")
public class FilterRule extends AbstractFilterRule {

	@XStreamConverter(TagListConverter.class)
	TagList tags = new TagList();

	String regex;

	String description;

	int impact;

	public TagList getTags() {
		return tags;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImpact(int impact) {
		this.impact = impact;
	}
}
