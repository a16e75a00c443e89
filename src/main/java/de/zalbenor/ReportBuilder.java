/*
 * Builds the plain-text reports of a coin collection: search lists of items still missing, offer
 * lists of items held in enough copies, and inventory tables drawn with ASCII borders or handed to
 * Exporter as CSV. generateReport is the single entry point; it reads the grouping flag, the zoom
 * level and the "complete numbers" flag from InstanceHolder and picks one builder. It stores the
 * result in a static field that getLastReport returns later. Every text builder walks the
 * catalog's countries in order and skips inactive ones. It appends lines with trailing separators
 * and trims them with removeLastChar, whose returned builder must be reassigned. The table
 * builders compute column widths first and then emit rows through alignCell and buildBorder, whose
 * widths are kept in step.
 */
package de.zalbenor;

import static de.zalbenor.ui.Translations.translate;

import de.zalbenor.model.AppSettings;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.CoinValue;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.CollectionStatistics;
import de.zalbenor.model.Denomination;
import de.zalbenor.model.Issue;
import de.zalbenor.model.ProductGroup;
import de.zalbenor.model.TwoEuroCoin;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.ListType;
import de.zalbenor.ui.Translations;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.logging.Logger;

import javafx.concurrent.Task;

/**
 * Generates text reports and ascii tables of the coin collection.
 */
public class ReportBuilder {

    /**
     * Shared logger; each report builder logs the start, each country it visits and the end.
     */
    final static Logger LOGGER = Logger.getLogger(ReportBuilder.class.getName());

    /**
     * Single-character pieces used in the tables: RANGE_DASH joins first and last year, DOT fills
     * cells of unavailable coins, DASH and PLUS draw border lines, PIPE separates cells and CROSS
     * marks an owned coin when quantities are hidden.
     */
    private static final String RANGE_DASH = "-";
    private static final String DOT = ".";
    private static final String DASH = "-";
    private static final String PLUS = "+";
    private static final String PIPE = "|";
    private static final String CROSS = "X";

    /**
     * Result of the most recent generateReport call, shared by all callers. It stays null until
     * the first report and keeps the previous value when the list type matches no branch below.
     */
    private static String lastReport = null;

    /**
     * Builds a collection report in given format.
     *
     * @param ltype     type of list to be produced
     * @param catalog   catalog to export
     */
    static void generateReport(ListType ltype, Catalog catalog) {

        // Each branch below replaces lastReport, so callers read the result through getLastReport
        // after this method returns.
        LOGGER.info("Create report of type: " + ltype);

        // With grouping enabled the search lists variants (per edition and year); without it, they
        // list whole coin types per coin type group.
        if (ltype == ListType.SEARCH_LIST_GROUPED_BY_YEARS) {
            if (InstanceHolder.get().isGroupingEnabled())
                lastReport = searchVariantsByYears(catalog);
            else
                lastReport = searchCoinsByYears(catalog);
        } else if (ltype == ListType.SEARCH_LIST_GROUPED_BY_NOMINALS) {
            lastReport = searchVariantsByNominals(catalog);
        } else if (ltype == ListType.INVENTORY || ltype == ListType.INVENTORY_CSV) {
            // The two inventory types share one path; the boolean selects CSV over the ASCII
            // table, and the displayed-numbers flag decides between counts and X marks.
            lastReport = exportReport(catalog, InstanceHolder.get().isDisplayNumbersComplete(), ltype == ListType.INVENTORY_CSV);
        } else if (ltype == ListType.OFFER_LIST_GROUPED_BY_YEARS) {
            // The zoom level is passed as the threshold: the offer builders list an item only when
            // its quantity is at least this value, so level 1 lists every owned item and level 2
            // only duplicates.
            if (InstanceHolder.get().isGroupingEnabled())
                lastReport = offerVariantsByYears(catalog, InstanceHolder.get().getZoomLevel());
            else
                lastReport = offerCoinsByYears(catalog, InstanceHolder.get().getZoomLevel());
        } else if (ltype == ListType.OFFER_LIST_GROUPED_BY_NOMINALS) {
            lastReport = offerVariantsByNominals(catalog, InstanceHolder.get().getZoomLevel());
        }
    }

    /**
     * Lists, per active country, the missing variants as one line per standard denomination plus
     * one line for commemorative 2€ coins. Years that occur more than once in a row are labelled
     * so the reader can tell the variants apart.
     */
    private static String searchVariantsByNominals(Catalog catalog) {
        StringBuilder retval = new StringBuilder();

        retval.append(translate("SEARCH"));

        // Translated abbreviation shown after "2€" on every commemorative entry.
        String cc = Translations.translate("CC");

        // Count of missing variants over the whole catalog, shown in the heading. String.format
        // with "%,d" adds the default locale's grouping separators, so 12345 prints as "12,345" in
        // an English locale.
        int mc = catalog.createFlagged(false).getMissingVariants();
        // Heading reads like "SEARCH (12,345 VARIANTS, AS_OF <date>)" with translated words and
        // today's date in the locale's medium style, followed by a blank line.
        retval.append(" (" + String.format("%,d", mc) + " " + translate("VARIANTS") + ", "
                + translate("AS_OF") + " "
                + DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(LocalDateTime.now()) + ")\n\n");

        for (Issue country : catalog.getCountries()) {
            LOGGER.info("Country: " + country);
            // Inactive countries and countries with nothing missing produce no output at all, not
            // even their title.
            if (country.isActive()) {
                CollectionStatistics fs = country.createFlagged(false);
                if (fs.getMissingVariants() > 0) {
                    retval.append(country.getTitle() + " ("
                            + fs.getMissingVariants() + ")\n");
                    // One candidate line per standard denomination, for example "2c:". The line is
                    // added to the report only if at least one year was appended to it.
                    for (Denomination denom : Denomination.getStandardValues()) {
                        StringBuilder line = new StringBuilder(formatDenomination(denom.getValue()) + ":");

                        // Run-tracking state for this denomination: prevConsecutive is the year of
                        // the previous non-placeholder entry, and the two flags record whether the
                        // previous entry started or continued a run of equal years. The first flag
                        // covers runs within one category, the second runs across categories.
                        // prevItem is the previous entry's selectable item, if any.
                        int prevConsecutive = 0;
                        boolean foundConsecutive = false;
                        boolean foundConsecutiveInCategory = false;
                        CollectionItem prevItem = null;
                        ProductGroup prevGroup = null;
                        for (ProductGroup ip : country.getEntryList()) {
                            // Placeholder entries are skipped entirely, so they neither break nor
                            // extend a run of equal years.
                            if (!ip.getSortKey().isPlaceholder()) {
                                // Item of this denomination within the entry; null is treated
                                // throughout as "no coin of this denomination here".
                                CollectionItem item = ip.withFilter(denom);
                                // Taken when this entry repeats the previous year with a coin of
                                // this denomination but belongs to a different category, or when
                                // such a cross-category run was already open.
                                if ((prevGroup != null && !ip.getCategory().equals(prevGroup.getCategory()) && ip.getSortKey().getYear() == prevConsecutive && item != null)
                                        || foundConsecutiveInCategory) {
                                    // If the previous item was printed as a bare year, its
                                    // trailing comma is removed and the previous entry's category
                                    // name is added in parentheses. With years 2005 (category A)
                                    // and 2005 (category B) the line changes from " 2005," to "
                                    // 2005 (A),".
                                    if (prevItem != null && prevItem.isSelectable() && prevItem.getQuantity() == 0) {
                                        line = removeLastChar(line);
                                        line.append(" (" + prevGroup.getCategoryName() + "),");
                                    }

                                    // Keeps the run open only while the equal-year,
                                    // different-category condition still holds, so the next entry
                                    // also labels the one before it.
                                    if (prevGroup != null && !ip.getCategory().equals(prevGroup.getCategory()) && ip.getSortKey().getYear() == prevConsecutive && item != null)
                                        foundConsecutiveInCategory = true;
                                    else
                                        foundConsecutiveInCategory = false;
                                } else if ((ip.getSortKey().getYear() == prevConsecutive && item != null)
                                        || foundConsecutive) {
                                    // Same relabelling within one category: the previous bare year
                                    // gets the shortened display name of its item, for example "
                                    // 2002," becomes " 2002 <name>,".
                                    if (prevItem != null && prevItem.isSelectable() && prevItem.getQuantity() == 0) {
                                        line = removeLastChar(line);
                                        line.append(" " + shortenLabel(prevItem.getDisplayName(), prevItem.getCatalogSettings().getCountry(), prevItem.getCoin().getYear()) + ",");
                                    }

                                    // Marks that the current entry continues the run, so it is
                                    // labelled itself either by the next entry or by the check
                                    // after the loop.
                                    if (ip.getSortKey().getYear() == prevConsecutive && item != null)
                                        foundConsecutive = true;
                                    else
                                        foundConsecutive = false;
                                }

                                // Remembered after the relabelling checks, because those compare
                                // the current year with the previous one.
                                prevConsecutive = ip.getSortKey().getYear();

                                // Each missing selectable item adds its year with a trailing
                                // comma; the comma is what removeLastChar strips when a label must
                                // follow.
                                if (item != null && item.isSelectable() && item.getQuantity() == 0)
                                    line.append(" " + item.getCoin().getYear() + ",");

                                // Reset for every entry, so a label is only ever attached to the
                                // entry directly before, and only if that entry had a selectable
                                // item.
                                prevItem = null;
                                if (item != null && item.isSelectable())
                                    prevItem = item;

                                // Kept as the previous entry even when it had no item of this
                                // denomination; its category and name are used by the next
                                // relabelling.
                                prevGroup = ip;
                            }
                        }
                        // The last entry of a run has no successor to label it, so it is labelled
                        // here. For two missing 2002 items in one category the line becomes "1c:
                        // 2002 <name1>, 2002 <name2>,".
                        if (foundConsecutive && prevItem != null && prevItem.isSelectable() && prevItem.getQuantity() == 0) {
                            line = removeLastChar(line);
                            line.append(" " + shortenLabel(prevItem.getDisplayName(), prevItem.getCatalogSettings().getCountry(), prevItem.getCoin().getYear())
                                    + ",");
                        } else if (foundConsecutiveInCategory && prevItem != null && prevItem.isSelectable() && prevItem.getQuantity() == 0) {
                            line = removeLastChar(line);
                            line.append(" (" + prevGroup.getCategoryName() + "),");
                        }
                        // A line still ending in ":" had no missing years and is dropped.
                        // Otherwise the trailing comma is removed from the report after appending;
                        // removeLastChar returns a new builder, so retval must be reassigned.
                        if (!line.toString().endsWith(":")) {
                            retval.append(line);
                            retval = removeLastChar(retval).append("\n");
                        }
                    }

                    // Collects every missing commemorative 2€ coin of the country on one line, in
                    // entry order.
                    StringBuilder line = new StringBuilder("2€ " + cc + ":");
                    for (ProductGroup ip : country.getEntryList()) {
                        if (!ip.getSortKey().isPlaceholder()) {
                            // Each entry can carry up to three commemorative slots, read in the
                            // order primary, secondary, tertiary.
                            for (int i = 0; i < 3; i++) {
                                CollectionItem item = null;
                                if (i == 0)
                                    item = ip.getPrimary();
                                else if (i == 1)
                                    item = ip.getSecondary();
                                else
                                    item = ip.getTertiary();
                                if (item != null && item.isSelectable() && item.getQuantity() == 0) {
                                    line.append(" " + item.getCoin().getYear());
                                    // The item's catalog settings are cast to TwoEuroCoin, so
                                    // every non-null item in these three slots must carry
                                    // TwoEuroCoin settings or a ClassCastException ends the
                                    // report.
                                    TwoEuroCoin commemorative = (TwoEuroCoin) item.getCatalogSettings();
                                    // Only when a commemorative has more than two entries is the
                                    // shortened display name added between year and title to tell
                                    // them apart.
                                    if (commemorative.getEntries().size() > 2)
                                        line.append(" " + shortenLabel(item.getDisplayName(), country, ip.getSortKey().getYear()));
                                    line.append(" \"" + commemorative.getTitle() + "\",");
                                }
                            }
                        }
                    }
                    if (!line.toString().endsWith(":")) {
                        retval.append(line);
                        retval = removeLastChar(retval).append("\n");
                    }

                    retval.append("\n");
                }
            }
        }

        // Every country ends with a blank line; all trailing newlines are removed so the report
        // ends on its last text line.
        String report = stripTrailingNewlines(retval.toString());

        LOGGER.info("Report done.");

        return report;
    }

    /**
     * Lists, per active country, one line per year entry with something missing: the year,
     * optionally a series label and coin type name, then the missing denominations and
     * commemorative titles separated by commas.
     */
    private static String searchVariantsByYears(Catalog catalog) {
        StringBuilder retval = new StringBuilder(translate("SEARCH"));

        String cc = Translations.translate("CC");

        int mc = catalog.createFlagged(false).getMissingVariants();
        retval.append(" (" + String.format("%,d", mc) + " " + translate("VARIANTS") + ", "
                + translate("AS_OF") + " "
                + DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(LocalDateTime.now()) + ")\n\n");

        for (Issue country : catalog.getCountries()) {
            LOGGER.info("Country: " + country);
            if (country.isActive()) {
                CollectionStatistics fs = country.createFlagged(false);
                if (fs.getMissingVariants() > 0) {
                    retval.append(country.getTitle() + " ("
                            + fs.getMissingVariants() + ")\n");

                    // A coin type name is only shown when the country has more than one coin type
                    // group, otherwise it would be the same on every line.
                    boolean dctypes = country.getItems().size() > 1;
                    // A series label is only shown when the country's entries use more than one
                    // mint index.
                    boolean dseries = hasMixedSeries(country);

                    for (ProductGroup ip : country.getEntryList()) {
                        // Entries without any active item and placeholder entries are skipped.
                        if (!ip.hasActive() || ip.getSortKey().isPlaceholder())
                            continue;

                        // Feature statistics for this entry alone; entries with nothing missing
                        // produce no line.
                        CollectionStatistics ft = ip.collectFeatures();
                        if (ft.getMissingVariants() <= 0)
                            continue;

                        String ctype = "";
                        if (dctypes) {
                            // determine right coin type name
                            int ti = representativeVariant(ip).getCatalogSettings().getCoinSetIndex();
                            // The coin set index of the entry's representative item selects the
                            // coin type group whose name is shown in parentheses, for example "
                            // (Series A)".
                            CoinTypeGroup cg = country.getItems().get(ti);
                            ctype = " (" + cg.getName() + ")";
                        }

                        // The series label goes before the type name, giving lines like "2008
                        // <series> (<type>): 1c, 2c".
                        if (dseries) {
                            String sn = representativeVariant(ip).getBaseName();
                            ctype = " " + shortenLabel(sn, country, ip.getSortKey().getYear()) + ctype;
                        }

                        // The line always ends with a trailing comma or, if nothing was appended,
                        // with ":"; the removeLastChar below strips that last character either
                        // way.
                        retval.append(ip.getSortKey().getYear() + ctype + ":");

                        // Regular denominations first, in the order of the edition list, each
                        // formatted by formatDenomination.
                        for (CollectionItem ci : ip.getEditionList()) {
                            if (ci.isSelectable() && ci.getQuantity() == 0) {
                                retval.append(" " + formatDenomination(ci.getCatalogSettings().getValue()) + ",");
                            }
                        }

                        // Then the three commemorative slots, each with its translated title in
                        // quotes.
                        CollectionItem item = ip.getPrimary();
                        if (item != null && item.isSelectable() && item.getQuantity() == 0) {
                            retval.append(" 2€ " + cc + " \"" + item.getCatalogSettings().getTitle() + "\",");
                        }

                        item = ip.getSecondary();
                        if (item != null && item.isSelectable() && item.getQuantity() == 0) {
                            retval.append(" 2€ " + cc + " \"" + item.getCatalogSettings().getTitle() + "\",");
                        }

                        item = ip.getTertiary();
                        if (item != null && item.isSelectable() && item.getQuantity() == 0) {
                            retval.append(" 2€ " + cc + " \"" + item.getCatalogSettings().getTitle() + "\",");
                        }

                        // Removes the trailing comma and ends the line; the returned new builder
                        // must replace retval.
                        retval = removeLastChar(retval).append("\n");
                    }

                    retval.append("\n");
                }
            }
        }

        String report = stripTrailingNewlines(retval.toString());

        LOGGER.info("Report done.");

        return report;
    }

    /**
     * Lists missing coin types instead of variants: for each coin type group with missing coins
     * one line of denominations, followed by one line per missing additional commemorative of the
     * country.
     */
    private static String searchCoinsByYears(Catalog catalog) {
        StringBuilder retval = new StringBuilder(translate("SEARCH"));

        String cc = Translations.translate("CC");

        // The heading counts missing coins, not variants, matching the non-grouped view.
        int mc = catalog.createFlagged(false).getMissingCoins();
        retval.append(" (" + String.format("%,d", mc) + " " + translate("COINS") + ", "
                + translate("AS_OF") + " "
                + DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(LocalDateTime.now()) + ")\n\n");

        for (Issue country : catalog.getCountries()) {
            LOGGER.info("Country: " + country);
            if (country.isActive()) {
                CollectionStatistics fs = country.createFlagged(false);
                if (fs.getMissingCoins() > 0) {
                    retval.append(country.getTitle() + " ("
                            + fs.getMissingCoins() + ")\n");

                    // As in the variant lists, the group name prefix only appears when the country
                    // has several coin type groups.
                    boolean dctypes = country.getItems().size() > 1;

                    for (CoinTypeGroup cg : country.getItems()) {
                        // Groups with no missing coin are skipped, so no empty line or stray
                        // separator is written for them.
                        if (cg.createFlagged(false).getMissingCoins() > 0) {
                            if (dctypes)
                                retval.append(cg.getName() + ": ");

                            for (CoinType ci : cg.getCoinTypes()) {
                                // A coin type is missing when it is available and no units are
                                // selected; each one adds ", " after its formatted value.
                                if (ci.isAvailable() && ci.getSelectedUnits() == 0) {
                                    retval.append(formatDenomination(ci.getValue()) + ", ");
                                }
                            }

                            // Both removals strip the trailing ", " separator, so "1c, 2c, "
                            // becomes "1c, 2c" before the newline.
                            retval = removeLastChar(retval);
                            retval = removeLastChar(retval);
                            retval.append("\n");
                        }
                    }

                    // Additional coins

                    CoinTypeGroup cg = country.getParent();
                    // The country's parent group holds its additional commemorative coins; it may
                    // be null, and it is only listed if something in it is missing.
                    if (cg != null && cg.createFlagged(false).getMissingCoins() > 0) {
                        for (CoinType ci : cg.getCoinTypes()) {
                            // Each missing commemorative gets its own line of the form "<first
                            // year>: 2€ <CC> "<title>"".
                            if (ci.isAvailable() && ci.getSelectedUnits() == 0)
                                retval.append(ci.getFirstYear() + ": " + "2€ " + cc + " \"" + ci.getTitle() + "\"\n");
                        }
                    }

                    retval.append("\n");
                }
            }
        }

        String report = stripTrailingNewlines(retval.toString());

        LOGGER.info("Report done.");

        return report;
    }

    /**
     * Mirror of searchVariantsByYears for offers: lists, per year entry, the denominations and
     * commemoratives held in more copies than the threshold. The heading shows only the date, no
     * count.
     */
    private static String offerVariantsByYears(Catalog catalog, int standard) {
        StringBuilder retval = new StringBuilder(translate("OFFER"));

        String cc = Translations.translate("CC");

        // standard is the zoom level. Quantities must exceed standard - 1: level 1 lists anything
        // owned, level 3 only items held three times or more. Any level above 1 switches country
        // and entry filtering to the swap statistics.
        int value = standard - 1;
        boolean swap = standard > 1;

        retval.append(" (" + translate("AS_OF") + " "
                + DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(LocalDateTime.now()) + ")\n\n");

        for (Issue country : catalog.getCountries()) {
            LOGGER.info("Country: " + country);
            if (country.isActive()) {
                CollectionStatistics fs = country.createFlagged(false);
                // A country is listed only if its relevant statistic, swap or plain, reports at
                // least one different variant in the collection.
                if ((swap && fs.getDifferentVariantsInCollectionSwap() > 0) || (!swap && fs.getDifferentVariantsInCollection() > 0)) {
                    retval.append(country.getTitle() + "\n");

                    boolean dctypes = country.getItems().size() > 1;
                    boolean dseries = hasMixedSeries(country);

                    for (ProductGroup ip : country.getEntryList()) {
                        if (!ip.hasActive() || ip.getSortKey().isPlaceholder())
                            continue;

                        CollectionStatistics ft = ip.collectFeatures();
                        // Entries whose own statistic reports nothing for the active mode are
                        // skipped before any text is written for them.
                        if ((swap && ft.getDifferentVariantsInCollectionSwap() <= 0) || (!swap && ft.getDifferentVariantsInCollection() <= 0))
                            continue;

                        String ctype = "";
                        if (dctypes) {
                            // determine right coin type name
                            int ti = representativeVariant(ip).getCatalogSettings().getCoinSetIndex();
                            CoinTypeGroup cg = country.getItems().get(ti);
                            ctype = " (" + cg.getName() + ")";
                        }

                        if (dseries) {
                            String sn = representativeVariant(ip).getBaseName();
                            ctype = " " + shortenLabel(sn, country, ip.getSortKey().getYear()) + ctype;
                        }

                        retval.append(ip.getSortKey().getYear() + ctype + ":");

                        for (CollectionItem ci : ip.getEditionList()) {
                            // Unlike the search, the test is quantity above the threshold, so with
                            // value 1 an item with quantity 2 is listed and one with quantity 1 is
                            // not.
                            if (ci.isSelectable() && ci.getQuantity() > value) {
                                retval.append(" " + formatDenomination(ci.getCatalogSettings().getValue()) + ",");
                            }
                        }

                        CollectionItem item = ip.getPrimary();
                        if (item != null && item.isSelectable() && item.getQuantity() > value) {
                            retval.append(" 2€ " + cc + " \"" + item.getCatalogSettings().getTitle() + "\",");
                        }

                        item = ip.getSecondary();
                        if (item != null && item.isSelectable() && item.getQuantity() > value) {
                            retval.append(" 2€ " + cc + " \"" + item.getCatalogSettings().getTitle() + "\",");
                        }

                        item = ip.getTertiary();
                        if (item != null && item.isSelectable() && item.getQuantity() > value) {
                            retval.append(" 2€ " + cc + " \"" + item.getCatalogSettings().getTitle() + "\",");
                        }

                        retval = removeLastChar(retval).append("\n");
                    }

                    retval.append("\n");
                }
            }
        }

        String report = stripTrailingNewlines(retval.toString());

        LOGGER.info("Report done.");

        return report;
    }

    /**
     * Mirror of searchVariantsByNominals for offers: one line per denomination listing the years
     * held above the threshold, with the same labelling of repeated years, then one line of
     * commemoratives.
     */
    private static String offerVariantsByNominals(Catalog catalog, int standard) {
        StringBuilder retval = new StringBuilder();

        retval.append(translate("OFFER"));

        String cc = Translations.translate("CC");

        // Threshold derived from the zoom level as in offerVariantsByYears: quantity must be
        // greater than standard - 1.
        int value = standard - 1;
        boolean swap = standard > 1;

        retval.append(" (" + translate("AS_OF") + " "
                + DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(LocalDateTime.now()) + ")\n\n");

        for (Issue country : catalog.getCountries()) {
            LOGGER.info("Country: " + country);
            if (country.isActive()) {
                CollectionStatistics fs = country.createFlagged(false);
                // The country title is written without a count, unlike in the search lists.
                if ((swap && fs.getDifferentVariantsInCollectionSwap() > 0) || (!swap && fs.getDifferentVariantsInCollection() > 0)) {
                    retval.append(country.getTitle() + "\n");

                    for (Denomination denom : Denomination.getStandardValues()) {
                        StringBuilder line = new StringBuilder(formatDenomination(denom.getValue()) + ":");

                        int prevConsecutive = 0;
                        boolean foundConsecutive = false;
                        boolean foundConsecutiveInCategory = false;
                        CollectionItem prevItem = null;
                        ProductGroup prevGroup = null;
                        for (ProductGroup ip : country.getEntryList()) {
                            if (!ip.getSortKey().isPlaceholder()) {
                                CollectionItem item = ip.withFilter(denom);
                                if ((prevGroup != null && !ip.getCategory().equals(prevGroup.getCategory()) && ip.getSortKey().getYear() == prevConsecutive && item != null)
                                        || foundConsecutiveInCategory) {
                                    // Relabels the previous entry with its category name when it
                                    // was printed and the current entry repeats its year in
                                    // another category. "Printed" here means quantity above the
                                    // threshold rather than zero.
                                    if (prevItem != null && prevItem.isSelectable() && prevItem.getQuantity() > value) {
                                        line = removeLastChar(line);
                                        line.append(" (" + prevGroup.getCategoryName() + "),");
                                    }

                                    if (prevGroup != null && !ip.getCategory().equals(prevGroup.getCategory()) && ip.getSortKey().getYear() == prevConsecutive && item != null)
                                        foundConsecutiveInCategory = true;
                                    else
                                        foundConsecutiveInCategory = false;
                                } else if ((ip.getSortKey().getYear() == prevConsecutive && item != null)
                                        || foundConsecutive) {
                                    if (prevItem != null && prevItem.isSelectable() && prevItem.getQuantity() > value) {
                                        line = removeLastChar(line);
                                        line.append(" " + shortenLabel(prevItem.getDisplayName(), prevItem.getCatalogSettings().getCountry(), prevItem.getCoin().getYear()) + ",");
                                    }

                                    if (ip.getSortKey().getYear() == prevConsecutive && item != null)
                                        foundConsecutive = true;
                                    else
                                        foundConsecutive = false;
                                }

                                prevConsecutive = ip.getSortKey().getYear();

                                // Appends the year of every item held above the threshold; the
                                // trailing comma is what later relabelling removes.
                                if (item != null && item.isSelectable() && item.getQuantity() > value)
                                    line.append(" " + item.getCoin().getYear() + ",");

                                prevItem = null;
                                if (item != null && item.isSelectable())
                                    prevItem = item;

                                prevGroup = ip;
                            }
                        }
                        if (foundConsecutive && prevItem != null && prevItem.isSelectable() && prevItem.getQuantity() > value) {
                            line = removeLastChar(line);
                            line.append(" " + shortenLabel(prevItem.getDisplayName(), prevItem.getCatalogSettings().getCountry(), prevItem.getCoin().getYear())
                                    + ",");
                        } else if (foundConsecutiveInCategory && prevItem != null && prevItem.isSelectable() && prevItem.getQuantity() > value) {
                            line = removeLastChar(line);
                            line.append(" (" + prevGroup.getCategoryName() + "),");
                        }
                        if (!line.toString().endsWith(":")) {
                            retval.append(line);
                            retval = removeLastChar(retval).append("\n");
                        }
                    }

                    StringBuilder line = new StringBuilder("2€ " + cc + ":");
                    for (ProductGroup ip : country.getEntryList()) {
                        if (!ip.getSortKey().isPlaceholder()) {
                            for (int i = 0; i < 3; i++) {
                                CollectionItem item = null;
                                if (i == 0)
                                    item = ip.getPrimary();
                                else if (i == 1)
                                    item = ip.getSecondary();
                                else
                                    item = ip.getTertiary();
                                // Commemorative line for offers: same three slots, TwoEuroCoin
                                // cast and name rule as in the search version, filtered by the
                                // threshold.
                                if (item != null && item.isSelectable() && item.getQuantity() > value) {
                                    line.append(" " + item.getCoin().getYear());
                                    TwoEuroCoin commemorative = (TwoEuroCoin) item.getCatalogSettings();
                                    if (commemorative.getEntries().size() > 2)
                                        line.append(" " + shortenLabel(item.getDisplayName(), country, ip.getSortKey().getYear()));
                                    line.append(" \"" + commemorative.getTitle() + "\",");
                                }
                            }
                        }
                    }
                    if (!line.toString().endsWith(":")) {
                        retval.append(line);
                        retval = removeLastChar(retval).append("\n");
                    }

                    retval.append("\n");
                }
            }
        }

        String report = stripTrailingNewlines(retval.toString());

        LOGGER.info("Report done.");

        return report;
    }

    /**
     * Mirror of searchCoinsByYears for offers: per coin type group the denominations whose
     * selected units exceed the threshold, then the parent group's commemoratives.
     */
    private static String offerCoinsByYears(Catalog catalog, int standard) {
        StringBuilder retval = new StringBuilder(translate("OFFER"));

        String cc = Translations.translate("CC");

        int value = standard - 1;
        boolean swap = standard > 1;

        retval.append(" (" + translate("AS_OF") + " "
                + DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(LocalDateTime.now()) + ")\n\n");

        for (Issue country : catalog.getCountries()) {
            LOGGER.info("Country: " + country);
            if (country.isActive()) {
                CollectionStatistics fs = country.createFlagged(false);
                // Country filter uses coin-level statistics, swap or plain depending on the zoom
                // level.
                if ((swap && fs.getDifferentCoinsInCollectionSwap() > 0) || (!swap && fs.getDifferentCoinsInCollection() > 0)) {
                    retval.append(country.getTitle() + "\n");

                    boolean dctypes = country.getItems().size() > 1;

                    for (CoinTypeGroup cg : country.getItems()) {
                        CollectionStatistics ft = cg.createFlagged(false);
                        if ((swap && ft.getDifferentCoinsInCollectionSwap() > 0) || (!swap && ft.getDifferentCoinsInCollection() > 0)) {
                            if (dctypes)
                                retval.append(cg.getName() + ": ");

                            for (CoinType ci : cg.getCoinTypes()) {
                                // Null coin types are tolerated here and simply skipped.
                                if (ci != null && ci.isAvailable() && ci.getSelectedUnits() > value) {
                                    retval.append(formatDenomination(ci.getValue()) + ", ");
                                }
                            }

                            // Strips the trailing ", " left by the loop above before ending the
                            // line.
                            retval = removeLastChar(retval);
                            retval = removeLastChar(retval);
                            retval.append("\n");
                        }
                    }

                    // Additional coins

                    CoinTypeGroup cg = country.getParent();
                    // Additional commemoratives are only considered when the parent group exists
                    // and its statistic reports owned coins for the active mode.
                    if (cg != null) {
                        CollectionStatistics ft = cg.createFlagged(false);
                        if ((swap && ft.getDifferentCoinsInCollectionSwap() > 0) || (!swap && ft.getDifferentCoinsInCollection() > 0)) {
                            for (CoinType ci : cg.getCoinTypes()) {
                                if (ci != null && ci.isAvailable() && ci.getSelectedUnits() > value)
                                    retval.append(ci.getFirstYear() + ": " + "2€ " + cc + " \"" + ci.getTitle() + "\"\n");
                            }
                        }
                    }

                    retval.append("\n");
                }
            }
        }

        String report = stripTrailingNewlines(retval.toString());

        LOGGER.info("Report done.");

        return report;
    }

    /**
     * Returns a new builder holding all but the last character; the argument is left unchanged, so
     * every caller assigns the result back. The input must hold at least one character, since
     * substring is called with length - 1.
     */
    private static StringBuilder removeLastChar(StringBuilder sb) {
        String content = sb.toString();
        String contentSubstring = content.substring(0, content.length() - 1);
        return new StringBuilder(contentSubstring);
    }

    /**
     * Repeats until no trailing newline is left, so "A\n\n\n" becomes "A"; line breaks inside the
     * text are kept.
     */
    private static String stripTrailingNewlines(String s) {
        while(s.endsWith("\n"))
            s = s.substring(0, s.length() - 1);

        return s;
    }

    /**
     * Picks an item that stands for the whole entry: the first edition if any, else the first
     * non-null commemorative slot. If all are absent the tertiary slot, possibly null, is
     * returned.
     */
    private static CollectionItem representativeVariant(ProductGroup ip) {
        CollectionItem ci = null;
        if (ip.getEditionList().size() > 0)
            ci = ip.getEditionList().get(0);
        else if (ip.getPrimary() != null)
            ci = ip.getPrimary();
        else if (ip.getSecondary() != null)
            ci = ip.getSecondary();
        else
            ci = ip.getTertiary();

        return ci;
    }

    /**
     * Reports whether a country's non-placeholder entries span more than one mint index.
     */
    private static boolean hasMixedSeries(Issue country) {
        boolean dseries = true;

        // The reference mint index is read from the entry at position 1, not 0; placeholder
        // entries are ignored in the comparison but not when choosing this reference.
        int gidv = country.getEntryList().get(1).getSortKey().getMintIndex();
        for (ProductGroup ip : country.getEntryList()) {
            if (ip.getSortKey().getMintIndex() != gidv && !ip.getSortKey().isPlaceholder()) {
                dseries = false;
                break;
            }
        }

        // dseries stays true while all entries share the reference index, so the negation returns
        // true only when at least one entry differs.
        return !dseries;
    }

    /**
     * Wraps the list type and catalog in a ReportTask object for the JavaFX task API.
     */
    public static Task createReportTask(ListType ltype, Catalog catalog) {
        return new ReportTask(ltype, catalog);
    }

    /**
     * Returns the report stored by the last generateReport call, or null if none has run yet.
     */
    public static String getLastReport() {
        return lastReport;
    }

    /**
     * Values are in cents: below 100 they print as cents (50 gives "50c"), otherwise as whole
     * euros by integer division (200 gives "2€", 150 gives "1€").
     */
    private static String formatDenomination(int denom) {
        String retval = null;

        if (denom < 100)
            retval = denom + "c";
        else
            retval = denom / 100 + "€";

        return retval;
    }

    /**
     * Shortens a display name to its first word when it contains both a space and an opening
     * parenthesis, so "Abc (x)" becomes "Abc". Labels for country code "MT" in the years 2012 to
     * 2015 are returned unchanged.
     */
    private static String shortenLabel(String label, Issue country, int year) {
        if ("MT".equals(country.getCode()) && year >= 2012 && year <= 2015)
            return label;

        // Labels without a space or without "(" are returned whole.
        int pos = label.indexOf(" ");
        if (pos >= 0 && label.indexOf("(") >= 0)
            return label.substring(0, pos);
        else
            return label;
    }

    /**
     * This function creates a detailed table with an overview of your coin
     * collection.
     *
     * @param catalog     catalog to export
     * @param quantitites do we want to show quantities of individual coins?
     * @param csv        do we want to export as a CSV file?
     *
     * @return detailed collection, either in table format or CSV
     */
    public static String exportReport(Catalog catalog, boolean quantitites, boolean csv) {
        // Separator for CSV output comes from the application settings; the ASCII tables ignore
        // it.
        String outputSeparator = AppSettings.getFieldSeparator();

        // Grouping selects the per-variant table or CSV export; without grouping the per-coin-type
        // versions are used.
        if (InstanceHolder.get().isGroupingEnabled())
            return csv ? Exporter.exportDetails(catalog, quantitites, outputSeparator) : buildDetailedCoinTable(catalog, quantitites);
        else
            return csv ? Exporter.exportCollection(catalog, quantitites, outputSeparator) : buildCoinTable(catalog, quantitites);
    }

    /**
     * Returns a string containing the collection's
     * coins in the format of an ascii table.
     *
     * @param catalog   catalog to export
     * @param quantitites do we want to show quantities of individual coins?
     *
     * @return string containing collection's coins
     *         in the format of an ascii table
     */
    private static String buildCoinTable(Catalog catalog, boolean quantitites) {
        StringBuilder builder = new StringBuilder();

        // determine column widths
        int col1Width = 0;
        // The set column starts at the width of the translated "additional coins" label, because
        // that label is written into this column in the closing section.
        int col2Width = translate("ADDITIONAL_COINS").length();
        // Each denomination cell holds four characters, enough for "....", counts up to four
        // digits and the header values 1 to 50. The year column holds nine, enough for a
        // "first-last" range of two four-digit years.
        int valsWidth = 4;
        int colDWidth = 9;
        // The country column is sized over every country, active or not, while the set column only
        // considers active countries.
        for (Issue country : catalog.getCountries()) {
            if (country.getTitle().length() > col1Width)
                col1Width = country.getTitle().length();
            if (country.isActive()) {
                for (CoinTypeGroup coinType : country.getItems()) {
                    if (coinType.getName().length() > col2Width)
                        col2Width = coinType.getName().length();
                    for (CoinType coin : coinType.getCoinTypes()) {
                        if (coin.isAvailable() && coin.isEnabled()) {
                            if (coin.getTitle().length() > col2Width)
                                col2Width = coin.getTitle().length();
                        }
                    }
                }
                // Titles of available additional coins also widen the set column, since they
                // appear in it in the closing section.
                if (country.getParent() != null)
                    for (CoinType coin : country.getParent().getCoinTypes())
                        if (coin.isAvailable() && coin.getTitle().length() > col2Width)
                            col2Width = coin.getTitle().length();
            }
        }
        // Inner width of the full-width title row. Every cell is rendered as "|" plus its width
        // plus two padding spaces, and the row adds a closing "|". So 11 cells take col1 + colD +
        // col2 + 8 × 4 + 34 characters; a BOTH border adds 4 to its length, so the title width is
        // that total minus 4.
        int linew = col1Width + colDWidth + col2Width + 8 * valsWidth + 22 + 10 - 2;
        // Width of the "Cent" heading spanning six denomination cells: six cells of 4 + 3
        // characters each are 42 wide, and one LEFT cell is width + 3, giving 39.
        int linew2c = 6 * (valsWidth + 2) + 5 - 2;
        // Width of the "Euro" heading spanning the last two cells: 7 + 8 characters with the
        // closing border, so one BOTH cell of width 11.
        int linew2e = 2 * (valsWidth + 2) + 1 - 2;

        // draw table
        // -- draw table header
        builder.append(buildBorder(linew, Border.BOTH));
        builder.append("\n");
        // Title row centred across the whole table, with the translated heading and today's date
        // in medium style.
        builder.append(alignCell(translate("OFFER_COMPLETE") + " (" + translate("AS_OF")
                + " " + DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(LocalDateTime.now()) + ")", linew, Border.BOTH, Alignment.CENTER));
        builder.append("\n");
        ArrayList<Denomination> denoms = Denomination.getStandardValues();
        // Each border segment has the same length as the cell below it, so the "+" corners line up
        // with the "|" separators.
        builder.append(buildBorder(col1Width, Border.LEFT));
        builder.append(buildBorder(colDWidth, Border.LEFT));
        builder.append(buildBorder(col2Width, Border.LEFT));
        builder.append(buildBorder(linew2c, Border.LEFT));
        builder.append(buildBorder(linew2e, Border.BOTH));
        builder.append("\n");
        builder.append(alignCell(translate("COUNTRY"), col1Width, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell(translate("YEAR"), colDWidth, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell(translate("SET"), col2Width, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell("Cent", linew2c, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell("Euro", linew2e, Border.BOTH, Alignment.CENTER));
        builder.append("\n");
        builder.append(buildBorder(col1Width, Border.LEFT));
        builder.append(buildBorder(colDWidth, Border.LEFT));
        builder.append(buildBorder(col2Width, Border.LEFT));
        // Only the last denomination segment gets the closing right corner.
        for (int i = 0; i < denoms.size(); i++)
            builder.append(buildBorder(valsWidth, i == denoms.size() - 1 ? Border.BOTH : Border.LEFT));
        builder.append("\n");
        builder.append(alignCell(" ", col1Width, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell(" ", colDWidth, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell(" ", col2Width, Border.LEFT, Alignment.CENTER));
        for (Denomination denom : denoms) {
            // Header values show 1, 2, 5, 10, 20, 50 for cents and 1, 2 for euros; a value of 200
            // marks the last column and receives the right border.
            int value = denom.getValue() >= 100 ? denom.getValue() / 100 : denom.getValue();
            builder.append(alignCell(value + "", valsWidth, denom.getValue() == 200 ? Border.BOTH : Border.LEFT, Alignment.CENTER));
        }
        builder.append("\n");
        builder.append(buildBorder(col1Width, Border.LEFT));
        builder.append(buildBorder(colDWidth, Border.LEFT));
        builder.append(buildBorder(col2Width, Border.LEFT));
        for (int i = 0; i < denoms.size(); i++)
            builder.append(buildBorder(valsWidth, i == denoms.size() - 1 ? Border.BOTH : Border.LEFT));
        builder.append("\n");

        // -- draw table content
        for (Issue country : catalog.getCountries()) {
            if (country.isActive()) {
                // print coins

                for (CoinTypeGroup ctd : country.getItems()) {
                    // Groups without any available coin produce no row.
                    if (!ctd.hasAvailable())
                        continue;

                    builder.append(alignCell(country.getTitle(), col1Width, Border.LEFT, Alignment.RIGHT));

                    // A range like "2002-2010" for the years of the group, or a single year when
                    // first and last are equal.
                    String dateString = ctd.getFirstYear() + RANGE_DASH + ctd.getLastYear();
                    if (ctd.getFirstYear() == ctd.getLastYear())
                        dateString = ctd.getFirstYear() + "";

                    builder.append(alignCell(dateString, colDWidth, Border.LEFT, Alignment.RIGHT));
                    builder.append(alignCell(ctd.getName(), col2Width, Border.LEFT, Alignment.RIGHT));
                    for (CoinType coin : ctd.getCoinTypes()) {
                        String value = null;

                        // Available coins show their count or, without quantities, "X" for owned
                        // and a blank for missing. Unavailable coins show a row of dots.
                        if (coin.isAvailable()) {
                            if (quantitites)
                                value = coin.getSelectedUnits() + "";
                            else
                                value = coin.getSelectedUnits() == 0 ? " " : CROSS;
                        } else
                            value = DOT.repeat(valsWidth);

                        // Counts are right-aligned so digits line up; marks are centred. The 2€
                        // cell closes the row with a right border.
                        builder.append(alignCell(value, valsWidth, coin.getValue() == 200 ? Border.BOTH : Border.LEFT, quantitites ? Alignment.RIGHT : Alignment.CENTER));
                    }

                    builder.append("\n");
                    builder.append(buildBorder(col1Width, Border.LEFT));
                    builder.append(buildBorder(colDWidth, Border.LEFT));
                    builder.append(buildBorder(col2Width, Border.LEFT));
                    for (int i = 0; i < denoms.size(); i++)
                        builder.append(buildBorder(valsWidth, i == denoms.size() - 1  ? Border.BOTH : Border.LEFT));
                    builder.append("\n");
                }
            }
        }

        // Additional coins

        CoinValue cv = catalog.getIssues().get(catalog.getIssues().size() - 1);
        // The closing section is only drawn when the last element of the catalog's issue list is
        // catalogued.
        if (cv.isCatalogued()) {
            // Width of one cell spanning the first seven denomination columns: 7 × 7 characters
            // minus the 3 for its own border and padding gives 46.
            int linew2a = 7 * (valsWidth + 2) + 6 - 2;
            // Blank cell spanning the country and year columns: two LEFT cells take col1 + colD +
            // 6 characters, so one cell needs width col1 + colD + 3.
            builder.append(alignCell(" ", col1Width + colDWidth + 4 + 1 - 2, Border.LEFT, Alignment.CENTER));
            builder.append(alignCell(translate("ADDITIONAL_COINS"), col2Width, Border.LEFT, Alignment.CENTER));
            // Blank cell spanning all eight denomination columns with the closing border: 49 + 8
            // characters, minus 4 for a BOTH cell, gives 53.
            builder.append(alignCell(" ", linew2a + valsWidth + 4 + 1 - 2, Border.BOTH, Alignment.CENTER));
            builder.append("\n");
            builder.append(buildBorder(col1Width, Border.LEFT));
            builder.append(buildBorder(colDWidth, Border.LEFT));
            builder.append(buildBorder(col2Width, Border.LEFT));
            builder.append(buildBorder(linew2a, Border.LEFT));
            builder.append(buildBorder(valsWidth, Border.BOTH));
            builder.append("\n");
            for (Issue country : catalog.getCountries())
                if (country.isActive() && country.getParent() != null) {
                    for (CoinType coin2 : country.getParent().getCoinTypes()) {
                        if (coin2.isAvailable()) {
                            TwoEuroCoin oth = (TwoEuroCoin) coin2;
                            String oths = oth.buildText(false, false);
                            // Shorter texts are padded on the right to six characters, so after
                            // right alignment in the nine-wide year column they all begin at the
                            // same position.
                            if (oths.length() < 6)
                                oths = oths + " ".repeat(6 - oths.length());
                            builder.append(alignCell(country.getTitle(), col1Width, Border.LEFT, Alignment.RIGHT));
                            builder.append(alignCell(oths, colDWidth, Border.LEFT, Alignment.RIGHT));
                            builder.append(alignCell(coin2.getTitle(), col2Width, Border.LEFT, Alignment.RIGHT));
                            // One blank cell covers the seven denomination columns, placing the
                            // count or mark of the commemorative in the last, 2€ column.
                            builder.append(alignCell(" ", linew2a, Border.LEFT, Alignment.RIGHT));
                            String value = null;
                            if (quantitites)
                                value = coin2.getSelectedUnits() + "";
                            else
                                value = coin2.getSelectedUnits() == 0 ? " " : CROSS;
                            builder.append(alignCell(value, valsWidth, Border.BOTH, quantitites ? Alignment.RIGHT : Alignment.CENTER));
                            builder.append("\n");
                            builder.append(buildBorder(col1Width, Border.LEFT));
                            builder.append(buildBorder(colDWidth, Border.LEFT));
                            builder.append(buildBorder(col2Width, Border.LEFT));
                            builder.append(buildBorder(linew2a, Border.LEFT));
                            builder.append(buildBorder(valsWidth, Border.BOTH));
                            builder.append("\n");
                        }
                    }
                }
        }

        return builder.toString();
    }

    /**
     * Returns a string containing the collection's details
     * in the format of an ascii table.
     *
     * @param catalog   catalog to export
     * @param quantitites do we want to show quantities of individual coins?
     *
     * @return string containing collection's details
     *         in the format of an ascii table
     */
    private static String buildDetailedCoinTable(Catalog catalog, boolean quantitites) {
        // Detailed table with one row per year entry. Columns hold country, category, year and
        // base name, followed by the eight denominations; closing rows list each entry of the
        // additional coins.
        StringBuilder builder = new StringBuilder();

        // determine column widths
        int col1Width = 0;
        // Starts at the translated "additional coins" label, which is written into the category
        // column in the closing section.
        int col2Width = translate("ADDITIONAL_COINS").length();
        int colWidth = 0;
        // The year column holds a single four-digit year; the detail column starts at zero and
        // grows to the longest base name.
        int colDWidth = 4;
        int valsWidth = 4;
        for (Issue country : catalog.getCountries()) {
            if (country.getTitle().length() > col1Width)
                col1Width = country.getTitle().length();
            if (country.isActive()) {
                // Widths are measured only over rows that are printed: active countries, entries
                // with an active edition, no placeholders.
                for (ProductGroup ip : country.getEntryList()) {
                    if (!ip.hasActiveEdition() || ip.getSortKey().isPlaceholder())
                        continue;
                    if (ip.getCategoryName().length() > col2Width)
                        col2Width = ip.getCategoryName().length();
                    if (ip.getBaseName().length() > colWidth)
                        colWidth = ip.getBaseName().length();
                }

                // Titles of selectable commemoratives in the three slots also widen the category
                // column. The casts require TwoEuroCoin settings on every selectable slot item.
                for (ProductGroup ip : country.getEntryList())
                    if (ip.getPrimary() != null && ip.getPrimary().isSelectable() && ((TwoEuroCoin) ip.getPrimary().getCatalogSettings()).getTitle().length() > col2Width)
                        col2Width = ((TwoEuroCoin) ip.getPrimary().getCatalogSettings()).getTitle().length();
                for (ProductGroup ip : country.getEntryList())
                    if (ip.getSecondary() != null && ip.getSecondary().isSelectable() && ((TwoEuroCoin) ip.getSecondary().getCatalogSettings()).getTitle().length() > col2Width)
                        col2Width = ((TwoEuroCoin) ip.getSecondary().getCatalogSettings()).getTitle().length();
                for (ProductGroup ip : country.getEntryList())
                    if (ip.getTertiary() != null && ip.getTertiary().isSelectable() && ((TwoEuroCoin) ip.getTertiary().getCatalogSettings()).getTitle().length() > col2Width)
                        col2Width = ((TwoEuroCoin) ip.getTertiary().getCatalogSettings()).getTitle().length();
            }
        }
        // Title width for 12 cells: their widths plus 12 × 3 plus one closing "|" give the row
        // length, and subtracting the 4 added by a BOTH border leaves the sum of widths plus 33.
        int linew = col1Width + col2Width + colWidth + colDWidth + 8 * valsWidth + 24 + 11 - 2;
        int linew2c = 6 * (valsWidth + 2) + 5 - 2;
        int linew2e = 2 * (valsWidth + 2) + 1 - 2;

        // draw table
        // -- draw table header
        builder.append(buildBorder(linew, Border.BOTH));
        builder.append("\n");
        builder.append(alignCell(translate("OFFER_COMPLETE") + " (" + translate("AS_OF")
                + " " + DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(LocalDateTime.now()) + ")", linew, Border.BOTH, Alignment.CENTER));
        builder.append("\n");
        ArrayList<Denomination> denoms = Denomination.getStandardValues();
        builder.append(buildBorder(col1Width, Border.LEFT));
        builder.append(buildBorder(col2Width, Border.LEFT));
        builder.append(buildBorder(colDWidth, Border.LEFT));
        builder.append(buildBorder(colWidth, Border.LEFT));
        builder.append(buildBorder(linew2c, Border.LEFT));
        builder.append(buildBorder(linew2e, Border.BOTH));
        builder.append("\n");
        builder.append(alignCell(translate("COUNTRY"), col1Width, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell(translate("SET"), col2Width, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell(translate("YEAR"), colDWidth, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell(translate("DETAIL"), colWidth, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell("Cent", linew2c, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell("Euro", linew2e, Border.BOTH, Alignment.CENTER));
        builder.append("\n");
        builder.append(buildBorder(col1Width, Border.LEFT));
        builder.append(buildBorder(col2Width, Border.LEFT));
        builder.append(buildBorder(colDWidth, Border.LEFT));
        builder.append(buildBorder(colWidth, Border.LEFT));
        for (int i = 0; i < denoms.size(); i++)
            builder.append(buildBorder(valsWidth, i == denoms.size() - 1 ? Border.BOTH : Border.LEFT));
        builder.append("\n");
        builder.append(alignCell(" ", col1Width, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell(" ", col2Width, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell(" ", colDWidth, Border.LEFT, Alignment.CENTER));
        builder.append(alignCell(" ", colWidth, Border.LEFT, Alignment.CENTER));
        for (Denomination denom : denoms) {
            int value = denom.getValue() >= 100 ? denom.getValue() / 100 : denom.getValue();
            builder.append(alignCell(value + "", valsWidth, denom.getValue() == 200 ? Border.BOTH : Border.LEFT, Alignment.CENTER));
        }
        builder.append("\n");
        builder.append(buildBorder(col1Width, Border.LEFT));
        builder.append(buildBorder(col2Width, Border.LEFT));
        builder.append(buildBorder(colDWidth, Border.LEFT));
        builder.append(buildBorder(colWidth, Border.LEFT));
        for (int i = 0; i < denoms.size(); i++)
            builder.append(buildBorder(valsWidth, i == denoms.size() - 1 ? Border.BOTH : Border.LEFT));
        builder.append("\n");

        // -- draw table content
        for (Issue country : catalog.getCountries()) {
            if (country.isActive()) {
                // print coins

                for (ProductGroup ip : country.getEntryList()) {
                    if (!ip.hasActiveEdition() || ip.getSortKey().isPlaceholder())
                        continue;

                    builder.append(alignCell(country.getTitle(), col1Width, Border.LEFT, Alignment.RIGHT));
                    builder.append(alignCell(ip.getCategoryName(), col2Width, Border.LEFT, Alignment.RIGHT));
                    builder.append(alignCell(ip.getSortKey().getYear() + "", colDWidth, Border.LEFT, Alignment.RIGHT));
                    builder.append(alignCell(ip.getBaseName(), colWidth, Border.LEFT, Alignment.RIGHT));
                    for (Denomination denom : denoms) {
                        CollectionItem coin = ip.withFilter(denom);

                        // create text
                        String value = "-".repeat(valsWidth);
                        // Cells stay "----" when the entry has no coin of this denomination, and
                        // become "...." when the coin is not selectable. Otherwise they show the
                        // quantity or an X or blank mark.
                        if (coin != null) {
                            if (coin.isSelectable()) {
                                if (quantitites)
                                    value = coin.getQuantity() + "";
                                else
                                    value = coin.getQuantity() == 0 ? " " : CROSS;
                            } else
                                value = DOT.repeat(valsWidth);
                        }

                        builder.append(alignCell(value, valsWidth, denom.getValue() == 200 ? Border.BOTH : Border.LEFT, quantitites ? Alignment.RIGHT : Alignment.CENTER));
                    }

                    builder.append("\n");
                    builder.append(buildBorder(col1Width, Border.LEFT));
                    builder.append(buildBorder(col2Width, Border.LEFT));
                    builder.append(buildBorder(colDWidth, Border.LEFT));
                    builder.append(buildBorder(colWidth, Border.LEFT));
                    for (int i = 0; i < denoms.size(); i++)
                        builder.append(buildBorder(valsWidth, i == denoms.size() - 1 ? Border.BOTH : Border.LEFT));
                    builder.append("\n");
                }
            }
        }

        // Additional coins

        CoinValue cv = catalog.getIssues().get(catalog.getIssues().size() - 1);
        // Same condition as in the simple table: the last issue of the catalog must be catalogued
        // for additional coins to be listed.
        if (cv.isCatalogued()) {
            int linew2a = 7 * (valsWidth + 2) + 6 - 2;
            builder.append(alignCell(" ", col1Width, Border.LEFT, Alignment.CENTER));
            builder.append(alignCell(translate("ADDITIONAL_COINS"), col2Width, Border.LEFT, Alignment.CENTER));
            // Blank cell spanning year, detail and all denomination columns: (colD + 3) + (colW +
            // 3) + 49 + 8 characters minus 4 for a BOTH cell, which equals linew2a + colD + colW +
            // valsWidth + 9.
            builder.append(alignCell(" ", linew2a + colDWidth + colWidth + valsWidth + 8 + 3 - 2, Border.BOTH, Alignment.CENTER));
            builder.append("\n");
            builder.append(buildBorder(col1Width, Border.LEFT));
            builder.append(buildBorder(col2Width, Border.LEFT));
            builder.append(buildBorder(colDWidth, Border.LEFT));
            builder.append(buildBorder(colWidth, Border.LEFT));
            builder.append(buildBorder(linew2a, Border.LEFT));
            builder.append(buildBorder(valsWidth, Border.BOTH));
            builder.append("\n");
            for (Issue country : catalog.getCountries())
                if (country.isActive() && country.getParent() != null) {
                    for (CoinType coin2 : country.getParent().getCoinTypes()) {
                        if (coin2.isAvailable()) {
                            for (CollectionItem ci2 : coin2.getEntries()) {
                                // Each selectable, non-placeholder entry of an available
                                // additional coin gets its own row, with its year and display name
                                // in the year and detail columns.
                                if (ci2.isSelectable() && !ci2.getCoin().isPlaceholder()) {
                                    builder.append(alignCell(country.getTitle(), col1Width, Border.LEFT, Alignment.RIGHT));
                                    builder.append(alignCell(coin2.getTitle(), col2Width, Border.LEFT, Alignment.RIGHT));
                                    builder.append(alignCell(ci2.getCoin().getYear() + "", colDWidth, Border.LEFT, Alignment.RIGHT));
                                    builder.append(alignCell(ci2.getDisplayName(), colWidth, Border.LEFT, Alignment.RIGHT));
                                    builder.append(alignCell(" ", linew2a, Border.LEFT, Alignment.RIGHT));
                                    String value = null;
                                    if (quantitites)
                                        value = ci2.getQuantity() + "";
                                    else
                                        value = ci2.getQuantity() == 0 ? " " : CROSS;
                                    builder.append(alignCell(value, valsWidth, Border.BOTH, quantitites ? Alignment.RIGHT : Alignment.CENTER));
                                    builder.append("\n");
                                    builder.append(buildBorder(col1Width, Border.LEFT));
                                    builder.append(buildBorder(col2Width, Border.LEFT));
                                    builder.append(buildBorder(colDWidth, Border.LEFT));
                                    builder.append(buildBorder(colWidth, Border.LEFT));
                                    builder.append(buildBorder(linew2a, Border.LEFT));
                                    builder.append(buildBorder(valsWidth, Border.BOTH));
                                    builder.append("\n");
                                }
                            }
                        }
                    }
                }
        }

        return builder.toString();
    }

    /**
     * Generates text for a given value
     * ensured to fit a maximum cell width
     *
     * @param cell text to format
     * @param cw   cell width
     * @param border draw left/right border?
     * @param alignment alignment setting:
     *                  left, right or horizontally centered
     *
     * @return ascii table cell
     */
    private static String alignCell(String cell, int cw, Border border, Alignment alignment) {
        // Produces text of exactly cw characters, wraps it in one space on each side and adds
        // pipes as requested. A LEFT cell of width 4 is 7 characters long and a BOTH cell 8.
        String retval = cell;

        int length = retval.length();
        // Too long text is cut to cw: right-aligned cells keep the end, for example "Netherlands"
        // in width 5 gives "lands"; left and centred cells keep the start.
        if (length > cw) {
            if (alignment == Alignment.RIGHT)
                retval = retval.substring(length - cw);
            else
                // LEFT || CENTER
                retval = retval.substring(0, cw);
        }

        length = retval.length();
        if (length < cw) {
            int gap1 = 0;
            int gap2 = 0;

            if (alignment == Alignment.RIGHT) {
                gap1 = cw - length;
                gap2 = 0;
            } else if (alignment == Alignment.LEFT) {
                gap1 = 0;
                gap2 = cw - length;
            } else { // CENTER
                // For centring, the odd extra space goes to the left: "1" in width 4 has a gap of
                // 3, split into 2 spaces before and 1 after.
                gap2 = Math.floorDiv(cw - length, 2);
                gap1 = gap2 + Math.floorMod(cw - length, 2);
            }
            retval = " ".repeat(gap1) + retval + " ".repeat(gap2);
        }

        // The padding spaces match the two extra dashes drawn by buildBorder, keeping separators
        // and corners aligned.
        retval = " " + retval + " ";

        // Cells usually carry only a left pipe, because the next cell's left pipe closes them; the
        // last cell of a row uses BOTH.
        if (border == Border.LEFT || border == Border.BOTH)
            retval = PIPE + retval;

        if (border == Border.RIGHT || border == Border.BOTH)
            retval = retval + PIPE;

        return retval;
    }

    /**
     * Builds a border line for ascii tables.
     * @param length length of the line
     * @param border draw left/right border?
     *
     * @return ascii table border line
     */
    private static String buildBorder(int length, Border border) {
        // length + 2 dashes cover the cell's text plus its two padding spaces, and the "+" corners
        // take the place of the cell's pipes.
        String retval = DASH.repeat(length + 2);

        if (border == Border.LEFT || border == Border.BOTH)
            retval = PLUS + retval;

        if (border == Border.RIGHT || border == Border.BOTH)
            retval = retval + PLUS;

        return retval;
    }

}
