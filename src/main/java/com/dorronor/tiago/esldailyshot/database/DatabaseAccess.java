/*
 * Loads content from the asset-backed database behind DatabaseOpenHelper into static lists on
 * MainActivity: dbList, quizList and tipsList. initialiseDatabase fills dbList either with
 * favourites, filtered by FavsListFragment's pillcase filter and MainActivity.filterText, or with
 * the current pillcase's pills up to the unlocked level. In the second case, pills not served
 * today come first and those served today are appended. Each public method opens the database,
 * queries it and closes it in finally. MainActivity.todaysConsumeList and favsList must be set
 * before the queries run.
 */
package com.dorronor.tiago.esldailyshot.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.fragments.FavsListFragment;
import com.dorronor.tiago.esldailyshot.helpers.TiagoUtils;
import com.dorronor.tiago.esldailyshot.models.DatabaseModel;
import com.dorronor.tiago.esldailyshot.models.Pillcase;
import com.dorronor.tiago.esldailyshot.models.QuizModel;
import com.dorronor.tiago.esldailyshot.models.TipModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DatabaseAccess {

    private static final String TAG = DatabaseAccess.class.getSimpleName();
    private final SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    private static DatabaseAccess instance;

    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }

    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, not the caller's, for the singleton's lifetime.
            instance = new DatabaseAccess(context.getApplicationContext());
        }
        return instance;
    }

    private void open() {
        this.database = openHelper.getReadableDatabase();
    }

    private void close() {
        if (database != null) {
            this.database.close();
        }
    }

    public void initialiseDatabase(String source) {

        try {
            open();

            //if the source is from favs
            if ("source_fav".equals(source)) {
                MainActivity.dbList = getFavsFromDB(FavsListFragment.selectedPillcaseFilter, MainActivity.filterText);

            } else {
                int level = 0;
                // Level stays 0 unless the pillcase is unlocked. The query then keeps only rows
                // whose tier is at most this level.
                if (Pillcase.getCurrentPillcase().isUnlocked())
                    level = TiagoUtils.retrieveCurrentPillcaseLevel(Pillcase.getCurrentPillcase().getConsumeCount());

                //get always the fresh pills
                MainActivity.dbList = getPillsFromDB(Pillcase.getCurrentPillcase().getName(), String.valueOf(level), true);

                // Fresh and seen pills are shuffled separately so that seen ones always come last.
                // For example, 10 matching pills with 3 served today give the 7 fresh ones in
                // random order, then the 3 seen ones.
                Collections.shuffle(MainActivity.dbList);

                //if level is 0, or no pill was served today, don't add seen pills
                if (level > 0 && !MainActivity.todaysConsumeList.isEmpty()) {
                    List<DatabaseModel> seenPillsList = getPillsFromDB(Pillcase.getCurrentPillcase().getName(), String.valueOf(level), false);
                    Collections.shuffle(seenPillsList);
                    //aggregate the seen pills at the end of the fresh ones
                    MainActivity.dbList.addAll(seenPillsList);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Fetches the pills whose type contains pillcaseName and whose tier is at most level. When ids
     * were served today, showFreshContent chooses NOT IN (fresh) or IN (seen) for those ids.
     * Without served ids, both values give the same query.
     */
    private List<DatabaseModel> getPillsFromDB(String pillcaseName, String level, boolean showFreshContent) throws SQLException {

        List<DatabaseModel> modelList = new ArrayList<>();

        if ("Murphy's Laws".equals(pillcaseName)) pillcaseName = "Murphy";

        // This array both sizes the placeholders and supplies the bind arguments, in the same
        // order.
        String[] allIds = MainActivity.todaysConsumeList.toArray(new String[MainActivity.todaysConsumeList.size()]);

        String query;

        String in_select = "";

        Cursor cursor = null;

        //if there is no pill to discart
        if (MainActivity.todaysConsumeList.size() < 1) {
            query = "SELECT * FROM pillsTable WHERE type like '%" + pillcaseName + "%' AND tier <=" + level;
            cursor = database.rawQuery(query, null);
        } else {
            //user wishes do show fresh pills (the ones that were not served today)
            if (showFreshContent) {
                in_select = " NOT IN (";
            } else {
                in_select = " IN (";
            }

            // For example, 3 ids with showFreshContent set give "_id NOT IN (?,?,?) AND type like
            // '%name%' AND tier <=2".
            query = "SELECT * FROM pillsTable WHERE _id" + in_select + makePlaceholders(allIds.length) + ") AND type like '%" + pillcaseName + "%' AND tier <=" + level;
            Log.d(TAG, "initialiseDatabase " + query);
            cursor = database.rawQuery(query, allIds);
        }

        // An empty result leaves moveToFirst false and returns an empty list. Columns are read by
        // position 0 to 7, so this depends on pillsTable's column order.
        if (cursor.moveToFirst()) {
            do {
                DatabaseModel model = new DatabaseModel();
                model.set_id(cursor.getString(0));
                model.setPillA(cursor.getString(1));
                model.setPillB(cursor.getString(2));
                model.setPillC(cursor.getString(3));
                model.setExample(cursor.getString(4));
                model.setTags(cursor.getString(5));
                model.setTier(cursor.getString(6));
                model.setType(cursor.getString(7));
                modelList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return modelList;
    }

    /**
     * Every value is bound as a parameter here. An empty favsList gives an empty list, as
     * makePlaceholders has no placeholders to make.
     */
    private List<DatabaseModel> getFavsFromDB(String pillcaseName, String inputText) throws SQLException {

        List<DatabaseModel> modelList = new ArrayList<>();
        if ("Murphy's Laws".equals(pillcaseName)) pillcaseName = "Murphy";

        String[] myFavsList = MainActivity.favsList.toArray(new String[MainActivity.favsList.size()]);
        if (myFavsList.length == 0) return modelList;

        String query = "SELECT * FROM pillsTable WHERE _id IN (" + makePlaceholders(myFavsList.length) + ") AND pillA like ? AND type like ?";

        // ids first, then the two LIKE patterns
        String[] queryArgs = Arrays.copyOf(myFavsList, myFavsList.length + 2);
        // For example, ids [a, b] with inputText "go" give the arguments [a, b, "%go%", "%name%"].
        queryArgs[myFavsList.length] = "%" + inputText + "%";
        queryArgs[myFavsList.length + 1] = "%" + pillcaseName + "%";

        Cursor cursor = database.rawQuery(query, queryArgs);

        if (cursor.moveToFirst()) {
            do {
                DatabaseModel model = new DatabaseModel();
                model.set_id(cursor.getString(0));
                model.setPillA(cursor.getString(1));
                model.setPillB(cursor.getString(2));
                model.setPillC(cursor.getString(3));
                model.setExample(cursor.getString(4));
                model.setTags(cursor.getString(5));
                model.setTier(cursor.getString(6));
                model.setType(cursor.getString(7));
                modelList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return modelList;
    }

    /**
     * Builds a comma-separated list of "?" marks: len 3 gives "?,?,?". The capacity len*2-1 is the
     * exact length. Callers check for an empty list first because len below 1 throws.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * The empty filter makes the LIKE pattern '%%', which matches every row with a non-null
     * category. The whole list is then shuffled.
     */
    public void getQuiz() {

        try {
            open();
            MainActivity.quizList = getQuizFromDatabase("");
            Collections.shuffle(MainActivity.quizList);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Fills QuizModel from column positions 0 to 7, so this depends on quizTable's column order.
     */
    private List<QuizModel> getQuizFromDatabase(String inputText) throws SQLException {

        List<QuizModel> modelList = new ArrayList<>();

        String query = "SELECT * FROM quizTable WHERE category like '%" + inputText + "%'";

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                QuizModel model = new QuizModel();
                model.set_id(cursor.getString(0));
                model.setQuestion(cursor.getString(1));
                model.setAa(cursor.getString(2));
                model.setBb(cursor.getString(3));
                model.setCc(cursor.getString(4));
                model.setLevel(cursor.getString(5));
                model.setCategory(cursor.getString(6));
                model.setYesno(cursor.getString(7));
                modelList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return modelList;
    }

    /**
     * Loads every tip with a non-null tip column, through the same empty '%%' pattern, and
     * shuffles the list.
     */
    public void getTips() {

        try {
            open();
            MainActivity.tipsList = getTipsFromDatabase("");
            System.out.println("initialiseDatabase - list size: " + MainActivity.tipsList.size());
            Collections.shuffle(MainActivity.tipsList);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Fills TipModel from column positions 0 to 6, so this depends on tipsTable's column order.
     */
    private List<TipModel> getTipsFromDatabase(String inputText) throws SQLException {

        List<TipModel> modelList = new ArrayList<>();

        String query = "SELECT * FROM tipsTable WHERE tip like '%" + inputText + "%'";

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                TipModel model = new TipModel();
                model.set_id(cursor.getString(0));
                model.setTitle(cursor.getString(1));
                model.setTip(cursor.getString(2));
                model.setAction(cursor.getString(3));
                model.setUrl(cursor.getString(4));
                model.setLevel(cursor.getString(5));
                model.setType(cursor.getString(6));
                modelList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return modelList;
    }

}
