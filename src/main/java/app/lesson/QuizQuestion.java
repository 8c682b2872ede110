package app.lesson;

import N2.k_2;

import java.util.ArrayList;

public final class QuizQuestion {
        private String question;
        private ArrayList answerList;
        private String correctAnswer;

        /**
         * Stores answerList by reference and does not compare correctAnswer against it.
         */
        public QuizQuestion(String question, ArrayList answerList, String correctAnswer) {
            k_2.e(question, "question");
            k_2.e(answerList, "answerList");
            k_2.e(correctAnswer, "correctAnswer");
            this.question = question;
            this.answerList = answerList;
            this.correctAnswer = correctAnswer;
        }

        public final ArrayList getAnswerList() {
            return this.answerList;
        }

        public final String getCorrectAnswer() {
            return this.correctAnswer;
        }

        public final String getQuestion() {
            return this.question;
        }
    }
