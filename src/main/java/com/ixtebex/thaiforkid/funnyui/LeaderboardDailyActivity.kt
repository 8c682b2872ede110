/*
 * Shows a paged daily leaderboard. Each fetch sends the user's id, name, avatar, pending daily
 * score and current page through ScoreRequest. It parses the two-part JSON reply into ScoreEntry
 * rows and hands them to ScoreAdapter. The page field is shared state that ScoreRequest reads when
 * it builds the body, so every navigation method changes it before calling fetchScores. While a
 * request runs, the navigation buttons are disabled and the loading text is shown, and each
 * completion path restores both. The rank in the reply drives the my-rank button and the jump to
 * the page that holds the user.
 */
package com.ixtebex.thaiforkid.funnyui

import com.android.volley.Response

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixtebex.thaiforkid.App

import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.TypefaceCache
import app.topics.UserPrefs

import org.json.JSONArray
import org.json.JSONException

class LeaderboardDailyActivity : EdgeToEdgeActivity(), View.OnClickListener {

    private lateinit var pointsView: TextView
    private lateinit var messageView: TextView
    private lateinit var rankView: TextView

    private lateinit var loadingView: TextView
    /**
     * Zero-based page of 100 entries; it is not private because ScoreRequest reads it as the page
     * parameter.
     */
    var page = 0

    private lateinit var entries: ArrayList<ScoreEntry>
    /**
     * Rank taken from the last reply that carried one, or 0 until then; the my-rank button is
     * shown only when it is positive.
     */
    private var myRank = 0
    private lateinit var listView: ListView

    /**
     * Only jumpToMyPage sets this, and the other navigation methods clear it, so the list scrolls
     * to the user only after a my-rank jump.
     */
    private var scrollToSelf = false

    /**
     * Disabled at the start of each fetch and re-enabled in every completion path, so the page
     * cannot change while a request is pending.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        findViewById<Button>(ResourceIdsPrimary.btn_first).isEnabled = enabled
        findViewById<Button>(ResourceIdsPrimary.btn_next).isEnabled = enabled
        findViewById<Button>(ResourceIdsPrimary.btn_previous).isEnabled = enabled
        findViewById<Button>(ResourceIdsPrimary.btn_myrank).isEnabled = enabled
    }

    private fun scrollToMe() {
        val myUserId = UserPrefs.getUserId(this)
        // The index counts the header row as 0, so a user at index 5 gives selection 2; -1 means
        // the user is not on this page and nothing scrolls.
        val position = entries.indexOfFirst { it.userId == myUserId }
        if (position < 0) return
        // Keep up to three rows above the user's own entry in view.
        listView.setSelection(if (position >= 3) position - 3 else 0)
    }

    private fun fetchScores() {
        try {
            loadingView.visibility = View.VISIBLE
            setMessageVisible(false)
            setButtonsEnabled(false)
            val listener = Response.Listener<String> { response ->
                try {
                    // The reply is a two-element array: index 0 holds zero or one object with the
                    // user's rank, and index 1 holds this page's entries.
                    val mainArray = JSONArray(response)
                    val myRankArray = mainArray.getJSONArray(0)
                    val leaderboardArray = mainArray.getJSONArray(1)
                    // The pending daily score was just sent as addscore, so it is zeroed once the
                    // reply parses and is not added again on the next fetch.
                    UserPrefs.setDailyScore(this, 0)
                    if (myRankArray.length() > 0) {
                        // An empty rank array leaves myRank and the rank text as they were.
                        myRank = myRankArray.getJSONObject(0).getInt("rank")
                        rankView.text = "Me #${myRankArray.getJSONObject(0).getInt("rank")}"
                    }
                    entries = arrayListOf()
                    // Header row: userId -1 and avatar "*" keep it from matching a user or loading
                    // an image, and label "#" selects the header styling in the adapter.
                    val titleEntry = ScoreEntry(-1, "Name", "Score", "*")
                    titleEntry.label = "#"
                    entries.add(titleEntry)
                    for (i in 0 until leaderboardArray.length()) {
                        val entryObj = leaderboardArray.getJSONObject(i)
                        val userId = entryObj.getInt("userid")
                        val name = entryObj.getString("name")
                        val score = entryObj.getInt("score").toString()
                        val avatar = entryObj.getString("avatar")
                        val entry = ScoreEntry(userId, name, score, avatar)
                        // Absolute rank across pages: on page 2 the first entry (i = 0) is
                        // labelled 201.
                        entry.label = (page * 100 + i + 1).toString()
                        entries.add(entry)
                    }
                    // Only the header row means the page is past the last one.
                    if (entries.size <= 1 && page > 0) {
                        page = 0
                    }
                    // Hidden first, then shown again only when the rank is known and positive.
                    findViewById<Button>(ResourceIdsPrimary.btn_myrank).visibility = View.INVISIBLE
                    if (myRank > 0) {
                        findViewById<Button>(ResourceIdsPrimary.btn_myrank).visibility = View.VISIBLE
                    }
                    // A new adapter is built on each fetch because entries is replaced rather than
                    // changed in place.
                    val adapter = ScoreAdapter(this, ResourceIdsSecondary.score_item, entries)
                    listView.setAdapter(adapter)
                    if (scrollToSelf) scrollToMe()
                    messageView.text = ""
                    val userId = UserPrefs.getUserId(this)
                    // A user id of 0 is treated as having no saved name: the rank text is cleared
                    // and a prompt is shown instead.
                    if (userId == 0) {
                        rankView.text = ""
                        setMessageVisible(true)
                        messageView.text = "You need to set your name to submit your score"
                    }
                } catch (_: JSONException) {
                    // A reply that does not have the expected JSON shape shows the same connection
                    // message as a network failure.
                    setMessageVisible(true)
                    messageView.text = "Error. Please check your internet connection."
                    loadingView.visibility = View.GONE
                } finally {
                    // Runs after both success and parse failure, so the buttons and loading text
                    // are restored either way.
                    setButtonsEnabled(true)
                    loadingView.visibility = View.GONE
                }
            }
            val errorListener = Response.ErrorListener { _ ->
                setMessageVisible(true)
                messageView.text = "Error. Please check your internet connection."
                loadingView.visibility = View.GONE
                setButtonsEnabled(true)
            }
            val request = ScoreRequest("https://scores.example/i4k/get_daily_scores.php", this, listener, errorListener)
            // The reply arrives later on the listeners above, under the tag "get_scores", so
            // nothing after this call sees the new entries.
            App.getInstance()!!.addToRequestQueue(request, "get_scores")
        } catch (_: Exception) {
            // Only exceptions raised while building or queueing the request land here; the
            // listeners run later, outside this try.
            loadingView.visibility = View.GONE
            setButtonsEnabled(true)
        }
    }

    private fun setMessageVisible(visible: Boolean) {
        val layoutParams = messageView.layoutParams
        // Hidden by setting the height to 0 rather than changing visibility; when shown it is 30
        // dp tall.
        if (!visible) layoutParams.height = 0 else layoutParams.height = ContentLoader.dipToPixels(this, 30)
        messageView.layoutParams = layoutParams
    }

    private fun nextPage() {
        try {
            scrollToSelf = false
            // There is no upper bound here: a page past the end comes back with only the header
            // row, and the listener then resets page to 0.
            page++
            fetchScores()
        } catch (_: Exception) {
        }
    }

    private fun previousPage() {
        try {
            scrollToSelf = false
            // Page 0 is the floor; tapping on page 0 does nothing and sends no request.
            if (page > 0) {
                page--
                fetchScores()
            }
        } catch (_: Exception) {
        }
    }

    private fun resetToFirstPage() {
        try {
            scrollToSelf = false
            page = 0
            fetchScores()
        } catch (_: Exception) {
        }
    }

    /**
     * Back closes the activity directly, just as the close button and the back area do.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * All six clickable views share this listener, and any other id is ignored.
     */
    override fun onClick(view: View) {
        if (view.id == ResourceIdsPrimary.btn_close || view.id == ResourceIdsPrimary.v_backpress) {
            finish()
            return
        }
        if (view.id == ResourceIdsPrimary.btn_next) {
            nextPage()
            return
        }
        if (view.id == ResourceIdsPrimary.btn_previous) {
            previousPage()
            return
        }
        if (view.id == ResourceIdsPrimary.btn_first) {
            resetToFirstPage()
            return
        }
        if (view.id == ResourceIdsPrimary.btn_myrank) {
            jumpToMyPage()
        }
    }

    /**
     * The views must be bound before fetchScores runs, because its callbacks and setMessageVisible
     * use the lateinit fields.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(ResourceIdsSecondary.activity_leaderboard_daily)
        pointsView = findViewById(ResourceIdsPrimary.score_txt)
        messageView = findViewById(ResourceIdsPrimary.txt_message)
        rankView = findViewById(ResourceIdsPrimary.txt_rank)
        listView = findViewById(ResourceIdsPrimary.list_scores)
        loadingView = findViewById(ResourceIdsPrimary.txt_loading)
        val typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        loadingView.typeface = typeface
        loadingView.visibility = View.VISIBLE
        // Stays hidden until a reply carries a positive rank.
        findViewById<Button>(ResourceIdsPrimary.btn_myrank).visibility = View.INVISIBLE
        setMessageVisible(false)
        findViewById<View>(ResourceIdsPrimary.btn_close).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.v_backpress).setOnClickListener(this)
        findViewById<Button>(ResourceIdsPrimary.btn_next).setOnClickListener(this)
        findViewById<Button>(ResourceIdsPrimary.btn_previous).setOnClickListener(this)
        findViewById<Button>(ResourceIdsPrimary.btn_first).setOnClickListener(this)
        findViewById<Button>(ResourceIdsPrimary.btn_myrank).setOnClickListener(this)
        ContentLoader.applyRoundedColorBackground(findViewById<View>(ResourceIdsPrimary.panel_bg), 30f, 0f, 0f, 30f, "#0D7DD1")
        messageView.text = ""
        showPoints()
        fetchScores()
    }

    /**
     * Shows UserPrefs.getScore, which is separate from the daily score that ScoreRequest posts.
     */
    private fun showPoints() {
        pointsView.text = UserPrefs.getScore(this).toString()
    }

    private fun jumpToMyPage() {
        try {
            scrollToSelf = true
            // Pages hold 100 rows, so rank 250 gives 249 / 100 = 2 and rank 100 gives 0;
            // scrollToSelf then moves the list to the user once the reply arrives.
            page = (myRank - 1) / 100
            if (page >= 0) {
                fetchScores()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Styles each row by its label: the header, rank 1, ranks 2 to 4, ranks 5 to 10 and all other
     * ranks each get their own colors, and only labels 1 to 10 get rank icons.
     */
    private inner class ScoreAdapter(
        context: Context,
        resource: Int,
        private val entries: ArrayList<ScoreEntry>
    ) : ArrayAdapter<ScoreEntry>(context, resource, entries) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            // Rows are recycled, so each color, visibility and image below is set on every call
            // and never left over from a previous row.
            if (view == null) {
                view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    ResourceIdsSecondary.score_item, null
                )
            }
            val entry = entries[position]
            val backgroundView: LinearLayout? = view?.findViewById(ResourceIdsPrimary.llt_item_backgound)

            val scoreRankText = view!!.findViewById<TextView>(ResourceIdsPrimary.scorerank_txt)
            var typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardDailyActivity)
            scoreRankText.typeface = typeface
            scoreRankText.text = entry.label

            val playerNameText = view.findViewById<TextView>(ResourceIdsPrimary.playername_txt)
            typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardDailyActivity)
            playerNameText.typeface = typeface
            playerNameText.text = entry.name

            val scoreText = view.findViewById<TextView>(ResourceIdsPrimary.score_txt)
            typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardDailyActivity)
            scoreText.typeface = typeface
            scoreText.text = entry.score

            val iconImage = view.findViewById<ImageView>(ResourceIdsPrimary.icon_img)
            // Resets the row to the text rank; the label branches below swap in the icon for ranks
            // 1 to 10.
            iconImage.visibility = View.GONE
            scoreRankText.visibility = View.VISIBLE

            val avatarImage = view.findViewById<ImageView>(ResourceIdsPrimary.playeravatar_img)
            // The header's "*" avatar clears the image instead of loading an asset.
            if (entry.avatar == "*") {
                avatarImage.setImageResource(0)
            } else {
                // Avatars load from bundled assets under a key mapped by
                // ContentLoader.toAvatarKey; a failed load falls back to the placeholder, sized 80
                // by 80.
                Glide.with(this@LeaderboardDailyActivity)
                    .load(Uri.parse("file:///android_asset/images/avatars/" + ContentLoader.toAvatarKey(entry.avatar) + ".png"))
                    .apply(RequestOptions().placeholder(DrawableRes.avatar_placeholder).error(DrawableRes.avatar_placeholder).override(80, 80))
                    .into(avatarImage)
            }

            // Default gray for ranks above 10; the when below overrides it for the header and for
            // ranks 1 to 10.
            scoreRankText.setTextColor(Color.parseColor("#869AB7"))
            playerNameText.setTextColor(Color.parseColor("#869AB7"))
            scoreText.setTextColor(Color.parseColor("#869AB7"))

            fun showGreen() {
                scoreRankText.setTextColor(Color.rgb(62, 168, 74))
                playerNameText.setTextColor(Color.rgb(62, 168, 74))
                scoreText.setTextColor(Color.rgb(62, 168, 74))
                when {
                    entry.label.equals("2", ignoreCase = true) -> iconImage.setImageResource(DrawableRes.rank_2)
                    entry.label.equals("3", ignoreCase = true) -> iconImage.setImageResource(DrawableRes.rank_3)
                    entry.label.equals("4", ignoreCase = true) -> iconImage.setImageResource(DrawableRes.rank_4)
                }
                scoreRankText.visibility = View.GONE
                iconImage.visibility = View.VISIBLE
            }

            fun showBlue() {
                scoreRankText.setTextColor(Color.parseColor("#5AA2F9"))
                playerNameText.setTextColor(Color.parseColor("#5AA2F9"))
                scoreText.setTextColor(Color.parseColor("#5AA2F9"))
                when {
                    entry.label.equals("5", ignoreCase = true) -> iconImage.setImageResource(DrawableRes.rank_5)
                    entry.label.equals("6", ignoreCase = true) -> iconImage.setImageResource(DrawableRes.rank_6)
                    entry.label.equals("7", ignoreCase = true) -> iconImage.setImageResource(DrawableRes.rank_7)
                    entry.label.equals("8", ignoreCase = true) -> iconImage.setImageResource(DrawableRes.rank_8)
                    entry.label.equals("9", ignoreCase = true) -> iconImage.setImageResource(DrawableRes.rank_9)
                    entry.label.equals("10", ignoreCase = true) -> iconImage.setImageResource(DrawableRes.rank_10)
                }
                scoreRankText.visibility = View.GONE
                iconImage.visibility = View.VISIBLE
            }

            // Labels are compared as text, so only page 0 can produce "1" to "10", since later
            // pages start at "101".
            when (entry.label!!) {
                "#" -> {
                    scoreRankText.setTextColor(Color.rgb(227, 131, 27))
                    playerNameText.setTextColor(Color.rgb(227, 131, 27))
                    scoreText.setTextColor(Color.rgb(227, 131, 27))
                }
                "1" -> {
                    scoreRankText.setTextColor(Color.rgb(172, 65, 183))
                    playerNameText.setTextColor(Color.rgb(172, 65, 183))
                    scoreText.setTextColor(Color.rgb(172, 65, 183))
                    iconImage.setImageResource(DrawableRes.rank_1)
                    scoreRankText.visibility = View.GONE
                    iconImage.visibility = View.VISIBLE
                }
                "2", "3", "4" -> showGreen()
                "5", "6", "7", "8", "9", "10" -> showBlue()
            }

            // Backgrounds are applied in the order white, then the user's highlight, then the
            // header, so the last match wins.
            ContentLoader.applyStrokedBackground(backgroundView, 35f, "#FFFFFF")
            if (entry.userId == UserPrefs.getUserId(this@LeaderboardDailyActivity)) {
                ContentLoader.applyStrokedBackground(backgroundView, 35f, "#FDFFC9")
            }
            if (entry.label == "#") {
                ContentLoader.applyStrokedBackground(backgroundView, 35f, "#EDDEFF")
            }
            return view
        }
    }

    private inner class ScoreEntry(
        val userId: Int,
        val name: String,
        val score: String,
        val avatar: String
    ) {
        var label: String? = null
    }
}
