// Stand-in for MjSip's org.zoolu.tools.Configure: base of objects loaded line by line from a text file.
package org.zoolu.tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public abstract class Configure {
	public static final String NONE = "NONE";

	protected abstract void parseLine(String line);

	protected abstract String toLines();

	/** Feeds every non-comment line of the file to parseLine; a null file is nothing to load. */
	public void loadFile(String file) {
		if (file == null)
			return;
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#"))
					parseLine(line);
			}
		} catch (IOException e) {
			System.err.println("Configure: cannot read " + file + ": " + e);
		}
	}
}
