package de.zalbenor;

import de.zalbenor.model.Catalog;
import de.zalbenor.ui.ListType;
import de.zalbenor.ui.Translations;

import javafx.concurrent.Task;

/**
 * Computes a report in the background; the text is then given by
 * {@link ReportBuilder#getLastReport()}.
 */
class ReportTask extends Task<Boolean> {

	private final ListType listType;
	private final Catalog catalog;

	ReportTask(ListType listType, Catalog catalog) {
		this.listType = listType;
		this.catalog = catalog;
	}

	@Override
	protected Boolean call() {
		updateMessage(Translations.translate("REPORT") + "...");
		ReportBuilder.generateReport(listType, catalog);
		return true;
	}
}
