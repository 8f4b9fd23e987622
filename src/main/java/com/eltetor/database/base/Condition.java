/*
 * Builds SQL WHERE text through a fluent chain: COL names a column and returns a Builder tied to a
 * new Condition, an operator method writes the comparison into that Condition and returns it, and
 * AND or OR wrap it with another condition. For example, COL("a").EQ(1).OR(COL("b").LIKE("x%"))
 * gives "(a=1 OR b LIKE 'x%')".
 */
package com.eltetor.database.base;

/**
 * Condition
 * 
 */

public class Condition {

	public class Builder {

		String tag;

		private Builder(String tag) {
			this.tag = tag;
		}

		/*=*/
		public Condition EQ(Object value) {
			condition = String.format("%s=%s", tag, literal(value));
			return Condition.this;
		}

		/*<>*/
		public Condition NEQ(Object value) {
			condition = String.format("%s<>%s", tag, literal(value));
			return Condition.this;
		}

		/*<*/
		public Condition LT(Object values) {
			condition = String.format("%s<%s", tag, literal(values));
			return Condition.this;
		}

		/*>=*/
		public Condition NLT(Object value) {
			condition = String.format("%s>=%s", tag, literal(value));
			return Condition.this;
		}

		/*>*/
		public Condition GT(Object value) {
			condition = String.format("%s>%s", tag, literal(value));
			return Condition.this;
		}

		/*<=*/
		public Condition NGT(Object value) {
			condition = String.format("%s<=%s", tag, literal(value));
			return Condition.this;
		}

		/*like*/
		public Condition LIKE(Object value) {
			// quotes are doubled so the value cannot leave the SQL string literal
			condition = String.format("%s LIKE '%s'", tag, String.valueOf(value).replace("'", "''"));
			return Condition.this;
		}

	}

	/**
	 * Stays null until one of the Builder's operator methods runs.
	 */
	private String condition;

	/**
	 * Null, numbers and booleans are written bare, so null gives "a=null"; anything else is quoted
	 * with inner quotes doubled.
	 */
	private static String literal(Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	public static Builder COL(String tag) {
		return new Condition().new Builder(tag);
	}

	private Condition() {

	}

	/**
	 * Changes and returns this same object rather than a new one, so every reference to it sees
	 * the combined text.
	 */
	public Condition AND(Condition cond) {

		condition = String.format("(%s AND %s)", this.condition, cond.getConditionString());

		return this;
	}

	public Condition OR(Condition cond) {

		condition = String.format("(%s OR %s)", this.condition, cond.getConditionString());

		return this;
	}

	public String getConditionString() {

		return condition;

	}

}
