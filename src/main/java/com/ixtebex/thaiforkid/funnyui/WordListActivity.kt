/*
 * Shows a searchable list of words, each row with a play button, the word's thai text, its topic
 * name and a translation in the stored app language. onCreate loads the word list once, and
 * updateList builds a new WordAdapter over either that full list or a filtered copy; every edit in
 * the search box rebuilds the list this way. Each row stores its WordItem as the tag of its play
 * button and text view, and the shared listeners read that tag to play audio or open an image
 * dialog. A banner ad is created only when ads are not hidden, and the pause, resume and destroy
 * callbacks pass to it only if it exists.
 */
package com.ixtebex.thaiforkid.funnyui

import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.topics.WordItem
import com.ixtebex.thaiforkid.WordInfoDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs

/**
 * Serves as its own click listener, so the back button, back area and clear-search button all go
 * through onClick.
 */
class WordListActivity : EdgeToEdgeActivity(), View.OnClickListener {
    /**
     * Read only in onCreate, so a language change in prefs shows up only after the activity is
     * created again.
     */
    private var language: String = ""
    private var listView: ListView? = null
    private var loadingLabel: TextView? = null
    private lateinit var mediaPlayer: MediaPlayer
    private var searchInput: EditText? = null
    /**
     * Set only by setupAdView, so every later use checks isInitialized first.
     */
    private lateinit var adView: AdView
    private var adapter: WordAdapter? = null

    /**
     * Loaded once in onCreate; updateList may give this same list to the adapter rather than a
     * copy.
     */
    private var allWords: ArrayList<WordItem>? = null

    /**
     * These listeners are shared by all rows and rely on the row's tag being a WordItem, which
     * getView sets on every bind.
     */
    private val playListener: View.OnClickListener = View.OnClickListener { v -> playWordAudio(v) }
    private val detailListener: View.OnClickListener = View.OnClickListener { v -> showDetail(v) }
    private val infoListener: View.OnClickListener = View.OnClickListener { v ->
        val word = v.tag.toString()
        WordInfoDialog(this@WordListActivity, word).show()
    }

    /**
     * An empty query returns the allWords list itself rather than a copy. Otherwise it builds a
     * new list of the words whose thai field contains the query, ignoring case.
     */
    private fun filterByQuery(q: String): ArrayList<WordItem>? {
        if (q.length == 0) return allWords

        // Both sides are lowercased, so a query of "Ab" matches a thai value of "xaby" because
        // "ab" is found in "xaby".
        return allWords!!.filterTo(ArrayList<WordItem>()) { it.thai.lowercase().contains(q.lowercase()) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(ResourceIdsSecondary.activityWordList)

        language = UserPrefs.getLanguage(this)

        listView = findViewById(ResourceIdsPrimary.wordList)

        loadingLabel = findViewById(ResourceIdsPrimary.loadingLabel)

        searchInput = findViewById(ResourceIdsPrimary.searchBox)

        loadingLabel!!.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // The label stays visible until the first updateList call hides it in its finally block.
        loadingLabel!!.visibility = View.VISIBLE

        searchInput!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Clearing the box by hand gives an empty query, and filterByQuery then returns the
            // full list.
            override fun afterTextChanged(s: Editable) { updateList(true, s.toString()) }
        })

        findViewById<View>(ResourceIdsPrimary.backButton).setOnClickListener(this)
        findViewById<View>(ResourceIdsPrimary.backArea).setOnClickListener(this)
        findViewById<View>(ResourceIdsPrimary.clearSearch).setOnClickListener(this)

        // Must come before the first updateList call, or the adapter is built on a null list and
        // the !! in WordAdapter throws.
        allWords = ContentLoader.wordsForTopic(this, "-")

        updateList(false, "")

        // hideKeyboard returns false, so the list still gets the touch and can scroll.
        listView!!.setOnTouchListener { v, event -> hideKeyboard(v, event) }

        // Any value other than 0 skips ad setup entirely and leaves adView uninitialized.
        if (UserPrefs.getHideAds(this) == 0) {
            setupAdView()
        }
    }

    private fun setupAdView() {
        try {
            // If the container is missing, the !! in the addView call throws and the catch below
            // handles it.
            val adLayout = findViewById<View>(ResourceIdsPrimary.adContainer) as LinearLayout?
            adView = AdView(this)
            adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() { adView.visibility = View.VISIBLE }
                override fun onAdFailedToLoad(adError: LoadAdError) { adView.visibility = View.GONE }
            }
            adView.visibility = View.VISIBLE
            adLayout!!.addView(adView)
            val req = AdRequest.Builder().build()
            adView.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            adView.loadAd(req)
        } catch (e: NoClassDefFoundError) {
            if (::adView.isInitialized) adView.visibility = View.GONE
        } catch (e: Exception) {
            if (::adView.isInitialized) adView.visibility = View.GONE
        }
    }

    override fun onBackPressed() { finish() }

    /**
     * A new adapter is set on each call rather than updating the old one; an empty query with
     * useFilter true also ends up showing allWords.
     */
    private fun updateList(useFilter: Boolean, query: String) {
        try {
            if (useFilter) {
                val filtered = filterByQuery(query)
                adapter = WordAdapter(this, ResourceIdsSecondary.wordListRow, filtered)
                listView!!.adapter = adapter
            } else {
                adapter = WordAdapter(this, ResourceIdsSecondary.wordListRow, allWords)
                listView!!.adapter = adapter
            }
        } catch (e: Exception) {} finally {
            // Runs even when building the adapter throws, so the loading label never stays on
            // screen.
            loadingLabel!!.visibility = View.GONE
        }
    }

    private fun playWordAudio(v: View) {
        // A fresh MediaPlayer is made on every tap and replaces the field.
        mediaPlayer = MediaPlayer()
        ContentLoader.playOrSpeak(this, v.tag as WordItem, null, mediaPlayer)
    }

    private fun showDetail(v: View) {
        val word = v.tag as WordItem
        showWordDialog(word)
    }

    // Hides the soft keyboard when the list is touched; the touch itself is not consumed.
    private fun hideKeyboard(v: View, event: MotionEvent): Boolean {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val windowToken: IBinder = searchInput!!.windowToken
            imm.hideSoftInputFromWindow(windowToken, 0)
        } catch (e: Exception) {}
        return false
    }

    /** The topic's name in the stored language. */
    private fun localizedCategory(topic: Topic): String =
        ContentLoader.getTopicNameForLanguage(topic, language)

    /**
     * The word in the app language: the english field for "en", the thai field for "th". Unknown
     * codes yield an empty string.
     */
    private fun localizedWord(item: WordItem): String {
        when (language) {
            "ar" -> return item.arabic
            "bn" -> return item.bengali
            "cs" -> return item.czech
            "da" -> return item.danish
            "de" -> return item.german
            "en" -> return item.english
            "es" -> return item.spanish
            "fi" -> return item.finnish
            "fr" -> return item.french
            "gr" -> return item.greek
            "he" -> return item.hebrew
            "hi" -> return item.hindi
            "hu" -> return item.hungarian
            "id" -> return item.indonesian
            "it" -> return item.italian
            "ja" -> return item.japanese
            "ko" -> return item.korean
            "ms" -> return item.malay
            "nb" -> return item.norwegian
            "nl" -> return item.dutch
            "po" -> return item.polish
            "pt" -> return item.portuguese
            "ro" -> return item.romanian
            "ru" -> return item.russian
            "sv" -> return item.swedish
            "th" -> return item.thai
            "tr" -> return item.turkish
            "uk" -> return item.ukrainian
            "vi" -> return item.vietnamese
            "cns" -> return item.chineseSimplified
            "cnt" -> return item.chineseTraditional
        }
        return ""
    }

    private fun showWordDialog(word: WordItem) {
        // A new dialog is built on each tap; its title uses the word field, not the localized
        // translation.
        val d = Dialog(this)
        d.setContentView(ResourceIdsSecondary.wordImageDialog)
        d.setTitle(word.word)
        val imageView = d.findViewById<ImageView>(ResourceIdsPrimary.wordImage)
        ContentLoader.loadImage(this, imageView, word.imageName, 300, 300)
        val button = d.findViewById<Button>(ResourceIdsPrimary.closeButton)
        button.setOnClickListener { v -> d.dismiss() }
        d.show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            ResourceIdsPrimary.backButton -> finish()
            ResourceIdsPrimary.backArea -> finish()
            ResourceIdsPrimary.clearSearch -> {
                // Returns early when the box is already empty. Otherwise setText fires
                // afterTextChanged, which rebuilds the list with an empty query, and the next call
                // builds it again from allWords.
                if (searchInput!!.text.toString().length == 0) return
                searchInput!!.setText("")
                updateList(false, "")
            }
        }
    }

    override fun onDestroy() {
        // adView exists only when ads were set up, which is why it is checked first.
        if (::adView.isInitialized) adView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        if (::adView.isInitialized) adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The ad is resumed after super.onResume, while onPause pauses it before super.onPause.
        if (::adView.isInitialized) adView.resume()
    }

    /**
     * Caches a row's play button and text view so a recycled row skips those lookups.
     */
    private class ContentViewHolder {
        var button: ImageButton? = null
        var textView: TextView? = null
    }

    /**
     * The !! on context and items means a null list throws during construction, which updateList
     * catches.
     */
    private inner class WordAdapter(
        context: Context?,
        resource: Int,
        private val items: ArrayList<WordItem>?
    ) : ArrayAdapter<WordItem>(context!!, resource, items!!) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: ContentViewHolder
            var view: View

            // Shared listeners are attached only when a row is inflated, because recycled rows
            // already have them.
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(ResourceIdsSecondary.wordListRow, null)
                viewHolder = ContentViewHolder()
                viewHolder.button = view.findViewById(ResourceIdsPrimary.playButton)
                viewHolder.button!!.setOnClickListener(playListener)
                viewHolder.textView = view.findViewById(ResourceIdsPrimary.showImage)
                viewHolder.textView!!.setOnClickListener(detailListener)
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = view.getTag() as ContentViewHolder
            }

            // Tags are set on every bind because a recycled row may now show a different item.
            val item = items!![position]
            viewHolder.button!!.setTag(item)
            viewHolder.textView!!.setTag(item)

            // These text views are looked up on each bind rather than cached in the holder, and a
            // missing view is skipped.
            val wordT = view.findViewById<TextView>(ResourceIdsPrimary.wordText)
            if (wordT != null) wordT.setText(item.thai)

            val catT = view.findViewById<TextView>(ResourceIdsPrimary.topicText)
            // Topic.valueOf throws if topic is not exactly the name of a Topic constant.
            if (catT != null) catT.setText(localizedCategory(Topic.valueOf(item.topic)))

            val translationT = view.findViewById<TextView>(ResourceIdsPrimary.translationText)
            // For a language code that localizedWord does not handle, the translation shows as
            // empty.
            if (translationT != null) translationT.setText(localizedWord(item))

            return view
        }
    }
}
