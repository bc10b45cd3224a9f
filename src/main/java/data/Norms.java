package data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import util.MeanVariance;

/**
 * The normative measures, read from the table in norms.csv: for each test
 * type, format, sex and age range, the mean and standard deviation of each
 * measure for each block, in the order of Analysis' blocks.
 */
public enum Norms {
	RESPONSE, VARIANCE, COMMISSION, OMISSION, DPRIME;

	private static List<String[]> table;

	/**
	 * Reads the table once, on first use, and keeps it for the life of the class. Synchronized so
	 * two threads don't both read it. A missing resource throws on every call, since table stays
	 * null.
	 */
	private static synchronized List<String[]> table() throws IOException {
		if (table == null) {
			InputStream in = Norms.class.getResourceAsStream("norms.csv");
			if (in == null) throw new IOException("No norms table");
			List<String[]> rows = new ArrayList<String[]>();
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String line; (line = r.readLine()) != null;) {
				// Skips comment and blank lines. Rows are split on bare commas with no quoting, so
				// no field may hold a comma.
				if (line.startsWith("#") || line.trim().length() == 0) continue;
				rows.add(line.split(","));
			}
			r.close();
			table = rows;
		}
		return table;
	}

	public static Map<Norms, MeanVariance[]> getNorms(boolean visual, int format, double age, boolean male)
			throws IOException {
		Map<Norms, MeanVariance[]> norms = new EnumMap<Norms, MeanVariance[]>(Norms.class);
		for (Norms type : values())
			norms.put(type, getNorms(type, visual, format, age, male));
		return norms;
	}

	public static MeanVariance[] getNorms(Norms type, boolean visual, int format, double age, boolean male)
			throws IOException {
		// columns: test (V or A), format, sex (M, F or *), from age, to age, measure, then mean:stddev per block
		for (String[] row : table()) {
			// The first matching row wins, so a sex-specific row must come before a * row for the
			// same ages. The age range is half-open: from is inclusive, to is exclusive.
			if (!row[0].equals(visual ? "V" : "A") || Integer.parseInt(row[1]) != format
					|| !(row[2].equals("*") || row[2].equals(male ? "M" : "F"))
					|| age < Double.parseDouble(row[3]) || age >= Double.parseDouble(row[4])
					|| !row[5].equals(type.name()))
				continue;
			// After the six leading columns, each column is split at the colon into the two
			// numbers given to MeanVariance.
			MeanVariance[] blocks = new MeanVariance[row.length - 6];
			for (int i = 0; i < blocks.length; i++) {
				String[] mv = row[i + 6].split(":");
				blocks[i] = new MeanVariance(Double.parseDouble(mv[0]), Double.parseDouble(mv[1]));
			}
			return blocks;
		}
		throw new IOException("No norms for " + (visual ? "visual" : "auditory") + " format " + format
				+ " at age " + age);
	}
}
