package de.zalbenor;

import de.zalbenor.ui.Language;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Logger;

/**
 * File migrator class.
 */
public class FileMigrator {
	
	// Logger
	private static final Logger LOGGER = Logger.getLogger(FileMigrator.class.getName());
		
	/**
	 * Creates a copy of the given file in SME5 format.
	 * - Change file type dat to sme
	 * - Replace unknown language codes by language 1
	 * - Replace comma by decimal point in VI2, VIN, VA2 and VAL
	 * - Move ITB and TAB lines to the end, adjusted for PRO 0 files
	 * 
	 * @param fileName The path to the file which should be migrated.
	 * 
	 * @return  The filename as string, or null if the file could not be migrated.
	 */
	public String migrateFile(String fileName) {
				
		Path inputFilePath = Paths.get(fileName);
		// Example: "coins.dat" becomes "coins.sme", "coins.txt" becomes "coins.txt.sme"; an
		// existing output file is overwritten.
		String outputFileName = fileName.replaceAll("\\.dat$", "") + ".sme";
		Path outputFilePath = Paths.get(outputFileName);
		
		String proCode = null;
		String parsedLine = null;
		String itbLine = null;
		String tabLine = null;
		
		try (
			// Windows-1252 encoding
			BufferedReader reader = Files.newBufferedReader(inputFilePath, Charset.forName("Cp1252"));
			// UTF-8 encoding
			BufferedWriter writer = Files.newBufferedWriter(outputFilePath, Charset.forName("UTF8"))) {
			
			while ((parsedLine = reader.readLine()) != null) {
				LOGGER.info(parsedLine);
				
				// ITB and TAB lines are written at the end
				boolean skipLine = false;
				
				// Comment lines and lines of four characters or fewer are copied unchanged; the
				// length check keeps both substrings in range.
				if (parsedLine != null && parsedLine.length() > 4 
						&& !parsedLine.startsWith("#")
					) {					
					switch (parsedLine.substring(0, 3)) {
					case "LAN":
						// Fall back to language 1 if the language code is unknown
						if (Language.fromCode(parseLeadingInt(parsedLine.substring(4, parsedLine.length()))) == null) {
							parsedLine = "LAN " + 1;
						}
						break;
					case "VAL":
					case "VIN":
					case "VA2":
					case "VI2":
						// Convert comma to decimal point
						parsedLine = parsedLine.replace(",", ".");
						break;
					case "PRO":
						// Remember the PRO line
						proCode = parsedLine;						
						break;
					case "ITB":
						// Written at the end, possibly adjusted
						itbLine = parsedLine;
						skipLine = true;						
						break;
					case "TAB":
						// Written at the end, possibly adjusted
						tabLine = parsedLine;
						skipLine = true;						
						break;
				}}
				
				if (!skipLine) {
					writer.write(parsedLine);
					// Write new line
					writer.newLine();
				}			
				
			}
			
			// Adjust ITB and TAB values for PRO 0 files
			if ("PRO 0".equals(proCode)) {
				// Exact matches only: 4 becomes 2 and 5 becomes 3; other values pass through.
				itbLine = "ITB 4".equals(itbLine) ? "ITB 2" : itbLine;				
				itbLine = "ITB 5".equals(itbLine) ? "ITB 3" : itbLine;		
				tabLine = "TAB 4".equals(tabLine) ? "TAB 2" : tabLine;	
				tabLine = "TAB 5".equals(tabLine) ? "TAB 3" : tabLine;						
			}			
			
			// ITB is written before TAB, after all other lines; absent lines are skipped.
			for (String line : new String[] { itbLine, tabLine }) {
				if (line != null) {
					writer.write(line);
					writer.newLine();
				}
			}
			
			// Close the original and the migrated file
			reader.close();
			writer.close();
			
			return outputFileName;
			
		} catch (Exception e) {
			LOGGER.severe("An error occured during migrating file: " + e);
			e.printStackTrace();
		} 
		
		return null;
		
	}
	
	/**
	 * Example: "3 extra" gives 3; an empty or non-numeric first part throws NumberFormatException.
	 */
	private int parseLeadingInt(String parameter) {
		// Use the part before the first space
		int idx = parameter.indexOf(" ");
		if (idx >= 0) {
			parameter = parameter.substring(0, idx);
		}
		return Integer.valueOf(parameter);
	}

}
