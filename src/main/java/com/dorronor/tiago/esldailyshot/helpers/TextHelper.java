/*
 * Builds the user-facing English strings for the pill screens: comment, quiz and help texts,
 * level-up messages, favorites-expansion prompts and quiz statistics. Most methods are static and
 * read shared state directly, either the item at MainActivity.listPos in MainActivity.dbList or
 * Pillcase.getCurrentPillcase, so that state must already be set. Random feedback lines come from
 * string-array resources. breakPillInWords turns the current pill's text into a list of distinct
 * lowercase words headed by its type. The percentage and rounding methods are the only non-static
 * ones, and getPercentageText chains calculatePercent with roundOneDecimal.
 */
package com.dorronor.tiago.esldailyshot.helpers;

import android.content.Context;
import android.util.Log;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.R;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.mikepenz.iconics.Iconics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class TextHelper {

    /**
     * Level-up texts, selected by getNewLevelText for levels 2 to 10; no text exists for level 1
     * or for levels above 10.
     */
    private static final String LVL_2_MESSAGE = "The higher the level you reach, the greater are the rewards you receive for your hard work. It is a long way to go, but just remember: the expert in anything was once a beginner.";
    private static final String LVL_3_MESSAGE = "You are on the right track! The secret is to keep going, no matter what. When you least expect it, you are going to be feeling like a new person, with more confidence and positive attitude.";
    private static final String LVL_4_MESSAGE = "There is no magic formula for becoming fluent in a foreign language, each one has their own way. But the best learners have something in common: they take advantage of their talents, creativity, and hard work.";
    private static final String LVL_5_MESSAGE = "Apps and English Courses will come and go but your determination, commitment and self-confidence will stay with you forever. These are the greatest benefits of learning a second language.";
    private static final String LVL_6_MESSAGE = "You worked hard, you deserved it, you have got it. Please accept my congratulations and these treats to support you in your journey.";
    private static final String LVL_7_MESSAGE = "Complacency derails success; remember to work even harder now that you have achieved your first step towards greatness. May you have the wisdom and strength to grow greater every day. Well done!";
    private static final String LVL_8_MESSAGE = "I'm very impressed with your resilience. It's a long way to a fully healthy English, so I want to make sure you have all support you need. Please accept these treats to help you keep up the good work.";
    private static final String LVL_9_MESSAGE = "A spectacular achievement! I'm sure your determination, hard work, and skill have paid off. It's a great pleasure to reward you with these treats. You deserved it.";
    private static final String LVL_10_MESSAGE = "You've accomplished so much! I am thrilled to share this important moment with you. Now it's time to share the joy and start teaching others. With great power comes great responsibility.";

    /**
     * Joins the current item's main text and secondary text into one line. Example: a Quotes item
     * with main text "Be yourself" and secondary "Author" yields “Be yourself” - Author. An item
     * of another type with a blank secondary yields its main text alone.
     */
    public static String getCommentText() {

        String primary_text = MainActivity.dbList.get(MainActivity.listPos).getPillA();
        String secondary_text = MainActivity.dbList.get(MainActivity.listPos).getPillB();
        // The system line separator is used as a regex, so each line break in the main text
        // becomes a space, while the secondary text is left as it is.
        primary_text = primary_text.replaceAll(System.getProperty("line.separator"), " ");

        if ("Quotes".equals(MainActivity.dbList.get(MainActivity.listPos).getType())) {
            primary_text = "\u201c" + primary_text + "\u201d";
        }
        // Whitespace-only secondary text counts as empty, so no dangling dash is added.
        if (!"".equals(secondary_text.trim())) {
            primary_text += " - " + secondary_text;
        }
        return primary_text;
    }

    /**
     * Chooses help text by category name. A name not listed here keeps the fallback sentence, and
     * a null name throws NullPointerException because a switch on a String dereferences it.
     */
    public static String getQuizHelpText(String pillcase) {
        String help_text = "Where am I? Oops, I think something happened here.";

        switch (pillcase) {
            case "Symbols":
                // The {cmd-arrow-right} token is carried as literal text in the string; this
                // method does not render it.
                help_text = "Check the option that contains the name of the symbol above.\n\nExample: [ ] {cmd-arrow-right} square brackets";
                break;
            case "Opposite Adjectives":
                help_text = "Check the option that contains the opposite of the adjective above.\n\nExample: beautiful {cmd-arrow-right} ugly";
                break;
            case "Idioms":
                help_text = "Check the option that contains the meaning of the idiom above.";
                break;
            case "Silent Letters":
                help_text = "Check the option that contains the letter which is not pronounced in the word above.\n\nExample: Christmas {cmd-arrow-right} T";
                break;
            case "Palindromes":
                help_text = "Check \"yes\" if the sentence reads the same backwards or forwards.\n\nExample: my gym {cmd-arrow-right} myg ym";
                break;
            case "Quotes":
                help_text = "Check the option that contains the author of the statement above.";
                break;
        }
        // Appended to every result, the fallback included.
        String common_text = "\n\nAnswer the quiz correctly to earn a ticket.";
        return help_text + common_text;
    }

    /**
     * Picks suggestions by the current pillcase number. 16 and any number outside 1 to 17 keep the
     * fallback sentence, and several numbers share identical lists.
     */
    public static String getCommentHelpText() {
        String help_text = "Where am I? Oops, I think something happened here.";

        switch (Pillcase.getCurrentPillcase().getNumber()) {
            case 1:
                help_text = "- Your opinion about this pill.\n" +
                        "- An alternative ending.\n" +
                        "- A short explanation to help other users understand this joke.";
                break;
            case 2:
                help_text = "- Your opinion about this pill.\n" +
                        "- A similar proverb from your country.";
                break;
            case 3:
                help_text = "- Your opinion about this pill.\n" +
                        "- An alternative answer for this riddle.\n" +
                        "- A similar riddle.\n" +
                        "- Explain the pun in the riddle.";
                break;
            case 4:
                help_text = "- Your opinion about this pill.\n" +
                        "- Whether you had any trouble to pronounce it.\n" +
                        "- An alternative (or improved) version of this pill.\n" +
                        "- How many time you could repeat it without making a mistake.\n" +
                        "- Any tips or advices.";
                break;
            case 5:
                help_text = "- Your opinion about this pill.\n" +
                        "- A sample sentence using this idiom\n" +
                        "- A similar idiom";
                break;
            case 6:
                help_text = "- Your opinion about this pill.\n" +
                        "- A curious fact about the its author.";
                break;
            case 7:
                help_text = "- Your opinion about this pill.\n" +
                        "- An alternative (or improved) version of this pill.";
                break;
            case 8:
                help_text = "- Alternative names for this symbol.\n" +
                        "- A Sample sentence using this symbol.\n" +
                        "- A sample sentence.";
                break;

            case 9:
                help_text = "- Your opinion about this pill.\n" +
                        "- Synonyms or antonyms.\n" +
                        "- A sample sentence.";
                break;
            case 10:
                help_text = "- Your opinion about this pill.\n" +
                        "- An alternative (or improved) version of this pill.";
                break;
            case 11:
                help_text = "- Your opinion about this pill.\n" +
                        "- An alternative (or improved) version of this pill.";
                break;
            case 12:
                help_text = "- Your opinion about this pill.\n" +
                        "- Your answer for this question.\n" +
                        "- About the importance of this question.\n" +
                        "- A similar question.";
                break;
            case 13:
                help_text = "- Your opinion about this pill.\n" +
                        "- A pronunciation tip\n" +
                        "- A sample sentence using this abbreviation.";
                break;
            case 14:
                help_text = "- Your opinion about this pill.\n" +
                        "- A sample sentence.";
                break;
            case 15:
                help_text = "- Your opinion about this pill.\n" +
                        "- A similar phrasal verb\n" +
                        "- A sample sentence.";
                break;
            case 17:
                help_text = "- Your opinion about this pill.\n" +
                        "- A sample sentence.";
                break;
        }

        // Prefixed to every result, so even the fallback reads as the start of a suggestion list.
        String intro_text = "You could write...\n\n";
        return intro_text + help_text;
    }

    /**
     * Wraps text in the same curly quotation marks that getCommentText uses for Quotes items.
     */
    public static String putQuotesOn(String text) {
        return "\u201c" + text + "\u201d";
    }

    public static String getSuggestHelpText() {
        return "You can suggest:\n\n" +
                "-  a new functionality\n" +
                "- an improved or modified funcionality\n" +
                "- a new category\n" +
                "- information to be included in some category\n" +
                "- changes in the visual aspect or layout.\n\n" +
                "It's important to note that top suggestions have higher chances to be added in the app, but only if they meet some requirements.";
    }

    /**
     * The wording depends on where the user is: inside the Favorites pillcase it offers 15 more
     * slots, and elsewhere it reports that all slots are in use. Both versions include the given
     * price and the capacity read from MainActivity.userHelper, which must be set before this
     * call.
     */
    public static String getExpandFavsMessage(int expansionPrice) {
        String message_text;
        if ("Favorites".equals(Pillcase.getCurrentPillcase().getName())) {
            message_text = "You have " + MainActivity.userHelper.getTotalFavsCapacity() + " favorites slots at the moment.\nWould you like to add 15 slots in exchange for " + expansionPrice + " tickets?";
        } else {
            message_text = "You are using all " + MainActivity.userHelper.getTotalFavsCapacity() + " favorites slots.\nPlease delete some items or expand your favorites tab (in exchange for " + expansionPrice + " tickets)";
        }
        return message_text + "\n\nNext expansion will have its price increased by 5.";
    }

    /**
     * Returns an empty string for level 1, for levels above 10 and for any other value, so callers
     * receive empty text in those cases.
     */
    public static String getNewLevelText(int levelReached) {
        String levelMessage = "";
        switch (levelReached) {
            case 2:
                levelMessage = LVL_2_MESSAGE;
                break;
            case 3:
                levelMessage = LVL_3_MESSAGE;
                break;
            case 4:
                levelMessage = LVL_4_MESSAGE;
                break;
            case 5:
                levelMessage = LVL_5_MESSAGE;
                break;
            case 6:
                levelMessage = LVL_6_MESSAGE;
                break;
            case 7:
                levelMessage = LVL_7_MESSAGE;
                break;
            case 8:
                levelMessage = LVL_8_MESSAGE;
                break;
            case 9:
                levelMessage = LVL_9_MESSAGE;
                break;
            case 10:
                levelMessage = LVL_10_MESSAGE;
                break;
        }
        return levelMessage;
    }

    /**
     * Picks a uniformly random entry from the string-array resource; an empty array would make
     * nextInt throw IllegalArgumentException.
     */
    public static String getIncorrectQuizMessage(Context context) {
        String[] array = context.getResources().getStringArray(R.array.incorrect_quiz);
        return array[new Random().nextInt(array.length)];
    }

    /**
     * Same random pick as getIncorrectQuizMessage, taken from the correct-answer array.
     */
    public static String getCorrectQuizMessage(Context context) {
        String[] array = context.getResources().getStringArray(R.array.correct_quiz);
        return array[new Random().nextInt(array.length)];
    }

    /**
     * Same random pick, taken from the motivational-words array.
     */
    public static String getMotivationalWords(Context context) {
        String[] array = context.getResources().getStringArray(R.array.motivational_words);
        return array[new Random().nextInt(array.length)];
    }

    public static String getEarnTicketHelpText() {
        return "You can earn tickets: \n\n" +
                "- Using the app every day while signed in.\n" +
                "- Reaching a new level\n" +
                "- Unlocking a new tier of pills\n" +
                "- Watching rewarded videos\n" +
                "- Following your daily prescription\n" +
                "- Answering the quiz correctly\n" +
                "- Performing some other (secret) actions.";
    }

    /**
     * Produces the word list for the current pill: distinct lowercase words of two or more
     * characters, in no set order, preceded by the item's type and, for Symbols items, by the
     * symbol text itself. Example: "The cat saw a cat" loses "a" and splits into the, cat, saw,
     * cat. These collapse to three words, and the type is then added at index 0.
     */
    public static String[] breakPillInWords(String text) {
        // Remove single-character words.
        String s = text.replaceAll("\\b[\\w']{1}\\b", "").toLowerCase();
        Log.e(Iconics.TAG, "breakPillInWords() " + s);
        // Splitting on runs of non-word characters drops punctuation and the gaps left by removed
        // words. Text that begins with such a character yields an empty first token, and that
        // token is kept.
        String[] temp_list = s.split("\\W+");

        List<String> itemList = new ArrayList<>(Arrays.asList(temp_list));
        // Passing the words through a HashSet removes duplicates but leaves the order up to the
        // set, so word positions after index 0 or 1 are not stable.
        HashSet<String> hashSet = new HashSet<>();
        hashSet.addAll(itemList);
        itemList.clear();
        itemList.addAll(hashSet);

        // The type is inserted after deduplication, so it sits at index 0 even if the same word
        // also appears in the text; it is not lowercased.
        itemList.add(0, MainActivity.dbList.get(MainActivity.listPos).getType());
        if ("Symbols".equals(MainActivity.dbList.get(MainActivity.listPos).getType())) {
            // For Symbols items the raw main text, untouched by the word filtering, goes in at
            // index 1 and pushes the words back one place.
            itemList.add(1, MainActivity.dbList.get(MainActivity.listPos).getPillA());
        }
        temp_list = itemList.toArray(new String[itemList.size()]);
        Log.d(Iconics.TAG, "lalala" + Arrays.toString(temp_list));
        return temp_list;
    }

    public static String getEarnCodesHelpText() {
        return "- Posting great suggestions in the Laboratory.\n" +
                "- Emailing me bug reports and significant feedback about the app's functioning.\n" +
                "- Following English Pills on Facebook and Instagram (every post from now on will contain a promo code).";
    }

    public static String getSuggestExampleText() {
        return "English Pills has now thousands of users but the number of people working on " +
                "the project is still 1 (me). So I really appreciate any contribution you can give. ";
    }

    /**
     * Formats the share of correct answers with at most one decimal. Example: 2 correct and 1
     * incorrect give 66.666664, which rounds to 66.7 and produces "66.7% of the patients...". 3
     * correct and 1 incorrect give 75, which Float.toString prints as "75.0".
     */
    public String getPercentageText(int correct, int incorrect) {
        return Float.toString(roundOneDecimal(calculatePercent(correct, incorrect))) + "% of the patients answered this quiz correctly.";
    }

    private float roundOneDecimal(float d) {
        DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance();
        // Forcing '.' as the separator keeps the formatted text parseable by Float.valueOf in
        // locales that use a comma.
        decimalSymbols.setDecimalSeparator('.');
        // The pattern keeps one optional decimal, uses DecimalFormat's default half-even rounding
        // and applies no grouping, so 1234.56 becomes "1234.6".
        DecimalFormat twoDForm = new DecimalFormat("#.#", decimalSymbols);
        return Float.valueOf(twoDForm.format(d));
    }

    /**
     * Same as roundOneDecimal but keeps up to two decimals, for example 3.14159 becomes 3.14.
     */
    float roundTwoDecimals(float d) {
        DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance();
        decimalSymbols.setDecimalSeparator('.');
        DecimalFormat twoDForm = new DecimalFormat("#.##", decimalSymbols);
        return Float.valueOf(twoDForm.format(d));
    }

    /**
     * Float division gives the percentage; when both counts are zero the result is 0/0, which
     * yields NaN rather than throwing.
     */
    public Float calculatePercent(int correct, int incorrect) {
        return correct * 100.0f / (correct + incorrect);
    }

    public static String getErrorText() {
        return "Oops, something went wrong. Please contact developer.";
    }
}
