package com.dorronor.tiago.esldailyshot;

public class Constants {

    // Tickets for a correct quiz answer; the quiz texts promise "a ticket".
    public static final int CURRENCY_MULTIPLIER = 1;

    // Tickets for completing the daily prescription, named in dialog_prescription's reward row.
    public static final int PRESCRIPTION_REWARD = 3;
}
