/*
 * Shows one vocabulary topic as a grid of cards, each with a word's Thai text, its translation in
 * the saved language and a picture. The launching intent must carry the topic name. onCreate reads
 * the topic and language, sets two card heights, loads the topic image and builds
 * ObjectListAdapter. getView reads the shared lan, titleHeight and imageHeight fields every time
 * it binds a row. Tapping a card plays or speaks its word and bounces it. Closing the language
 * dialog reruns applyLanguageStyle, which refreshes those fields and rebinds the grid. A banner ad
 * loads unless ads are hidden in the saved settings, and it follows the activity's pause, resume
 * and destroy.
 */
package com.ixtebex.thaiforkid.funnyui

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.lesson.LanguageDialog
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import app.topics.WordItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.thaiforkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Locale

/**
 * The activity is the click listener itself, so the single onClick below handles the close, start,
 * topic icon and language views that onCreate registers.
 */
class ObjectListForm : EdgeToEdgeActivity(), View.OnClickListener {
    /**
     * Stays null when ads are hidden, or when loadBannerAd fails before building it, so every
     * lifecycle call reaches it through a safe call.
     */
    private var adView: AdView? = null
    private lateinit var gridView: GridView
    /**
     * Created in onCreate before applyLanguageStyle runs, because that method rebinds the grid
     * through this adapter.
     */
    private var adapter: ObjectListAdapter? = null
    /**
     * Set once in onCreate from the "Topic" extra, and read again whenever the topic icon is
     * tapped.
     */
    private lateinit var topic: String
    private var imageContainer: RelativeLayout? = null
    private var imageLeft: ImageView? = null
    /**
     * Both heights are in dp and are converted to pixels in getView. titleHeight is 60 for Thai
     * and 80 otherwise; imageHeight is always 220.
     */
    private var titleHeight = 0
    private var imageHeight = 0
    /**
     * Each icon or card tap assigns a fresh MediaPlayer here before passing it to ContentLoader.
     */
    private lateinit var mp: MediaPlayer
    /**
     * Loaded on first use, once the activity has its context.
     */
    private val dosisFont by lazy { TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this) }
    /**
     * Holds the saved language code. getTrans, getView and the Thai height rule all read it, and
     * applyLanguageStyle refreshes it after the dialog closes.
     */
    private var lan = ""
    /**
     * Picks the WordItem field that matches lan. For example, lan "nl" returns aWords.dutch. A
     * code that is not listed, including the empty starting value, falls through to the empty
     * string, so the translation line shows nothing.
     */
    private fun getTrans(aWords: WordItem): String {
        when (lan) {
            "vi" -> return aWords.vietnamese
            "nl" -> return aWords.dutch
            "hu" -> return aWords.hungarian
            "pt" -> return aWords.portuguese
            "fr" -> return aWords.french
            "bn" -> return aWords.bengali
            "ro" -> return aWords.romanian
            "fi" -> return aWords.finnish
            "nb" -> return aWords.norwegian
            "sv" -> return aWords.swedish
            "da" -> return aWords.danish
            "it" -> return aWords.italian
            "po" -> return aWords.polish
            "uk" -> return aWords.ukrainian
            "es" -> return aWords.spanish
            "en" -> return aWords.english
            "ms" -> return aWords.malay
            "tr" -> return aWords.turkish
            "de" -> return aWords.german
            "ar" -> return aWords.arabic
            "id" -> return aWords.indonesian
            "he" -> return aWords.hebrew
            "gr" -> return aWords.greek
            "hi" -> return aWords.hindi
            "cs" -> return aWords.czech
            "th" -> return aWords.thai
            "ru" -> return aWords.russian
            "cns" -> return aWords.chineseSimplified
            "cnt" -> return aWords.chineseTraditional
            "ja" -> return aWords.japanese
            "ko" -> return aWords.korean
        }
        return ""
    }

    /**
     * The back key, the close button and the start view all end here, so the activity simply
     * finishes with no result.
     */
    private fun closeForm() {
        finish()
    }

    // Passing true hides the topic image pane.
    private fun setImageHidden(hidden: Boolean) {
        if (hidden) {
            imageContainer?.visibility = android.view.View.GONE
        } else {
            imageContainer?.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * Builds the banner in code, adds it to the ad_view container and requests an ad. The listener
     * shows the banner when an ad arrives and hides it when loading fails, so a failure leaves no
     * empty gap.
     */
    private fun loadBannerAd() {
        try {
            val bannerContainer = findViewById<LinearLayout>(R.id.ad_view)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = android.view.View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = android.view.View.VISIBLE
                }
            })
            // The banner is visible right away, while its request is still pending; only a failed
            // load hides it.
            adView!!.visibility = android.view.View.VISIBLE
            bannerContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The size comes from ContentLoader and is set before loadAd, because the Mobile Ads
            // SDK needs a size and an ad unit before it can request an ad.
            adView!!.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            adView!!.loadAd(adRequest)
        } catch (_: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = android.view.View.GONE
        } catch (_: Exception) {
            if (adView != null) adView!!.visibility = android.view.View.GONE
        }
    }

    /**
     * Used only by the topic icon. Each call starts a new player for the given asset name.
     */
    private fun playAudio(resourceName: String) {
        mp = MediaPlayer()
        ContentLoader.playAudioAsset(this, resourceName, mp)
    }

    private fun setTitleText(text: String) {
        val tv = findViewById<TextView>(R.id.txtTitle)
        // Locale.ROOT keeps the uppercasing the same on every device, so locale-specific rules
        // such as the Turkish dotted i do not change the title.
        tv.text = text.uppercase(Locale.ROOT)
    }

    /**
     * Runs once at the end of onCreate and again each time the language dialog closes. Any
     * exception is swallowed, which leaves the earlier style and the grid as they were.
     */
    private fun applyLanguageStyle() {
        try {
            lan = UserPrefs.getLanguage(this)
            // Each listed code sets the language button's background and label, and sets
            // titleHeight to 60 for "th" and 80 for every other code. A code not listed leaves the
            // button and titleHeight unchanged, but lan still takes the new value.
            when (lan) {
                "en" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_kotlin)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "English"
                }
                "hi" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_c)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Hindi"
                }
                "es" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Spanish"
                }
                "ar" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_c)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Arabic"
                }
                "vi" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_php)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Vietnamese"
                }
                "ja" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_json)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Japanese"
                }
                "th" -> {
                    titleHeight = 60
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Thai"
                }
                "cnt" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Chinese (Traditional)"
                }
                "cns" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Chinese (Simplified)"
                }
                "de" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_js)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "German"
                }
                "cs" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Czech"
                }
                "sv" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Swedish"
                }
                "nb" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Norwegian"
                }
                "fi" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Finnish"
                }
                "da" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Danish"
                }
                "nl" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_jcs)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Dutch"
                }
                "fr" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "French"
                }
                "bn" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Bengali"
                }
                "id" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_java)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Indonesian"
                }
                "pt" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_html)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Portuguese"
                }
                "uk" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Ukrainian"
                }
                "tr" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_js)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Turkish"
                }
                "gr" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Greek"
                }
                "he" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Hebrew"
                }
                "po" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_html)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Polish"
                }
                "it" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_c)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Italian"
                }
                "ru" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_python)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Russian"
                }
                "hu" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_cpp)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Hungarian"
                }
                "ms" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Malay"
                }
                "ko" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_jcs)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Korean"
                }
                "ro" -> {
                    titleHeight = 80
                    findViewById<TextView>(R.id.btnSelectLanguage).setBackgroundResource(R.drawable.button_style_menu_java)
                    findViewById<TextView>(R.id.btnSelectLanguage).text = "Romanian"
                }
            }
            // Notifying and then reassigning the same adapter makes the visible rows rebind, so
            // they pick up the new lan and titleHeight.
            adapter?.notifyDataSetChanged()
            gridView.adapter = adapter
        } catch (_: Exception) {
        }
    }

    /**
     * The dialog's own work is outside this code; this method only reapplies the style when the
     * dialog is dismissed, however it was closed.
     */
    private fun showLanguageDialog() {
        val dialog = LanguageDialog(this)
        dialog.setOnDismissListener {
            applyLanguageStyle()
        }
        dialog.show()
    }

    /**
     * Shows the saved score in the Dosis font. It runs only from onCreate, so the count is not
     * refreshed while the screen is open.
     */
    private fun showCount() {
        val txtCount = findViewById<TextView>(R.id.txtCount)
        txtCount.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        txtCount.text = UserPrefs.getScore(this).toString()
    }

    override fun onBackPressed() {
        closeForm()
    }

    /**
     * Views not listed here are ignored. The topic icon plays the sound file that ContentLoader
     * maps from the topic.
     */
    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.btnClose, R.id.imgStart -> closeForm()
            R.id.imgLeftIcon -> {
                val file = ContentLoader.topicCategory(topic)
                playAudio(file)
            }
            R.id.btnSelectLanguage -> showLanguageDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.thai_object_view)
        findViewById<TextView>(R.id.txtTitle).typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<ImageButton>(R.id.btnClose).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.imgStart).setOnClickListener(this)
        val extras = intent.extras
        // Both the extras and the "Topic" string are force-unwrapped, so starting this activity
        // without them throws a NullPointerException.
        topic = extras!!.getString("Topic")!!
        lan = UserPrefs.getLanguage(this)
        // Every branch sets the same values, so for any topic titleHeight starts at 80 and
        // imageHeight at 220. The only change comes from the Thai check below.
        when (topic.lowercase(Locale.ROOT)) {
            "flags" -> {
                titleHeight = 80
                imageHeight = 220
            }
            "landmarks" -> {
                titleHeight = 80
                imageHeight = 220
            }
            else -> {
                titleHeight = 80
                imageHeight = 220
            }
        }
        // The Thai layout hides the translation, so the word row gets 60 dp instead of 80.
        if (lan == "th") {
            titleHeight = 60
        }
        imageContainer = findViewById(R.id.imgPane)
        imageLeft = findViewById(R.id.imgLeftIcon)
        imageLeft?.setOnClickListener(this)
        findViewById<TextView>(R.id.btnSelectLanguage).setOnClickListener(this)
        // An empty image name hides the whole image pane instead of leaving an empty frame.
        val imageFile = ContentLoader.topicImageFile(topic)
        if (imageFile.isNotEmpty()) {
            setImageHidden(false)
            // Loads the image from the app's assets, resized to 360 by 200 pixels.
            Glide.with(this)
                .load(Uri.parse("file:///android_asset/images/large_images/$imageFile"))
                .apply(RequestOptions().override(360, 200))
                .into(imageLeft!!)
        } else {
            setImageHidden(true)
        }
        gridView = findViewById(R.id.gridList)
        // Topic.valueOf matches the enum constant name exactly, including case. It throws
        // IllegalArgumentException for an unknown topic, even though the height check above
        // lowercased the name.
        setTitleText(Topic.valueOf(topic).title)
        showCount()
        val items = ContentLoader.wordsForTopic(this, topic)
        adapter = ObjectListAdapter(this, R.layout.grid_object_view, items)
        gridView.adapter = adapter
        // Looks up the tapped word, starts it playing or speaking on a new player, then runs a 600
        // ms RubberBand animation on the tapped card with no repeat. An animation error is
        // ignored, so the sound still plays.
        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: android.view.View, position: Int, id: Long ->
            mp = MediaPlayer()
            val word = adapter!!.getItem(position)
            ContentLoader.playOrSpeak(this, word!!, null, mp)
            try {
                YoYo.with(Techniques.RubberBand)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(600)
                    .repeat(0)
                    .withListener(SilentAnimatorListener())
                    .playOn(view)
            } catch (_: Exception) {
            }
        }
        // Called after the adapter exists, so the rebind at the end of applyLanguageStyle reaches
        // the grid. The ad loads only when the saved hide-ads value is exactly 0.
        applyLanguageStyle()
        if (UserPrefs.getHideAds(this) == 0) loadBannerAd()
    }

    /**
     * Destroys the banner before the activity goes away. On pause and resume the banner is paused
     * and resumed the same way; each call is skipped when no banner exists.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    /**
     * This is an inner class, so each bind reads the activity's current lan, titleHeight and
     * imageHeight and uses the activity as the Glide context.
     */
    inner class ObjectListAdapter(
        context: Context,
        private val layoutRes: Int,
        private val items: ArrayList<WordItem>
    ) : ArrayAdapter<WordItem>(context, layoutRes, items) {
        /**
         * A new row is inflated only when there is no view to recycle. A recycled row gets its
         * cached holder back from its tag, so findViewById runs once per inflated row.
         */
        override fun getView(position: Int, convertView: android.view.View?, parent: ViewGroup): android.view.View {
            var row = convertView
            var holder: ViewHolder
            if (row == null) {
                val inflater = (context as Activity).layoutInflater
                row = inflater.inflate(layoutRes, parent, false)
                holder = ViewHolder()
                holder.wordView = row.findViewById(R.id.txtWordTitle)
                holder.translationView = row.findViewById(R.id.wordSample)
                holder.imageView = row.findViewById(R.id.imageCategory)
                holder.imageFrame = row.findViewById(R.id.imageHolder)
                holder.wordFrame = row.findViewById(R.id.Card01)
                // The picture is capped at 120 by 120 pixels. This is set once at inflation, and
                // recycled rows keep the cap.
                holder.imageView!!.maxHeight = 120
                holder.imageView!!.maxWidth = 120
                row.tag = holder
            } else {
                holder = row.tag as ViewHolder
            }
            val item = items[position]
            holder.wordView!!.text = item.thai
            holder.translationView!!.text = getTrans(item)
            // The image frame takes titleHeight and the word card takes imageHeight, both
            // converted from dp. For English that gives an 80 dp image frame and a 220 dp card.
            val imageParams = holder.imageFrame?.getLayoutParams()
            imageParams?.height = ContentLoader.dipToPixels(this@ObjectListForm, titleHeight)
            val wordParams = holder.wordFrame?.getLayoutParams()
            wordParams?.height = ContentLoader.dipToPixels(this@ObjectListForm, imageHeight)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                holder.wordView!!,
                8,
                20,
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
            // The translation is hidden and the word gets the full titleHeight first. Then every
            // language except "th" shows the translation and shrinks the word to 40 dp. Because
            // both states are written on every bind, a recycled row never keeps the previous
            // language's layout; in Thai the word is 60 dp tall and the translation is hidden.
            holder.translationView!!.setVisibility(android.view.View.GONE)
            holder.wordView!!.getLayoutParams()?.height = ContentLoader.dipToPixels(this@ObjectListForm, titleHeight)
            if (lan != "th") {
                holder.translationView!!.setVisibility(android.view.View.VISIBLE)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    holder.translationView!!,
                    8,
                    17,
                    1,
                    TypedValue.COMPLEX_UNIT_SP
                )
                holder.wordView!!.getLayoutParams()?.height = ContentLoader.dipToPixels(this@ObjectListForm, 40)
            }
            // Shows the placeholder while loading and when the file cannot be read, and scales the
            // image to 170 by 170 pixels.
            val options = RequestOptions()
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .override(170, 170)
            // The asset path is built from the word's imageName plus ".png" under images/vocab.
            Glide.with(this@ObjectListForm)
                .load(Uri.parse("file:///android_asset/images/vocab/" + item.imageName + ".png"))
                .apply(options)
                .into(holder.imageView!!)
            // row cannot be null here, because the null case above replaced it with a freshly
            // inflated view.
            return row!!
        }
    }

    /**
     * Caches one row's child views so that recycled rows skip the lookups. Every field is filled
     * in when the row is inflated.
     */
    class ViewHolder {
        var wordView: TextView? = null
        var translationView: TextView? = null
        var imageView: ImageView? = null
        var imageFrame: RelativeLayout? = null
        var wordFrame: RelativeLayout? = null
    }
}
