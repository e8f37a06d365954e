package com.dorronor.tiago.esldailyshot;

public class Constants {

    // Tickets for a correct quiz answer; the quiz texts promise "a ticket".
    public static final int CURRENCY_MULTIPLIER = 1;
}
