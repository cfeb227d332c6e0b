package com.belvaren.massistant.skills.variables.types;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of strings, stored as a JSON array of rows: [["a","b"],["c","d"]].
 */
public final class StringTable implements Comparable {
	private final List rows = new ArrayList();

	public StringTable() {
	}

	public static StringTable parseJSON(final String json) throws JSONException {
		StringTable table = new StringTable();
		JSONArray rows = new JSONArray(json);
		for (int r = 0; r < rows.length(); r++) {
			JSONArray row = rows.getJSONArray(r);
			List cells = new ArrayList();
			for (int c = 0; c < row.length(); c++) {
				cells.add(row.isNull(c) ? null : row.getString(c));
			}
			table.rows.add(cells);
		}
		return table;
	}

	public String toJSONString() {
		JSONArray json = new JSONArray();
		for (Object row : rows) {
			json.put(new JSONArray((List) row));
		}
		return json.toString();
	}

	public int getRowCount() {
		return rows.size();
	}

	/** The cell's text, or null outside the table. */
	public String get(final int row, final int column) {
		if (row < 0 || row >= rows.size()) {
			return null;
		}
		List cells = (List) rows.get(row);
		return column < 0 || column >= cells.size() ? null : (String) cells.get(column);
	}

	@Override
	public int compareTo(final Object other) {
		return toJSONString().compareTo(((StringTable) other).toJSONString());
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof StringTable && compareTo(other) == 0;
	}

	@Override
	public int hashCode() {
		return toJSONString().hashCode();
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
