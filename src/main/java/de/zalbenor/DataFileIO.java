package de.zalbenor;

import de.zalbenor.model.CachedImage;
import de.zalbenor.model.CoinFactory;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.CoinValue;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.Country;
import de.zalbenor.model.YearRange;
import de.zalbenor.model.Edition;
import de.zalbenor.model.Issue;
import de.zalbenor.model.MintMark;
import de.zalbenor.model.Mint;
import de.zalbenor.model.AppSettings;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.NamedFile;
import de.zalbenor.model.ProductGroup;
import de.zalbenor.model.Release;
import de.zalbenor.model.TwoEuroCoin;
import de.zalbenor.ui.AlbumColor;
import de.zalbenor.ui.EngraverType;
import de.zalbenor.ui.GroupingMode;
import de.zalbenor.ui.HeatmapPosition;
import de.zalbenor.ui.IconDisplayMode;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.IntegerFormatter;
import de.zalbenor.ui.Language;
import de.zalbenor.ui.LongFormatter;
import de.zalbenor.ui.MacAddress;
import de.zalbenor.ui.MainTab;
import de.zalbenor.ui.OverviewTab;
import de.zalbenor.ui.PictureSide;
import de.zalbenor.ui.SyncInterval;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.UpdateInterval;
import de.zalbenor.ui.Utils;
import de.zalbenor.ui.Variant;
import de.zalbenor.ui.ViewMode;
import de.zalbenor.ui.WindowSettings;
import de.zalbenor.ui.SettingsTab;
import de.zalbenor.update.VersionInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javafx.concurrent.Task;
import javafx.scene.image.Image;

public class DataFileIO
{
	static final Logger LOGGER = Logger.getLogger(DataFileIO.class.getName());

	// Max year in additional coins
	private int latestYear = 0;

	// Main window settings
	private WindowSettings mainWindow = null;
	
	/**
	 * Create the import task
	 */
	public Task createImportTask(Catalog theCollection, boolean readSettings, boolean readCatalog, boolean reload)
	{
		// The task receives this instance together with the flags and the catalog; a JavaFX Task
		// does nothing until the caller runs it, for example on a thread or an executor.
		return new ImportTask(this,
				readSettings,
				readCatalog,
				theCollection,
				reload);
	}

	/**
	 * Create the task to read the user data file
	 * @param fileName Name of user data file
	 * @param theCollection
	 */
	public Task createReadTask(String fileName, Catalog theCollection)
	{
		// Like the import task, this one is only built here; nothing is read until the caller runs
		// the returned Task.
		return new UserDataReader(this, fileName, theCollection);
	}
	
	/**
	 * Read / import main data file
	 * @param createMissing Create the countries and coin sets while reading
	 * @param additionalCoins Records refer to the additional coin set
	 */
	public void readDataFile(String fileName, Catalog theCollection, boolean createMissing, boolean additionalCoins)
	{
		LOGGER.info("Reading data file " + fileName + " ...");

		Path filePath = Paths.get(fileName);
		
		// A missing file is not treated as an error: the method logs and returns, leaving the
		// catalog, the translations and latestYear as they were.
		if (!filePath.toFile().exists())
		{
		    LOGGER.info("No " + fileName + " file found, will skip it...");
		    return;
		}
		
 		BufferedReader reader = null;

		// Current record codes and record contents
		String key;
		String data;

		try
		{
			// "UTF8" is an accepted alias of UTF-8 for Charset.forName. skipBom then drops a
			// leading byte order mark, so the first record code is read as three plain characters.
			reader = Files.newBufferedReader(filePath, Charset.forName("UTF8"));

			// Skip the byte order mark
			skipBom(reader);
			
			// Current issue (=country), for adding coin set data
			Issue issue = null; 	
			
			// Number of the current country, mint or mint mark
			int serial = 0;
			
			// Language of the last translated record, also used by KEY records
			int lang = 0;
			
			// Common working data elements
			int a = 0;	
			int b = 0;	
			int c = 0;	
			int d = 0;	
			int e = 0;	
			int f = 0;
			// These working values live across loop passes, so a record can rely on what an
			// earlier record left in them, such as lang for KEY records. mintage is a long but is
			// filled through parseInt, so a mintage in the file must fit in an int.
			long mintage = 0;
			
			// Common working data element which is not a number
			String t = null;
			
			// Working collection item and coin
			CollectionItem ce = null;
			CoinType coin = null;
			TwoEuroCoin twoEuroCoin = null;
			
			// Working edition
			Edition edition = null;
			
			// Working release
			Release release = null;
			
			// Working country identifier
			YearRange identifier = null;
			
			// Working country and mint
			Country country = null;
			// Maps the serial of each MIN record to the Country it created, so that a later MRE
			// record can name a mint country by number; a MIN serial given twice replaces the
			// earlier entry.
			HashMap<Integer, Country> countriesByNumber = new HashMap<Integer, Country>();
			Mint mint = null;
			// The same kind of lookup for OMI records, which OMA records use to attach a Mint to
			// an Edition by its number.
			HashMap<Integer, Mint> mintsByNumber = new HashMap<Integer, Mint>();
			
			// Working coin set
			CoinTypeGroup group = null;
			
			// Working version information object
			VersionInfo version = null;
			
			// File reading loop: read records one by one
			while ((data = reader.readLine()) != null)
			{	
				LOGGER.config(data);
				// A usable record needs at least five characters: a three-character code, a
				// separator at index 3 and at least one data character. Lines starting with '#'
				// are comments, which is how the header from writeHeader is skipped.
				if (data != null && data.length() > 4 && !data.startsWith("#"))
				{
					// Grab current record
					key = data.substring(0, 3);
					// The character at index 3 is dropped without being checked. Many records rely
					// on state set by earlier ones: IND sets issue and serial, MIN sets country,
					// OMI sets mint, so each record must follow the one that establishes its
					// subject.
					data = data.substring(4, data.length());

					// Analyze record content
					switch (key)
					{
						// 
						// SME main data file
						// 
						
						case "IND": // Index of country
							
							// serial is shared by IND, MIN and OMI, so keys built from it later,
							// such as "country$" + serial or "mint$" + serial, use whichever of
							// these three records came last.
							serial = parseInt(data);
							
							// In create mode each IND record starts a new Issue, numbers it with
							// the serial, and registers it both with Utils and with the catalog.
							// Otherwise the record only selects an existing country to receive
							// data.
							if (createMissing)
							{
								issue = new Issue();
								Utils.addItem(issue);
								issue.setNumber(serial);
								theCollection.addCountry(issue);
							}
							else
							{
								// The serial is used as a list position, so countries must sit at
								// the positions that match their numbers. An out-of-range serial
								// throws, which ends the whole read through the catch at the end.
								issue = theCollection.getCountries().get(serial);
							}
							
							break;
							
						case "EUR":
							b = parseInt(data);
							issue.setEuroIntroductionYear(b);
							break;
							
						case "FCU": // Former country name

							// Format: language number, space, text. For serial 3 and data "0
							// Text", "Text" is stored under the key "former$3" for language 0.
							// Only the language 0 record links the key to the issue; the other
							// languages only add translations under the same key.
							lang = parseInt(data);
							data = remainder(data);

							key = "former$" + serial;

							Translations.addTranslation(key, lang, data);

							if (lang == 0)
							{
								issue.setFormerCurrencyKey(key);
							}

							break;
							
						case "LPI": // Default picture of coin
							a = parseInt(data); // Coin set
							data = remainder(data);

							b = parseInt(data); // Coin index
							data = remainder(data);

							// Coin index 8 is the first coin of the additional set. Its record
							// creates a fresh ADDITIONAL_COINS group as the issue's parent, so it
							// must come before the records for indices 9 and up. A second index-8
							// record for the same country replaces the group and the coins already
							// in it.
							if (b == 8)
							{
								group = new CoinTypeGroup();
								group.setEncodedName("ADDITIONAL_COINS");
								issue.setParent(group);
							}
							
							// Indices 0 to 7 are the eight regular denominations. Any higher index
							// becomes a TwoEuroCoin, and the MSP, EXI, SCO and SPE records later
							// cast to that type.
							if (b < 8) 	// Regular coins
							{
								coin = new CoinType(issue);
							}
							else		// Additional coins
							{
								coin = new TwoEuroCoin(issue);
							}
							
							coin.setCoinIndex(b);
							// The path prefix "pics\" is rewritten, so "pics\x.png" becomes
							// "resources/images/coins/x.png". That path is loaded as a file URL
							// relative to the working directory.
							data = data.replace("pics\\", "resources/images/coins/");
							coin.addImage(new Image("file:" + data));
							// The face value in cents comes from the coin index: index 3 gives 10,
							// and any index from 7 up gives 200. The sort order is the country
							// serial, which writeCoinSet later writes as the country field of each
							// user record.
							coin.setValue(denominationFromIndex(b));
							coin.setSortOrder(serial);

							coin.setCoinSetIndex(a);

							// Coins read in additional mode are marked enabled. writeCoinSet uses
							// that flag to write their index as 8 plus their position, and getCoin
							// maps that index back into the parent group.
							if (additionalCoins)
							{
								coin.setEnabled(true);
							}

							// In additional mode the coin goes into the issue's parent group and
							// the coin set number is ignored. Otherwise it goes into the coin set
							// at position a, which an earlier CST record must have created.
							getCoinSet(issue, a, additionalCoins).addCoinType(coin);

							break;
							
						case "LPX": // Additional picture of coin

							a = parseInt(data); // Coin set
							data = remainder(data);

							b = parseInt(data); // Coin index
							data = remainder(data);

							data = data.replace("pics\\", "resources/images/coins/");
							// getCoin picks the parent group for indices above 7, so extra
							// pictures work for both regular and additional coins; the coin must
							// already exist from an LPI record.
							getCoin(issue, a, b).addImage(new Image("file:" + data));
							break;
							
						case "FRL":

							a = parseInt(data); // Coin index
							data = remainder(data);

							b = parseInt(data);
							data = remainder(data);

							data = data.replace("pics\\", "resources/images/coins/");
							// The picture is cached under its denomination, taken from coin index
							// a, and under picture number b; it is not attached to any coin.
							CachedImage.cacheImage(denominationFromIndex(a), b, new Image("file:" + data));
							break;
							
						case "MSP":

							a = parseInt(data); // Coin set
							data = remainder(data);

							b = parseInt(data); // Coin index
							data = remainder(data);

							// The cast requires coin index b to point into the additional set (8
							// or higher), since only those coins are TwoEuroCoin objects.
							twoEuroCoin = (TwoEuroCoin) getCoin(issue, a, b);
							twoEuroCoin.setProof(true);

							// The rest of the record is read like a MTI record
							
						case "MTI": // Short motif title

							// MSP reaches here with no break, and MTI parses coin set and coin
							// index again from what is left, so an MSP record carries its coin
							// reference twice. Example: "0 9 0 9 0 Title" marks coin 9 of set 0 as
							// proof and gives it the title "Title" in language 0.
							a = parseInt(data); // Coin set
							data = remainder(data);

							b = parseInt(data); // Coin index
							data = remainder(data);

							lang = parseInt(data);
							data = remainder(data);

							// Example key for serial 4, coin set 0, coin 2:
							// "motif_title_short$4$coinset$0$coin$2". All languages share the key;
							// only the language 0 record links it to the coin.
							key = "motif_title_short$" + serial + "$coinset$" + a + "$coin$" + b;
							Translations.addTranslation(key, lang, data);

							if (lang == 0)
							{
								getCoin(issue, a, b).setTitle(key);
							}
							break;
							
						case "MCO": // Code of the mint country

							// country here is the mint country started by the last MIN record, not
							// the issue, so MCO must follow its MIN record.
							country.setCode(data);
							
							break;
							
						case "CCO": // Short code of country

							// buildCatalog later uses the issue code to add "country_by_code$"
							// translations of the country name.
							issue.setCode(data);
							
							break;
							
						case "CID": // Country identifier

							a = parseInt(data);
							data = remainder(data);

							b = parseInt(data);
							data = remainder(data);

							c = parseInt(data);
							data = remainder(data);

							lang = parseInt(data);
							data = remainder(data);

							// Fields: start year, end year, variant value, language, text. The key
							// holds all three numbers, so each year range of a country gets its
							// own translation.
							key = "country_ident$" + serial + "$" + a + "$" + b + "$" + c;

							// Only language 0 creates the YearRange, so each range needs exactly
							// one language 0 record; a repeated one adds the range twice.
							if (lang == 0)
							{
								identifier = new YearRange();
								identifier.setStartYear(a);
								identifier.setEndYear(b);
								identifier.setVariant(Variant.fromValue(c));
								identifier.setLabel(key);
								issue.addRange(identifier);
							}

							Translations.addTranslation(key, lang, data);
							
							break;
							
						case "CAP": // Country capital

							lang = parseInt(data);
							data = remainder(data);

							key = "capital$" + serial;
							
							Translations.addTranslation(key, lang, data);
							
							if (lang == 0)
							{
								issue.setCapitalKey(key);
							}

							break;
							
						case "COM": // General country comment with line separator '#'
							
							lang = parseInt(data);
							data = remainder(data);
							
							key = "mc$" + serial;

							if (lang == 0)
							{
								issue.setDescriptionKey(key);
							}
							
							// A '#' in the text marks a line break and is replaced by the platform
							// line separator. '#' has no special meaning in a regular expression,
							// so replaceAll matches it literally.
							Translations.addTranslation(key, lang, data.
									replaceAll("#", System.getProperty("line.separator")));
							
							break;
							
						case "COP": // Mintage of a coin variant

							a = parseInt(data); // Coin set
							data = remainder(data);

							b = parseInt(data); // Coin index
							data = remainder(data);

							c = parseInt(data); // Year
							data = remainder(data);

							d = parseInt(data); // Detail
							data = remainder(data);

							mintage = parseInt(data); // May be negative

							if (serial == 6 && a == 0 && b == 7 && c == 17)
							{
								LOGGER.fine("xxx");
							}

							// c is a year code, not a calendar year. issue.getYear turns it into
							// the year that CoinFactory.getOrCreate combines with detail d, and
							// the result finds the variant an EXI record added under the same key.
							e = issue.getYear(c);
							ce = getCoin(issue, a, b).getEntry(CoinFactory.getOrCreate(e, d));

							// For an ordinary variant, a negative mintage means unknown and is
							// replaced by LongFormatter.UNKNOWN_VALUE. For a variant that its EXI
							// record marked KMS, the negative value is kept, so -1 stays -1.
							if (mintage < 0 && !ce.isCollectorsSetOnly())
							{
								mintage = LongFormatter.UNKNOWN_VALUE;
							}
							
							ce.setMintage(mintage);
							
							break;
							
						case "CPC":

							a = parseInt(data); // Coin set
							data = remainder(data);

							b = parseInt(data); // Coin index
							data = remainder(data);

							c = parseInt(data); // Year
							data = remainder(data);

							d = parseInt(data); // Detail
							data = remainder(data);

							lang = parseInt(data);
							data = remainder(data);

							e = issue.getYear(c);

							key = "cpc$" + serial + "$coinset$" + a + "$coin$" + b + "$year$" + c + "$detail$" + d;
							Translations.addTranslation(key, lang, data);

							if (lang == 0)
							{
								getCoin(issue, a, b).getEntry(CoinFactory.getOrCreate(e, d)).setNameKey(key);
							}
							
							break;
							
						case "CSF": // Small flag image
							data = "resources/images/small_flags/" + data;
							// The small flag becomes the issue's back image and the grey one its
							// edge image; linkVariantsToGroups copies these two onto each
							// ProductGroup as image and thumbnail.
							issue.setBackImage(new Image("file:" + data));
							break;
							
						case "GSF": // Small flag image (grey)
							data = "resources/images/small_flags_grey/" + data;
							issue.setEdgeImage(new Image("file:" + data));
							break;
							
						case "FLA": // Animated flag image
							data = data.replace("pics\\", "resources/images/animated_flags/");
							issue.setFrontImage(new Image("file:" + data));
							break;
							
						case "EXI": // Existence of a coin variant

							a = parseInt(data); // Coin set
							data = remainder(data);

							b = parseInt(data); // Coin index
							data = remainder(data);

							c = parseInt(data); // Year
							data = remainder(data);

							d = parseInt(data); // Detail
							data = remainder(data);

							t = data; // Edition

							// Fields: coin set, coin index, year code, detail, edition tag. The
							// year code is resolved once here for the variant, while the
							// translation key below keeps the raw code c.
							e = issue.getYear(c);
							
							// Only in additional mode is the highest year tracked, and it sets the
							// upper bound of the year loop in buildCatalog. The year is also
							// stored on the coin, which needs coin index 8 or higher for the cast.
							if (additionalCoins)
							{
								if (e > latestYear)
								{
									latestYear = e;
								}
								
								twoEuroCoin = (TwoEuroCoin) getCoin(issue, a, b);
								twoEuroCoin.setYear(e);
							}
							
							// Add coin to current coin set

							ce = new CollectionItem(getCoin(issue, a, b));
							ce.setCoin(CoinFactory.getOrCreate(e, d));

							// "KMS" is the only edition tag that changes anything here. It marks
							// the variant as collectors-set only, which COP records check when a
							// mintage is negative.
							if ("KMS".equals(t))
							{
								ce.setCollectorsSetOnly(true);
							}
							
							// The year-specific detail text wins when Translations already has a
							// default translation for it, so STP records must come before the EXI
							// records that use them. Otherwise the general STA key is used.
							// Example: serial 2, set 0, detail 1 and year code 5 give
							// "detailYear$2$coinset$0$detail$1$year$5".
							key = "detailYear$" + serial + "$coinset$" + a + "$detail$" + d + "$year$" + c;
							
							if (Translations.hasDefaultTranslation(key))
							{
								ce.setBaseNameKey(key);
							}
							else
							{
								ce.setBaseNameKey("detailGeneral$" + serial + "$coinset$" + a + "$detail$" + d);
							}
							
							coin = getCoin(issue, a, b);
							// Values are stored in euros, so a coin value of 50 cents gives 0.5;
							// the collectors value starts equal to the nominal value.
							ce.setNominalValue(coin.getValue() / 100.0);
							ce.setCollectorsValue(coin.getValue() / 100.0);
							
							// The first variant of a coin is preceded by an "unknown" variant
							if (coin.getEntries().size() == 0)
							{
								// The first EXI record for a coin also inserts an "UNKNOWN"
								// variant keyed by CoinFactory.getDefault(), so that entry comes
								// before the coin's real variants. Later EXI records find the list
								// non-empty and skip this step.
								CollectionItem unknown = new CollectionItem(getCoin(issue, a, b));
								unknown.setCoin(CoinFactory.getDefault());
								
								unknown.setBaseNameKey("UNKNOWN");
								unknown.setNominalValue(coin.getValue() / 100.0);
								unknown.setCollectorsValue(coin.getValue() / 100.0);
								
								coin.addEntry(unknown.getCoin(), unknown);
							}
							
							coin.addEntry(ce.getCoin(), ce);
							
							break;
							
						case "RBP":

							a = parseInt(data); // Coin set
							data = remainder(data);

							b = parseInt(data); // Coin index
							data = remainder(data);

							c = parseInt(data); // First year
							data = remainder(data);

							d = parseInt(data); // Last year
							data = remainder(data);

							e = parseInt(data);
							
							// Both years are converted from year codes, except that a last year of
							// -1 is kept as -1. The CachedImage uses the denomination of coin
							// index b and picture number e.
							c = issue.getYear(c);
							d = (d == -1) ? -1 : issue.getYear(d);

							coin = getCoin(issue, a, b);
							coin.addExtra(new CachedImage(denominationFromIndex(b), e, c, d));
							
							break;
							
						case "DIS": // Country name for display

							lang = parseInt(data);
							data = remainder(data);

							key = "displaycountry$" + serial;

							Translations.addTranslation(key, lang, data);

							// The display name translation is stored in every mode, but only a
							// create-mode pass links language 0 to the issue; COU and CST follow
							// the same rule.
							if (createMissing && lang == 0)
							{
								issue.setOriginKey(key);
							}
							
							break;
							
						case "COU": // Country name
							lang = parseInt(data);
							data = remainder(data);

							key = "country$" + serial;
							Translations.addTranslation(key, lang, data);
							if (createMissing && lang == 0)
							{
								issue.setTitleKey(key);
							}
							break;
							
						case "CST": // Coinset name

							a = parseInt(data);
							data = remainder(data);
							
							lang = parseInt(data);
							data = remainder(data);
							
							// Example key for serial 2, coin set 1: "country$2$coinset$1", which
							// extends the COU key of the same country.
							key ="country$" + serial +  "$coinset$" + a;
							Translations.addTranslation(key, lang, data);
							
							// Coin sets are added in record order, and that position is the coin
							// set number that getCoinSet, getCoin and all later records use. The
							// language 0 CST records of a country must therefore appear in set
							// order 0, 1, 2 and so on.
							if (createMissing && lang == 0)
							{
								group = new CoinTypeGroup();
								group.setEncodedName(key);
								issue.addPart(group);
							}
							
							break;

						case "LAN": // Language name

							lang = parseInt(data);
							data = remainder(data);

							Translations.addTranslation("LANGUAGE_NAME", lang, data);
							Language.setLanguageName(Language.fromCode(lang), data);
							
							break;
							
						case "TIT":	// Main window title

							lang = parseInt(data);

							data = remainder(data);

							Translations.addTranslation("TITLE_HEADER", lang, data);

							break;
							
						case "KEY":	// Translation key value pair in the last used language

							// KEY records carry no language field. They use lang from the most
							// recent record that parsed one, so they must follow a record in the
							// intended language.
							c = data.length();

							key = firstToken(data);

							// firstToken returns the whole text when there is no space, so equal
							// lengths mean the record has a key but no value, and the value
							// becomes empty; "KEY OK" stores "" under "OK".
							if (key.length() == c)
							{
								t = "";
							}
							else
							{
								t = remainder(data);
							}

							// The section sign stands for a double quote in the file and is
							// replaced by one before storing.
							if (t.indexOf("\u00a7") >= 0)
							{
								t = t.replace("\u00a7", "\"");
							}

							Translations.addTranslation(key, lang, t);

							if ("PAGE".equals(key))
							{
								// A PAGE key is also copied to PAGE1 through PAGE10 with the page
								// number appended, so the value "Page" gives "Page - 3" under
								// PAGE3. These keys match the "PAGE" + n names that buildCatalog
								// gives to denomination sub-pages.
								for (b = 1; b <= 10; b++) // Max 10 pages
								{
									Translations.addTranslation(key + b, lang, t + " - " + b);
								}
							}

							break;
							
						case "STA": 	// General detail text of a coin set
							
							a = parseInt(data); // Coin set
							data = remainder(data);
							
							b = parseInt(data); // Detail
							data = remainder(data);
							
							lang = parseInt(data); // Language
							data = remainder(data);
							
							// The key matches the fallback that EXI records build, so this general
							// text applies to every year of the detail unless a year has its own
							// STP text.
							Translations.addTranslation("detailGeneral$" 
								+ serial + "$coinset$" + a + "$detail$" + b, lang, data);
							
							break;
							
						case "STP": 	// Detail text of a coin set for a specific year
							
							a = parseInt(data); 		// Coin set
							data = remainder(data);
							
							b = parseInt(data); 		// Detail
							data = remainder(data);
							
							c = parseInt(data); 		// Year
							data = remainder(data);
							
							lang = parseInt(data); 		// Language
							data = remainder(data);
							
							// Keyed by the raw year code c, the same form that EXI records test
							// with Translations.hasDefaultTranslation.
							Translations.addTranslation("detailYear$" 
								+ serial + "$coinset$" + a + "$detail$" + b + "$year$" + c, lang, data);

							break;
							
						case "MCI":		// Mint city
							lang = parseInt(data); // Language
							data = remainder(data);
							
							// serial here is the number from the last MIN record, and country is
							// the mint country that record created.
							key ="mintcity$" + serial;

							if (lang == 0)
							{
								country.setDescriptionKey(key);
							}
							
							Translations.addTranslation(key, lang, data);
							
							break;
							
						case "MIN":		// Mint index
							
							serial = parseInt(data);
							// Each MIN starts a new mint country. The following MCO, MCI, MMA and
							// MNA records apply to it until the next MIN, or until an MRE record
							// replaces the working country.
							country = new Country();
							countriesByNumber.put(serial, country);
							break;
							
						case "MMA":		// Mint mark
							
							a = parseInt(data); // Mark index
							data = remainder(data);
							
							lang = parseInt(data); // Language
							data = remainder(data);
							
							// The mark index a appears only in the key. A label's position in the
							// list comes from record order, and MRE records pick labels by that
							// position, so marks must be listed in index order.
							key = "mint$" + serial + "$mark$" + a;

							if (lang == 0)
							{
								MintMark label = new MintMark(key);
								country.getLabels().add(label);
							}
							
							Translations.addTranslation(key, lang, data);
							
							break;
							
						case "MNA":		// Mint name
							
							lang = parseInt(data); // Language
							data = remainder(data);
							
							key ="mint$" + serial;

							if (lang == 0)
							{
								country.setNameKey(key);
							}
							
							Translations.addTranslation(key, lang, data);
							
							break;
							
						case "MOT":		// Motif name
							
							a = parseInt(data);
							data = remainder(data);

							b = parseInt(data);
							data = remainder(data);

							lang = parseInt(data);
							data = remainder(data);

							key = "motif$" + serial + "$coinset$" + a + "$coin$" + b;
							Translations.addTranslation(key, lang, data);
							
							if (lang == 0)
							{
								getCoin(issue, a, b).addName(key);
							}
							
							break;
							
						case "MOX":	// Additional motif name

							a = parseInt(data);
							data = remainder(data);

							b = parseInt(data);
							data = remainder(data);

							lang = parseInt(data);
							data = remainder(data);

							coin = getCoin(issue, a, b);

							// For language 0 the index is the name count before adding, which is
							// the name this record adds. For other languages it is count - 1, the
							// name added most recently. Example: a coin with one name from MOT
							// gets "...$motif$1" from a language 0 MOX, and a following language 1
							// MOX reuses index 1, so translations must follow their language 0
							// record before the next MOX.
							if (lang == 0)
							{
								d = coin.getNameCount();
							}
							else
							{
								d = coin.getNameCount() - 1;
							}

							key = "additional_motif$" + serial + "$coinset$" + a + "$coin$" + b + "$motif$"
									+ d;
							Translations.addTranslation(key, lang, data);
							
							if (lang == 0)
							{
								coin.addName(key);
							}
							else
							{
								LOGGER.fine(key);
							}

							break;
							
						case "MOY":	// Year range of a coin

							a = parseInt(data);
							data = remainder(data);

							b = parseInt(data);
							data = remainder(data);

							c = parseInt(data);
							data = remainder(data);

							d = parseInt(data);
							data = remainder(data);

							e = issue.getYear(c);
							// Start and end are year codes converted to years; an end of -1 is
							// passed on unchanged.
							f = (d == -1) ? -1 : issue.getYear(d);

							getCoin(issue, a, b).addYearRange(e, f);

							break;
							
						case "MRE":		// Release information

							a = parseInt(data);
							data = remainder(data);

							b = parseInt(data);
							data = remainder(data);

							c = parseInt(data);
							data = remainder(data);

							d = parseInt(data);		// Country
							data = remainder(data);
							// Looks up the mint country by its MIN number and also replaces the
							// working country, so any mint records after this one apply to the
							// looked-up country.
							country = countriesByNumber.get(d);

							d = parseInt(data);		// Label
							data = remainder(data);

							release = new Release();

							release.setStartYear(a);
							release.setEndYear(b);
							release.setVariant(Variant.fromValue(c));
							release.setCountry(country);
							// d is reused as the label position in that country's MMA list, so the
							// country must be known from a MIN record and the label position must
							// exist.
							release.setTag(country.getLabels().get(d));

							issue.addLot(release);
							
							break;
							
						case "OMM":		// Mint mark name

							lang = parseInt(data); // Language
							data = remainder(data);

							key = "om_mark$" + serial;

							if (lang == 0)
							{
								// mint is the one created by the last OMI record, so OMM, OMT and
								// MEA must follow it.
								mint.setNameKey(key);
							}

							Translations.addTranslation(key, lang, data);

							break;
							
						case "OMA":		// Mint edition data

							a = parseInt(data);
							data = remainder(data);

							b = parseInt(data);
							data = remainder(data);

							c = parseInt(data);
							data = remainder(data);

							edition = new Edition();

							edition.setStartYear(a);
							edition.setEndYear(b);
							edition.setVariant(Variant.fromValue(c));
							// The last field is an OMI number; an unknown number gives null from
							// HashMap.get, which becomes the edition's mint.
							edition.setMint(mintsByNumber.get(parseInt(data)));

							issue.addEdition(edition);

							break;
							
						case "OMI":		// Mint mark index

							serial = parseInt(data);
							mint = new Mint();
							// Each OMI starts a new mint and registers it for OMA lookups; serial
							// now holds the OMI number for the OMM and MEA keys.
							mintsByNumber.put(serial, mint);
							break;
							
						case "OMT":		// Mint mark type

							mint.setEngraverType(EngraverType.fromCode(parseInt(data)));
							break;
							
						case "MEM": 	// General country mint comment
							
							issue.setEuMembership(data);
							
							break;
							
						case "MEA": 	// Meaning of a mint mark
							
							lang = parseInt(data); // Language
							data = remainder(data);
							
							key ="om_meaning$" + serial;

							if (lang == 0)
							{
								mint.setDescriptionKey(key);
							}
							
							Translations.addTranslation(key, lang, data);
							
							break;
							
						case "ARE": // Area
							// Area is the only record here parsed as a decimal number; population
							// is read as an int.
							issue.setArea(parseDouble(data));
							break;
							
						case "POP":
							issue.setPopulation(parseInt(data));
							break;
							
						case "YEA":

							a = parseInt(data);

							// Only a first field of 0 is handled: "YEA 0 5 2007" calls
							// issue.linkYearCode(5, 2007). Records with any other first value are
							// ignored.
							if (a == 0)
							{
								data = remainder(data);
								b = parseInt(data);
								data = remainder(data);
								issue.linkYearCode(b, parseInt(data));
							}
							break;
							
						//
						// SME version file
						//
						
						case "VID": // Version id
							// VID creates the version object and registers it. VNO and VDA fill
							// the object created last, so VID must come first.
							version = new VersionInfo();
							version.setVersionId(parseInt(data));
							AppSettings.setCurrentItem(version);
							break;
						case "VNO": // Version number
							version.setVersionNumber(data);
							LOGGER.info("Version number from sme_version.dat file: " + data);
							break;
						case "VDA": // Release date
							version.setDateId(parseInt(data));
							break;
						
						case "SCO":

							a = parseInt(data);
							data = remainder(data);

							b = parseInt(data);
							data = remainder(data);

							// SCO marks an additional coin as halved, and SPE below marks one as
							// starred; buildCatalog and linkVariantsToGroups sort additional coins
							// by these two flags.
							twoEuroCoin = (TwoEuroCoin) getCoin(issue, a, b);
							twoEuroCoin.setHalved(true);
							
							break;
							
						case "SPE":

							a = parseInt(data);
							data = remainder(data);

							b = parseInt(data);
							data = remainder(data);

							twoEuroCoin = (TwoEuroCoin) getCoin(issue, a, b);
							twoEuroCoin.setStarred(true);
							
							break;
						
						default:
							break;
					}
				}
			}
			// The finally block closes the reader a second time, which has no effect on a
			// BufferedReader that is already closed.
			reader.close();
		}
		catch (Exception ex)
		{
			// Any exception, such as a number format error, a null working object or a bad index,
			// stops reading at that line. Everything applied from earlier records stays in the
			// catalog and the translations.
			LOGGER.severe("An error occured during file handling: " + ex);
			ex.printStackTrace();
		}
		finally
		{
			closeQuietly(reader);
		}

		LOGGER.info("... reading data file " + fileName + " done.");
	}

	/**
	 * Closes a file that is read or written, if it was opened; an error on closing is ignored
	 */
	private static void closeQuietly(Closeable file)
	{
		try
		{
			if (file != null)
			{
				file.close();
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * For additional coins the coin set number is ignored, and the issue's parent group, created
	 * by the LPI record for coin index 8, is returned. Otherwise the number is a position in the
	 * issue's list of coin sets.
	 */
	private CoinTypeGroup getCoinSet(Issue issue, int coinSetSerial, boolean additionalCoins)
	{
		CoinTypeGroup cst = null;

		if (additionalCoins)
		{
			cst = issue.getParent();
		}
		else
		{
			cst = issue.getItems().get(coinSetSerial);
		}

		return cst;
	}

	/**
	 * Indices 0 to 7 select a regular coin in coin set coinSetSerial. Higher indices select from
	 * the parent group at index - 8 and ignore the coin set, so index 10 returns the third
	 * additional coin.
	 */
	private CoinType getCoin(Issue issue, int coinSetSerial, int coinIndex)
	{
		CoinType coin = null;

		if (coinIndex > 7)
		{
			coin = issue.getParent().getCoinTypes().get(coinIndex - 8);
		}
		else
		{
			coin = issue.getItems().get(coinSetSerial).getCoinTypes().get(coinIndex);
		}

		return coin;
	}

	/**
	 * Maps a coin index to its face value in cents: 0 to 6 give 1, 2, 5, 10, 20, 50 and 100. Every
	 * other value, including negatives and the additional indices, gives 200.
	 */
	private int denominationFromIndex(int i)
	{
		int b = 0;

		switch (i)
		{
		case 0:
			b = 1;
			break;
		case 1:
			b = 2;
			break;
		case 2:
			b = 5;
			break;
		case 3:
			b = 10;
			break;
		case 4:
			b = 20;
			break;
		case 5:
			b = 50;
			break;
		case 6:
			b = 100;
			break;
		default:
			b = 200; // 2 Euro and any other index
		}
		return b;
	}

	/**
	 * Only the first space-separated token is parsed, so "12 0 Text" gives 12. An empty first
	 * token, as with a leading space, makes Integer.valueOf throw NumberFormatException, which
	 * ends the calling read.
	 */
	private int parseInt(String data1)
	{
		int dd = -1;

		if (data1.indexOf(" ") >= 0)
		{
			data1 = data1.substring(0, data1.indexOf(" "));
		}

		dd = Integer.valueOf(data1);

		return dd;
	}

	/**
	 * Uses the same token rule as parseInt, so "1.5 x" gives 1.5; Double.valueOf expects a dot as
	 * the decimal point.
	 */
	private double parseDouble(String data1)
	{
		double dd = -1;

		if (data1.indexOf(" ") >= 0)
		{
			data1 = data1.substring(0, data1.indexOf(" "));
		}

		dd = Double.valueOf(data1);

		return dd;
	}
	
	private String firstToken(String data1)
	{
		if (data1.indexOf(" ") >= 0)
		{
			data1 = data1.substring(0, data1.indexOf(" "));
		}
		return data1;
	}
	
	private int boolToInt(boolean b)
	{
		int i = 0;
		if (b)
		{
			i = 1;
		}
		return i;
	}

	/**
	 * Only 1 maps to true; 0, 2 and -1 all give false.
	 */
	private boolean intToBool(int i)
	{
		boolean b = false;
		if (i == 1)
		{
			b = true;
		}
		return b;
	}
	
	/**
	 * Returns the text after the first space. With no space, indexOf gives -1 and the whole text
	 * comes back: remainder("5") is "5". A record that lacks a trailing field therefore makes the
	 * next parse read the last field again.
	 */
	private String remainder(String data1)
	{
		data1 = data1.substring(data1.indexOf(" ") + 1, data1.length());
		return data1;
	}

	/**
	 * Builds the display pages from the countries: one page per denomination, with coin j of each
	 * coin set placed on sub-page i for coin set i, then one commemorative page of year groups. It
	 * then registers all pages and adds country names by code. Each coin set must hold at least
	 * eight coin types, since j runs from 0 to 7 over every set.
	 */
	public void buildCatalog(Catalog theCollection)
	{
		// Clearing first lets the method run again, as readUserData does, without adding a second
		// set of pages.
		theCollection.clearIssues(); // Just in case

		addDenominations(theCollection);
		// j counts pages in the order addDenominations adds them, so it equals the coin index that
		// denominationFromIndex maps: page 0 is 1 cent and takes coin 0, page 7 is 2 euro and
		// takes coin 7.
		int j = 0;
		for (CoinValue denomination : theCollection.getIssues())
		{
			denomination.setFrontImage(Theme.EUROPE_FLAG_ANIMATED);
			denomination.setBackImage(Theme.EUROPE_SMALL_FLAG);
			denomination.setEdgeImage(Theme.EUROPE_GREY_SMALL_FLAG);

			for (Issue country : theCollection.getCountries())
			{
				int i = 0;
				for (CoinTypeGroup group : country.getItems())
				{
					// Add a page when there is none yet for this coin set index
					if (i + 1 > denomination.getItems().size())
					{
						CoinTypeGroup page = new CoinTypeGroup();
						page.setEncodedName("PAGE" + (i + 1));
						denomination.addPart(page);
					}

					// Example: the first country with two coin sets creates PAGE1 and PAGE2 on
					// each denomination page, and a later country with three adds PAGE3. The
					// number of sub-pages is therefore the largest coin set count of any country.
					denomination.getItems().get(i).addCoinType(group.getCoinTypes().get(j));

					i++;
				}

			}
			j++;
		}

		// The commemorative page uses the 2 euro value 200 and the ADDITIONAL_COINS key, the same
		// name LPI gives to each country's parent group.
		CoinValue additional = new CoinValue(200);
		additional.setValueKey("ADDITIONAL_COINS");
		additional.setCommemorative(true);

		additional.setFrontImage(Theme.EUROPE_FLAG_ANIMATED);
		additional.setBackImage(Theme.EUROPE_SMALL_FLAG);
		additional.setEdgeImage(Theme.EUROPE_GREY_SMALL_FLAG);

		CoinTypeGroup yearGroup = null;

		// Years run from latestYear down to 2004, so the newest groups come first. If no
		// additional coins were read, latestYear is 0 and the page has no groups.
		for (int i = latestYear; i >= 2004; i--)
		{
			for (int n = 0; n <= 2; n++)
			{
				// Each year gets three passes, and each pass makes at most one group shared by all
				// countries, filled in country order; for 2010 the groups are named "2010*",
				// "2010/2" and "2010".
				yearGroup = null;

				for (Issue country : theCollection.getCountries())
				{
					if (country.getParent() != null)
					{
						for (CoinType coin : country.getParent().getCoinTypes())
						{
							TwoEuroCoin twoEuroCoin = (TwoEuroCoin) coin;

							if (twoEuroCoin.getYear() == i)
							{
								// && binds tighter than ||, so pass 0 takes starred coins and,
								// when the same-motif setting is on, also proof coins. Passes 1
								// and 2 leave out proof coins under that setting, so each proof
								// coin lands only in pass 0.
								if (n == 0 && (twoEuroCoin.isStarred() || InstanceHolder.get().isSameMotif() && twoEuroCoin.isProof()))
								{
									if (yearGroup == null)
									{
										yearGroup = new CoinTypeGroup();
										yearGroup.setName(i + "*");
									}
									yearGroup.addCoinType(twoEuroCoin);

								}
								else if (n == 1 && twoEuroCoin.isHalved()
										&& !(InstanceHolder.get().isSameMotif() && twoEuroCoin.isProof()))
								{

									if (yearGroup == null)
									{
										yearGroup = new CoinTypeGroup();
										yearGroup.setName(i + "/2");
									}
									yearGroup.addCoinType(twoEuroCoin);
								}
								else if (n == 2 && !twoEuroCoin.isStarred() && !twoEuroCoin.isHalved()
										&& !(InstanceHolder.get().isSameMotif() && twoEuroCoin.isProof()))
								{

									if (yearGroup == null)
									{
										yearGroup = new CoinTypeGroup();
										yearGroup.setName(i + "");
									}
									yearGroup.addCoinType(twoEuroCoin);
								}
							}
						}
					}
				}

				// An empty pass adds nothing, so a year without halved coins gets no "/2" group.
				if (yearGroup != null)
				{
					additional.addPart(yearGroup);
				}
			}
		}

		// Add additional commemoratives page
		theCollection.addIssue(additional);

		// Register the denomination pages
		Utils.clearCoinValues();
		// Every page, the commemorative one included, is registered with Utils after the list of
		// values was cleared.
		for (CoinValue denomination : theCollection.getIssues())
		{
			Utils.addCoinValue(denomination);
		}

		for (Issue country : theCollection.getCountries())
		{
			for (int i = 0; i < Language.values().length; i++)
			{
				Language lang = Language.values()[i];
				// Languages without a translation of the country title are skipped. For the code
				// "AT", the name is stored under "country_by_code$AT" for each language that has
				// one.
				String name = Translations.translate(lang, country.getTitleKey());
				if (name != null)
				{
					Translations.addTranslation("country_by_code$" + country.getCode(), lang.getCode(), name);
				}
			}
		}
	}

	/**
	 * For each country, gathers the variants of all coins into ProductGroup entries keyed by coin
	 * set number and variant key. Regular coins add editions with their face value. Additional
	 * coins fill the primary, secondary or tertiary slot, depending on whether they are neither,
	 * halved or starred. Each country's entry list is sorted once at the end.
	 */
	void linkVariantsToGroups(Catalog theCollection)
	{
		for (Issue country : theCollection.getCountries())
		{
			for (CoinTypeGroup category : country.getItems())
			{
				for (CoinType denomination : category.getCoinTypes())
				{
					for (CollectionItem currentCoin : denomination.getEntries())
					{
						// There is one group per coin set and variant key, so the same variant key
						// in different denominations of a set ends up in the same group.
						ProductGroup group = country.getEntry(category.getSerial(), currentCoin.getCoin());
						if (group == null)
						{
							group = new ProductGroup();
							group.setSortKey(currentCoin.getCoin());
							group.setCategory(category);
							group.setImage(country.getBackImage());
							group.setThumbnail(country.getEdgeImage());
							country.addEntry(category.getSerial(), currentCoin.getCoin(), group);
						}

						group.addEdition(currentCoin, denomination.getValue());
					}
				}
			}

			CoinTypeGroup special = country.getParent();
			if (special != null)
			{
				for (CoinType denomination : special.getCoinTypes())
				{
					for (CollectionItem currentCoin : denomination.getEntries())
					{
						if (!currentCoin.getCoin().isPlaceholder())
						{
							int index = 0;
							CoinTypeGroup category = null;
							// The first coin set that has an entry for this variant key decides
							// the group. If none has one, index stays 0 and the group is filed
							// under the first coin set, which must then exist.
							for (CoinTypeGroup candidate : country.getItems())
							{
								if (candidate.hasEntryFor(currentCoin.getCoin()))
								{
									index = candidate.getSerial();
									category = candidate;
									break;
								}
							}

							ProductGroup group = country.getEntry(index, currentCoin.getCoin());
							if (group == null)
							{
								group = new ProductGroup();
								group.setSortKey(currentCoin.getCoin());
								group.setCategory(category == null ? country.getItems().get(0) : category);
								group.setImage(country.getBackImage());
								group.setThumbnail(country.getEdgeImage());
								country.addEntry(index, currentCoin.getCoin(), group);
							}

							// The parent group holds only TwoEuroCoin objects (coin index 8 and
							// up), so the casts hold. Starred is checked before halved, so a coin
							// with both flags goes into the tertiary slot.
							if (((TwoEuroCoin) denomination).isStarred())
							{
								group.setTertiary(currentCoin);
							}
							else if (((TwoEuroCoin) denomination).isHalved())
							{
								group.setSecondary(currentCoin);
							}
							else
							{
								group.setPrimary(currentCoin);
							}
						}
					}
				}
			}

			Collections.sort(country.getEntryList());
		}
	}

	/**
	 * The order of the eight pages matters: buildCatalog takes coin j of each set for the j-th
	 * page, so this order must follow denominationFromIndex.
	 */
	private void addDenominations(Catalog theCollection)
	{
		CoinValue x = new CoinValue(1);
		x.setValueText("1 Cent");
		theCollection.addIssue(x);

		x = new CoinValue(2);
		x.setValueText("2 Cent");
		theCollection.addIssue(x);

		x = new CoinValue(5);
		x.setValueText("5 Cent");
		theCollection.addIssue(x);

		x = new CoinValue(10);
		x.setValueText("10 Cent");
		theCollection.addIssue(x);

		x = new CoinValue(20);
		x.setValueText("20 Cent");
		theCollection.addIssue(x);

		x = new CoinValue(50);
		x.setValueText("50 Cent");
		theCollection.addIssue(x);

		x = new CoinValue(100);
		x.setValueText("1 Euro");
		theCollection.addIssue(x);

		x = new CoinValue(200);
		x.setValueText("2 Euro");
		theCollection.addIssue(x);
	}

	/**
	 * Every line written here starts with '#', so all readers in this class skip the header. The
	 * two boxes give the same notice in German and in English, and the last line holds the local
	 * time of writing.
	 */
	private void writeHeader(BufferedWriter writer) throws IOException
	{
		// Write header
		writer.write("# SME data file");
		writer.newLine();
		writer.write(
				"# +----------------------------------------------------------------------------------------+");
		writer.newLine();
		writer.write(
				"# | Diese Datei wurde automatisch von ZalbeNor erzeugt. \u00c4ndern Sie diese Datei niemals! |");
		writer.newLine();
		writer.write(
				"# | Weitere Informationen zu ZalbeNor finden Sie hier: https://www.coins.example        |");
		writer.newLine();
		writer.write(
				"# +----------------------------------------------------------------------------------------+");
		writer.newLine();
		writer.write("#");
		writer.newLine();
		writer.write(
				"# +----------------------------------------------------------------------------------------+");
		writer.newLine();
		writer.write(
				"# | This file was automatically generated by ZalbeNor. Do not change it!                |");
		writer.newLine();
		writer.write(
				"# | For additional information visit: https://www.coins-en.example                         |");
		writer.newLine();
		writer.write(
				"# +----------------------------------------------------------------------------------------+");
		writer.newLine();
		writer.write("# Last change: " + LocalDateTime.now());
		writer.newLine();
	}

	/**
	 * Writing data to file user data file
	 * @param fileName
	 * @param theCollection
	 * @return true if the file was written
	 */
	public boolean writeUserData(String fileName, Catalog theCollection)
	{
		LOGGER.info("Writing user data file");

		Path filePath = Paths.get(fileName);
		BufferedWriter w = null;
		
		// unorderCommemoratives first moves the commemoratives back into the order of the main
		// data file, so the coin positions written here match those getCoin resolves when reading.
		// reorderCommemoratives restores the display order afterwards, both on success and on
		// IOException.
		try
		{
			// Perform reordering for coin writing
			unorderCommemoratives(theCollection);

			// Open the file
			w = Files.newBufferedWriter(filePath, Charset.forName("UTF8"));

			// Write header
			writeHeader(w);

			// Write general settings
			w.write("CCA " + boolToInt(InstanceHolder.get().isCommemorativeCoinsAscending()));
			w.newLine();

			// tabToIndex writes 0, 1 or 2 for three of the tabs and OVERVIEW_TAB's code for any
			// other; indexToTab reads the values back.
			w.write("CDT " + tabToIndex(InstanceHolder.get().getActiveTab()));
			w.newLine();

			w.write("CIA " + boolToInt(InstanceHolder.get().isCoinsAscending()));
			w.newLine();

			w.write("CTL " + boolToInt(InstanceHolder.get().isShowTotals()));
			w.newLine();

			w.write("DDT " + InstanceHolder.get().getDefaultTab().getValue());
			w.newLine();

			w.write("DNA " + boolToInt(InstanceHolder.get().isDisplayNumbersComplete()));
			w.newLine();

			w.write("DNU " + boolToInt(InstanceHolder.get().isHideUnknown()));
			w.newLine();

			w.write("DSC " + InstanceHolder.get().getSecondaryGroupBy().getCode());
			w.newLine();

			w.write("DSN " + InstanceHolder.get().getTertiaryGroupBy().getCode());
			w.newLine();

			// Stored inverted: 1 means set-only variants are shown, that is, hideSetOnly is false.
			w.write("DSO " + boolToInt(!InstanceHolder.get().isHideSetOnly()));
			w.newLine();

			w.write("DSV " + InstanceHolder.get().getPrimaryGroupBy().getCode());
			w.newLine();

			w.write("DVP " + InstanceHolder.get().getView().getCode());
			w.newLine();

			// The denomination records store hidden flags, the negation of each show setting; HAD
			// below does the same for the commemorative page.
			w.write("H1C " + boolToInt(!InstanceHolder.get().isShowDenom1()));
			w.newLine();

			w.write("H2C " + boolToInt(!InstanceHolder.get().isShowDenom2()));
			w.newLine();

			w.write("H5C " + boolToInt(!InstanceHolder.get().isShowDenom5()));
			w.newLine();

			w.write("H10 " + boolToInt(!InstanceHolder.get().isShowDenom10()));
			w.newLine();

			w.write("H20 " + boolToInt(!InstanceHolder.get().isShowDenom20()));
			w.newLine();

			w.write("H50 " + boolToInt(!InstanceHolder.get().isShowDenom50()));
			w.newLine();

			w.write("H1E " + boolToInt(!InstanceHolder.get().isShowDenom100()));
			w.newLine();

			w.write("H2E " + boolToInt(!InstanceHolder.get().isShowDenom200()));
			w.newLine();

			w.write("HYE " + boolToInt(InstanceHolder.get().isShowAllYears()));
			w.newLine();

			// One HIY record is written per year from 1999 to Utils.lastYear(false), for example
			// "HIY 2005 1" when that year is checked.
			int max = Utils.lastYear(false);
			for (int i = 1999; i <= max; i++)
			{
				w.write("HIY " + i + " " + boolToInt(InstanceHolder.get().isYearChecked(i, true)));
				w.newLine();
			}

			w.write("HAD " + boolToInt(!InstanceHolder.get().isShowDenom200Commemorative()));
			w.newLine();

			w.write("HMM " + InstanceHolder.get().getItemType().getCode());
			w.newLine();

			w.write("HMP " + InstanceHolder.get().getAlignment().getCode());
			w.newLine();

			w.write("ITB " + InstanceHolder.get().getSecondaryColorMode().getCode());
			w.newLine();

			// MAY holds the same-motif setting, which decides how buildCatalog groups proof coins.
			w.write("MAY " + boolToInt(InstanceHolder.get().isSameMotif()));
			w.newLine();

			w.write("MIS " + InstanceHolder.get().getCoinSide().getCode());
			w.newLine();

			w.write("NTI " + InstanceHolder.get().getTabIndex());
			w.newLine();

			w.write("PAL " + InstanceHolder.get().getPalette().getCode());
			w.newLine();

			w.write("PRO " + boolToInt(InstanceHolder.get().isGroupingEnabled()));
			w.newLine();

			w.write("RDN " + boolToInt(InstanceHolder.get().getRdn()));
			w.newLine();

			w.write("RMO " + InstanceHolder.get().getZoomLevel());
			w.newLine();

			w.write("ROW " + InstanceHolder.get().getTertiaryColorMode().getCode());
			w.newLine();

			w.write("SCA " + boolToInt(InstanceHolder.get().isCompactView()));
			w.newLine();

			w.write("SCD " + boolToInt(InstanceHolder.get().useInputDialog()));
			w.newLine();

			w.write("TAB " + InstanceHolder.get().getPrimaryColorMode().getCode());
			w.newLine();

			w.write("TCH " + boolToInt(InstanceHolder.get().isTrackChanges()));
			w.newLine();

			w.write("TCP " + InstanceHolder.get().getViewMode().getValue());
			w.newLine();

			// The date is written as an int through IntegerFormatter, and the TC2 reader turns it
			// back with IntegerFormatter.toDate.
			w.write("TC2 " + IntegerFormatter.toInt(InstanceHolder.get().getStartDate()));
			w.newLine();

			// An empty filter gives the line "USE ", only four characters long, which the reader
			// skips as too short, so the filter keeps its reset value.
			w.write("USE " + InstanceHolder.get().getFilterText());
			w.newLine();

			w.write("YTL " + boolToInt(InstanceHolder.get().isTwoDigitYears()));
			w.newLine();

			// j counts enabled countries only, so disabled ones take no position: countries that
			// are enabled, disabled and enabled are written with positions 0, -1 and 1.
			int i = 0;
			int j = 0;

			for (Issue country : theCollection.getCountries())
			{
				w.write("# " + country.getTitle());
				w.newLine();

				if (country.isDisabled()) 
				{
					w.write("CDI " + country.getNumber() + " -1");
					w.newLine();
				}
				else 
				{
					w.write("CDI " + country.getNumber() + " " + j);
					w.newLine();
					
					j++;
				}

				String desc = country.getRawDescription();
				if (desc != null)
				{
					// \R matches any line break sequence, and each one becomes '#'. The readers
					// turn every '#' back into the platform separator, so a '#' typed in the text
					// comes back as a line break.
					desc = desc.replaceAll("\\R", "#");
					w.write("COC " + desc);
					w.newLine();
				}

				i = 0;
				for (CoinTypeGroup category : country.getItems())
				{
					writeCoinSet(w, country, category, i);
					i++;
				}

				// The parent group holds the additional coins, and writeCoinSet writes nothing for
				// a country without one. Coins read in additional mode are enabled, so their
				// written index is 8 plus their position, whatever coin set index is passed.
				writeCoinSet(w, country, country.getParent(), 0);
			}

			if (theCollection.getComment() != null)
			{
				String name = theCollection.getComment().replaceAll("\\R", "#");
				w.write("CCM " + name);
				w.newLine();
			}

			// Closing here flushes the buffer before the order is restored; the second close in
			// finally has no effect.
			w.close();

			// Reset coin order changes for coin writing if necessary
			reorderCommemoratives(theCollection);

			LOGGER.info("Writing user data file done.");
			return true;
		}
		catch (IOException ex)
		{
			LOGGER.severe("Error while writing user data file: " + ex);
			ex.printStackTrace();

			// Reset coin order changes for coin writing if necessary
			reorderCommemoratives(theCollection);
		}
		finally
		{
			closeQuietly(w);
		}
		return false;
	}

	/**
	 * Write one coin set to user data file.
	 * @param w
	 * @param issue
	 * @param category
	 * @param coinSetIndex
	 * @throws IOException
	 */
	private void writeCoinSet(BufferedWriter w, Issue issue, CoinTypeGroup category, int coinSetIndex)
			throws IOException
	{
		if (category != null)
		{
			w.write("# " + category.getName());
			w.newLine();

			int k = 0; // Coin index
			String s;
			for (CoinType denomination : category.getCoinTypes())
			{
				// The sort order is the country serial that the LPI record set. It matches the
				// country's position after reindexCountries, which is how parseCoinEntry and
				// parseVariantEntry find the country again.
				int sortOrder = denomination.getSortOrder();
				// Example: the third coin (k = 2) of an enabled additional set is written as index
				// 10, which getCoin maps back to position 2 of the parent group.
				int index = (denomination.isEnabled()) ? 8 + k : k; // Coins of the additional set

				s = " " + sortOrder + " " + coinSetIndex + " " + index + " ";

				if (denomination.getNote() != null) // Single coin comment
				{
					String note = denomination.getNote().replaceAll("\\R", "#");
					w.write("CUC" + s + note);
					w.newLine();
				}

				// Write information about all coin variants
				for (CollectionItem data : denomination.getEntries())
				{
					int b = data.getCoin().getMintIndex(); // Mark of mint
					// getYearCode turns the variant's year into a year code, and parseVariantEntry
					// resolves that code with getYear when reading.
					int year = issue.getYearCode(data.getCoin().getYear());

					// The prefix of each variant record: for country 3, coin set 0, coin 2, year
					// code 5 and mint 1, the record "NUM 3 0 2 5 1 4" stores a quantity of 4.
					String entry = s + year + " " + b + " ";

					// Entries
					w.write("HID" + entry + boolToInt(data.isHidden()));
					w.newLine();
					
					w.write("NUM" + entry + data.getQuantity());
					w.newLine();
					
					w.write("NIN" + entry + data.getSwapQuantity());
					w.newLine();
					
					w.write("VAL" + entry + data.getNominalValue());
					w.newLine();
					
					w.write("VIN" + entry + data.getSwapNominalValue());
					w.newLine();
					
					w.write("VA2" + entry + data.getCollectorsValue());
					w.newLine();
					
					w.write("VI2" + entry + data.getSwapCollectorsValue());
					w.newLine();

					// A label is written only when present, so when no DUC record appears the null
					// label set by resetValues stays.
					if (data.getLabel() != null)
					{
						w.write("DUC" + entry + data.getLabel());
						w.newLine();
					}
				}
				k++;
			}
		}
		else
		{
			return;
		}
	}

	/**
	 * Loading user data file 
	 * 
	 * @see	#writeUserData(String, Catalog)
	 * @see	FileMigrator#migrateFile(String)
	 */
	final void readUserData(String fileName, Catalog theCollection)
	{
		LOGGER.info("Reading user data file " + fileName + " ...");

		// General reset
		resetValues(theCollection);
		// The order matters. Values and settings go back to defaults, and commemoratives return to
		// file order so coin indices match the written ones. reindexCountries then puts each
		// country at the position equal to its number, and that position is how every coin
		// record's country field is resolved.
		InstanceHolder.get().resetAll();
		unorderCommemoratives(theCollection);
		reindexCountries(theCollection);

		// An old .dat file is migrated to the .sme format first
		if (fileName.endsWith(".dat"))
		{
			// Files in the old format are converted by FileMigrator first. A null result means
			// migration failed, and the catalog is left in its reset state.
			LOGGER.info("Trying to load an old .dat file. Needs to be migrated to new .sme format first...");
			FileMigrator migrator = new FileMigrator();
			fileName = migrator.migrateFile(fileName);
			if (fileName == null)
			{
				LOGGER.severe("Migration failed, the file is not read.");
				return;
			}
			LOGGER.info("Migration completed.");
		}
		
		Path filePath = Paths.get(fileName);

		// Current record codes and record contents
		String key;
		String data;

		int a = 0;	// Common data variables
		int b = 0;

		// Holds the number from the last CDI record, which the next COC record uses, so each COC
		// must follow its CDI record as writeUserData writes them.
		int serial = 0;
		
		// Working entries
		SettingsEntry variantEntry;
		CollectionEntry coinEntry;

		BufferedReader reader = null;
		String u = null;
		boolean w = false;
		double dd = 0;
		// Set when the update check is due
		boolean updateDone = false;
		// Maps each written display position to the country number from the CDI records; disabled
		// countries, with position -1, are left out.
		HashMap<Integer, Integer> countryIndices = new HashMap<Integer, Integer>();
		
		try
		{
			reader = Files.newBufferedReader(filePath, Charset.forName("UTF8"));

			// Skip the byte order mark
			skipBom(reader);

			while ((data = reader.readLine()) != null)
			{
				LOGGER.fine(data);
				
				// Skip comment lines and too short lines
				if (data != null && data.length() > 4 && !data.startsWith("#"))
				{
					// Separate record into its core pieces
					key = data.substring(0, 3);
					data = data.substring(4, data.length());

					// Loop over tags expected in the user data file
					switch (key)
					{
						case "CCA":
							b = parseInt(data);
							InstanceHolder.get().setCommemorativeCoinsAscending(intToBool(b));
							break;

						case "CDT":
							b = parseInt(data);
							InstanceHolder.get().setActiveTab(indexToTab(b));
							break;

						case "CIA":
							b = parseInt(data);
							InstanceHolder.get().setCoinsAscending(intToBool(b));
							break;
							
						case "CTL":
							b = parseInt(data);
							InstanceHolder.get().setShowTotals(intToBool(b));
							break;
							
						case "DDT":
							b = parseInt(data);
							InstanceHolder.get().setDefaultTab(SettingsTab.fromValue(b));
							break;

						case "DNA":
							b = parseInt(data);
							InstanceHolder.get().setDisplayNumbersComplete(intToBool(b));
							break;
							
						case "DNU":
							b = parseInt(data);
							InstanceHolder.get().setHideUnknown(intToBool(b));
							break;
							
						case "DSC":
							b = parseInt(data);
							InstanceHolder.get().setSecondaryGroupBy(GroupingMode.fromCode(b));
							break;
							
						case "DSN":
							b = parseInt(data);
							InstanceHolder.get().setTertiaryGroupBy(GroupingMode.fromCode(b));
							break;
							
						case "DSO":	// Stored inverted
							b = parseInt(data);
							InstanceHolder.get().setHideSetOnly(!intToBool(b));
							break;
						
						case "DSV":
							b = parseInt(data);
							InstanceHolder.get().setPrimaryGroupBy(GroupingMode.fromCode(b));
							break;

						case "DVP":
							b = parseInt(data);
							InstanceHolder.get().setView(MainTab.fromCode(b));
							break;
							
						// The H records hold hidden flags, so each value is inverted into the show
						// setting.
						case "H1C":
							b = parseInt(data);
							InstanceHolder.get().setShowDenom1(!intToBool(b));
							break;
							
						case "H2C":
							b = parseInt(data);
							InstanceHolder.get().setShowDenom2(!intToBool(b));
							break;
							
						case "H5C":
							b = parseInt(data);
							InstanceHolder.get().setShowDenom5(!intToBool(b));
							break;
							
						case "H10":
							b = parseInt(data);
							InstanceHolder.get().setShowDenom10(!intToBool(b));
							break;
							
						case "H20":
							b = parseInt(data);
							InstanceHolder.get().setShowDenom20(!intToBool(b));
							break;
							
						case "H50":
							b = parseInt(data);
							InstanceHolder.get().setShowDenom50(!intToBool(b));
							break;
							
						case "H1E":
							b = parseInt(data);
							InstanceHolder.get().setShowDenom100(!intToBool(b));
							break;
							
						case "H2E":
							b = parseInt(data);
							InstanceHolder.get().setShowDenom200(!intToBool(b));
							break;
							
						case "HAD":
							b = parseInt(data);
							InstanceHolder.get().setShowDenom200Commemorative(!intToBool(b));
							break;
							
						case "HIY":	// Setting per year
							
							a = parseInt(data); // Year
							data = remainder(data);
							// "HIY 2005 0" unchecks 2005; only a second field of 1 checks the
							// year.
							w = intToBool(parseInt(data));
							
							InstanceHolder.get().setYearChecked(a, w);
							
							break;
							
						case "HMM":
							b = parseInt(data);
							InstanceHolder.get().setItemType(ViewMode.fromCode(b));
							break;
							
						case "HMP":
							b = parseInt(data);
							InstanceHolder.get().setAlignment(HeatmapPosition.fromCode(b));
							break;
							
						case "HYE":
							b = parseInt(data);
							InstanceHolder.get().setShowAllYears(intToBool(b));
							break;
							
						case "ITB":
							b = parseInt(data);
							InstanceHolder.get().setSecondaryColorMode(IconDisplayMode.fromCode(b));
							break;
							
						case "LA2":	// Second language
							b = parseInt(data);
							// LAN and LA2 also appear in the program data file, and whichever file
							// is read later sets the language last.
							Translations.setSecondLanguage(Language.fromCode(b));
							break;
							
						case "LAN":	// First language
							b = parseInt(data);
							Translations.setFirstLanguage(Language.fromCode(b));
							break;
							
						case "MAY":
							b = parseInt(data);
							InstanceHolder.get().setSameMotif(intToBool(b));
							break;
							
						case "MIS":
							b = parseInt(data);
							InstanceHolder.get().setCoinSide(PictureSide.fromCode(b));
							break;

						case "NTI":
							b = parseInt(data);
							InstanceHolder.get().setTabIndex(b);
							break;
							
						case "PAL":
							b = parseInt(data);
							InstanceHolder.get().setPalette(AlbumColor.fromCode(b));
							break;
							
						case "PRO":
							b = parseInt(data);
							InstanceHolder.get().setGroupingEnabled(intToBool(b));
							break;
							
						case "RDN":
							b = parseInt(data);
							InstanceHolder.get().setRdn(intToBool(b));
							break;
							
						case "RMO":
							b = parseInt(data);
							InstanceHolder.get().setZoomLevel(b);
							break;
							
						case "ROR":	// Older form of RMO
							b = parseInt(data);
							// ROR is the older on/off form of RMO: 1 becomes zoom level 2, and any
							// other value becomes level 1.
							if (intToBool(b))
							{
								InstanceHolder.get().setZoomLevel(2);
							}
							else
							{
								InstanceHolder.get().setZoomLevel(1);
							}
							break;
							
						case "ROW":
							b = parseInt(data);
							InstanceHolder.get().setTertiaryColorMode(IconDisplayMode.fromCode(b));
							break;

						case "SCA":
							b = parseInt(data);
							InstanceHolder.get().setCompactView(intToBool(b));
							break;
							
						case "SCD":
							b = parseInt(data);
							InstanceHolder.get().setInputDialog(intToBool(b));
							break;
							
						case "TAB":
							b = parseInt(data);
							InstanceHolder.get().setPrimaryColorMode(IconDisplayMode.fromCode(b));
							break;

						case "TCH":
							b = parseInt(data);
							InstanceHolder.get().setTrackChanges(intToBool(b));
							break;

						case "TCP":	// Settings for automatic updates
							b = parseInt(data);
							// The update interval is stored through setViewMode and read back by
							// isDue, so TCP must come before TC2, as writeUserData writes them.
							// TCH must come first too, since TC2 tests the change-tracking flag.
							InstanceHolder.get().setViewMode(UpdateInterval.fromValue(b));
							break;

						case "TC2":	// Last update check date
							b = parseInt(data);
							InstanceHolder.get().setStartDate(IntegerFormatter.toDate(b));

							// When tracking is on and a check is due, the stored date becomes
							// today and updateDone is set. From then on, NIN, VIN and VI2 records
							// are skipped, so the swap values stay equal to what NUM, VAL and VA2
							// copy into them.
							if (InstanceHolder.get().isTrackChanges() && isDue())
							{
								InstanceHolder.get().setStartDate(LocalDate.now());
								updateDone = true;
							}
							
							break;

						case "USE":
							u = data + "";
							InstanceHolder.get().setFilterText(u);
							break;

						case "YTL":
							b = parseInt(data);
							InstanceHolder.get().setTwoDigitYears(intToBool(b));
							break;
					
						case "COC":	// Country comment of the last CDI country
							theCollection.getCountries().get(serial)
									.setRawDescription(data.replaceAll("#", System.getProperty("line.separator")));
							break;
							
						case "CCM":	// Comment on collection
							theCollection.setComment(data.replaceAll("#", System.getProperty("line.separator")));
							break;
							
						case "CDI":	// Country index entry
							
							serial = parseInt(data); // Number in main data file
							data = remainder(data);

							a = parseInt(data); // Position, -1 when disabled

							if (a != -1)
							{
								// Example: "CDI 5 0" and "CDI 2 1" give {0→5, 1→2}, so
								// reorderCountries places country 5 first and country 2 second.
								countryIndices.put(a, serial);
							}
							
							break;
							
						case "CUC":	// Comment on single coin

							// Comment records address a coin without year or mint; parseCoinEntry
							// returns that coin together with the rest of the line as text.
							coinEntry = parseCoinEntry(data, theCollection);

							String text = coinEntry.getValue();
							text = text.replaceAll("#", System.getProperty("line.separator"));

							coinEntry.getCoin().setNote(text);
							break;
						
						case "DUC":	// Label of a coin variant

							variantEntry = parseVariantEntry(data, theCollection);
							
							text = variantEntry.getValue();
							
							// A variant reference that matches no variant gives a null item, and
							// the record is then ignored.
							if (variantEntry.getItem() != null)
							{
								variantEntry.getItem().setLabel(text);
							}

							break;
							
						case "HID":	// Hidden information

							variantEntry = parseVariantEntry(data, theCollection);
							
							b = parseInt(variantEntry.getValue());
							
							if (variantEntry.getItem() != null)
							{
								variantEntry.getItem().setHidden(intToBool(b));
							}
							
							break;
							
						case "NUM":	// Quantity

							variantEntry = parseVariantEntry(data, theCollection);
							
							b = parseInt(variantEntry.getValue());
							
							if (variantEntry.getItem() != null)
							{
								// NUM also sets the swap quantity, which a following NIN record
								// replaces unless an update check was due; the writer puts NUM
								// before NIN for each variant.
								variantEntry.getItem().setQuantity(b);
								variantEntry.getItem().setSwapQuantity(b);
							}
							
							break;
							
						case "NIN":	// Swap quantity

							variantEntry = parseVariantEntry(data, theCollection);
							
							b = parseInt(variantEntry.getValue());
							
							if (!updateDone && variantEntry.getItem() != null) 
							{
								variantEntry.getItem().setSwapQuantity(b);
							}
							
							break;
							
						case "VAL":	// Nominal value

							variantEntry = parseVariantEntry(data, theCollection);
							
							dd = parseDouble(variantEntry.getValue());
							
							if (variantEntry.getItem() != null)
							{
								// This pairs with VIN the way NUM pairs with NIN: VAL also sets
								// the swap nominal value, which a later VIN replaces unless
								// updateDone is set. VA2 and VI2 follow the same pattern.
								variantEntry.getItem().setNominalValue(dd);
								variantEntry.getItem().setSwapNominalValue(dd);
							}
							
							break;
							
						case "VI2":	// Swap collectors value

							variantEntry = parseVariantEntry(data, theCollection);
							
							dd = parseDouble(variantEntry.getValue());
							
							if (!updateDone) // Skipped when the update check was due
							{
								if (variantEntry.getItem() != null)
								{
									variantEntry.getItem().setSwapCollectorsValue(dd);
								}
							}
							
							break;
							
						case "VIN":	// Swap nominal value

							variantEntry = parseVariantEntry(data, theCollection);
							
							dd = parseDouble(variantEntry.getValue());
							
							if (!updateDone) // Skipped when the update check was due
							{
								if (variantEntry.getItem() != null)
								{
									variantEntry.getItem().setSwapNominalValue(dd);
								}
							}
							
							break;
							
						case "VA2":	// Collectors value

							variantEntry = parseVariantEntry(data, theCollection);
							
							dd = parseDouble(variantEntry.getValue());
							
							if (variantEntry.getItem() != null)
							{
								variantEntry.getItem().setCollectorsValue(dd);
								variantEntry.getItem().setSwapCollectorsValue(dd);
							}
							
							break;
						
						default:
							break;
					}
				}
			}
			reader.close();
			
			// This runs only after all coin records, because those records use the file order that
			// unorderCommemoratives restored.
			reorderCommemoratives(theCollection);
			
			// Without any CDI positions, the countries keep the number order that reindexCountries
			// gave them.
			if (countryIndices.size() > 0)
			{
				reorderCountries(theCollection, countryIndices);
			}
			
			// Build the commemorative groups under the collection's same-motif setting
			buildCatalog(theCollection);
			// When a .dat file was converted, the stored path is the migrated name.
			theCollection.setFilePath(fileName);
			// Reading went through ordinary setters, so all change flags are cleared to mark the
			// loaded state as unmodified.
			resetFlags(theCollection);
		}
		catch (Exception ex)
		{
			// On any exception reading stops. Records read before it stay applied, but reordering,
			// buildCatalog, setting the file path and resetting the flags are all skipped.
			LOGGER.severe("An error occured during file handling: " + ex);
			ex.printStackTrace();
		}
		finally
		{
			closeQuietly(reader);
		}

		LOGGER.info("Reading user data file " + fileName + " done.");
	}

	/**
	 * For each country's additional coins, a coin that follows a halved coin with the same first
	 * year, and is not starred itself, is moved with moveCoinType(i - 1, i). The halved coin is
	 * then marked uncirculated, and unorderCommemoratives looks for that flag.
	 */
	private void reorderCommemoratives(Catalog theCollection)
	{
		LOGGER.info("Changing coin order of commemorative coins if necessary...");
		for (Issue pt : theCollection.getCountries())
		{
			CoinTypeGroup c = pt.getParent();
			TwoEuroCoin previous = null;
			TwoEuroCoin current;
			if (c != null)
			{
				for (int i = 0, n = c.getCoinTypes().size(); i < n; i++)
				{
					current = (TwoEuroCoin) c.getCoinTypes().get(i);
					// After a move, current is set to the halved coin, so the next coin is
					// compared with it again. Example: [A halved, first year 2015; B, first year
					// 2015] leads to moveCoinType(0, 1) and A being flagged.
					if (previous != null
							&& !current.isStarred()
							&& previous.isHalved()
							&& previous.getFirstYear() == current.getFirstYear())
					{
						c.moveCoinType(i-1, i);
						
						current = previous;
						current.setUncirculated(true);
					}
					previous = current;
				}
			}
		}
		LOGGER.info("... changing coin order of commemorative coins finished.");
	}
	
	/**
	 * For each coin flagged by reorderCommemoratives, clears the flag and calls moveCoinType(i -
	 * 1, i) at its position. writeUserData and readUserData both call it first, so that coin
	 * positions follow the data file order.
	 */
	private void unorderCommemoratives(Catalog theCollection)
	{
		LOGGER.info("Changing back coin order of commemorative coins for saving if necessary...");
		for (Issue pt : theCollection.getCountries())
		{
			CoinTypeGroup c = pt.getParent();
			if (c != null)
			{
				for (int i = 0, n = c.getCoinTypes().size(); i < n; i++)
				{
					TwoEuroCoin current = (TwoEuroCoin) c.getCoinTypes().get(i);
					if (current.isUncirculated())
					{
						current.setUncirculated(false);
						c.moveCoinType(i-1, i);
					}
				}
			}
		}
		LOGGER.info(".. changing back coin order of commemorative coins for saving finished.");
	}
	
	/**
	 * Rebuilds the country list. Positions 0, 1, 2 and so on are looked up in countryIndices, and
	 * each country found is enabled and appended; the first missing position ends that part. All
	 * remaining countries follow as disabled, in their previous order. Utils' item list is rebuilt
	 * in the same order, and every page refreshes its parts.
	 */
	private void reorderCountries(Catalog theCollection, HashMap<Integer, Integer> countryIndices)
	{
		ArrayList<Issue> cObsolete = theCollection.getCountries();
		theCollection.clearCountries();
		Utils.clearItems();
		
		int k = cObsolete.size();

		for (int i = 0; i < k; i++)
		{
			// Positions must run from 0 without gaps; a gap ends the enabled part, and countries
			// listed after the gap end up disabled.
			Integer j = countryIndices.get(i);
			
			if (j == null) // All enabled countries found
			{
				break;
			}
			else
			{
				Issue c = null;
				for (Issue candidate : cObsolete)
				{
					if (candidate.getNumber() == j)
					{
						c = candidate;
						break;
					}
				}
				c.setDisabled(false);
				theCollection.addCountry(c);
				Utils.addItem(c);
				cObsolete.remove(c);
			}
		}

		for (Issue c : cObsolete)
		{
			c.setDisabled(true);
			theCollection.addCountry(c);
			Utils.addItem(c);
		}
		
		for (CoinValue page : theCollection.getIssues())
		{
			page.refreshParts();
		}
	}

	/**
	 * Puts the country numbered i at position i for i = 0, 1, 2 and so on, which is how
	 * getCountries().get(n) in the record parsers finds country n. The numbers must run from 0 to
	 * the country count minus 1.
	 */
	private void reindexCountries(Catalog theCollection)
	{
		ArrayList<Issue> cObsolete = theCollection.getCountries();
		theCollection.clearCountries();
		
		int k = cObsolete.size();

		for (int i = 0; i < k; i++)
		{
			Issue c = null;
			for (Issue candidate : cObsolete)
			{
				if (candidate.getNumber() == i)
				{
					c = candidate;
					break;
				}
			}
			theCollection.addCountry(c);
			cObsolete.remove(c);
		}
	}

	/**
	 * Parse the coin reference at the start of a user data record
	 * @param data
	 * @param theCollection
	 * @return
	 */
	private CollectionEntry parseCoinEntry(String data, Catalog theCollection)
	{
		int a = 0; // Country index
		int b = 0; // Coin set
		int c = 0; // Coin index
		String u = null; // Rest of the record

		CollectionEntry entry = null;
		Issue country = null;
		
		// Fields: country number, coin set, coin index, then free text; "3 0 2 note" gives coin 2
		// of set 0 of country 3 with the text "note".
		a = parseInt(data);
		data = remainder(data);

		b = parseInt(data);
		data = remainder(data);

		c = parseInt(data);
		data = remainder(data);

		u = data + "";

		country = theCollection.getCountries().get(a);

		entry = new CollectionEntry(getCoin(country, b, c), u);

		return entry;
	}
	
	/**
	 * Parse the coin variant reference at the start of a user data record
	 * @param data
	 * @param theCollection
	 * @return
	 */
	private SettingsEntry parseVariantEntry(String data, Catalog theCollection)
	{
		int a = 0; // Country index
		int b = 0; // Coin set
		int c = 0; // Coin index
		int d = 0; // Year
		int e = 0; // Mint
		
		SettingsEntry entry = null;
		Issue country = null;
		
		a = parseInt(data);
		data = remainder(data);

		b = parseInt(data);
		data = remainder(data);

		c = parseInt(data);
		data = remainder(data);

		d = parseInt(data);
		data = remainder(data);

		e = parseInt(data);
		data = remainder(data);

		country = theCollection.getCountries().get(a);

		d = country.getYear(d);

		// The value is what remains after five fields, so "3 0 2 5 1 4" gives "4". If the value is
		// missing, remainder returns the last field itself, so "3 0 2 5 1" yields "1".
		entry = new SettingsEntry(getCoin(country, b, c).getEntry(CoinFactory.getOrCreate(d, e)), data);
		
		return entry;
	}

	/**
	 * EVERY_SESSION is always due. Other intervals compare one field of today's date with the same
	 * field of the stored start date, and the check is not due only while both today's field and
	 * today's year are no larger than the stored ones. Example for EVERY_MONTH with stored month
	 * 5: month 5 of the same year is not due, month 6 is due, and month 2 of the next year is due
	 * because the year grew.
	 */
	private boolean isDue() 
	{	
		UpdateInterval d = InstanceHolder.get().getViewMode();
		if (d == UpdateInterval.EVERY_SESSION)
		{
			return true;
		}

		// In any other case retrieve current date
		LocalDate today = LocalDate.now();

		// And result flag
		boolean due = false;

		// Determine timeframe
		TemporalField field;
		// Any interval without its own case compares the day of the month.
		switch (d)
		{
		case EVERY_DAY:
			field = ChronoField.DAY_OF_YEAR;
			break;
		case EVERY_WEEK:
			field = IsoFields.WEEK_OF_WEEK_BASED_YEAR;
			break;
		case EVERY_MONTH:
			field = ChronoField.MONTH_OF_YEAR;
			break;
		case EVERY_QUARTER:
			field = IsoFields.QUARTER_OF_YEAR;
			break;
		case EVERY_YEAR:
			field = ChronoField.YEAR;
			break;
		default:
			field = ChronoField.DAY_OF_MONTH;
		}

		if (today.get(field) <= InstanceHolder.get().getStartDate().get(field) && 
				today.get(ChronoField.YEAR) <= InstanceHolder.get().getStartDate().get(ChronoField.YEAR)) 
		{
			// Automatic update check is not due
			due = false;
		}
		else
		{
			// Automatic update check is due
			due = true;
		}

		return due;
	}

	@SuppressWarnings("resource")
	private void skipBom(Reader reader) throws IOException
	{
		// mark(1) lets one character be read and then undone with reset; every caller passes a
		// BufferedReader, which supports marking.
		reader.mark(1);

		char[] cbuf = new char[1];
		reader.read(cbuf);

		// U+FEFF is the byte order mark; any other first character is pushed back. On an empty
		// file, read returns -1 and cbuf[0] stays '\0', so the reader is reset then too.
		if (cbuf[0] != '\uFEFF')
		{
			reader.reset();
		}
	}

	/**
	 * 0, 1 and 2 map to three tabs, and any other value maps to OVERVIEW_TAB; tabToIndex does the
	 * reverse when writing.
	 */
	private OverviewTab indexToTab(final int index) 
	{
		OverviewTab tab = OverviewTab.OVERVIEW_TAB;
		
		if (index == 0) 
		{
			tab = OverviewTab.ONE_OF_THE_SETS_TAB;
		}
		else if (index == 1) 
		{
			tab = OverviewTab.COMMEMORATIVE_COINSET_TAB;
		}
		else if (index == 2) 
		{
			tab = OverviewTab.OVERVIEW_BY_YEARS_TAB;
		}
		
		return tab;
	}
	
	private int tabToIndex(final OverviewTab tab) 
	{
		int index = OverviewTab.OVERVIEW_TAB.getCode();
		
		if (tab == OverviewTab.ONE_OF_THE_SETS_TAB) 
		{
			index = 0;
		}
		else if (tab == OverviewTab.COMMEMORATIVE_COINSET_TAB) 
		{
			index = 1;
		}
		else if (tab == OverviewTab.OVERVIEW_BY_YEARS_TAB) 
		{
			index = 2;
		}
		
		return index;
	}
	
	/**
	 * Sets all modification flags in collection entries and catalog to false
	 * @param theCollection
	 */
	public void resetFlags(Catalog theCollection)
	{
		// Coins are reached only through the denomination pages, so this relies on buildCatalog
		// having run; the country flags and the settings flag are cleared as well.
		theCollection.setModified(false);

		for (CoinValue page : theCollection.getIssues())
		{
			for (CoinTypeGroup group : page.getItems())
			{
				for (CoinType denomination : group.getCoinTypes())
				{
					denomination.setChanged(false);
					for (CollectionItem ce : denomination.getEntries())
					{
						ce.setChanged(false);
					}
				}
			}
		}
		
		for (Issue p : theCollection.getCountries())
		{
			p.setChanged(false);
		}
		
		InstanceHolder.get().setSettingsChanged(false);
	}

	/**
	 * Reset all values in the collection to their defaults.
	 * @param theCollection
	 */
	public void resetValues(Catalog theCollection)
	{
		// Counts and swap counts go to 0, and all four values go to the face value in euros, so
		// 200 cents gives 2.0. As in resetFlags, only coins on the pages are reached; countries
		// are re-enabled and sorted by their natural order.
		for (CoinValue page : theCollection.getIssues())
		{
			for (CoinTypeGroup group : page.getItems())
			{
				for (CoinType denomination : group.getCoinTypes())
				{
					denomination.setNote(null);
					denomination.setChanged(false);
					
					for (CollectionItem ce : denomination.getEntries())
					{
						ce.setQuantity(0);
						ce.setLabel((String) null);
						ce.setNominalValue(denomination.getValue() / 100.0);
						ce.setCollectorsValue(denomination.getValue() / 100.0);
						ce.setSwapQuantity(0);
						ce.setSwapNominalValue(denomination.getValue() / 100.0);
						ce.setSwapCollectorsValue(denomination.getValue() / 100.0);
						ce.setHidden(false);
						ce.setChanged(false);
					}
				}
			}
		}

		for (Issue c : theCollection.getCountries())
		{
			c.setDisabled(false);
			c.setRawDescription(null);
			c.setChanged(false);
		}
		
		theCollection.setComment("");
		theCollection.setModified(false);
		
		theCollection.getCountries().sort(null);
	}

	public void writeProgramData()
	{
		LOGGER.info("Writing program data file");

		// The path is relative to the working directory, as are the registration, proxy and CSV
		// files.
		Path filePath = Paths.get("conf/sme_system.dat");
		BufferedWriter w = null;
		
		try
		{
			// Open the file
			w = Files.newBufferedWriter(filePath, Charset.forName("UTF8"));

			// Write header
			writeHeader(w);

			// Write data
			w.write("ALC " + boolToInt(AppSettings.isAskOnExit()));
			w.newLine();

			w.write("ASC " + boolToInt(AppSettings.isEnabled()));
			w.newLine();

			w.write("LAN " + Translations.getFirstLanguage().getCode());
			w.newLine();

			w.write("LA2 " + Translations.getSecondLanguage().getCode());
			w.newLine();

			if (AppSettings.getLastDate() != null)
			{
				w.write("LUC " + IntegerFormatter.toInt(AppSettings.getLastDate()));
				w.newLine();
			}

			w.write("UCP " + AppSettings.getUpdateMode().getCode());
			w.newLine();

			// Window records are written only when a main window setting exists, either read by
			// readProgramData or set through setWindow.
			if (this.mainWindow != null) // Position of program window
			{
				// Positions and sizes are truncated to int, so 812.7 is written as 812.
				w.write("WPX " + (int) this.mainWindow.getX());
				w.newLine();

				w.write("WPY " + (int) this.mainWindow.getY());
				w.newLine();

				w.write("WSW " + (int) this.mainWindow.getWidth());
				w.newLine();

				w.write("WSH " + (int) this.mainWindow.getHeight());
				w.newLine();

				w.write("WSM " + boolToInt(this.mainWindow.getMaximized()));
				w.newLine();
			}

			// The display window settings come from InstanceHolder, where readProgramData puts
			// them.
			WindowSettings displayWindow = InstanceHolder.get().getSelectedCoin(); // Position of display window
			if (displayWindow != null)
			{
				w.write("CDX " + (int) displayWindow.getX());
				w.newLine();

				w.write("CDY " + (int) displayWindow.getY());
				w.newLine();

				w.write("CDW " + (int) displayWindow.getWidth());
				w.newLine();

				w.write("CDH " + (int) displayWindow.getHeight());
				w.newLine();

				w.write("CDM " + boolToInt(displayWindow.getMaximized()));
				w.newLine();
			}

			w.write("DIP " + InstanceHolder.get().getZoomFactor());
			w.newLine();

			// Recently loaded files
			ArrayList<NamedFile> recList = AppSettings.getRecentFiles();
			String label;
			for (NamedFile nf : recList)
			{
				label = nf.getLabel();
				
				if (label == null || label.length() == 0)
				{
					// "---" stands for an empty or missing label, and readProgramData turns it
					// back into null. Each LUN is written before its LUF, which the reader needs.
					label = "---";
				}
				
				w.write("LUN " + label);
				w.newLine();

				w.write("LUF " + nf.getFile().getAbsolutePath());
				w.newLine();
			}

			w.close();

		}
		catch (IOException ex)
		{
			LOGGER.severe("Error while writing program data file: " + ex);
			ex.printStackTrace();
		}
		finally
		{
			closeQuietly(w);
		}
		
		LOGGER.info("Writing program data file done.");
		
		// While AppSettings reports the registration locked, every save rewrites the registration
		// file with a new timestamp and a new salt.
		if (AppSettings.isLocked())
		{
			writeRegistrationData();
		}
	}

	public void writeRegistrationData()
	{
		LOGGER.info("Writing registration data file");

		// Records are written in the order DAT, IFM, UUS, UPA, UMA, PCN, RES, REG, so
		// readRegistrationData has read every value the REG check needs before it reaches REG.
		Path filePath = Paths.get("conf/sme_register.dat");

		try
		{
			// Open the file
			BufferedWriter writer = Files.newBufferedWriter(filePath, Charset.forName("UTF8"));
			
			// Write header
			writeHeader(writer);

			// Write data
			ZonedDateTime ts = ZonedDateTime.now(ZoneId.of("UTC"));
			// The local time string is overwritten at once; only the UTC stamp from ts is written
			// and hashed.
			String d = LocalDateTime.now().toString();
			d = ts.toString();

			writer.write("DAT " + d);
			writer.newLine();

			long modulesLength = AppSettings.getTimestamp();
			LOGGER.info("lib bytes1: " + modulesLength);

			// When AppSettings holds no size, the length of the runtime modules file is used
			// instead; File.length gives 0 when that file does not exist.
			if (modulesLength == 0)			// Fall back to the size of the runtime modules file
			{
				File file = new File("jre/lib/modules");
				modulesLength = file.length();

				LOGGER.info("lib bytes2: " + modulesLength);
			}

			// The size is written as the byte list of its decimal digits, so 1234 becomes "[49,
			// 50, 51, 52]"; bytesFromString turns that back into "1234".
			writer.write("IFM " + Arrays.toString((modulesLength + "").getBytes()));
			writer.newLine();

			if (AppSettings.getFilePath() != null)
			{
				writer.write("UUS " + AppSettings.getFilePath());
				writer.newLine();
			}

			if (AppSettings.getOutputPath() != null && AppSettings.getOutputPath().length() > 0)
			{
				// The output path uses the same byte-list form, with its bytes taken in the
				// platform default charset.
				writer.write("UPA " + Arrays.toString((AppSettings.getOutputPath()).getBytes()));
				writer.newLine();
			}
			
			if (AppSettings.isLocked()) 
			{
				// Each write makes a new 16-byte random salt, stored in byte-list form in the RES
				// record.
				String base = randomSalt();
				
				String macString = AppSettings.getMacAddress();
				String macStringBytes = Arrays.toString((macString).getBytes());
				// The checksum covers the byte-list text, and the UMA reader checks it before
				// taking the MAC address.
				int checksum = this.checksum(macStringBytes);
				writer.write("UMA " + checksum + " " + macStringBytes);
				writer.newLine();

				String computerName = getComputerName();
				if (computerName != null)
				{
					// The upper-cased computer name is hashed with the salt. Without a name the
					// record is left out, but the newline below still writes an empty line, which
					// the readers skip as too short.
					writer.write("PCN " + this.hashWithSalt(base, computerName));
				}
				writer.newLine();
				
				writer.write("RES " + base);
				writer.newLine();
				
				// The signature covers the UTC stamp from DAT, the MAC address and "1", the same
				// string that readRegistrationData rebuilds.
				writer.write("REG " + this.hashWithSalt(base, d + macString	+ "1"));
				writer.newLine();
			}
			
			writer.close();
			
			// The file's creation time is set to the DAT stamp after closing; readRegistrationData
			// accepts the file only when the two are less than 20 seconds apart.
			Files.setAttribute(filePath, "creationTime", FileTime.from(ts.toInstant()));
			
			LOGGER.info("Writing registration data file done");
		}
		catch (IOException e)
		{
			LOGGER.severe("Error while writing registration data file: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the computer name from the COMPUTERNAME environment variable
	 * @return
	 */
	private String getComputerName() 
	{
		Map<String, String> env = System.getenv();
		
		String computerName = null;
		
		// When the variable is absent, null is returned. Upper-casing makes the later comparison
		// of signatures independent of letter case.
		if (env.containsKey("COMPUTERNAME")) 
		{
			computerName = env.get("COMPUTERNAME");
			
			if (computerName != null) 
			{
				// Character case may vary 
				computerName = computerName.toUpperCase();
			}
		}
		return computerName;
	}

	/**
	 * Load program data file
	 */
	public void readProgramData()
	{
		Path filePath = Paths.get("conf/sme_system.dat");
		
		// Without the file, the settings are marked modified, and the registration file is not
		// read either.
		if (!filePath.toFile().exists())
		{
			LOGGER.info("No sme_system.dat file found, will use standard parameters...");
			
			AppSettings.setModified(true);
			return;
		}
 
		BufferedReader reader = null;

		// Current record codes and record contents
		String key;
		String data;

		try
		{
			reader = Files.newBufferedReader(filePath, Charset.forName("UTF8"));

			// Skip the byte order mark
			skipBom(reader);

			// Common working data elements
			int b = 0;
			double dd = 0;

			// Label of the next recent file
			String o = null;

			// Working recent files list entry
			File recFile = null;
			
			// Created on the first display window record; if there is none, null is passed to
			// InstanceHolder after the loop.
			WindowSettings displayWindow = null; // Display window settings

			// File reading loop: read records one by one
			while ((data = reader.readLine()) != null)
			{
				LOGGER.info(data);
				
				// Skip comment lines and too short lines
				if (data != null && data.length() > 4 && !data.startsWith("#"))
				{
					// Separate record into its core pieces
					key = data.substring(0, 3);
					data = data.substring(4, data.length());

					// Loop over tags expected in the system file
					switch (key)
					{
						case "ALC":
							b = parseInt(data);
							
							AppSettings.setAskOnExit(intToBool(b));

							break;
						
						case "ASC":
							b = parseInt(data);
					
							AppSettings.setEnabled(intToBool(b));
							
							break;
							
						case "CDH": // Display window height setting
							b = parseInt(data);
							
							if (displayWindow == null)
							{
								displayWindow = new WindowSettings();
							}
							
							displayWindow.setHeight(b);
							
							break;
							
						case "CDM": // Display window maximized setting

							b = parseInt(data);

							if (displayWindow == null)
							{
								displayWindow = new WindowSettings();
							}

							displayWindow.setMaximized(intToBool(b));

							break;
							
						case "CDW": // Display window width setting
							b = parseInt(data);
							
							if (displayWindow == null)
							{
								displayWindow = new WindowSettings();
							}
							
							displayWindow.setWidth(b);
							
							break;
							
						case "CDX": // Display window X position
							b = parseInt(data);
							
							if (displayWindow == null)
							{
								displayWindow = new WindowSettings();
							}
							
							displayWindow.setX(b);
							
							break;
							
						case "CDY": // Display window Y position
							b = parseInt(data);
							
							if (displayWindow == null)
							{
								displayWindow = new WindowSettings();
							}
							
							displayWindow.setY(b);
							
							break;	
							
						case "DIP":
							dd = parseDouble(data);

							InstanceHolder.get().setZoomFactor(dd);

							break;
							
						case "LA2":	// Second language
							b = parseInt(data);
							Translations.setSecondLanguage(Language.fromCode(b));
							break;
							
						case "LAN":	// First language
							b = parseInt(data);
							Translations.setFirstLanguage(Language.fromCode(b));
							break;
							
						case "LUC":
							b = parseInt(data);

							AppSettings.setLastDate(IntegerFormatter.toDate(b));

							break;
							
						case "LUN": // Label of the next recent file

							// The label waits for the next LUF record. It is not cleared
							// afterwards, so a LUF without its own LUN reuses the previous label.
							o = data;

							if (o != null && "---".equals(o))
							{
								o = null;
							}

							break;
							
						case "LUF": // Recent file path

							recFile = new File(data);
							// Files that no longer exist are dropped. Removing before adding
							// leaves at most one entry equal to the new one, placed at the end of
							// the list.
							if (recFile.exists())
							{
								NamedFile ng = new NamedFile(recFile, o);
								AppSettings.getRecentFiles().remove(ng);
								AppSettings.getRecentFiles().add(ng);
							}

							break;
							
						case "UCP":
							b = parseInt(data);
							
							AppSettings.setUpdateMode(SyncInterval.fromCode(b));

							break;
							
						case "WPX": // Main window X position
							b = parseInt(data);
							
							if (mainWindow == null)
							{
								mainWindow = new WindowSettings();
							}
							
							mainWindow.setX(b);
							
							break;
							
						case "WPY": // Main window Y position
							b = parseInt(data);
							
							if (mainWindow == null)
							{
								mainWindow = new WindowSettings();
							}
							
							mainWindow.setY(b);
							
							break;	
							
						case "WSH": // Main window height setting
							b = parseInt(data);
							
							if (mainWindow == null)
							{
								mainWindow = new WindowSettings();
							}
							
							mainWindow.setHeight(b);
							
							break;
							
						case "WSM": // Main window maximized setting
							b = parseInt(data);
							
							if (mainWindow == null)
							{
								mainWindow = new WindowSettings();
							}
							
							mainWindow.setMaximized(intToBool(b));
							
							break;
							
						case "WSW": // Main window width setting
							b = parseInt(data);
							
							if (mainWindow == null)
							{
								mainWindow = new WindowSettings();
							}
							
							mainWindow.setWidth(b);
							
							break;
							
						default:
							break;
					}
				}
			}
			reader.close();

			// Reached only when the program file was read without error, so a missing file or an
			// exception also skips the registration check that follows.
			InstanceHolder.get().setSelectedCoin(displayWindow);
			
			// Registration file
			readRegistrationData();
		}
		catch (Exception ex)
		{
			LOGGER.severe("An error occured during file handling: " + ex);
			ex.printStackTrace();
		}
		finally
		{
			closeQuietly(reader);
		}
	}

	public void readRegistrationData()
	{
		Path filePath = Paths.get("conf/sme_register.dat");
		if (!filePath.toFile().exists())
		{
			LOGGER.info("No sme_register.dat file found, will use standard parameters...");
			return;
		}

		BufferedReader reader = null;

		// Current record codes and record contents
		String key;
		String data;

		try
		{
			// The creation time is read before the file is opened, and the REG step compares it
			// with the DAT stamp.
			ZonedDateTime fileTime = Files.readAttributes(filePath, BasicFileAttributes.class)
					.creationTime().toInstant().atZone(ZoneId.of("UTC"));

			reader = Files.newBufferedReader(filePath, Charset.forName("UTF8"));

			// Skip the byte order mark
			skipBom(reader);

			// Common working data elements
			int n = 0;
			// REG uses what earlier records left in these variables, so DAT, IFM, PCN, RES and UMA
			// must come before it, as writeRegistrationData writes them.
			String p = null;
			String salt = null;
			String dateString = null;
			ZonedDateTime writtenTime = null;
			boolean macRead = false;
			String computerSignature = null;
			long modulesLength = 0;
			
			// File reading loop: read records one by one
			while ((data = reader.readLine()) != null)
			{
				// Skip comment lines and too short lines
				if (data != null && data.length() > 4 && !data.startsWith("#"))
				{
					// Separate record into its core pieces
					key = data.substring(0, 3);
					data = data.substring(4, data.length());

					// Only the record code is logged as the records hold registration data
					LOGGER.info(key);

					switch (key)
					{
					case "DAT":	// Date of writing
						dateString = data;
						writtenTime = ZonedDateTime.parse(data);
						break;
					case "IFM": // Size of the runtime modules file
						// The byte list is turned back into the digit text, so "[49, 50]" gives
						// "12", which is then parsed as a long.
						modulesLength = Long.valueOf(bytesFromString(data));
						break;	
					case "PCN": // Signature of the computer name
						computerSignature = data;
						break;
					case "REG":	// Registration signature
						String macString = AppSettings.getMacAddress();
						// The expected signature uses the salt from RES and the stored MAC
						// address, which a UMA record with a valid checksum has already replaced.
						String signature = hashWithSalt(salt, dateString + macString + "1");
						String computerName = getComputerName();
						String currentComputerSignature = (computerName == null) ? null
								: hashWithSalt(salt, computerName);
						
						LOGGER.info("date   : " + dateString);
						LOGGER.info("dateZDT: " + writtenTime.toString());
						LOGGER.info("fileZDT: " + fileTime.toString());
						// The number of seconds from the DAT stamp to the file's creation time;
						// writeRegistrationData sets both to the same moment.
						long diff = ChronoUnit.SECONDS.between(writtenTime, fileTime);
						
						LOGGER.info("diff   : " + diff);
						
						String macA = MacAddress.getMacAddress();
						LOGGER.info("Current MAC is: " + macA);
						
						boolean macOk = true;
						// The MACs count as different only when both the stored and the current
						// address are real, that is, when neither is "no_mac".
						if (!"no_mac".equals(macString) && !"no_mac".equals(macA) && !macString.equals(macA)) 
						{
							macOk = false;
							LOGGER.info("That is not correct :-(");
						}
						
						File f = new File("jre/lib/modules");
						if (modulesLength != f.length()) 
						{
							LOGGER.info("No, no, no, don't do it.");
						}
						
						LOGGER.info("Verification step 1...");
						
						// Step 1 needs the file written less than 20 seconds before its creation
						// time and an unchanged runtime modules size. Otherwise the file is
						// rejected without trying step 2.
						if (diff < 20 && modulesLength == f.length()) 
						{
							LOGGER.info("Ready for verification step 1.");
							
							boolean tryStepTwo = false;
							// Step 1 succeeds when the signature matches, the MACs agree and a UMA
							// record passed its checksum. Any other case falls back to step 2,
							// which compares the hashed computer name. Nothing in this method sets
							// locked to false.
							if (signature.equals(data) && macOk && macRead) 
							{
								AppSettings.setLocked(true);
								LOGGER.info("Verification step 1 succeeded.");
							}
							else if (!signature.equals(data)) 
							{
								LOGGER.info("unequal :-(");
								tryStepTwo = true;
							}
							else if (!macRead) 
							{
								LOGGER.info("I got no MAC...");
								tryStepTwo = true;
							}
							else 
							{
								LOGGER.info("MACs differ...");
								tryStepTwo = true;
							}
							
							if (tryStepTwo) 
							{
								LOGGER.info("Verification step 1 failed or impossible -> try verification step 2.");
								
								if (computerSignature == null) 
								{
									LOGGER.info("No information for verification step 2 in registration file."
											+ " -> verification step 2 failed -> not registered");
								}
								else if (currentComputerSignature == null) 
								{
									LOGGER.info("No information for verification step 2 from current environment."
											+ " -> verification step 2 failed -> not registered");
								}
								else if (!currentComputerSignature.equals(computerSignature)) 
								{
									LOGGER.info("Verification step 2 failed. -> not registered");
								}
								else 
								{
									AppSettings.setLocked(true);
									LOGGER.info("Verification step 2 succeeded.");
								}
							}
						}
						else 
						{
							LOGGER.info("Verification step 1 failed -> not registered");
						}
						
						break;	
					case "RES": // Random salt
						salt = data;
						break;
					case "UMA":	// MAC address with checksum
						n = parseInt(data);
						p = remainder(data);
						
						// A checksum mismatch leaves the stored MAC address unchanged and macRead
						// false, which sends the REG check on to step 2.
						if (checksum(p) == n)
						{
							AppSettings.setMacAddress(bytesFromString(p));
							macRead = true;
						}
						else
						{
							LOGGER.info("checksum error");
						}
						break;
					case "UPA":	// Output path
						AppSettings.setOutputPath(bytesFromString(data));
						break;	
					case "UUS":
						AppSettings.setFilePath(data);
						break;
					default:
						break;
					}
				}
			}
			reader.close();
		}
		catch (Exception ex)
		{
			LOGGER.severe("An error occured during file handling: " + ex);
			ex.printStackTrace();
		}
	}

	public WindowSettings getWindow()
	{
		// Returns the object that writeProgramData writes from; it is null until a main window
		// record is read or setWindow is called.
		return mainWindow;
	}

	public void setWindow(WindowSettings mainWindow)
	{
		this.mainWindow = mainWindow;
	}
	

	private String hashWithSalt(final String key1, final String encodedData)
	{
		String encodedName = null;
		// The salt arrives in byte-list form and is turned back into text before use.
		String keyString = bytesFromString(key1);
		
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			// The salt bytes go into the digest first, then the data in UTF-8. The 64-byte SHA-512
			// result is returned as byte-list text, or null if the algorithm is missing.
			md.update(keyString.getBytes());

			encodedName = Arrays.toString(md.digest(encodedData.getBytes(StandardCharsets.UTF_8)));
		}
		catch (NoSuchAlgorithmException ex)
		{
			LOGGER.severe("Error while calculating hash. Algorithm not available: " + ex);
			ex.printStackTrace();
		}
		
		return encodedName;
	}
	

	private String randomSalt()
	{
		SecureRandom random = new SecureRandom();
		// Sixteen bytes from SecureRandom, returned as Arrays.toString text, the form that
		// bytesFromString reads.
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return Arrays.toString(bytes);
	}

	private String bytesFromString(String b64String)
	{
		// Convert a string in Arrays.toString format back to its bytes
		b64String = b64String.substring(1, b64String.length() - 1);
		// The first and last characters, the brackets from Arrays.toString, are cut off, and each
		// comma-separated part is trimmed and parsed as a signed byte. "[]" leaves one empty part,
		// and Byte.parseByte throws on it.
		String[] strings = b64String.split(",");
		byte[] bytes = new byte[strings.length];
		for (int i = 0, n = bytes.length; i < n; i++)
		{
			bytes[i] = Byte.parseByte(strings[i].trim());
		}
		// The bytes are decoded with the platform default charset, matching the getBytes calls
		// that produced them.
		return new String(bytes);
	}

	private int checksum(String s)
	{
		int sum = 0;

		for (int i = 0; i < s.length(); ++i)
		{
			int a = s.charAt(i);
			// Each character counts one, two or three times in turn by position: "ab" gives 97 × 1
			// + 98 × 2 = 293.
			sum += a + (i % 3) * a;
		}

		return sum;
	}
	
	public void readProxySettings() 
	{
		// PRX gives the host and POR gives the port. Empty values are ignored, and a later record
		// replaces an earlier one.
		Path filePath = Paths.get("conf/sme_proxy.dat");
		if (!filePath.toFile().exists()) 
		{
			LOGGER.info("No sme_procy.dat file found, will not use any proxy settings...");
			return;
		}

		BufferedReader reader = null;

		// Current record codes and record contents
		String key;
		String data;
		String host = null;
		String port = null;

		try
		{
			reader = Files.newBufferedReader(filePath, Charset.forName("UTF8"));

			// Skip the byte order mark
			skipBom(reader);

			// File reading loop: read records one by one
			while ((data = reader.readLine()) != null)
			{
				LOGGER.info(data);
				
				// Skip comment lines and too short lines
				if (data != null && data.length() > 4 && !data.startsWith("#"))
				{
					// Separate record into its core pieces
					key = data.substring(0, 3);
					data = data.substring(4, data.length());

					switch (key) 
					{
						case "PRX":
							if (data != null && data.length() > 0) 
							{
								host = data;
							}
							break;
							
						case "POR":
							if (data != null && data.length() > 0) 
							{
								port = data;
							}
							break;	
							
						default:
							break;
					}
				}
			}
			reader.close();
			
			if (host != null && port != null)
			{
				LOGGER.info("Setting proxy connection --> " + host + ":" + port);
				// Both values must be present. They are set as the standard https.proxyHost and
				// https.proxyPort system properties, which Java's HTTPS connections read.
				System.setProperty("https.proxyHost", host);
				System.setProperty("https.proxyPort", port);
			}
			else
			{
				LOGGER.info("No proxy settings configured, will use no proxy.");
			}
		}
		catch (Exception ex)
		{
			LOGGER.severe("An error occured during file handling: " + ex);
			ex.printStackTrace();
		}
	}
	
	public void readCsvSettings()
	{
		Path filePath = Paths.get("conf/sme_csv.dat");
		if (!filePath.toFile().exists())
		{
			LOGGER.info("No sme_csv.dat file found, will use standard CSV settings...");
			return;
		}

		BufferedReader reader = null;

		// Current record codes and record contents
		String key;
		String data;

		try
		{
			reader = Files.newBufferedReader(filePath, Charset.forName("UTF8"));

			// Skip the byte order mark
			skipBom(reader);

			// File reading loop: read records one by one
			while ((data = reader.readLine()) != null)
			{
				LOGGER.info(data);
				
				// Skip comment lines and too short lines
				if (data != null && data.length() > 4 && !data.startsWith("#"))
				{
					// Separate record into its core pieces
					key = data.substring(0, 3);
					data = data.substring(4, data.length());

					switch (key) 
					{
						case "CRX":
							if (data.length() > 0) 
							{
								// Each CSV setting takes only the first character of its value, so
								// "CSV ;x" sets ";" as the field separator.
								AppSettings.setPrefix(data.substring(0, 1));
							}
							break;
							
						case "CRN":
							if (data.length() > 0) 
							{
								AppSettings.setPlaceholder(data.substring(0, 1));
							}
							break;	
							
						case "CRD":
							if (data.length() > 0) 
							{
								AppSettings.setListSeparator(data.substring(0, 1));
							}
							break;	
							
						case "CSV":
							if (data.length() > 0) 
							{
								AppSettings.setFieldSeparator(data.substring(0, 1));
							}
							break;	

						case "CHC":
							if (data.length() > 0) 
							{
								AppSettings.setDecimalSeparator(data.substring(0, 1));
							}
							break;		
							
						case "CNC":
							if (data.length() > 0) 
							{
								AppSettings.setRangeSeparator(data.substring(0, 1));
							}
							break;	
							
						default:
							break;
					}
				}
			}
			reader.close();
		}
		catch (Exception ex)
		{
			LOGGER.severe("An error occured during file handling: " + ex);
			ex.printStackTrace();
		}
	}

}
