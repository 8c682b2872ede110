/*
 * Shows the activity menu for one topic. The topic key arrives in the launching Intent. From it
 * the screen builds a grid of game buttons, locks the ones that do not apply to that topic, and
 * shows the bookmark state, the score and per-game progress bars. It then opens the chosen game
 * for the same topic. Setup runs once in onCreate in a fixed order, and onResume reads the score
 * and progress again whenever the screen comes back to the front. The field menuID carries a game
 * code from onClick to openGameForMenu, and the same string codes are the keys of progressData,
 * which feeds the progress bars.
 */
package com.ixtebex.thaiforkid.funnyui

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import java.util.Locale
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

/**
 * Acts as its own click listener, so every button registered in onCreate routes through onClick,
 * which tells buttons apart by view id.
 */
class TopicActionsForm : EdgeToEdgeActivity(), View.OnClickListener {
    /**
     * Stays null unless loadBannerAd ran and got as far as creating the view, so the lifecycle
     * methods use safe calls on it.
     */
    private var adView: AdView? = null
    /**
     * Lazy because loading the font needs the activity as a context; the first access happens in
     * onCreate, after the activity is ready.
     */
    private val typeface by lazy { TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this) }
    /**
     * Set once in onCreate from the "Topic" extra. The value "-" is used for the combined
     * all-topics view, and a few topic keys get special locking in updateButtonStates.
     */
    private lateinit var topicStr: String
    /**
     * Maps a game code such as "14" to the progress count stored for this topic. It is filled in
     * onCreate and refilled by loadProgressData on each resume.
     */
    private lateinit var progressData: HashMap<String, Int>
    /**
     * Number of lines in the topic's content. It is the maximum of every progress bar except the
     * word-game bar, and the divisor for their percentages.
     */
    private var totalCount = 0
    /**
     * Data-line count for the topic's data file. It is used only for the word-game bar (code "9"),
     * and it falls back to totalCount when that count is 0.
     */
    private var altTotalCount = 0
    /**
     * Written by onClick just before it calls openGameForMenu, which reads it to pick the game
     * screen.
     */
    private lateinit var menuID: String
    /**
     * Replaced in onCreate by the stored language before the localized labels are loaded.
     */
    private var language = "en"
    /**
     * Its tag holds Int 1 when the topic is bookmarked and 0 when it is not; the tag is first set
     * by updateBookmarkState in onCreate.
     */
    private lateinit var btnBookmark: ImageButton
    /**
     * Flips the bookmark in the database, then changes the tag and icon only when setBookmark
     * returns true, so the UI keeps its old state if the write is not confirmed.
     */
    private fun toggleBookmark() {
        // The tag is compared with the Int 0 through equals, so any other value, including a null
        // tag, falls into the branch that clears the bookmark.
        if (btnBookmark.tag == 0) {
            if (ContentLoader.getDatabase()?.setBookmark(topicStr, true)!!) {
                btnBookmark.tag = 1
                btnBookmark.setBackgroundResource(DrawableRes.bookmarkOn)
            }
        } else {
            if (ContentLoader.getDatabase()?.setBookmark(topicStr, false)!!) {
                btnBookmark.tag = 0
                btnBookmark.setBackgroundResource(DrawableRes.bookmarkOff)
            }
        }
    }
    /**
     * Shared by the back button, the back area and the system back action.
     */
    private fun closeScreen() = finish()
    /**
     * Creates an AdView in code, attaches it to the ad container and requests a banner. The
     * listener shows the view once an ad loads and hides it when loading fails.
     */
    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<LinearLayout>(ResourceIdsPrimary.adContainer)
            adView = AdView(this)
            // Inside apply, the receiver is the AdView, so addView(this) adds the ad itself to the
            // container, and the activity has to be named as this@TopicActionsForm.
            adView!!.apply {
                adUnitId = "ca-app-pub-0000000000000000/0000000000"
                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Refers to the field, which was assigned before the listener could run.
                        adView!!.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        adView!!.visibility = View.VISIBLE
                    }
                }
                visibility = View.VISIBLE
                // The view is attached to the container before the adaptive size is computed and
                // before the request is sent.
                adContainer.addView(this)
                val adRequest: AdRequest = AdRequest.Builder().build()
                // The banner size comes from ContentLoader for this activity and must be set
                // before loadAd is called.
                adSize = ContentLoader.getAdaptiveBannerSize(this@TopicActionsForm)
                loadAd(adRequest)
            }
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }
    /**
     * Sets each progress bar's maximum and, when the matching game code is in progressData, its
     * progress and a rounded percent label. Codes without stored progress leave that bar's current
     * progress and label untouched. Any exception ends the update quietly, so later bars may stay
     * unchanged.
     */
    private fun updateProgressBars() {
        try {
            // Skipped entirely for the all-topics view; here the key is trimmed and compared
            // ignoring case.
            if (!topicStr.trim().equals("-", true)) {
                findViewById<ProgressBar>(ResourceIdsPrimary.speakProgress).max = totalCount
                // Code "14" is the same code onClick assigns to the speak button, so progress keys
                // and menu codes must stay aligned.
                if (progressData.containsKey("14")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.speakProgress).progress =
                        progressData["14"]!!
                    // For example, 30 stored for "14" with totalCount 40 gives 100.0 * 30 / 40 =
                    // 75.0, which rounds to 75 and is shown as "75%".
                    findViewById<TextView>(ResourceIdsPrimary.speakPercent).text = Math.round(
                        100.0 * progressData["14"]!! / totalCount
                    ).toString() + "%"
                }
                findViewById<ProgressBar>(ResourceIdsPrimary.dictationProgress).max = totalCount
                if (progressData.containsKey("15")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.dictationProgress).progress =
                        progressData["15"]!!
                    findViewById<TextView>(ResourceIdsPrimary.dictationPercent).text = Math.round(
                        100.0 * progressData["15"]!! / totalCount
                    ).toString() + "%"
                }
                findViewById<ProgressBar>(ResourceIdsPrimary.picturePickProgress).max = totalCount
                if (progressData.containsKey("13")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.picturePickProgress).progress =
                        progressData["13"]!!
                    findViewById<TextView>(ResourceIdsPrimary.picturePickPercent).text = Math.round(
                        progressData["13"]!!.toDouble() * 100 / totalCount
                    ).toString() + "%"
                }
                findViewById<ProgressBar>(ResourceIdsPrimary.gameEasyProgress).max = totalCount
                if (progressData.containsKey("5")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.gameEasyProgress).progress =
                        progressData["5"]!!
                    findViewById<TextView>(ResourceIdsPrimary.gameEasyPercent).text = Math.round(
                        progressData["5"]!!.toDouble() * 100 / totalCount
                    ).toString() + "%"
                }
                findViewById<ProgressBar>(ResourceIdsPrimary.gameMediumProgress).max = totalCount
                if (progressData.containsKey("6")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.gameMediumProgress).progress =
                        progressData["6"]!!
                    findViewById<TextView>(ResourceIdsPrimary.gameMediumPercent).text = Math.round(
                        progressData["6"]!!.toDouble() * 100 / totalCount
                    ).toString() + "%"
                }
                findViewById<ProgressBar>(ResourceIdsPrimary.gameHardProgress).max = totalCount
                if (progressData.containsKey("7")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.gameHardProgress).progress =
                        progressData["7"]!!
                    findViewById<TextView>(ResourceIdsPrimary.gameHardPercent).text = Math.round(
                        progressData["7"]!!.toDouble() * 100 / totalCount
                    ).toString() + "%"
                }
                // This is the only bar measured against altTotalCount. For example, with 40 data
                // lines and 10 stored for "9", it shows "25%" even if totalCount differs.
                findViewById<ProgressBar>(ResourceIdsPrimary.wordGameProgress).max = altTotalCount
                if (progressData.containsKey("9")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.wordGameProgress).progress =
                        progressData["9"]!!
                    findViewById<TextView>(ResourceIdsPrimary.wordGamePercent).text = Math.round(
                        progressData["9"]!!.toDouble() * 100 / altTotalCount
                    ).toString() + "%"
                }
                findViewById<ProgressBar>(ResourceIdsPrimary.shuffledWordProgress).max = totalCount
                if (progressData.containsKey("16")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.shuffledWordProgress).progress =
                        progressData["16"]!!
                    findViewById<TextView>(ResourceIdsPrimary.shuffledWordPercent).text = Math.round(
                        progressData["16"]!!.toDouble() * 100 / totalCount
                    ).toString() + "%"
                }
                findViewById<ProgressBar>(ResourceIdsPrimary.hangmanProgress).max = totalCount
                if (progressData.containsKey("17")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.hangmanProgress).progress =
                        progressData["17"]!!
                    findViewById<TextView>(ResourceIdsPrimary.hangmanPercent).text = Math.round(
                        progressData["17"]!!.toDouble() * 100 / totalCount
                    ).toString() + "%"
                }
                findViewById<ProgressBar>(ResourceIdsPrimary.vocabQuizProgress).max = totalCount
                if (progressData.containsKey("10")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.vocabQuizProgress).progress =
                        progressData["10"]!!
                    findViewById<TextView>(ResourceIdsPrimary.vocabQuizPercent).text = Math.round(
                        progressData["10"]!!.toDouble() * 100 / totalCount
                    ).toString() + "%"
                }
                findViewById<ProgressBar>(ResourceIdsPrimary.wordBalloonProgress).max = totalCount
                if (progressData.containsKey("19")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.wordBalloonProgress).progress =
                        progressData["19"]!!
                    findViewById<TextView>(ResourceIdsPrimary.wordBalloonPercent).text = Math.round(
                        progressData["19"]!!.toDouble() * 100 / totalCount
                    ).toString() + "%"
                }
                findViewById<ProgressBar>(ResourceIdsPrimary.wordBalloon2Progress).max = totalCount
                if (progressData.containsKey("20")) {
                    findViewById<ProgressBar>(ResourceIdsPrimary.wordBalloon2Progress).progress =
                        progressData["20"]!!
                    findViewById<TextView>(ResourceIdsPrimary.wordBalloon2Percent).text = Math.round(
                        progressData["20"]!!.toDouble() * 100 / totalCount
                    ).toString() + "%"
                }
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Loads one translated string per key for the current language and writes them into the
     * labels. It then turns on uniform auto-sizing from 12 to 22 sp in steps of 1 for the labels
     * whose text may be long.
     */
    private fun applyLocalizedLabels() {
        // The result is read by position, so the order of keys in this list must match the indices
        // used below.
        val labels = ContentLoader.loadLocalizedStrings(
            this, "localization/topic_action.txt", language, listOf(
                "dictionary", "pronunciation", "listen_write", "pick_a_picture",
                "listening", "easy", "medium", "hard",
                "1_pic_1_word", "rebuild_words", "save_monkey",
                "word_quiz", "sound_match", "word_balloon",
                "word_pic_match", "pic_match", "odd_one_out",
                "match_halves", "puzzle", "word_translation"
            )
        )
        findViewById<TextView>(ResourceIdsPrimary.dictionaryLabel).text = labels[0]
        findViewById<TextView>(ResourceIdsPrimary.pronunciationLabel).text = labels[1]
        findViewById<TextView>(ResourceIdsPrimary.listenWriteLabel).text = labels[2]
        findViewById<TextView>(ResourceIdsPrimary.pickPictureLabel).text = labels[3]
        findViewById<TextView>(ResourceIdsPrimary.listeningLabel).text = labels[4]
        findViewById<TextView>(ResourceIdsPrimary.listeningEasyLabel).text = labels[5]
        findViewById<TextView>(ResourceIdsPrimary.listeningMediumLabel).text = labels[6]
        findViewById<TextView>(ResourceIdsPrimary.listeningHardLabel).text = labels[7]
        findViewById<TextView>(ResourceIdsPrimary.onePicOneWordLabel).text = labels[8]
        findViewById<TextView>(ResourceIdsPrimary.rebuildWordsLabel).text = labels[9]
        findViewById<TextView>(ResourceIdsPrimary.saveMonkeyLabel).text = labels[10]
        findViewById<TextView>(ResourceIdsPrimary.wordQuizLabel).text = labels[11]
        findViewById<TextView>(ResourceIdsPrimary.soundMatchLabel).text = labels[12]
        // The sound-match and word-balloon difficulty labels reuse labels[5] and labels[6], the
        // "easy" and "medium" keys, instead of having keys of their own.
        findViewById<TextView>(ResourceIdsPrimary.soundMatchEasyLabel).text = labels[5]
        findViewById<TextView>(ResourceIdsPrimary.soundMatchMediumLabel).text = labels[6]
        findViewById<TextView>(ResourceIdsPrimary.wordBalloonLabel).text = labels[13]
        findViewById<TextView>(ResourceIdsPrimary.wordBalloonEasyLabel).text = labels[5]
        findViewById<TextView>(ResourceIdsPrimary.wordBalloonMediumLabel).text = labels[6]
        findViewById<TextView>(ResourceIdsPrimary.wordPicMatchLabel).text = labels[14]
        findViewById<TextView>(ResourceIdsPrimary.picMatchLabel).text = labels[15]
        findViewById<TextView>(ResourceIdsPrimary.oddOneOutLabel).text = labels[16]
        findViewById<TextView>(ResourceIdsPrimary.matchHalvesLabel).text = labels[17]
        findViewById<TextView>(ResourceIdsPrimary.puzzleLabel).text = labels[18]
        findViewById<TextView>(ResourceIdsPrimary.wordTranslationLabel).text = labels[19]
        // Auto-sizing is applied after the text is set; the same view may appear more than once
        // below, and a later call only sets the same configuration again.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(ResourceIdsPrimary.wordPicMatchLabel),
            12, 22, 1, TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(ResourceIdsPrimary.picMatchLabel),
            12, 22, 1, TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(ResourceIdsPrimary.rebuildWordsLabel),
            12, 22, 1, TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(ResourceIdsPrimary.wordTranslationLabel),
            12, 22, 1, TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(ResourceIdsPrimary.rebuildWordsLabel),
            12, 22, 1, TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(ResourceIdsPrimary.onePicOneWordLabel),
            12, 22, 1, TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(ResourceIdsPrimary.oddOneOutLabel),
            12, 22, 1, TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(ResourceIdsPrimary.wordPicMatchLabel),
            12, 22, 1, TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(ResourceIdsPrimary.matchHalvesLabel),
            12, 22, 1, TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(ResourceIdsPrimary.picMatchLabel),
            12, 22, 1, TypedValue.COMPLEX_UNIT_SP
        )
    }
    /**
     * Reloads progress for the lowercased topic key. If the lookup throws, progressData keeps its
     * previous contents, and the all-topics view is never reloaded here.
     */
    private fun loadProgressData() {
        try {
            if (!topicStr.trim().equals("-", true)) {
                progressData = ContentLoader.getDatabase()
                    ?.getProgressByGame(topicStr.lowercase(Locale.ROOT))!!
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Upper-cases the name using the default locale before showing it.
     */
    private fun setTitleText(name: String) {
        findViewById<TextView>(ResourceIdsPrimary.titleText).text = name.uppercase()
    }
    /**
     * First unlocks and enables every lockable game, then locks games by topic key. The reset must
     * come first, or locks from the reset list would be undone. Topic comparisons here ignore
     * case.
     */
    private fun updateButtonStates() {
        findViewById<View>(ResourceIdsPrimary.picturePickLock).visibility = View.INVISIBLE
        findViewById<View>(ResourceIdsPrimary.picturePickButton).isEnabled = true
        findViewById<View>(ResourceIdsPrimary.wordGameLock).visibility = View.INVISIBLE
        findViewById<View>(ResourceIdsPrimary.wordGameButton).isEnabled = true
        findViewById<View>(ResourceIdsPrimary.shuffledWordLock).visibility = View.INVISIBLE
        findViewById<View>(ResourceIdsPrimary.shuffledWordButton).isEnabled = true
        findViewById<View>(ResourceIdsPrimary.hangmanLock).visibility = View.INVISIBLE
        findViewById<View>(ResourceIdsPrimary.hangmanButton).isEnabled = true
        findViewById<View>(ResourceIdsPrimary.vocabQuizLock).visibility = View.INVISIBLE
        findViewById<View>(ResourceIdsPrimary.vocabQuizButton).isEnabled = true
        findViewById<View>(ResourceIdsPrimary.wordBalloonLock).visibility = View.INVISIBLE
        findViewById<View>(ResourceIdsPrimary.wordBalloonButton).isEnabled = true
        // The second word-balloon button has no lock view of its own and shares wordBalloonLock.
        findViewById<View>(ResourceIdsPrimary.wordBalloon2Button).isEnabled = true
        findViewById<View>(ResourceIdsPrimary.oddOneOutLock).visibility = View.INVISIBLE
        findViewById<View>(ResourceIdsPrimary.oddOneOutButton).isEnabled = true
        findViewById<View>(ResourceIdsPrimary.puzzleLock).visibility = View.INVISIBLE
        findViewById<View>(ResourceIdsPrimary.puzzleButton).isEnabled = true
        findViewById<View>(ResourceIdsPrimary.wordTranslationLock).visibility = View.INVISIBLE
        findViewById<View>(ResourceIdsPrimary.wordTranslationButton).isEnabled = true
        // Unlike in updateProgressBars, this comparison does not trim the key, so " -" would not
        // match here.
        if (topicStr.equals("-", true)) {
            findViewById<View>(ResourceIdsPrimary.objectListButton).visibility = View.GONE
            findViewById<View>(ResourceIdsPrimary.oddOneOutButton).isEnabled = false
            findViewById<View>(ResourceIdsPrimary.oddOneOutLock).visibility = View.VISIBLE
        }
        // These three topics lose picture pick and word translation.
        if (topicStr.equals(
                "Alphabet", true
            ) || topicStr.equals("DaysOfWeek", true) || topicStr.equals(
                "Easter", true
            )
        ) {
            findViewById<View>(ResourceIdsPrimary.picturePickButton).isEnabled = false
            findViewById<View>(ResourceIdsPrimary.picturePickLock).visibility = View.VISIBLE
            findViewById<View>(ResourceIdsPrimary.wordTranslationLock).visibility = View.VISIBLE
            findViewById<View>(ResourceIdsPrimary.wordTranslationButton).isEnabled = false
        }
        // The word game is locked for two topics. Alphabet reaches the else branch, and
        // DailyRoutines is caught by the inner check.
        if (!topicStr.equals("Alphabet", true)) {
            if (topicStr.equals("DailyRoutines", true)) {
                findViewById<View>(ResourceIdsPrimary.wordGameButton).isEnabled = false
                findViewById<View>(ResourceIdsPrimary.wordGameLock).visibility = View.VISIBLE
            }
        } else {
            findViewById<View>(ResourceIdsPrimary.wordGameButton).isEnabled = false
            findViewById<View>(ResourceIdsPrimary.wordGameLock).visibility = View.VISIBLE
        }
        if (topicStr.equals("Colors", true)) {
            findViewById<View>(ResourceIdsPrimary.puzzleButton).isEnabled = false
            findViewById<View>(ResourceIdsPrimary.puzzleLock).visibility = View.VISIBLE
        }
        // Alphabet locks most of the word-based games and hides the hiddenForAlphabet section
        // entirely with GONE, so it takes no layout space.
        if (topicStr.equals("Alphabet", true)) {
            findViewById<View>(ResourceIdsPrimary.shuffledWordButton).isEnabled = false
            findViewById<View>(ResourceIdsPrimary.shuffledWordLock).visibility = View.VISIBLE
            findViewById<View>(ResourceIdsPrimary.hangmanButton).isEnabled = false
            findViewById<View>(ResourceIdsPrimary.hangmanLock).visibility = View.VISIBLE
            findViewById<View>(ResourceIdsPrimary.vocabQuizButton).isEnabled = false
            findViewById<View>(ResourceIdsPrimary.vocabQuizLock).visibility = View.VISIBLE
            findViewById<View>(ResourceIdsPrimary.wordBalloonButton).isEnabled = false
            findViewById<View>(ResourceIdsPrimary.wordBalloon2Button).isEnabled = false
            findViewById<View>(ResourceIdsPrimary.wordBalloonLock).visibility = View.VISIBLE
            findViewById<View>(ResourceIdsPrimary.hiddenForAlphabet).visibility = View.GONE
        }
    }
    /**
     * Reads the stored bookmark for the topic and sets the tag and icon to match, establishing the
     * tag values that toggleBookmark tests.
     */
    private fun updateBookmarkState() {
        if (ContentLoader.getDatabase()?.isBookmarked(topicStr)!!) {
            btnBookmark.tag = 1
            btnBookmark.setBackgroundResource(DrawableRes.bookmarkOn)
        } else {
            btnBookmark.tag = 0
            btnBookmark.setBackgroundResource(DrawableRes.bookmarkOff)
        }
    }

    /**
     * Opens the game screen for the code in menuID and forwards this screen's "Topic" extra. A
     * code with no branch starts nothing.
     */
    private fun openGameForMenu() {
        when (menuID) {
            "0" -> {
                val intent = Intent(this, ObjectListForm::class.java)
                // The local variable named intent hides Activity.intent, so this.intent is needed
                // to read the extra that started this screen.
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "5" -> {
                val intent = Intent(this, GameEasyForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "6" -> {
                val intent = Intent(this, GameMediumForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "7" -> {
                val intent = Intent(this, GameHardForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "9" -> {
                val intent = Intent(this, WordGameNewForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "10" -> {
                val intent = Intent(this, VocabQuizForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "11" -> {
                val intent = Intent(this, OddOneOutForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "12" -> {
                val intent = Intent(this, MatchTheHalvesForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "13" -> {
                val intent = Intent(this, PicturePickForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "14" -> {
                val intent = Intent(this, SpeakForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "15" -> {
                val intent = Intent(this, DictationForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "16" -> {
                val intent = Intent(this, ShuffledWordForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "17" -> {
                val intent = Intent(this, HangmanForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "19" -> {
                // Codes "19" and "20" open the same word-balloon screen; only the poscount extra
                // differs, 1 or 2.
                val intent = Intent(this, WordBalloonForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                intent.putExtra("poscount", 1)
                startActivity(intent)
            }
            "20" -> {
                val intent = Intent(this, WordBalloonForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                intent.putExtra("poscount", 2)
                startActivity(intent)
            }
            "21" -> {
                // Codes "21" and "22" pass words_count 8, while "82" below passes 6.
                val intent = Intent(this, WordMatchingForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                intent.putExtra("words_count", 8)
                startActivity(intent)
            }
            "22" -> {
                val intent = Intent(this, PictureMemoryForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                intent.putExtra("words_count", 8)
                startActivity(intent)
            }
            "23" -> {
                val intent = Intent(this, PuzzleGame2Form::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "24" -> {
                val intent = Intent(this, WordTranslationQuizForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "81" -> {
                val intent = Intent(this, MatchGameForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                startActivity(intent)
            }
            "82" -> {
                val intent = Intent(this, MatchGameNewForm::class.java)
                intent.putExtra("Topic", this.intent.extras!!.getString("Topic"))
                intent.putExtra("words_count", 6)
                startActivity(intent)
            }
        }
    }

    /**
     * Inside run the receiver is the TextView, so the activity is named with this@TopicActionsForm
     * to read the score; the stored value is shown as plain text.
     */
    private fun updateScoreText() = findViewById<TextView>(ResourceIdsPrimary.scoreText).run {
        text = UserPrefs.getScore(this@TopicActionsForm).toString()
    }

    /**
     * Suppressed because onBackPressed is deprecated on newer platforms; it simply finishes the
     * screen.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() = closeScreen()

    /**
     * Each game button stores its code in menuID and then opens the game. The codes match the
     * progressData keys used by updateProgressBars for the same game.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Both the back button and the wider back area close the screen.
            ResourceIdsPrimary.btnBack, ResourceIdsPrimary.backArea -> closeScreen()
            ResourceIdsPrimary.bookmarkToggle -> toggleBookmark()
            ResourceIdsPrimary.objectListButton -> {
                menuID = "0"
                openGameForMenu()
            }
            ResourceIdsPrimary.speakButton -> {
                menuID = "14"
                openGameForMenu()
            }
            ResourceIdsPrimary.dictationButton -> {
                menuID = "15"
                openGameForMenu()
            }
            ResourceIdsPrimary.picturePickButton -> {
                menuID = "13"
                openGameForMenu()
            }
            ResourceIdsPrimary.gameEasyButton -> {
                menuID = "5"
                openGameForMenu()
            }
            ResourceIdsPrimary.gameMediumButton -> {
                menuID = "6"
                openGameForMenu()
            }
            ResourceIdsPrimary.gameHardButton -> {
                menuID = "7"
                openGameForMenu()
            }
            ResourceIdsPrimary.wordGameButton -> {
                menuID = "9"
                openGameForMenu()
            }
            ResourceIdsPrimary.shuffledWordButton -> {
                menuID = "16"
                openGameForMenu()
            }
            ResourceIdsPrimary.hangmanButton -> {
                menuID = "17"
                openGameForMenu()
            }
            ResourceIdsPrimary.vocabQuizButton -> {
                menuID = "10"
                openGameForMenu()
            }
            ResourceIdsPrimary.matchGameButton -> {
                menuID = "81"
                openGameForMenu()
            }
            ResourceIdsPrimary.matchGameNewButton -> {
                menuID = "82"
                openGameForMenu()
            }
            ResourceIdsPrimary.wordBalloonButton -> {
                menuID = "19"
                openGameForMenu()
            }
            ResourceIdsPrimary.wordBalloon2Button -> {
                menuID = "20"
                openGameForMenu()
            }
            ResourceIdsPrimary.wordMatchingButton -> {
                menuID = "21"
                openGameForMenu()
            }
            ResourceIdsPrimary.pictureMemoryButton -> {
                menuID = "22"
                openGameForMenu()
            }
            ResourceIdsPrimary.oddOneOutButton -> {
                menuID = "11"
                openGameForMenu()
            }
            ResourceIdsPrimary.matchHalvesButton -> {
                menuID = "12"
                openGameForMenu()
            }
            ResourceIdsPrimary.puzzleButton -> {
                menuID = "23"
                openGameForMenu()
            }
            ResourceIdsPrimary.wordTranslationButton -> {
                menuID = "24"
                openGameForMenu()
            }
        }
    }
    /**
     * Order matters here. The layout must be set before any findViewById call. The database must
     * be initialized before the first progress read. updateButtonStates must run before the
     * language check that locks word translation, or its reset would unlock it again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIdsSecondary.activityTopicActions)
        // Both !! operators require that the launching Intent carries a "Topic" string; without
        // one, onCreate throws.
        topicStr = intent.extras!!.getString("Topic")!!
        // Reading the language before applyLocalizedLabels runs means the labels use the stored
        // language instead of the default "en".
        language = UserPrefs.getLanguage(this)
        // The database is set up before getProgressByGame and the bookmark lookup below use it.
        ContentLoader.initDatabase(this)
        // Unlike loadProgressData, this call has no try and also runs for "-", so a null database
        // or a null result throws here.
        progressData = ContentLoader.getDatabase()?.getProgressByGame(
            topicStr.lowercase(Locale.ROOT)
        )!!
        // "-" stands for all topics, which have no progress panels
        if (!topicStr.equals("-", true)) {
            // Both counts come from the topic's content files. For example, with 40 topic lines
            // and 0 data lines, altTotalCount also becomes 40.
            totalCount = ContentLoader.countTopicLines(this, topicStr)
            altTotalCount =
                ContentLoader.countDataLines(this, ContentLoader.getTopicFileName(topicStr))
            if (altTotalCount == 0) altTotalCount = totalCount
        } else {
            // For "-", the panels are hidden with INVISIBLE, so they keep their layout space;
            // updateProgressBars skips this key as well.
            findViewById<View>(ResourceIdsPrimary.speakProgressPanel).visibility = View.INVISIBLE
            findViewById<View>(ResourceIdsPrimary.dictationProgressPanel).visibility = View.INVISIBLE
            findViewById<View>(ResourceIdsPrimary.picturePickProgressPanel).visibility = View.INVISIBLE
            findViewById<View>(ResourceIdsPrimary.gameEasyProgressPanel).visibility = View.INVISIBLE
            findViewById<View>(ResourceIdsPrimary.gameMediumProgressPanel).visibility = View.INVISIBLE
            findViewById<View>(ResourceIdsPrimary.gameHardProgressPanel).visibility = View.INVISIBLE
            findViewById<View>(ResourceIdsPrimary.wordGameProgressPanel).visibility = View.INVISIBLE
            findViewById<View>(ResourceIdsPrimary.shuffledWordProgressPanel).visibility = View.INVISIBLE
            findViewById<View>(ResourceIdsPrimary.hangmanProgressPanel).visibility = View.INVISIBLE
            findViewById<View>(ResourceIdsPrimary.vocabQuizProgressPanel).visibility = View.INVISIBLE
            findViewById<View>(ResourceIdsPrimary.wordBalloonProgressPanel).visibility = View.INVISIBLE
            findViewById<View>(ResourceIdsPrimary.wordBalloon2ProgressPanel).visibility = View.INVISIBLE
        }
        // The scoreText view gets the typeface only if it turns out to be a TextView, because of
        // the as? cast.
        findViewById<TextView>(ResourceIdsPrimary.titleText).typeface = typeface
        (findViewById<View>(
            ResourceIdsPrimary.scoreText
        ) as? TextView)?.typeface = typeface
        // Every listener below is this activity, so every tap ends up in onClick.
        findViewById<ImageButton>(ResourceIdsPrimary.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.backArea).setOnClickListener(this)
        findViewById<TextView>(ResourceIdsPrimary.dictionaryLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.pronunciationLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.listenWriteLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.pickPictureLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.listeningLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.listeningEasyLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.listeningMediumLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.listeningHardLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.onePicOneWordLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.rebuildWordsLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.saveMonkeyLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.wordQuizLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.soundMatchLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.soundMatchEasyLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.soundMatchMediumLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.wordBalloonLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.wordBalloonEasyLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.wordBalloonMediumLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.wordPicMatchLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.picMatchLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.oddOneOutLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.matchHalvesLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.puzzleLabel).typeface = typeface
        findViewById<TextView>(ResourceIdsPrimary.wordTranslationLabel).typeface = typeface
        findViewById<RelativeLayout>(ResourceIdsPrimary.objectListButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.speakButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.dictationButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.picturePickButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.gameEasyButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.gameMediumButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.gameHardButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.wordGameButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.shuffledWordButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.hangmanButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.vocabQuizButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.matchGameButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.matchGameNewButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.wordBalloonButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.wordBalloon2Button).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.wordMatchingButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.pictureMemoryButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.oddOneOutButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.matchHalvesButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.puzzleButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.wordTranslationButton).setOnClickListener(this)
        // Each icon is loaded through ContentLoader with the size arguments 100 and 100.
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.dictionaryImage), DrawableRes.dictionaryIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.pronunciationImage), DrawableRes.pronunciationIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.listenWriteImage), DrawableRes.listenWriteIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.pickPictureImage), DrawableRes.pickPictureIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.listeningImage), DrawableRes.listeningIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.onePicOneWordImage), DrawableRes.onePicOneWordIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.rebuildWordsImage), DrawableRes.rebuildWordsIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.saveMonkeyImage), DrawableRes.saveMonkeyIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.wordQuizImage), DrawableRes.wordQuizIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.soundMatchImage), DrawableRes.soundMatchIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.wordBalloonImage), DrawableRes.wordBalloonIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.wordPicMatchImage), DrawableRes.wordPicMatchIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.picMatchImage), DrawableRes.picMatchIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.oddOneOutImage), DrawableRes.oddOneOutIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.matchHalvesImage), DrawableRes.matchHalvesIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.puzzleImage), DrawableRes.puzzleIcon, 100, 100
        )
        ContentLoader.loadImage(
            this, findViewById<ImageView>(ResourceIdsPrimary.wordTranslationImage), DrawableRes.wordTranslationIcon, 100, 100
        )
        // Runs after all listeners are set, so a locked button is disabled but still registered
        // for clicks.
        updateButtonStates()
        // The field is assigned before updateBookmarkState or any tap can read it.
        btnBookmark = findViewById<ImageButton>(ResourceIdsPrimary.bookmarkToggle)
        btnBookmark.setOnClickListener(this)
        updateBookmarkState()
        // Topic.valueOf needs an exact, case-sensitive enum constant name, unlike the
        // case-insensitive checks elsewhere, so "-" is handled separately with a fixed title.
        if (!topicStr.equals("-", true)) setTitleText(
            Topic.valueOf(topicStr).title
        ) else setTitleText("All Topics")
        // These run once here; onResume, which the platform calls right after onCreate, also
        // refreshes the score and the progress.
        updateScoreText()
        updateProgressBars()
        applyLocalizedLabels()
        // Word translation is locked when the stored language is "th". This runs after
        // updateButtonStates so that its reset cannot re-enable the button.
        if (UserPrefs.getLanguage(this) == "th") {
            findViewById<View>(ResourceIdsPrimary.wordTranslationLock).visibility = View.VISIBLE
            findViewById<View>(ResourceIdsPrimary.wordTranslationButton).isEnabled = false
        }
        // The banner is requested only when the stored hide-ads value is exactly 0; otherwise
        // adView stays null.
        if (UserPrefs.getHideAds(this) == 0) loadBannerAd()
    }


    /**
     * Releases the banner, if one was created, when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    /**
     * Pauses the banner, if any, along with the activity.
     */
    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    /**
     * Runs on first start and again on return from a game, so the score and progress bars show
     * results recorded by the game just played.
     */
    override fun onResume() {
        super.onResume()
        // Any exception here is dropped, so a failure can leave the score or progress values from
        // the previous display on screen.
        try {
            updateScoreText()
            adView?.resume()
            loadProgressData()
            updateProgressBars()
        } catch (e: Exception) {
        }
    }
}
