/*
 * Runs a timed picture-vocabulary quiz. Each question shows an image and a translated word over
 * four shuffled word choices, and a correct pick earns points. onCreate loads questions for a
 * topic or a course, builds a QuizTimer and calls showNextQuestion, which advances questionIndex,
 * fills the buttons and staggers their entry animations. A correct pick in answer_click stops the
 * timer, saves points and bounces in a result panel whose Continue button runs onContinueClicked,
 * and that chain of slide-out animations ends in showNextQuestion again. A wrong pick only marks
 * the button, so the player may retry until QuizTimer.onFinish also moves on, and after the last
 * question topic mode shows a dialog while course mode shows the course result.
 */
package com.ixtebex.thaiforkid.funnyui

import com.bumptech.glide.request.RequestOptions
import android.animation.Animator
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixtebex.thaiforkid.R.anim as AnimIds
import app.topics.ContentLoader
import app.topics.FlyingCoinAnimation
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R
import com.ixtebex.thaiforkid.R.raw as SoundRes
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import app.topics.WordItem
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Collections
import java.util.Locale

/**
 * Handles every button itself through onClick, so each clickable view only needs
 * setOnClickListener(this) in onCreate.
 */
class VocabQuizForm : EdgeToEdgeActivity(), View.OnClickListener {
    /**
     * Stays empty in course mode; in topic mode it holds the "Topic" extra, used for the title,
     * the word list and the learned-word store key.
     */
    private lateinit var topic: String
    /**
     * Replaced with a new MediaPlayer for every feedback sound and handed to
     * ContentLoader.setPlayerCallbacks; the previous instance is not kept here.
     */
    private lateinit var player: MediaPlayer
    private lateinit var choiceButton1: Button
    private lateinit var choiceButton2: Button
    private lateinit var choiceButton3: Button
    private lateinit var choiceButton4: Button
    private lateinit var questionImageButton: ImageButton
    /**
     * Stays null unless loadAdBanner ran, which is why the lifecycle methods use safe calls on it.
     */
    private var adView: AdView? = null
    /**
     * Filled in onCreate, shuffled, and in topic mode replaced by the merged list;
     * showNextQuestion and answer_click both index into it with questionIndex.
     */
    private lateinit var questions: ArrayList<WordItem>
    /**
     * Counts correct answers in this session only, separate from the score shown on screen.
     */
    private var correctCount = 0
    private lateinit var scoreView: TextView

    // Timer
    private var quizDone = false
    /**
     * Per-question limit, because showNextQuestion restarts the timer for every question; 120_000
     * ms is two minutes, and course mode lowers it to 1000 before the timer is built.
     */
    private var timeLimitMillis = 120_000L
    /**
     * At 100 ms per tick, a 120_000 ms limit moves the progress bar through about 1200 updates
     * from 120000 down to 0.
     */
    private val tickIntervalMillis = 100L
    /**
     * Built once in onCreate after timeLimitMillis is final; answer_click and showNextQuestion use
     * it with !!, so they require onCreate to have built it.
     */
    private var timer: QuizTimer? = null
    private lateinit var progressBar: ProgressBar

    // UI holders
    private lateinit var correctLayout: RelativeLayout
    private lateinit var starImage: ImageView
    /**
     * Nullable but dereferenced with !! in showAnswerFeedback, so that method needs onCreate to
     * have found txtFeedback.
     */
    private var feedbackText: TextView? = null
    private var bottomButton: Button? = null

    /**
     * Set from the "called_from_course" extra; when true, the timer is never started, learned
     * words are neither read nor written, and the end of the list shows the course result instead
     * of a dialog.
     */
    private var fromCourse = false
    private var courseId = 0
    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var courseNextButton: Button

    // Foreign word display
    private lateinit var foreignWordText: TextView

    // State
    private var language: String = ""
    /**
     * Gives the first question a 1000 ms entry delay and later ones 500 ms, and is cleared the
     * first time showNextQuestion uses it.
     */
    private var isFirstQuestion = true
    /**
     * Shown score, seeded from UserPrefs.getScore in onCreate and raised by one for each arriving
     * coin in animateScoreCounter.
     */
    private var score = 0
    /**
     * Starts at -1 so the first showNextQuestion increments it to 0; once it equals questions.size
     * the quiz is over and answer_click ignores clicks.
     */
    private var questionIndex = -1

    /**
     * Inner so it can reach progressBar and goToNextQuestion; it must be constructed after
     * progressBar is assigned, since its init writes to it.
     */
    private inner class QuizTimer(totalMillis: Long, intervalMillis: Long) :
        CountDownTimer(totalMillis, intervalMillis) {
        init {
            // Progress bar counts down from the full time limit
            progressBar.max = totalMillis.toInt()
            progressBar.progress = totalMillis.toInt()
        }

        /**
         * millisUntilFinished is in the same unit as progressBar.max, so with 120_000 ms and
         * 45_000 ms left the bar sits at 45000 of 120000.
         */
        override fun onTick(millisUntilFinished: Long) {
            progressBar.progress = millisUntilFinished.toInt()
        }

        /**
         * Runs when a question's time runs out with no correct answer, because a correct answer
         * cancels the timer in answer_click.
         */
        override fun onFinish() {
            progressBar.progress = 0
            // Moving on is skipped while quizDone is true.
            if (!quizDone) {
                goToNextQuestion()
            }
        }
    }

    /**
     * The four choice-button animations are identical except for the target; each bounces its
     * button in over 500 ms and makes it visible only when the animation starts, because
     * showNextQuestion hid it beforehand.
     */
    private fun animateChoiceButton1(form: VocabQuizForm) {
        YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(
            0
        ).duration(500).repeat(0).onStart { animator -> showChoiceButton1(form, animator) }
            .playOn(form.choiceButton1)
    }

    /**
     * onStart callback for the first button's bounce; the animator argument is not used.
     */
    private fun showChoiceButton1(
        form: VocabQuizForm,
        animator: Animator?
    ) {
        if (form.choiceButton1 != null) {
            form.choiceButton1.setVisibility(View.VISIBLE)
        }
    }

    private fun animateChoiceButton2(form: VocabQuizForm) {
        YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(
            0
        ).duration(500).repeat(0).onStart { animator -> showChoiceButton2(form, animator) }
            .playOn(form.choiceButton2)
    }

    private fun showChoiceButton2(form: VocabQuizForm, animator: Animator?) {
        if (form.choiceButton2 != null) {
            form.choiceButton2.setVisibility(View.VISIBLE)
        }
    }

    private fun animateChoiceButton3(form: VocabQuizForm) {
        YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(
            0
        ).duration(500).repeat(0).onStart { animator -> showChoiceButton3(form, animator) }
            .playOn(form.choiceButton3)
    }

    private fun showChoiceButton3(form: VocabQuizForm, animator: Animator?) {
        if (form.choiceButton3 != null) {
            form.choiceButton3.setVisibility(View.VISIBLE)
        }
    }

    private fun animateChoiceButton4(form: VocabQuizForm) {
        YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(
            0
        ).duration(500).repeat(0).onStart { animator -> showChoiceButton4(form, animator) }
            .playOn(form.choiceButton4)
    }

    private fun showChoiceButton4(form: VocabQuizForm, animator: Animator?) {
        if (form.choiceButton4 != null) {
            form.choiceButton4.setVisibility(View.VISIBLE)
        }
    }

    private fun animateQuestionImage(form: VocabQuizForm) {
        YoYo.with(Techniques.ZoomIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(
            0
        ).duration(500).repeat(0).onStart { animator -> showQuestionImage(form, animator) }
            .playOn(form.questionImageButton)
    }

    private fun showQuestionImage(form: VocabQuizForm, animator: Animator?) {
        if (form.questionImageButton != null) {
            form.questionImageButton.setVisibility(View.VISIBLE)
        }
    }

    private fun animateForeignWord(form: VocabQuizForm) {
        YoYo.with(Techniques.ZoomIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(
            0
        ).duration(500).repeat(0).onStart { animator -> showForeignWord(form, animator) }
            .playOn(form.foreignWordText)
    }

    /**
     * Unlike the button helpers, this sets visibility without a check and relies on
     * foreignWordText being assigned in onCreate.
     */
    private fun showForeignWord(
        form: VocabQuizForm,
        animator: Animator?
    ) {
        form.foreignWordText.setVisibility(View.VISIBLE)
    }

    /**
     * Second half of the Continue sequence: slides resultPanel out to the right over 300 ms, then
     * loads the next question when the slide ends.
     */
    private fun slideResultPanelOut(form: VocabQuizForm) {
        YoYo.with(ContentLoader.getSlideOutRight()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Posted rather than called directly, so showNextQuestion runs after the
                    // animator's end callback has returned.
                    Handler().post { form.showNextQuestion() }
                }

                override fun onAnimationStart(animation: Animator) {
                    Handler().post { form.findViewById<View>(R.id.resultPanel).setVisibility(View.VISIBLE) }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }).playOn(form.findViewById(R.id.resultPanel))
    }

    /**
     * Sets up the result panel for a verdict: sound, colored text, star and points row for a
     * correct pick, or the wrong icon with an empty points row otherwise.
     */
    private fun showAnswerFeedback(correct: Boolean) {
        if (correct) {
            // The "+2" text shown below matches the 2 points added in answer_click and the two
            // coins in animateScoreCounter.
            player = MediaPlayer.create(this, SoundRes.correct)
            ContentLoader.setPlayerCallbacks(player)
            feedbackText!!.setTextColor(Color.rgb(53, 219, 68))
            feedbackText!!.setText("CORRECT")
            starImage.setVisibility(View.VISIBLE)
            starImage.startAnimation(AnimationUtils.loadAnimation(this, AnimIds.starAnimation))
            findViewById<ImageView>(R.id.wrongIcon).setVisibility(View.GONE)
            findViewById<TextView>(R.id.pointsText).text = "+2"
            findViewById<View>(R.id.pointsIcon).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.resultPanel).bringToFront()
        } else {
            player = MediaPlayer.create(this, SoundRes.tryAgain)
            ContentLoader.setPlayerCallbacks(player)
            feedbackText!!.setTextColor(Color.rgb(255, 99, 2))
            feedbackText!!.setText("TRY AGAIN")
            starImage.clearAnimation()
            starImage.setVisibility(View.INVISIBLE)
            findViewById<ImageView>(R.id.wrongIcon).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.pointsText).text = ""
            findViewById<View>(R.id.pointsIcon).setVisibility(View.GONE)
        }
    }

    /**
     * Restores each choice's fixed background color, replacing the correct or wrong drawable that
     * answer_click set on a clicked button.
     */
    private fun resetButtonColors() {
        if (choiceButton1 != null) {
            choiceButton1.setBackgroundColor(Color.parseColor("#0F9FEF"))
        }
        if (choiceButton2 != null) {
            choiceButton2.setBackgroundColor(Color.parseColor("#1EA7F4"))
        }
        if (choiceButton3 != null) {
            choiceButton3.setBackgroundColor(Color.parseColor("#32B2F9"))
        }
        if (choiceButton4 != null) {
            choiceButton4.setBackgroundColor(Color.parseColor("#4EBCF9"))
        }
    }

    /**
     * Called once from onCreate before showNextQuestion, because showCourseResult relies on
     * courseResultLayout and courseNextButton assigned here.
     */
    private fun setupCourseResult() {
        courseResultLayout = findViewById(R.id.relCourseResult)
        courseResultLayout.setVisibility(View.INVISIBLE)
        findViewById<TextView>(R.id.courseResultTitle).setTypeface(
            TypefaceCache.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        findViewById<TextView>(R.id.courseResultMessage).setTypeface(
            TypefaceCache.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        courseNextButton = findViewById(R.id.btnCourseNext)
        courseNextButton.setTypeface(
            TypefaceCache.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        // Uses the language cached in onCreate, so the label follows the language that was set
        // when the screen opened.
        courseNextButton.setText(ContentLoader.localizedContinue(language))
        courseNextButton.setOnClickListener(this)
    }

    /**
     * Shows the course result over the quiz and hides correctLayout; passed chooses the icon,
     * button background, label, title, message, color and sound, then the result image bounces in
     * over 700 ms.
     */
    private fun showCourseResult(passed: Boolean) {
        courseResultLayout.setVisibility(View.VISIBLE)
        correctLayout.setVisibility(View.INVISIBLE)
        if (passed) {
            ContentLoader.loadImage(
                this,
                findViewById<ImageView>(R.id.courseResultImage),
                DrawableRes.passIcon,
                200,
                200
            )
            courseNextButton.setBackgroundResource(DrawableRes.buttonCorrect)
            courseNextButton.setText(ContentLoader.localizedContinue(language))
            findViewById<TextView>(R.id.courseResultTitle).text = ContentLoader.localizedPass(language)
            findViewById<TextView>(R.id.courseResultMessage).text = ""
            findViewById<TextView>(R.id.courseResultTitle).setTextColor(Color.rgb(46, 198, 70))
            player = MediaPlayer.create(this, SoundRes.coursePassed)
            ContentLoader.setPlayerCallbacks(player)
        } else {
            ContentLoader.loadImage(
                this,
                findViewById<ImageView>(R.id.courseResultImage),
                DrawableRes.failIcon,
                200,
                200
            )
            courseNextButton.setBackgroundResource(DrawableRes.buttonRetry)
            courseNextButton.setText(ContentLoader.getRetryLabel(language))
            findViewById<TextView>(R.id.courseResultTitle).text = "FAIL"
            findViewById<TextView>(R.id.courseResultMessage).text = "You have to pass all words"
            findViewById<TextView>(R.id.courseResultTitle).setTextColor(Color.rgb(215, 20, 27))
            player = MediaPlayer.create(this, SoundRes.courseFailed)
            ContentLoader.setPlayerCallbacks(player)
        }
        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(0).duration(700).repeat(0).playOn(findViewById<View>(R.id.courseResultImage))
    }

    /**
     * Loads a drawable resource through Glide with a placeholder on loading and on error; passing
     * 0 for both width and height skips the size override, so the view's own size is used.
     */
    private fun loadImage(view: ImageView, resourceId: Int, width: Int, height: Int) {
        try {
            // Only the exact pair 0 and 0 takes this branch; 0 and 120 would still call override.
            if (width == 0 && height == 0) {
                Glide.with(this)
                    .load(resourceId)
                    .apply(RequestOptions().placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder))
                    .into(view)
            } else {
                Glide.with(this)
                    .load(resourceId)
                    .apply(RequestOptions().placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder).override(width, height))
                    .into(view)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Called by QuizTimer.onFinish when time runs out; it moves on without crediting an answer.
     */
    private fun goToNextQuestion() {
        showNextQuestion()
    }

    /**
     * Flies coins from counterImage to counterTarget over 1000 ms; each onCoinArrived adds one to
     * the shown score, so two arrivals raise it by 2, the same amount answer_click stores.
     */
    private fun animateScoreCounter() {
        FlyingCoinAnimation(
            findViewById(R.id.counterImage),
            findViewById(R.id.counterTarget),
            2,
            100.0f
        ).setDuration(1000L).setListener(
            object :
                FlyingCoinAnimation.Listener {
                override fun onCancel() {}
                override fun onStart() {}
                override fun onRepeat() {}
                override fun onEnd() {}
                override fun onCoinArrived(coinNumber: Int) {
                    // Updates only the on-screen counter; the stored points were already raised in
                    // answer_click.
                    score++
                    scoreView.text = score.toString()
                }
            }).start()
    }

    /**
     * Brings resultPanel in from the right over 500 ms; answer_click schedules it 500 ms after
     * hiding the panel.
     */
    private fun bounceResultPanelIn(form: VocabQuizForm) {
        YoYo.with(ContentLoader.getBounceInRight()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Handler().post { form.findViewById<View>(R.id.resultPanel).setVisibility(View.VISIBLE) }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }).playOn(form.findViewById(R.id.resultPanel))
    }

    /**
     * Used after a correct answer so further clicks cannot score the same question again while the
     * result panel shows.
     */
    private fun disableChoices() {
        choiceButton1.setEnabled(false)
        choiceButton2.setEnabled(false)
        choiceButton3.setEnabled(false)
        choiceButton4.setEnabled(false)
    }

    /**
     * Called at the start of each new question to undo disableChoices.
     */
    private fun enableChoices() {
        choiceButton1.setEnabled(true)
        choiceButton2.setEnabled(true)
        choiceButton3.setEnabled(true)
        choiceButton4.setEnabled(true)
    }

    /**
     * Returns the translation in the app language for the secondary word line; it reads
     * UserPrefs.getLanguage on every call, not the cached language field, and codes outside the
     * list fall through to the empty string.
     */
    private fun getLocalizedWord(item: WordItem): String {
        when (UserPrefs.getLanguage(this)) {
            "ar" -> return item.getArabic()
            "bn" -> return item.getBengali()
            "cs" -> return item.getCzech()
            "da" -> return item.getDanish()
            "de" -> return item.getGerman()
            "en" -> return item.getEnglish()
            "es" -> return item.getSpanish()
            "fi" -> return item.getFinnish()
            "fr" -> return item.getFrench()
            "gr" -> return item.getGreek()
            "he" -> return item.getHebrew()
            "hi" -> return item.getHindi()
            "hu" -> return item.getHungarian()
            "id" -> return item.getIndonesian()
            "it" -> return item.getItalian()
            "ja" -> return item.getJapanese()
            "ko" -> return item.getKorean()
            "ms" -> return item.getMalay()
            "nb" -> return item.getNorwegian()
            "nl" -> return item.getDutch()
            "po" -> return item.getPolish()
            "pt" -> return item.getPortuguese()
            "ro" -> return item.getRomanian()
            "ru" -> return item.getRussian()
            "sv" -> return item.getSwedish()
            "th" -> {}
            "tr" -> return item.getTurkish()
            "uk" -> return item.getUkrainian()
            "vi" -> return item.getVietnamese()
            "cns" -> return item.getChineseSimplified()
            "cnt" -> return item.getChineseTraditional()
        }
        // Thai and unlisted languages show no translation
        return ""
    }

    /**
     * Shared exit for the back button, the back views and the course result button.
     */
    private fun closeScreen() {
        finish()
    }

    /**
     * Builds a banner AdView, adds it to adContainer, sets an adaptive size and loads a request;
     * the listener shows the view on load and hides it on failure.
     */
    private fun loadAdBanner() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adContainer)
            // The listener refers to adView through the field, which is assigned when this apply
            // block returns and before any ad can load.
            adView = AdView(this).apply {
                setAdUnitId("ca-app-pub-0000000000000000/0000000000")
                setAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adView!!.setVisibility(View.GONE)
                    }

                    override fun onAdLoaded() {
                        adView!!.setVisibility(View.VISIBLE)
                    }
                })
                setVisibility(View.VISIBLE)
                adContainer.addView(this)
            }
            val request = AdRequest.Builder().build()
            // The ad size is set before loadAd because a banner needs a size to load.
            adView!!.apply {
                setAdSize(ContentLoader.getAdaptiveBannerSize(this@VocabQuizForm))
                loadAd(request)
            }
        } catch (e: NoClassDefFoundError) {
            adView?.setVisibility(View.GONE)
        } catch (ex: Exception) {
            adView?.setVisibility(View.GONE)
        }
    }

    /**
     * Advances to the next question, or ends the quiz when none are left; any exception inside is
     * swallowed, so a failure leaves the screen as it was when the failure happened.
     */
    private fun showNextQuestion() {
        findViewById<View>(R.id.questionPanel).setVisibility(View.VISIBLE)
        correctLayout.setVisibility(View.INVISIBLE)
        val options: MutableList<String> = ArrayList()
        try {
            // Incremented before the bounds check, so after the last question the index equals
            // questions.size, which answer_click treats as finished.
            questionIndex++
            if (questionIndex < questions.size) {
                enableChoices()
                resetButtonColors()
                val current = questions[questionIndex]
                ContentLoader.loadImage(
                    this,
                    questionImageButton,
                    current.getImageName(),
                    250,
                    250
                )
                findViewById<TextView>(R.id.txtForeignWord).text = getLocalizedWord(current)
                // The correct word goes into options first, and the shuffle below places it at a
                // random button.
                options.add(current.getWord())
                // Pick three other words as wrong choices
                val distractorPool = ArrayList(questions)
                // Shuffling a copy leaves questions and questionIndex order untouched while still
                // drawing random distractors.
                Collections.shuffle(distractorPool)
                var added = 0
                val iterator: Iterator<WordItem> = distractorPool.iterator()
                while (iterator.hasNext()) {
                    val candidate = iterator.next()
                    // Compares ignoring case, so the current item and any entry spelled the same
                    // in another case are never offered as a wrong choice.
                    if (!candidate.getWord().equals(current.getWord(), ignoreCase = true)) {
                        options.add(candidate.getWord())
                        added++
                    }
                    // Stops at three distractors, so options has four entries; this needs at least
                    // three entries in questions whose word differs from the current one.
                    if (added >= 3) break
                }
                // Shuffled after the distractors are added, so the correct word can end up on any
                // of the four buttons.
                Collections.shuffle(options)
                choiceButton1.setText(options[0])
                choiceButton2.setText(options[1])
                choiceButton3.setText(options[2])
                choiceButton4.setText(options[3])
                // Everything is hidden here and shown again by each entry animation's onStart
                // callback.
                choiceButton1.visibility = View.INVISIBLE
                choiceButton2.visibility = View.INVISIBLE
                choiceButton3.visibility = View.INVISIBLE
                choiceButton4.visibility = View.INVISIBLE
                questionImageButton.visibility = View.INVISIBLE
                foreignWordText.visibility = View.INVISIBLE
                // With the first question's 1000 ms delay, the buttons enter at 1000, 1200, 1400
                // and 1600 ms, the image at 1700 and the translation at 1750; later questions
                // start from 500 ms, so the translation appears at 1250.
                val initialDelay = if (isFirstQuestion) {
                    isFirstQuestion = false
                    1000L
                } else {
                    500L
                }
                Handler(Looper.getMainLooper()).postDelayed(
                    { animateChoiceButton1(this) }, initialDelay
                )
                Handler(Looper.getMainLooper()).postDelayed(
                    { animateChoiceButton2(this) }, 200 + initialDelay
                )
                Handler(Looper.getMainLooper()).postDelayed(
                    { animateChoiceButton3(this) }, 400 + initialDelay
                )
                Handler(Looper.getMainLooper()).postDelayed(
                    { animateChoiceButton4(this) }, 600 + initialDelay
                )
                Handler(Looper.getMainLooper()).postDelayed(
                    { animateQuestionImage(this) }, 700 + initialDelay
                )
                Handler(Looper.getMainLooper()).postDelayed(
                    { animateForeignWord(this) }, 750 + initialDelay
                )
                // Restarting here gives every question the full timeLimitMillis; course mode never
                // starts it.
                if (!fromCourse) {
                    timer!!.start()
                }
            } else {
                // End of the list: topic mode shows a one-button dialog and course mode shows the
                // course result as a pass.
                if (!fromCourse) {
                    ContentLoader.showSingleButtonDialog(this, "You've finished all quizzes.", 160)
                } else {
                    showCourseResult(true)
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * First half of the Continue sequence: slides feedbackText out to the left over 300 ms, then
     * after 300 ms runs slideResultPanelOut, so the next question starts about 600 ms after the
     * click.
     */
    fun onContinueClicked() {
        try {
            YoYo.with(ContentLoader.getSlideOutLeft()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300).repeat(0)
                .playOn(feedbackText)
            Handler().postDelayed({ slideResultPanelOut(this) }, 300)
        } catch (ex: Exception) {
        }
    }

    /**
     * Checks the clicked button's text against the current word through
     * ContentLoader.isCorrectAnswer; a correct pick ends the question, while a wrong one leaves
     * all choices enabled and the timer running.
     */
    fun answer_click(v: View) {
        // After the last question the index equals questions.size, and indexing questions with it
        // would throw, so late clicks are ignored.
        if (questionIndex >= questions.size) return
        val chosen = (v as Button).text.toString()
        val correct = ContentLoader.isCorrectAnswer(chosen, questions[questionIndex].getWord())
        if (correct) {
            // Swaps the question panel for correctLayout before the feedback animations start.
            findViewById<View>(R.id.questionPanel).setVisibility(View.INVISIBLE)
            correctLayout.setVisibility(View.VISIBLE)
            animateScoreCounter()
            showAnswerFeedback(true)
            v.setBackgroundResource(DrawableRes.buttonCorrect)
            correctCount++
            // Apply +2 and sync internal value
            UserPrefs.addScore(this, 2)
            ContentLoader.setPoints(ContentLoader.getPoints() + 2)
            ContentLoader.saveProgress(this)

            // Save to learning state (only for non-course)
            if (!fromCourse) {
                // The "10" passed here must match the one onCreate passes to getWordsForTopic, or
                // stored words are never read back into the quiz.
                val state = ContentLoader.getDatabase()
                if (state != null) {
                    val word = questions[questionIndex]
                    state.addWordIfAbsent(word, topic.lowercase(Locale.ROOT), "10")
                }
            }
            // Choices are disabled and the timer cancelled before the panel animation, so neither
            // a second click nor onFinish can advance past this question.
            disableChoices()
            timer!!.cancel()
            try {
                // The panel is hidden first; bounceResultPanelIn makes it visible again when its
                // bounce starts, 500 ms later.
                findViewById<View>(R.id.resultPanel).setVisibility(View.INVISIBLE)
                YoYo.with(ContentLoader.getBounceInLeft()).pivot(
                    Float.MAX_VALUE,
                    Float.MAX_VALUE
                ).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)
                    .playOn(feedbackText)
                Handler().postDelayed({ bounceResultPanelIn(this) }, 500)
            } catch (ignored: Exception) {
            }
        } else {
            // The wrong drawable stays on this button until resetButtonColors runs for the next
            // question.
            v.setBackgroundResource(DrawableRes.buttonWrong)
            player = MediaPlayer.create(this, SoundRes.wrongAnswer)
            ContentLoader.setPlayerCallbacks(player)
        }
    }

    /**
     * Closes the screen directly through closeScreen.
     */
    override fun onBackPressed() {
        closeScreen()
    }

    /**
     * Dispatches by view id: the four answers go to answer_click, btnNext and btnContinue both
     * start the Continue sequence, and the back views and the course button close the screen.
     */
    override fun onClick(v: View) {
        val id = v.getId()
        if (id == R.id.btnAnswer1 || id == R.id.btnAnswer2 || id == R.id.btnAnswer3 || id == R.id.btnAnswer4) {
            answer_click(v)
        } else if (id == R.id.btnNext) {
            onContinueClicked()
        } else if (id == R.id.btnBack || id == R.id.backArea) {
            closeScreen()
        } else if (id == R.id.btnContinue) {
            onContinueClicked()
        } else if (id == R.id.btnCourseNext) {
            // The course result is only ever a pass, so its button closes the quiz.
            closeScreen()
        }
    }

    /**
     * Order matters here: the layout and progressBar come first because QuizTimer writes to the
     * bar, setupCourseResult runs before showNextQuestion because the end-of-list branch uses its
     * views, and questions must be loaded before the timer starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_vocab_quiz) // quiz content
        language = UserPrefs.getLanguage(this)
        progressBar = findViewById(R.id.progressBar)
        topic = ""
        // Intent extras are required; a launch without any extras throws at this !!.
        if (intent.extras!!.containsKey("called_from_course")) {
            fromCourse = intent.extras!!.getBoolean("called_from_course")
        }
        if (fromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            // A 1000 ms limit with a hidden progress bar; the timer is still built with it but
            // never started in course mode.
            timeLimitMillis = 1000
            progressBar.visibility = View.INVISIBLE
        } else {
            // Topic mode requires a non-null "Topic" extra, and unless it is "-", it must also be
            // a valid Topic enum name for the title lookup below.
            topic = intent.extras!!.getString("Topic")!!
        }

        // Initialize DB/state
        ContentLoader.initDatabase(this)
        scoreView = findViewById(R.id.txtScore)
        scoreView.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        choiceButton1 = findViewById(R.id.btnAnswer1)
        choiceButton2 = findViewById(R.id.btnAnswer2)
        choiceButton3 = findViewById(R.id.btnAnswer3)
        choiceButton4 = findViewById(R.id.btnAnswer4)
        questionImageButton = findViewById(R.id.imgQuestion)
        // The shown score starts from the stored total, so coin arrivals continue from the saved
        // value.
        score = UserPrefs.getScore(this)
        scoreView.text = score.toString()
        foreignWordText = findViewById(R.id.txtForeignWord)
        // Both icons are preloaded at fixed sizes because showAnswerFeedback only toggles their
        // visibility.
        loadImage(findViewById(R.id.pointsIcon), DrawableRes.pointsIcon, 80, 80)
        loadImage(findViewById(R.id.wrongIcon), DrawableRes.failIcon, 120, 120)
        correctLayout = findViewById(R.id.correctLayout)
        correctLayout.setVisibility(View.INVISIBLE)
        starImage = findViewById(R.id.starImage)
        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/star1_1.png"))
            .apply(RequestOptions().placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder).override(150, 150))
            .into(starImage)
        feedbackText = findViewById(R.id.txtFeedback)
        feedbackText?.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        bottomButton = findViewById(R.id.btnContinue)
        bottomButton?.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        bottomButton?.setText(ContentLoader.localizedContinue(language))
        bottomButton!!.setOnClickListener(this)
        findViewById<TextView>(R.id.pointsText).setTypeface(
            TypefaceCache.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        // These two animations start once, at creation time.
        ContentLoader.playTadaAnimation(findViewById(R.id.resultPanel))
        ContentLoader.playBounceAnimation(findViewById(R.id.btnContinue))
        choiceButton1.setOnClickListener(this)
        choiceButton2.setOnClickListener(this)
        choiceButton3.setOnClickListener(this)
        choiceButton4.setOnClickListener(this)
        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        findViewById<View>(R.id.backArea).setOnClickListener(this)
        val topicTitle = findViewById<TextView>(R.id.txtTitle).apply {
            setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this@VocabQuizForm))
        }
        if (!fromCourse) {
            topicTitle.text =
                if (!topic.equals("-", ignoreCase = true))
                    ContentLoader.getTopicNameForLanguage(
                        Topic.valueOf(topic),
                        language
                    )
                else "Pick the right vocab"
        } else {
            topicTitle.text = intent.extras!!.getString("course_title")
        }
        setupCourseResult()

        // Load data
        if (!fromCourse) {
            // Topic mode loads the topic's words; course mode loads the course's list by courseId.
            questions = ContentLoader.wordsForTopic(this, topic)
        } else {
            questions = ContentLoader.loadVocabCourse(this, courseId)
        }
        timer = QuizTimer(timeLimitMillis, tickIntervalMillis)
        // Shuffled before the merge below, so in topic mode the final order is whatever
        // mergeWordLists returns.
        Collections.shuffle(questions)

        // Inject learned words (except in course mode)
        if (!fromCourse) {
            // Failures while reading stored words are swallowed, leaving the shuffled topic list
            // in place.
            try {
                val state = ContentLoader.getDatabase()!!
                val key = topic.trim().lowercase(Locale.ROOT)
                val learned = state.getWordsForTopic(key, "10")
                questions = ContentLoader.mergeWordLists(learned, questions)
            } catch (ignored: Exception) {
            }
        }
        // Shows the first question: questionIndex goes from -1 to 0.
        showNextQuestion()
        // A value of 0 from getHideAds means ads are shown; any other value skips the banner.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAdBanner()
        }
    }

    /**
     * Cancelling the timer stops onFinish from calling showNextQuestion after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView?.destroy()
        }
        if (timer != null) {
            timer?.cancel()
        }
    }

    /**
     * Pauses the banner together with the activity; onResume resumes it.
     */
    override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView?.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView?.resume()
        }
    }
}
