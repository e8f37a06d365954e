package com.dorronor.tiago.esldailyshot.models;

import android.content.Context;

import com.dorronor.tiago.esldailyshot.MainActivity;
import com.dorronor.tiago.esldailyshot.database.DatabaseAccess;

/**
 * One row of quizTable(_id, question, aa, bb, cc, level, category, yesno). aa is the right answer
 * of a multiple-choice quiz; yesno answers the yes/no ones.
 */
public class QuizModel {

    private static QuizModel sCurrentQuiz;
    // Position in MainActivity.quizList, which DatabaseAccess.getQuiz shuffles on load.
    private static int sQuizIndex = -1;

    private String _id;
    private String question;
    private String aa;
    private String bb;
    private String cc;
    private String level;
    private String category;
    private String yesno;

    public static QuizModel getCurrentQuiz() {
        return sCurrentQuiz;
    }

    /**
     * Makes the next quiz of MainActivity.quizList the current one, loading the list first when it
     * is empty.
     */
    public static void initQuiz(Context context) {
        if (MainActivity.quizList == null || MainActivity.quizList.isEmpty()) {
            DatabaseAccess.getInstance(context).getQuiz();
            sQuizIndex = -1;
        }
        if (MainActivity.quizList == null || MainActivity.quizList.isEmpty()) {
            return;
        }
        sQuizIndex = (sQuizIndex + 1) % MainActivity.quizList.size();
        sCurrentQuiz = MainActivity.quizList.get(sQuizIndex);
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAa() {
        return aa;
    }

    public void setAa(String aa) {
        this.aa = aa;
    }

    public String getBb() {
        return bb;
    }

    public void setBb(String bb) {
        this.bb = bb;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getYesno() {
        return yesno;
    }

    public void setYesno(String yesno) {
        this.yesno = yesno;
    }
}
