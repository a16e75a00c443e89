/*
 * Builds a two-column grid of translated keys and value labels once at initialize; showCountry
 * then sets the text of the six value labels from an Issue. The value labels are created together
 * with the controller, so they already exist when initialize places them and when showCountry
 * updates them.
 */
package de.zalbenor.view;

import de.zalbenor.model.Issue;
import de.zalbenor.ui.DoubleFormatter;
import de.zalbenor.ui.LongFormatter;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Translations;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * A panel presents meta data of a country.
 */
public class CountryFactsPanelController {

    @FXML
    private GridPane panel;

    private Label populationLabel = new Label();
    private Label areaLabel = new Label();
    private Label euMemberLabel = new Label();
    private Label euroIntroLabel = new Label();
    private Label capitalLabel = new Label();
    private Label currencyLabel = new Label();

    /**
     * The constructor
     */
    public CountryFactsPanelController() {
    }

    /**
     * Initializes the controller class. This method is automatically called
     * after the fxml file has been loaded.
     */
    @FXML
    private void initialize() {
        // White-border background with a 5-pixel gainsboro border around the grid.
        String style = new StringBuilder().append("-fx-background-color: ").append(Theme.WHITE_BORDER).append("; -fx-border-width: 5; -fx-border-color: ").append(Theme.GAINSBORO).append(";").toString();
        this.panel.setStyle(style);
        // Each key goes in column 0 and its value in column 1. The post-increment on the value
        // cell moves to the next row, giving rows 0 to 5: population, area, capital, EU member,
        // euro introduction, former currency.
        int rowNum = 0;

        // Population
        Label labelPopulationKey = new Label(Translations.translate("POPULATION") + ":");
        this.panel.add(labelPopulationKey, 0, rowNum);
        this.panel.add(this.populationLabel, 1, rowNum++);

        // Land area
        Label labelLandAreaKey = new Label(Translations.translate("AREA") + ":");
        this.panel.add(labelLandAreaKey, 0, rowNum);
        this.panel.add(this.areaLabel, 1, rowNum++);

        // Capital city
        Label labelCapitalKey = new Label(Translations.translate("CAPITAL") + ":");
        this.panel.add(labelCapitalKey, 0, rowNum);
        this.panel.add(this.capitalLabel, 1, rowNum++);

        // EU member
        Label labelEUMemberKey = new Label(Translations.translate("EU_MEMBER_SINCE") + ":");
        this.panel.add(labelEUMemberKey, 0, rowNum);
        this.panel.add(this.euMemberLabel, 1, rowNum++);

        // Euro introduction
        Label labelEuroIntroKey = new Label(Translations.translate("EURO_INTRODUCTION") + ":");
        this.panel.add(labelEuroIntroKey, 0, rowNum);
        this.panel.add(this.euroIntroLabel, 1, rowNum++);

        // Former currency
        Label labelCurrencyKey = new Label(Translations.translate("FORMER_CURRENCY") + ":");
        this.panel.add(labelCurrencyKey, 0, rowNum);
        this.panel.add(this.currencyLabel, 1, rowNum++);
    }

    /*
     * show country facts
     */
    public void showCountry(Issue issue) {
        // One formatter serves both the population and areas of 1 km² or more.
        LongFormatter numberFormatter = new LongFormatter(true, false);
        // The population is shown after the translated "ABOUT" word and a space.
        this.populationLabel.setText(Translations.translate("ABOUT") + " "+ numberFormatter.format(issue.getPopulation()));
        DoubleFormatter areaFormatter = new DoubleFormatter();
        areaFormatter.setShowEuro(false);
        double area = issue.getArea();
        // Areas below 1 km² keep their fraction through the DoubleFormatter with euro display off.
        // Larger areas are cut to a long first, so 2586.4 is formatted as 2586.
        this.areaLabel.setText(((area < 1) ? areaFormatter.format(area) :
            numberFormatter.format((long)area)) + " km\u00B2");
        this.capitalLabel.setText(issue.getCapital());
        this.euMemberLabel.setText(issue.getEuMembership());
        // The year uses its own LongFormatter configured with both flags false.
        LongFormatter yearFormatter = new LongFormatter(false, false);
        this.euroIntroLabel.setText(yearFormatter.format(issue.getEuroIntroductionYear()) );
        this.currencyLabel.setText(issue.getFormerCurrency()); 	
    }
}
