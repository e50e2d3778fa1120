/*
 * Converts an InlineNode to and from an XML element whose text is the node's body, with no
 * attributes or child elements read or written.
 */
package org.ixbetec.web.policy.compiler;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.ixbetec.web.policy.InlineNode;

/**
 * Reads and writes an InlineNode as an element whose text is the node's body.
 */
public class InlineNodeConverter implements Converter {

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class clazz) {
		// The match is on the exact class, so a subclass of InlineNode would not be handled by
		// this converter.
		return clazz.equals(InlineNode.class);
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext ctx) {
		writer.setValue(((InlineNode) source).getBody());
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext ctx) {
		InlineNode node = new InlineNode();
		// The whole element text becomes the body.
		node.setBody(reader.getValue());
		return node;
	}
}
