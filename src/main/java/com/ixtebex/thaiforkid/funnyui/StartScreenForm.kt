/*
 * Runs the app's start screen: on creation it copies the bundled database into internal storage if
 * absent, creates two folders under the external files directory, moves legacy user data from
 * instance.txt into preferences, opens the content database, connects billing and wires every
 * tappable view to one click handler. onClick routes each view id to another screen. onResume
 * re-enables the two launch buttons and refreshes the avatar, name, score, gift badge and language
 * labels, then re-queries purchases so the hide-ads preference follows the latest result. The
 * companion object holds an endless chain of button animations, the purchase handler and the
 * version check reply. It also holds a started flag, set in onStart and cleared in onStop, that
 * decides whether an update dialog may appear.
 */
package com.ixtebex.thaiforkid.funnyui

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.volley.Request
import com.android.volley.Response
import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.lesson.LanguageDialog
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.LearningDatabase
import app.topics.TypefaceCache
import app.topics.UserPrefs
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.thaiforkid.App
import com.ixtebex.thaiforkid.FunController
import com.ixtebex.thaiforkid.R
import com.google.android.gms.ads.MobileAds
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException

/**
 * Acts as the click listener for every wired view and as the billing client's purchase listener;
 * the lateinit views are assigned in onCreate, so nothing may read them before it runs.
 */
class StartScreenForm : EdgeToEdgeActivity(), View.OnClickListener, PurchasesUpdatedListener {
    private lateinit var avatarButton: ImageButton
    private lateinit var startButton: Button
    private lateinit var moreButton: Button
    private lateinit var abcCourseButton: ImageButton
    private lateinit var vocabCourseButton: ImageButton
    private lateinit var preschoolVocabCourseButton: ImageButton
    private lateinit var bookmarksButton: ImageButton
    private lateinit var welcomeText: TextView
    private lateinit var scoreText: TextView
    private lateinit var giftButton: ImageButton
    private lateinit var giftsText: TextView
    /**
     * Replaced with a new MediaPlayer on each course button tap before its sound plays; stays null
     * until the first such tap.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Assigned by updateLanguageLabel from UserPrefs; refreshLabels and handleVersionResponse read
     * it, and onCreate calls updateLanguageLabel before the version check is queued, so it is set
     * by the time a reply arrives.
     */
    private lateinit var userLanguage: String
    /**
     * Built and connected in setupBillingClient during onCreate; queryPurchases,
     * handlePurchaseResult and onDestroy all use this one client.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Target of the last step of the animation chain, after which the chain loops back to the
     * avatar.
     */
    private lateinit var decoLayout: RelativeLayout
    /**
     * Kept as a field so the consent form callback can check canRequestAds() after
     * requestConsentInfoUpdate returns.
     */
    private lateinit var consentInformation: ConsentInformation
    /**
     * Starts false and flips to true on the first initMobileAds call, so the consent callback and
     * the direct check in setupConsent together start ads at most once per screen instance.
     */
    private val adsInitStarted = AtomicBoolean(false)

    /**
     * Order matters here: the theme is applied before super.onCreate and the layout, storage is
     * prepared before the database opens, and the intro extras are saved before the preferences
     * are read to fill the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_screen_layout)
        // Runs before ContentLoader.initDatabase, so on a first launch the bundled database file
        // already sits in filesDir when it is opened.
        copyAssetIfMissing(this, LearningDatabase.companion.getDatabaseName())
        // Both folders sit under the app's external files directory; the exists checks skip mkdirs
        // once they are present.
        val fablesDir = File(getExternalFilesDir(null), "fables")
        if (!fablesDir.exists()) fablesDir.mkdirs()
        val recDir = File(getExternalFilesDir(null), "speaking_rec")
        if (!recDir.exists()) recDir.mkdirs()
        // Moves user data left in instance.txt by older versions into the preferences
        try {
            // Only when the user_id key is still absent from the user_instance_data preferences is
            // the legacy file looked for; once that key is present the file is never read again.
            val oldPrefs = getSharedPreferences("user_instance_data", MODE_PRIVATE)
            if (!oldPrefs.contains("user_instance_data_user_id")) {
                val oldFilePath = filesDir.path + File.separator + "instance.txt"
                if (File(oldFilePath).exists()) {
                    // The file is deleted only after the import returns. If the import throws, the
                    // catch below skips the delete and the file stays, though keys already
                    // written, including user_id, remain in the preferences.
                    importLegacyUserData()
                    File(oldFilePath).delete()
                }
            }
        } catch (ignored: Exception) {}
        // Three steps in order: init, create, then open. The ?. calls mean that if getDatabase
        // returns null, the create and open steps are silently skipped.
        ContentLoader.initDatabase(this)
        ContentLoader.getDatabase()?.createDatabase()
        ContentLoader.getDatabase()?.openDatabase()
        // Connecting here lets the setup callback query purchases as soon as billing is ready,
        // before any onResume query.
        setupBillingClient()
        // Extras from the intro flow are stored before refreshUserInfo and updateLanguageLabel
        // read the preferences further down, so the first render already shows the chosen language
        // and avatar.
        if (intent.hasExtra("langid_intro")) {
            val langId = intent.getStringExtra("langid_intro")
            UserPrefs.setLanguage(this, langId!!)
        }
        if (intent.hasExtra("avatar_intro")) {
            val avatar = intent.getStringExtra("avatar_intro")
            UserPrefs.setUserAvatar(this, avatar!!)
        }
        welcomeText = findViewById(R.id.welcomeTitle)
        // Fonts come from assets through TypefaceCache; a null typeface given to setTypeface makes
        // the view use the default one.
        var typeface: Typeface? = TypefaceCache.loadTypeface("fonts/FredokaOne-Regular.ttf", this)
        welcomeText.setTypeface(typeface)
        decoLayout = findViewById(R.id.bgDecoLayout)
        avatarButton = findViewById(R.id.avatarBtn)
        avatarButton.setOnClickListener(this)
        startButton = findViewById(R.id.startButton)
        typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        startButton.setTypeface(typeface)
        startButton.setOnClickListener(this)
        moreButton = findViewById(R.id.moreBtn)
        typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        moreButton.setTypeface(typeface)
        moreButton.setOnClickListener(this)
        abcCourseButton = findViewById(R.id.abcCourseBtn)
        abcCourseButton.setOnClickListener(this)
        vocabCourseButton = findViewById(R.id.vocabCourseBtn)
        vocabCourseButton.setOnClickListener(this)
        preschoolVocabCourseButton = findViewById(R.id.preschoolVocabCourseBtn)
        preschoolVocabCourseButton.setOnClickListener(this)
        findViewById<Button>(R.id.sentencesBtn).setOnClickListener(this)
        bookmarksButton = findViewById(R.id.bookmarksBtn)
        bookmarksButton.setOnClickListener(this)
        scoreText = findViewById(R.id.scoreTxt)
        typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        scoreText.setTypeface(typeface)
        welcomeText.setOnClickListener(this)
        giftButton = findViewById(R.id.giftBtn)
        giftButton.setOnClickListener(this)
        // The gift and sticker images are decoded at 100 by 100 through ContentLoader.loadImage.
        ContentLoader.loadImage(this, giftButton, R.drawable.gift, 100, 100)
        findViewById<ImageButton>(R.id.stickerMemGameBtn).setOnClickListener(this)
        ContentLoader.loadImage(this, findViewById<ImageButton>(R.id.stickersBtn), R.drawable.stickers, 100, 100)
        giftsText = findViewById(R.id.giftCount)
        typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        giftsText.setTypeface(typeface)
        // Text shrinks in 1 sp steps from 18 sp, or 15 sp for remove-ads, down to 8 sp to fit its
        // view.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.removeAdsBtn), 8, 15, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.moreBtn), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.startButton), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.sentencesBtn), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.moreBtn), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP)
        typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.wordsSentencesTitle).setTypeface(typeface)
        typeface = TypefaceCache.loadTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<TextView>(R.id.wordsSentencesSubtitle).setTypeface(typeface)
        typeface = TypefaceCache.loadTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<TextView>(R.id.userNameTxt).setTypeface(typeface)
        typeface = TypefaceCache.loadTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<TextView>(R.id.leaderboardTxt).setTypeface(typeface)
        typeface = TypefaceCache.loadTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<TextView>(R.id.mathsTxt).setTypeface(typeface)
        typeface = TypefaceCache.loadTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<TextView>(R.id.wordListTxt).setTypeface(typeface)
        // The container, the icon and the text of each entry are all registered, and onClick
        // groups their ids, so a tap on any of them opens the same screen.
        findViewById<View>(R.id.userInfoLayout).setOnClickListener(this)
        findViewById<View>(R.id.userNameBtn).setOnClickListener(this)
        findViewById<View>(R.id.userNameTxt).setOnClickListener(this)
        findViewById<View>(R.id.scoreBrdBtn).setOnClickListener(this)
        findViewById<View>(R.id.leaderboardTxt).setOnClickListener(this)
        findViewById<View>(R.id.leaderboardBtn).setOnClickListener(this)
        findViewById<View>(R.id.mathsLayout).setOnClickListener(this)
        findViewById<View>(R.id.mathsBtn).setOnClickListener(this)
        findViewById<View>(R.id.mathsTxt).setOnClickListener(this)
        findViewById<View>(R.id.wordListLayout).setOnClickListener(this)
        findViewById<View>(R.id.wordListBtn).setOnClickListener(this)
        findViewById<View>(R.id.wordListTxt).setOnClickListener(this)
        findViewById<View>(R.id.removeAdsBtn).setOnClickListener(this)
        findViewById<View>(R.id.stickersBtn).setOnClickListener(this)
        findViewById<View>(R.id.expressionCourseBtn).setOnClickListener(this)
        findViewById<ImageButton>(R.id.shareAppBtn).setOnClickListener(this)
        // Fills the avatar, the name and the score from UserPrefs before the first frame; onResume
        // repeats this on every return.
        refreshUserInfo()
        // Sets userLanguage and loads the translated button texts; it must run before
        // checkAppVersion, whose reply reads userLanguage.
        updateLanguageLabel()
        // Begins the looping chain of avatar and course button animations, which keeps running
        // until the activity is destroyed.
        startAvatarAnimation()
        typeface = TypefaceCache.loadTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<TextView>(R.id.langTxt).setTypeface(typeface)
        findViewById<TextView>(R.id.langTxt).setOnClickListener(this)
        // Only queues a network request; the reply arrives later on handleVersionResponse.
        checkAppVersion()
        // Runs last, so ads can only start once the screen is fully built.
        setupConsent()
    }

    /**
     * Response code 0 is the billing library's OK. No branch here writes anything; the hide-ads
     * preference is only updated through queryPurchases, on billing setup and on each onResume.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        if (billingResult.responseCode == 0 && list != null) {
            return
        }
        billingResult.responseCode
    }

    /**
     * Tests the clicked view's id against a chain of checks. Each matched id starts one screen or
     * action, and an id that matches no branch does nothing.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.userInfoLayout || id == R.id.userNameBtn || id == R.id.userNameTxt || id == R.id.avatarBtn || id == R.id.welcomeTitle) {
            val intent = Intent(this, UserNameActivity::class.java)
            startActivity(intent)
            return
        }
        if (id == R.id.scoreBrdBtn || id == R.id.leaderboardBtn || id == R.id.leaderboardTxt) {
            val intent = Intent(this, LeaderboardActivity::class.java)
            startActivity(intent)
            return
        }
        if (id == R.id.mathsBtn || id == R.id.mathsLayout || id == R.id.mathsTxt) {
            val intent = Intent(this, MathsForm::class.java)
            startActivity(intent)
            return
        }
        if (id == R.id.wordListLayout || id == R.id.wordListBtn || id == R.id.wordListTxt) {
            val intent = Intent(this, WordListActivity::class.java)
            startActivity(intent)
            return
        }
        if (id == R.id.startButton) {
            // Disabled before the launch so a quick second tap cannot start FunController twice;
            // onResume enables it again when the user returns.
            startButton.isEnabled = false
            val intent = Intent(this, FunController::class.java)
            // Tells FunController which set to run: false for the start button, true for the
            // bookmarks button below.
            intent.putExtra("bookmarked", false)
            startActivity(intent)
            return
        }
        if (id == R.id.bookmarksBtn) {
            bookmarksButton.isEnabled = false
            val intent = Intent(this, FunController::class.java)
            intent.putExtra("bookmarked", true)
            startActivity(intent)
            return
        }
        if (id == R.id.moreBtn) {
            val intent = Intent(this, CuteLessonsForm::class.java)
            startActivity(intent)
        } else {
            // The langBtn id returns without any action; the language dialog is opened from
            // langTxt further down.
            if (id == R.id.langBtn) {
                return
            }
            if (id == R.id.sentencesBtn) {
                val intent = Intent(this, SpeakingTopicsForm::class.java)
                startActivity(intent)
            } else {
                if (id == R.id.abcCourseBtn) {
                    // A fresh MediaPlayer is handed to ContentLoader.playAudio with the sound name
                    // and the sys_audios folder; the next screen is started straight after,
                    // without waiting for the sound.
                    mediaPlayer = MediaPlayer()
                    ContentLoader.playAudio(this, "abc_course", "sys_audios", mediaPlayer!!)
                    val intent = Intent(this, CharactersForm::class.java)
                    startActivity(intent)
                    return
                }
                if (id == R.id.stickersBtn) {
                    val intent = Intent(this, StickersForm::class.java)
                    startActivity(intent)
                    return
                }
                if (id == R.id.giftBtn) {
                    val intent = Intent(this, GetStickersForm::class.java)
                    startActivity(intent)
                    return
                }
                if (id == R.id.vocabCourseBtn) {
                    mediaPlayer = MediaPlayer()
                    ContentLoader.playAudio(this, "vocab_course", "sys_audios", mediaPlayer!!)
                    // The installed versionName is passed to ContentLoader.updateContentVersion
                    // before the map opens; the preschool branch does the same.
                    var appVer = packageManager.getPackageInfo(packageName, 0).versionName!!
                    ContentLoader.updateContentVersion(this, appVer, false)
                    val intent = Intent(this, VocabMapForm::class.java)
                    // Level 2 opens this course on VocabMapForm; the preschool button opens the
                    // same form with level 1.
                    intent.putExtra("level", 2)
                    startActivity(intent)
                    return
                }
                if (id == R.id.preschoolVocabCourseBtn) {
                    mediaPlayer = MediaPlayer()
                    ContentLoader.playAudio(this, "preschool", "sys_audios", mediaPlayer!!)
                    var appVer = packageManager.getPackageInfo(packageName, 0).versionName!!
                    ContentLoader.updateContentVersion(this, appVer, false)
                    val intent = Intent(this, VocabMapForm::class.java)
                    intent.putExtra("level", 1)
                    startActivity(intent)
                    return
                }
                if (id == R.id.expressionCourseBtn) {
                    mediaPlayer = MediaPlayer()
                    ContentLoader.playAudio(this, "expressions", "sys_audios", mediaPlayer!!)
                    val intent = Intent(this, ExpressionMapForm::class.java)
                    startActivity(intent)
                    return
                }
                if (id == R.id.stickerMemGameBtn) {
                    val intent = Intent(this, PictureMemoryForm::class.java)
                    // Opens the picture memory game with unlimited matching, 6 words and the topic
                    // key -u-.
                    intent.putExtra("is_unlimited_match", true)
                    intent.putExtra("words_count", 6)
                    intent.putExtra("Topic", "-u-")
                    startActivity(intent)
                    return
                }
                if (id == R.id.shareAppBtn) {
                    shareApp()
                    return
                }
                if (id == R.id.langTxt) {
                    showLanguageDialog()
                    return
                }
                if (id == R.id.removeAdsBtn) {
                    startActivity(Intent(this, RemoveAdsForm::class.java))
                    return
                }
            }
        }
    }

    public override fun onDestroy() {
        // Errors from billingClient.endConnection() are ignored, so teardown never fails here.
        super.onDestroy()
        try {
            // Closes the connection opened in setupBillingClient.
            billingClient.endConnection()
        } catch (ignored: Exception) {}
    }

    /**
     * All steps share one try, so an exception in any step skips those after it; queryPurchases,
     * being last, is skipped whenever an earlier step throws.
     */
    public override fun onResume() {
        super.onResume()
        try {
            // Re-enables the two buttons that onClick disables before launching FunController.
            startButton.isEnabled = true
            bookmarksButton.isEnabled = true
            refreshUserInfo()
            animateAvatarIn()
            updateGiftsView()
            updateLanguageLabel()
            queryPurchases()
        } catch (ignored: Exception) {}
    }

    override fun onStart() {
        super.onStart()
        // started lives in the companion object, so every instance of this screen shares it;
        // handleVersionResponse shows the update dialog only while it is true.
        started = true
    }

    override fun onStop() {
        super.onStop()
        started = false
    }

    /**
     * First link of the animation chain: after a 1500 ms delay the avatar plays a 500 ms
     * RubberBand, then the ABC button plays Tada for 500 ms, the preschool button Bounce for 700
     * ms, the vocabulary button Pulse for 500 ms and the deco layout Swing for 1200 ms, and then
     * this method runs again. One loop lasts 1500+500+500+700+500+1200 = 4900 ms.
     */
    private fun startAvatarAnimation() {
        val wobbleAnimation = YoYo.with(Techniques.RubberBand)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(1500L)
            .duration(500L)
            .repeat(0)
            .onEnd { animateAbcCourse(this, it) }
        wobbleAnimation.playOn(avatarButton)
    }

    /**
     * Drops the avatar in from above over 1000 ms with no delay, once on each resume; any
     * exception from YoYo is swallowed.
     */
    private fun animateAvatarIn() {
        try {
            val bounceAnimation = YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(1000L)
                .repeat(0)
            bounceAnimation.playOn(avatarButton)
        } catch (e: Exception) {
        }
    }

    /**
     * Reads avatar, name and score from UserPrefs and fills the avatar button, welcome text and
     * score text; any exception leaves the views as they were.
     */
    private fun refreshUserInfo() {
        try {
            val avatarPath = UserPrefs.getUserAvatar(this)
            val name = UserPrefs.getUserName(this)
            val score = UserPrefs.getScore(this)
            // An avatar value of "." or empty means none was chosen, so the default drawable is
            // shown at 150 px. Otherwise the asset image named by
            // ContentLoader.getCurrentAvatarKey is loaded, so a key k gives images/avatars/k.png
            // at 180 px.
            if (!avatarPath.equals(".", ignoreCase = true) && !avatarPath.equals("", ignoreCase = true)
            ) {
                val imageUri = "file:///android_asset/images/avatars/${ContentLoader.getCurrentAvatarKey(this)}.png"
                // Glide crops the image to a circle and sizes it to 180 by 180 px.
                val requestOptions = RequestOptions.circleCropTransform().override(180, 180)
                Glide.with(this).load(imageUri).apply(requestOptions).into(avatarButton)
            } else {
                val requestOptions = RequestOptions.circleCropTransform().override(150, 150)
                Glide.with(this).load(R.drawable.avatar_default).apply(requestOptions).into(avatarButton)
            }
            // A name of "." means none was set, and a fixed greeting is shown instead.
            if (!name.equals(".", ignoreCase = true)) {
                welcomeText.text = name
            } else {
                welcomeText.text = "สวัสดี!"
            }
            scoreText.text = score.toString()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Reads instance.txt as key=value lines and writes each known key into UserPrefs. Lines with
     * unknown keys are skipped, and the !! makes a null read throw into onCreate's catch.
     */
    private fun importLegacyUserData() {
        val instanceLines = ContentLoader.readFileFromFilesDir(this, "instance.txt")!!
        for (line in instanceLines) {
            // Splitting on = with limit 0 and then dropping trailing empty parts turns "score=42"
            // into ["score","42"], so array[1] is 42. For "user_name=a=b" the parts are
            // ["user_name","a","b"], so only "a" is stored. A line like "score=" leaves just
            // ["score"], so array[1] throws and the import stops there.
            val parts: List<String> = Regex("\\=").split(line, 0)
            val array = parts.dropLastWhile { it.isEmpty() }.toTypedArray()
            // Each key is matched with its = sign, so "vocab_course=" never matches a
            // "vocab_course_scene=" line and every key reaches its own branch.
            when {
                line.startsWith("user_id=") -> UserPrefs.setUserId(this, array[1].toInt())
                line.startsWith("user_name=") -> UserPrefs.setUserName(this, array[1])
                line.startsWith("user_avatar=") -> UserPrefs.setUserAvatar(this, array[1])

                line.startsWith("score=") -> UserPrefs.setScore(this, array[1].toInt())
                line.startsWith("abc_course=") -> UserPrefs.setAbcCourse(this, array[1].toInt())
                line.startsWith("gifts=") -> UserPrefs.setGifts(this, array[1].toInt())
                line.startsWith("vocab_course=") -> UserPrefs.setVocabCourse(this, array[1].toInt())
                line.startsWith("vocab_course_scene=") -> UserPrefs.setVocabCourseScene(this, array[1].toInt())
                line.startsWith("expression_course=") -> UserPrefs.setExpressionCourse(this, array[1].toInt())
            }
        }
    }

    /**
     * With 0 gifts the button and the count both hide. With exactly 1 only the button shows. With
     * 2 or more the count shows as well, so 3 gifts puts "3" on the badge. The pulse is started
     * whatever the count.
     */
    private fun updateGiftsView() {
        val giftsCount = UserPrefs.getGifts(this)
        if (giftsCount > 0) {
            giftButton.visibility = View.VISIBLE
            if (giftsCount == 1) {
                giftsText.visibility = View.INVISIBLE
            } else {
                giftsText.visibility = View.VISIBLE
            }
            giftsText.text = giftsCount.toString()
        } else {
            giftButton.visibility = View.INVISIBLE
            giftsText.visibility = View.INVISIBLE
        }
        // Each call starts a pulse after a 3000 ms delay, and its LoopAnimatorListener then keeps
        // it running.
        playPulse(giftButton, 3000L)
    }

    /**
     * Asks for owned one-time products ("inapp"); the async result goes to handlePurchaseResult,
     * which rewrites the hide-ads preference. Exceptions thrown while building or sending the
     * query are swallowed.
     */
    private fun queryPurchases() {
        try {
            val purchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build()
            billingClient.queryPurchasesAsync(purchasesParams) { billingResult, list ->
                handlePurchaseResult(this, billingResult, list)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Copies only when the target file is absent, so an existing database in filesDir is never
     * overwritten. An IOException is logged, a partial copy removed, and onCreate carries on.
     */
    private fun copyAssetIfMissing(context: Context, fileName: String) {
        // The target is filesDir/<fileName>, while the source is assets/files/<fileName>.
        val path = context.filesDir.path + File.separator + fileName
        if (!File(path).exists()) {
            try {
                copyAsset(context, "files/$fileName", path)
            } catch (e: IOException) {
                e.printStackTrace()
                // A partial copy is removed, so the next start copies again.
                File(path).delete()
            }
        }
    }

    /**
     * Tries the store app's market: link first and falls back to the store's web listing in a
     * browser when no activity can handle market:.
     */
    private fun openPlayStore() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.thaiforkid")
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.thaiforkid")
                )
            )
        }
    }

    /**
     * Enables pending purchases for one-time products and registers this activity for purchase
     * updates. When setup finishes with code 0 (OK) purchases are queried at once, without waiting
     * for onResume.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(this)
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == 0) {
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Sends the store listing as plain text with a subject through the system chooser; if no
     * activity can take it, the tap does nothing.
     */
    private fun shareApp() {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, "Try this amazing app")
            putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.example.thaiforkid"
            )
            type = "text/plain"
        }
        val shareIntent = Intent.createChooser(sendIntent, "Share this app")
        try {
            startActivity(shareIntent)
        } catch (ignored: ActivityNotFoundException) {
        }
    }

    private fun setupConsent() {
        // Default request parameters: no debug settings and no under-age tag are set.
        val params = ConsentRequestParameters.Builder().build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // After the first callback, loadAndShowConsentFormIfRequired runs, and ads start from its
        // callback once consentInformation.canRequestAds() is true.
        consentInformation.requestConsentInfoUpdate(this, params, {
            // formError is not inspected; whether ads start depends only on canRequestAds().
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this@StartScreenForm, { formError ->
                if (consentInformation.canRequestAds()) {
                    initMobileAds()
                }
            })
        }, {
        })
        // This also checks right after the request is sent. If canRequestAds() is already true, ads start
        // without waiting for the callbacks. If the request fails, its error lambda does nothing,
        // so this check is the only path to ads.
        if (consentInformation.canRequestAds()) {
            initMobileAds()
        }
    }

    /**
     * Starts the Mobile Ads SDK once per screen instance, from a coroutine on the IO dispatcher so
     * the call does not run on the main thread. Its completion callback is empty.
     */
    private fun initMobileAds() {
        // getAndSet returns the old value: the first caller sees false and goes on, and every
        // later caller sees true and returns.
        if (adsInitStarted.getAndSet(true)) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(this@StartScreenForm) { initializationStatus ->
            }
        }
    }

    /**
     * Stores the saved language code in userLanguage, then sets langTxt to that language's display
     * name and background. Several codes share a background: "da", "fi" and "th" all use
     * lang_bg_bn. A code missing from the list leaves the label unchanged, but the button texts
     * are still reloaded for it.
     */
    private fun updateLanguageLabel() {
        userLanguage = UserPrefs.getLanguage(this)
        when (userLanguage) {
            "ar" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_ar)
                findViewById<TextView>(R.id.langTxt).setText("Arabic")
            }
            "bn" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_bn)
                findViewById<TextView>(R.id.langTxt).setText("Bengali")
            }
            "cns" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_cs)
                findViewById<TextView>(R.id.langTxt).setText("Chinese (Si)")
            }
            "cnt" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_cs)
                findViewById<TextView>(R.id.langTxt).setText("Chinese (Tr)")
            }
            "cs" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_cs)
                findViewById<TextView>(R.id.langTxt).setText("Czech")
            }
            "da" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_bn)
                findViewById<TextView>(R.id.langTxt).setText("Danish")
            }
            "de" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_de)
                findViewById<TextView>(R.id.langTxt).setText("German")
            }
            "en" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_en)
                findViewById<TextView>(R.id.langTxt).setText("English")
            }
            "es" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_es)
                findViewById<TextView>(R.id.langTxt).setText("Spanish")
            }
            "fi" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_bn)
                findViewById<TextView>(R.id.langTxt).setText("Finnish")
            }
            "fr" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_bn)
                findViewById<TextView>(R.id.langTxt).setText("French")
            }
            "gr" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_bn)
                findViewById<TextView>(R.id.langTxt).setText("Greek")
            }
            "he" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_bn)
                findViewById<TextView>(R.id.langTxt).setText("Hebrew")
            }
            "hi" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_ar)
                findViewById<TextView>(R.id.langTxt).setText("Hindi")
            }
            "hu" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_bn)
                findViewById<TextView>(R.id.langTxt).setText("Hungarian")
            }
            "id" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_id)
                findViewById<TextView>(R.id.langTxt).setText("Indonesian")
            }
            "it" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_ar)
                findViewById<TextView>(R.id.langTxt).setText("Italian")
            }
            "ja" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_ja)
                findViewById<TextView>(R.id.langTxt).setText("Japanese")
            }
            "ko" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_ko)
                findViewById<TextView>(R.id.langTxt).setText("Korean")
            }
            "ms" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_es)
                findViewById<TextView>(R.id.langTxt).setText("Malay")
            }
            "nb" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_bn)
                findViewById<TextView>(R.id.langTxt).setText("Norwegian")
            }
            "nl" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_ko)
                findViewById<TextView>(R.id.langTxt).setText("Dutch")
            }
            "po" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_po)
                findViewById<TextView>(R.id.langTxt).setText("Polish")
            }
            "pt" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_po)
                findViewById<TextView>(R.id.langTxt).setText("Portuguese")
            }
            "ro" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_id)
                findViewById<TextView>(R.id.langTxt).setText("Romanian")
            }
            "ru" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_ru)
                findViewById<TextView>(R.id.langTxt).setText("Russian")
            }
            "sv" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_bn)
                findViewById<TextView>(R.id.langTxt).setText("Swedish")
            }
            "th" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_bn)
                findViewById<TextView>(R.id.langTxt).setText("Thai")
            }
            "tr" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_de)
                findViewById<TextView>(R.id.langTxt).setText("Turkish")
            }
            "uk" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_bn)
                findViewById<TextView>(R.id.langTxt).setText("Ukrainian")
            }
            "vi" -> {
                findViewById<TextView>(R.id.langTxt).setBackgroundResource(R.drawable.lang_bg_cs)
                findViewById<TextView>(R.id.langTxt).setText("Vietnamese")
            }
        }
        // refreshLanguageAndLabels only calls refreshLabels, which reads the userLanguage just
        // assigned.
        refreshLanguageAndLabels()
    }

    /**
     * The label and button texts are refreshed on dismiss, whether or not a new language was
     * picked.
     */
    private fun showLanguageDialog() {
        val dialog = LanguageDialog(this)
        dialog.setOnDismissListener {
            updateLanguageLabel()
        }
        dialog.show()
    }

    /**
     * Translations are read back by position in the order of the key list: topics for the start
     * button, more, sentences, remove_ads, and words_sentences for the title. Adding or reordering
     * keys means changing the indexes below to match.
     */
    private fun refreshLabels() {
        val translations = ContentLoader.loadLocalizedStrings(
            this,
            "localization/home.txt",
            userLanguage,
            arrayListOf("topics", "more", "sentences", "remove_ads", "words_sentences")
        )
        findViewById<Button>(R.id.startButton).text = translations[0]
        findViewById<Button>(R.id.moreBtn).text = translations[1]
        findViewById<Button>(R.id.sentencesBtn).text = translations[2]
        findViewById<Button>(R.id.removeAdsBtn).text = translations[3]
        findViewById<TextView>(R.id.wordsSentencesTitle).text = translations[4]
        // Made visible first so that switching from Thai to another language shows the subtitle
        // again; only Thai hides it.
        findViewById<TextView>(R.id.wordsSentencesSubtitle).visibility = View.VISIBLE
        if (userLanguage == "th") {
            findViewById<TextView>(R.id.wordsSentencesSubtitle).visibility = View.INVISIBLE
        }
    }

    /**
     * use closes both streams even when copying throws, and the IOException then reaches
     * copyAssetIfMissing, which removes the partial file.
     */
    @Throws(IOException::class)
    private fun copyAsset(context: Context, assetName: String, outputPath: String) {
        context.assets.open(assetName).use { inputStream ->
            FileOutputStream(outputPath).use { outputStream ->
                copyStream(inputStream, outputStream)
                outputStream.flush()
            }
        }
    }

    @Throws(IOException::class)
    private fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        // Copies in chunks of up to 5120 bytes. If every read fills the buffer, a 12000-byte asset
        // is written as 5120, 5120 and 1760 bytes.
        val buffer = ByteArray(5120)
        var bytesRead: Int = inputStream.read(buffer)
        // read returns -1 at the end of the stream, which ends the loop.
        while (bytesRead > 0) {
            outputStream.write(buffer, 0, bytesRead)
            bytesRead = inputStream.read(buffer)
        }
    }

    private fun refreshLanguageAndLabels() {
        refreshLabels()
    }

    /**
     * Queues a POST tagged check_app_version on the app's Volley queue. The reply goes to
     * handleVersionResponse and errors are dropped. A null App instance makes the !! throw, which
     * the catch swallows.
     */
    private fun checkAppVersion() {
        try {
            val listener = Response.Listener<String> { response ->
                handleVersionResponse(this@StartScreenForm, response)
            }
            val errorListener = Response.ErrorListener { error ->
            }
            val request = VersionCheckRequest(listener, errorListener)
            App.getInstance()!!.addToRequestQueue(request, "check_app_version")
        } catch (ignored: Exception) {
        }
    }

    companion object {
        /**
         * Shared by every instance: true between onStart and onStop of the last instance to get
         * either call.
         */
        private var started = false

        /**
         * The first item with purchaseState == 1 whose products contain "remove_ads" sets hide-ads to 1 and
         * returns. Other items are skipped. An empty list, or a list with no such item, writes 0,
         * so the flag always matches the latest result.
         */
        private fun handlePurchaseResult(form: StartScreenForm, billingResult: BillingResult, list: List<*>) {
            if (list.size > 0) {
                val purchasedItem = list as MutableList<Purchase>
                for (item in purchasedItem) {
                    // purchaseState 1 is the library's PURCHASED state, so pending (2) and
                    // unspecified (0) purchases are skipped and do not hide ads.
                    if (item.purchaseState != 1 || !item.products.contains("remove_ads")) {
                        continue
                    }
                    UserPrefs.setHideAds(form, 1)
                    // Only unacknowledged items are passed on to billingClient.acknowledgePurchase. The
                    // hide-ads flag is written before this and whatever the outcome.
                    if (!item.isAcknowledged) {
                        val consumeParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(item.purchaseToken)
                            .build()
                        // Uses the client of the form passed in, which is the instance whose query
                        // produced this list.
                        val billingClient = form.billingClient
                        billingClient.acknowledgePurchase(consumeParams) { billingResult ->
                        }
                    }
                    // Only the first matching purchase is handled; returning here also skips the
                    // setHideAds(0) below.
                    return
                }
                UserPrefs.setHideAds(form, 0)
            } else {
                UserPrefs.setHideAds(form, 0)
            }
        }

        /**
         * Second step of the chain: a 500 ms Tada on the ABC course button, then the preschool
         * step. The animator argument is not used.
         */
        private fun animateAbcCourse(form: StartScreenForm, animator: Animator) {
            val wobbleAnimation = YoYo.with(Techniques.Tada)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(500L)
                .repeat(0)
                .onEnd {
                    animatePreschoolButton(form, it)
                }
            wobbleAnimation.playOn(form.abcCourseButton)
        }

        /**
         * Third step: a 700 ms Bounce on the preschool course button, then the vocabulary step.
         */
        private fun animatePreschoolButton(form: StartScreenForm, animator: Animator) {
            val wobbleAnimation = YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(700L)
                .repeat(0)
                .onEnd {
                    animateVocabButton(form, it)
                }
            wobbleAnimation.playOn(form.preschoolVocabCourseButton)
        }

        /**
         * Fourth step: a 500 ms Pulse on the vocabulary course button, then the deco layout step.
         */
        private fun animateVocabButton(form: StartScreenForm, animator: Animator) {
            val wobbleAnimation = YoYo.with(Techniques.Pulse)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(500L)
                .repeat(0)
                .onEnd {
                    animateDecoLayout(form, it)
                }
            wobbleAnimation.playOn(form.vocabCourseButton)
        }

        /**
         * Fifth step: a 1200 ms Swing of the background deco layout, after which the chain goes
         * back to the avatar.
         */
        private fun animateDecoLayout(form: StartScreenForm, animator: Animator) {
            val wobbleAnimation = YoYo.with(Techniques.Swing)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(1200L)
                .repeat(0)
                .onEnd {
                    restartAvatarAnimation(form, it)
                }
            wobbleAnimation.playOn(form.decoLayout)
        }

        private fun restartAvatarAnimation(form: StartScreenForm, animator: Animator) {
            // Closes the loop back to the avatar, so the chain repeats until the screen is
            // destroyed.
            if (!form.isDestroyed) form.startAvatarAnimation()
        }

        /**
         * repeat(4) sets four repeats after the first play, so one run pulses five times, 5 × 500
         * = 2500 ms, after the given delay. When the run ends, LoopAnimatorListener starts the
         * same animator again. Exceptions from YoYo are swallowed.
         */
        private fun playPulse(view: View, delay: Long) {
            try {
                val pulse = YoYo.with(Techniques.Pulse)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(delay)
                    .duration(500L)
                    .repeat(4)
                    .withListener(LoopAnimatorListener(view))
                pulse.playOn(view)
            } catch (ignored: Exception) {
            }
        }

        /**
         * Expects a JSON array whose first object holds a "ver" string, such as [{"ver":"2.1"}].
         * Any difference from the installed versionName, compared ignoring case, prompts, so "2.0"
         * and "2.2" against "2.1" both show the dialog. A reply that arrives while started is
         * false shows nothing.
         */
        private fun handleVersionResponse(form: StartScreenForm, response: String) {
            try {
                val jsonArray = JSONArray(response)
                val currentVer = try {
                    form.packageManager.getPackageInfo(form.packageName, 0).versionName!!
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    // Without the installed versionName no comparison is made and no dialog
                    // appears.
                    return
                }
                // An empty array or a missing "ver" key throws JSONException, which the outer
                // catch swallows.
                val serverVer = jsonArray.getJSONObject(0).getString("ver")
                if (!currentVer.equals(serverVer, ignoreCase = true) && started) {
                    // The dialog is built in the stored language, and its update button opens the
                    // store listing through openPlayStore.
                    val updateLayout = ContentLoader.showUpdateDialog(form, form.userLanguage)
                    val updateButton = updateLayout.findViewById<Button>(R.id.updateBtn)
                    updateButton.setOnClickListener {
                        form.openPlayStore()
                    }
                }
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Volley string request that POSTs to the fixed version endpoint.
     */
    private class VersionCheckRequest(listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
        StringRequest(
            Request.Method.POST,
            "https://versions.example/api/getinfo_thai.php",
            listener,
            errorListener
        ) {
        /**
         * Returning null makes Volley send the POST with no body parameters.
         */
        override fun getParams(): MutableMap<String, String>? {
            return null
        }

        /**
         * Only a fixed User-Agent header is sent with the request.
         */
        override fun getHeaders(): MutableMap<String, String> {
            val headers = HashMap<String, String>()
            headers["User-Agent"] = "Mozilla/5.0"
            return headers
        }
    }

    // Restarts the animation each time it ends, so it keeps looping until the view's screen is
    // destroyed
    private class LoopAnimatorListener(private val view: View) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        /**
         * Restarting on end makes the pulse loop while its screen lives. Android also calls
         * onAnimationEnd after a cancel, so a cancelled pulse restarts as well.
         */
        override fun onAnimationEnd(animation: Animator) {
            try {
                // The animator restarts unless the view's context is an Activity that is
                // destroyed. A context that is not an Activity gives null from the as? cast, null
                // != true holds, and the pulse restarts.
                if ((view.context as? android.app.Activity)?.isDestroyed != true) animation.start()
            } catch (ignored: Exception) {
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }
}
