/*
 * Holds one question's text, its answer choices as a raw ArrayList and the correct answer string,
 * each checked for null and read through getters.
 */
package app.lesson;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class QuizQuestion {
        private String question;
        private ArrayList answerList;
        private String correctAnswer;

        /**
         * Only null is rejected; the constructor does not check that correctAnswer is one of the
         * answers or that answerList is non-empty.
         */
        public QuizQuestion(String question, ArrayList answerList, String correctAnswer) {
            Intrinsics.checkNotNullParameter(question, "question");
            Intrinsics.checkNotNullParameter(answerList, "answerList");
            Intrinsics.checkNotNullParameter(correctAnswer, "correctAnswer");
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
