/*
 * Converts TagList values for XStream, reading each child node's text as a string and writing each
 * non-null item as a tag element.
 */
package org.ixbetec.web.filter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

public class TagListConverter extends CollectionConverter {


	/**
	 * Creates a new instance of the TagListConverter.
	 * 
	 * @param mapper the mapper to be used.
	 */
	public TagListConverter(Mapper mapper) {
		super(mapper);
	}
	

	@SuppressWarnings("unchecked")
	public boolean canConvert(Class clazz) {
		// Matches only TagList itself, not subclasses or other sets.
		return clazz.equals(TagList.class);
	}
	
	
	protected Object readItem(HierarchicalStreamReader reader, UnmarshallingContext ctx, Object current) {
		String value = reader.getValue();
		// A child with no text becomes an empty string rather than null.
		if(value == null)
			return new String();
		return new String(value);
	}


	@SuppressWarnings("unchecked")
	protected void writeItem(Object item, MarshallingContext ctx, HierarchicalStreamWriter writer) {
		// Null items are skipped, so no empty tag element is written for them.
		if(item != null) {
			writer.startNode("tag");
			writer.setValue((String) item);
			writer.endNode();
		}
	}
}
