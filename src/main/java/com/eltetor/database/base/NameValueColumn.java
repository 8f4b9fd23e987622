/*
 * Holds one column name and value pair, created only through NAME(name).VALUE(value), which fills
 * a new instance and returns it.
 */
package com.eltetor.database.base;

public final class NameValueColumn {
	public class Builder {
		
		private Builder(String name) {
			NameValueColumn.this.name = name;
		}
		
		public NameValueColumn VALUE(Object value) {
			NameValueColumn.this.value = value;
			return NameValueColumn.this;
		}
		
	}
	
	public static Builder NAME(String name) {
		return new NameValueColumn().new Builder(name);
	}
	
	private String name;
	
	private Object value;
	
	private NameValueColumn() {
		
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

}
