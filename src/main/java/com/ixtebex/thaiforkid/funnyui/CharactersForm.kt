/*
 * Shows Thai vowels and consonants as two grids inside a ViewFlipper, and two tab buttons switch
 * which grid is visible. onCreate reads the learned-letters string, wires the buttons, and builds
 * both adapters through initViews and then loadAdapters, before it opens tab 1. Both adapters read
 * the learnedLetters field each time they draw a cell, and onResume refreshes that field and
 * redraws the grids. Tapping a cell starts ABCScenesForm with the character and an audio id that
 * starts with "vowel." or "consonant.".
 */
package com.ixtebex.thaiforkid.funnyui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import app.lesson.LetterSpelling
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.TypefaceCache
import app.topics.UserPrefs
import java.util.ArrayList

/**
 * Activity for the Characters screen.
 * Shows Thai vowels and consonants in grid views.
 */
class CharactersForm : EdgeToEdgeActivity(), View.OnClickListener {

    // Vowels
    private lateinit var vowels: ArrayList<LetterSpelling>
    /**
     * Null until initViews runs, and also null if the layout view is not a GridView, because it is
     * found with a safe cast.
     */
    private var vowelGrid: GridView? = null

    /**
     * Stays null if loadAdapters fails before creating it, which is why onResume checks it before
     * notifying.
     */
    private var vowelAdapter: VowelAdapter? = null

    // Consonants
    private lateinit var consonants: ArrayList<LetterSpelling>
    private var consonantGrid: GridView? = null

    private var consonantAdapter: ConsonantAdapter? = null

    /**
     * Set in onCreate and applied only to the title text.
     */
    private lateinit var customFont: Typeface

    // Tab buttons and flipper
    private lateinit var btnVowels: Button
    private lateinit var btnConsonants: Button
    /**
     * The child index is the tab number minus one, so tab 1 shows child 0.
     */
    private lateinit var viewFlipper: ViewFlipper

    /**
     * The empty starting value marks nothing as learned until onCreate reads the stored list.
     */
    private var learnedLetters: String = ""

    /**
     * Initialize views and adapters
     */
    private fun initViews() {
        // The safe cast gives null for a view that is missing or of another type, and the !! calls
        // below would then throw.
        vowelGrid = findViewById<View>(ResourceIdsPrimary.gridVowels) as? GridView
        consonantGrid = findViewById<View>(ResourceIdsPrimary.gridConsonants) as? GridView
        // Must run after both grids are assigned, because loadAdapters dereferences them with !!.
        loadAdapters()

        vowelGrid!!.setOnItemClickListener { parent, view, position, id ->
            onVowelItemClick(parent, view, position, id)
        }

        consonantGrid!!.setOnItemClickListener { parent, view, position, id ->
            onConsonantItemClick(parent, view, position, id)
        }
    }

    /**
     * Handle vowel grid item clicks
     */
    private fun onVowelItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The grid position indexes the same list the adapter was built from, so it maps straight
        // to the tapped item.
        val item = vowelAdapter!!.getItem(position)
        // The audio id gets a category prefix, so an audioId of 5 becomes "vowel.5".
        openSceneActivity(item!!.strChar, "vowel." + item.audioId)
    }

    /**
     * Handle consonant grid item clicks
     */
    private fun onConsonantItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Same lookup as the vowel handler, but the prefix gives "consonant.5" for an audioId of
        // 5.
        val item = consonantAdapter!!.getItem(position)
        openSceneActivity(item!!.strChar, "consonant." + item.audioId)
    }

    /**
     * Load data and create adapters
     */
    private fun loadAdapters() {
        // Steps run in order, so an exception while loading vowels also skips the consonants and
        // leaves both adapters null.
        try {
            // Load vowels
            vowels = ContentLoader.loadCharacters(this, true)
            // The same loader gives vowels when called with true and consonants when called with
            // false.
            vowelAdapter = VowelAdapter(
                this,
                ResourceIdsSecondary.itemCharacter, vowels
            )
            // Setting the adapter makes the grid call getView for each visible cell.
            vowelGrid!!.adapter = vowelAdapter

            // Load consonants
            consonants = ContentLoader.loadCharacters(this, false)
            consonantAdapter = ConsonantAdapter(
                this,
                ResourceIdsSecondary.itemCharacter, consonants
            )
            consonantGrid!!.adapter = consonantAdapter
        } catch (e: Exception) {
        }
    }

    /**
     * Switch between Vowels and Consonants tabs
     */
    private fun showTab(index: Int) {
        // The when block below has no else branch, so any index other than 1 or 2 still moves the
        // flipper but leaves the button colors unchanged.
        viewFlipper.displayedChild = index - 1

        when (index) {
            1 -> {
                // The selected tab's button takes the first color and the other button takes the
                // second.
                btnVowels.setTextColor(Color.parseColor("#3A78FF"))
                btnConsonants.setTextColor(Color.parseColor("#ADC6E3"))
            }
            2 -> {
                btnConsonants.setTextColor(Color.parseColor("#3A78FF"))
                btnVowels.setTextColor(Color.parseColor("#ADC6E3"))
            }
        }
    }

    /**
     * Open scene activity with selected character data
     */
    private fun openSceneActivity(character: String, audioId: String) {
        val intent = Intent(this, ABCScenesForm::class.java)
        // With NO_HISTORY, the scene screen is not kept on the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        // The scene screen reads its data from the "character" and "audio_id" keys.
        intent.putExtra("character", character)
        intent.putExtra("audio_id", audioId)
        startActivity(intent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The back image button and its surrounding layout both close this screen.
            ResourceIdsPrimary.btnBack, ResourceIdsPrimary.layoutBack -> finish()
            ResourceIdsPrimary.btnVowels -> showTab(1)
            ResourceIdsPrimary.btnConsonants -> showTab(2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below.
        setContentView(ResourceIdsSecondary.activityCharacters)

        // The database must be ready before loadAdapters asks ContentLoader for characters.
        ContentLoader.initDatabase(this)
        // The !! makes onCreate throw if the font cannot be loaded.
        customFont = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)!!
        learnedLetters = UserPrefs.getAlphabet(this)

        (findViewById<View>(ResourceIdsPrimary.txtTitle) as? TextView)?.typeface = customFont

        findViewById<ImageButton>(ResourceIdsPrimary.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.layoutBack).setOnClickListener(this)

        btnVowels = findViewById(ResourceIdsPrimary.btnVowels)
        btnConsonants = findViewById(ResourceIdsPrimary.btnConsonants)
        viewFlipper = findViewById(ResourceIdsPrimary.viewFlipper)
        btnVowels.setOnClickListener(this)
        btnConsonants.setOnClickListener(this)

        // Runs after learnedLetters is read, so the first draw already shows the check icons.
        initViews()
        // Needs btnVowels, btnConsonants and viewFlipper, which are assigned above.
        showTab(1)
    }

    /**
     * onResume also runs right after the first onCreate, so the list is read twice at startup.
     */
    public override fun onResume() {
        super.onResume()
        try {
            // Re-read learnedLetters and redraw both grids so the check icons match any change made
            // while this screen was hidden. The adapters read this field on every draw, so no data
            // reload is needed.
            learnedLetters = UserPrefs.getAlphabet(this)
            if (vowelAdapter != null) {
                // Makes the grid call getView again, so each visible cell rechecks learnedLetters.
                vowelAdapter!!.notifyDataSetChanged()
            }
            if (consonantAdapter != null) {
                consonantAdapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Only forwards to the superclass.
     */
    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Adapter for vowels grid
     */
    private inner class VowelAdapter(
        context: Context,
        private val layoutRes: Int,
        private val items: ArrayList<LetterSpelling>
    ) : ArrayAdapter<LetterSpelling>(context, layoutRes, items) {

        /**
         * Reuses a recycled cell when one is given, and keeps its child views in a ViewHolder tag
         * so findViewById runs only when a cell is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder

            if (view == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(layoutRes, parent, false)
                holder = ViewHolder()
                holder.characterText = view.findViewById(ResourceIdsPrimary.txtCharacter)
                holder.secondaryText = view.findViewById(ResourceIdsPrimary.txtSpelling)
                holder.checkIcon = view.findViewById(ResourceIdsPrimary.imgCheck)
                view.tag = holder
            } else {
                // Every cell this adapter returns was inflated in the branch above, so the tag is
                // always a ViewHolder.
                holder = view.tag as ViewHolder
            }

            val item = items[position]
            holder.characterText?.text = item.strChar
            holder.secondaryText?.text = item.spelling
            // Resetting the icon first stops a recycled cell from keeping the previous item's
            // check, and INVISIBLE keeps the icon's space in the layout.
            holder.checkIcon?.visibility = View.INVISIBLE

            // The check icon shows only when the character sits between commas in learnedLetters,
            // so the stored list needs a comma at both ends: ",a,b," marks "a" and "b", while
            // "a,b" marks neither.
            val sMatch = "," + item.strChar + ","
            if (learnedLetters.contains(sMatch)) {
                holder.checkIcon?.visibility = View.VISIBLE
            }

            return view
        }
    }

    /**
     * Adapter for consonants grid
     */
    private inner class ConsonantAdapter(
        context: Context,
        private val layoutRes: Int,
        private val items: ArrayList<LetterSpelling>
    ) : ArrayAdapter<LetterSpelling>(context, layoutRes, items) {

        /**
         * Works like the vowel adapter's getView and reads the same learnedLetters field from the
         * activity.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder

            if (view == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(layoutRes, parent, false)
                holder = ViewHolder()
                holder.characterText = view.findViewById(ResourceIdsPrimary.txtCharacter)
                holder.secondaryText = view.findViewById(ResourceIdsPrimary.txtSpelling)
                holder.checkIcon = view.findViewById(ResourceIdsPrimary.imgCheck)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            val item = items[position]
            holder.characterText?.text = item.strChar
            holder.secondaryText?.text = item.spelling
            holder.checkIcon?.visibility = View.INVISIBLE

            // Same comma rule as for vowels, so ",x,y," marks the consonants x and y.
            val sMatch = "," + item.strChar + ","
            if (learnedLetters.contains(sMatch)) {
                holder.checkIcon?.visibility = View.VISIBLE
            }

            return view
        }
    }

    /**
     * Holds the views of a grid item
     */
    class ViewHolder {
        /**
         * All three fields stay null if the item layout lacks the id, and getView uses safe calls
         * to skip them.
         */
        var characterText: TextView? = null
        var secondaryText: TextView? = null
        var checkIcon: ImageView? = null
    }
}
