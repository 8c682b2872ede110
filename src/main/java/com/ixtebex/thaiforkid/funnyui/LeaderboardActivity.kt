/*
 * Shows one page of a remote score leaderboard and, with each request, posts the player's stored
 * progress. `onCreate` binds the views and calls `loadScores`, which sends a Volley POST with the
 * current `page`. When the reply arrives, the code rebuilds `entries`: a header row comes first,
 * then one row per returned score. `LeaderboardAdapter` then draws each row with rank colours,
 * medal icons and highlight backgrounds. The page buttons and the my-page button only change
 * `page` and `scrollToSelf` before calling `loadScores` again, and the buttons stay disabled while
 * a request is in flight.
 */
package com.ixtebex.thaiforkid.funnyui

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.request.RequestOptions
import android.content.Context
import android.content.Intent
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
import android.widget.TextView
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.TypefaceCache
import app.topics.UserPrefs
import com.bumptech.glide.Glide
import com.ixtebex.thaiforkid.App
import org.json.JSONArray
import org.json.JSONException
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.ArrayList

class LeaderboardActivity : EdgeToEdgeActivity(), View.OnClickListener {

    /**
     * Shows the player's stored total score; `updateScoreText` sets it once, in `onCreate`.
     */
    private var scoreText: TextView? = null
    private var messageText: TextView? = null
    private var rankText: TextView? = null
    /**
     * Rebuilt on every successful load, with the header entry at index 0, so a score's list index
     * is one more than its position in the server page.
     */
    private var entries: ArrayList<ScoreEntry>? = null
    private var listView: ListView? = null
    private var adView: AdView? = null
    private var loadingView: TextView? = null
    /**
     * Zero-based page index; each page holds 100 ranks, so page 2 shows ranks 201 to 300.
     */
    private var page = 0
    /**
     * The player's own rank from the last reply that included it; it stays 0 until one arrives and
     * is kept when a later reply omits it.
     */
    private var rank = 0
    /**
     * When true, the next successful load scrolls the list to the player's own row; every paging
     * action other than my page clears it.
     */
    private var scrollToSelf = false

    /**
     * `score` is a String so that the header row can hold the word "Score". `rankLabel` is set
     * after construction: "#" for the header, otherwise the rank as a decimal string.
     */
    private inner class ScoreEntry(val userId: Int, val name: String, val score: String, val avatar: String) {
        var rankLabel: String? = null
    }

    private inner class LeaderboardAdapter(
        context: Context,
        resource: Int,
        private val items: ArrayList<ScoreEntry>
    ) : ArrayAdapter<ScoreEntry>(context, resource, items) {

        /**
         * Rows are recycled through `convertView`, so every visual property below is reset on each
         * call, or a reused row would keep the medal, colour or background of the entry it showed
         * before.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row: View = convertView ?: (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(ResourceIdsSecondary.leaderboardRow, null)

            val entry = items[position]

            val rankCard = row.findViewById<LinearLayout>(ResourceIdsPrimary.rowCard)

            val rankLabel = row.findViewById<TextView>(ResourceIdsPrimary.rankLabel)
            rankLabel.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardActivity)
            rankLabel.text = entry.rankLabel

            val nameLabel = row.findViewById<TextView>(ResourceIdsPrimary.nameLabel)
            nameLabel.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardActivity)
            nameLabel.text = entry.name

            val scoreLabel = row.findViewById<TextView>(ResourceIdsPrimary.scoreText)
            scoreLabel.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardActivity)
            scoreLabel.text = entry.score

            val medalIcon = row.findViewById<ImageView>(ResourceIdsPrimary.medalIcon)
            // Starts from the plain state of a numbered rank, with the medal hidden; only the
            // top-ten branches below swap these two views.
            medalIcon.visibility = View.GONE
            rankLabel.visibility = View.VISIBLE

            val avatarImage = row.findViewById<ImageView>(ResourceIdsPrimary.avatarImage)

            // "*" marks the header row, which has no avatar
            if (entry.avatar == "*") {
                avatarImage.setImageResource(0)
            } else {
                val avatarName = ContentLoader.toAvatarKey(entry.avatar)
                // The avatar key from `ContentLoader` picks a PNG from the app assets, scaled to
                // 80 by 80 pixels; a load failure falls back to the placeholder drawable.
                Glide.with(this@LeaderboardActivity)
                    .load(Uri.parse("file:///android_asset/images/avatars/$avatarName.png"))
                    .apply(RequestOptions()
                        .placeholder(DrawableRes.avatarPlaceholder)
                        .error(DrawableRes.avatarPlaceholder)
                        .override(80, 80))
                    .into(avatarImage)
            }

            // The default grey applies to every rank above 10; the `when` below only overrides the
            // header and ranks 1 to 10.
            val defaultColor = Color.parseColor("#869AB7")
            rankLabel.setTextColor(defaultColor)
            nameLabel.setTextColor(defaultColor)
            scoreLabel.setTextColor(defaultColor)

            // The top ten ranks are shown as coloured medal icons instead of numbers
            when (entry.rankLabel) {
                "#" -> {
                    val orange = Color.rgb(227, 131, 27)
                    rankLabel.setTextColor(orange)
                    nameLabel.setTextColor(orange)
                    scoreLabel.setTextColor(orange)
                }
                "1" -> {
                    val purple = Color.rgb(172, 65, 183)
                    rankLabel.setTextColor(purple)
                    nameLabel.setTextColor(purple)
                    scoreLabel.setTextColor(purple)
                    medalIcon.setImageResource(DrawableRes.medal1)
                    rankLabel.visibility = View.GONE
                    medalIcon.visibility = View.VISIBLE
                }
                "2", "3", "4" -> {
                    val green = Color.rgb(62, 168, 74)
                    rankLabel.setTextColor(green)
                    nameLabel.setTextColor(green)
                    scoreLabel.setTextColor(green)
                    when (entry.rankLabel) {
                        "2" -> medalIcon.setImageResource(DrawableRes.medal2)
                        "3" -> medalIcon.setImageResource(DrawableRes.medal3)
                        "4" -> medalIcon.setImageResource(DrawableRes.medal4)
                    }
                    rankLabel.visibility = View.GONE
                    medalIcon.visibility = View.VISIBLE
                }
                "5", "6", "7", "8", "9", "10" -> {
                    val blue = Color.parseColor("#5AA2F9")
                    rankLabel.setTextColor(blue)
                    nameLabel.setTextColor(blue)
                    scoreLabel.setTextColor(blue)
                    when (entry.rankLabel) {
                        "5" -> medalIcon.setImageResource(DrawableRes.medal5)
                        "6" -> medalIcon.setImageResource(DrawableRes.medal6)
                        "7" -> medalIcon.setImageResource(DrawableRes.medal7)
                        "8" -> medalIcon.setImageResource(DrawableRes.medal8)
                        "9" -> medalIcon.setImageResource(DrawableRes.medal9)
                        "10" -> medalIcon.setImageResource(DrawableRes.medal10)
                    }
                    rankLabel.visibility = View.GONE
                    medalIcon.visibility = View.VISIBLE
                }
            }

            // The backgrounds are applied in order, and the last one applied wins: white first,
            // yellow for the signed-in player's own row, then lavender for the header. The header
            // uses userId -1, so it never also matches the player.
            ContentLoader.applyStrokedBackground(rankCard, 35f, "#FFFFFF")
            if (entry.userId == UserPrefs.getUserId(this@LeaderboardActivity)) {
                ContentLoader.applyStrokedBackground(rankCard, 35f, "#FDFFC9")
            }
            if (entry.rankLabel == "#") {
                ContentLoader.applyStrokedBackground(rankCard, 35f, "#EDDEFF")
            }

            return row
        }
    }

    /**
     * Disabled during a load so that a second click cannot change `page` or start an overlapping
     * request before the reply is shown.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        findViewById<Button>(ResourceIdsPrimary.firstPageButton).isEnabled = enabled
        findViewById<Button>(ResourceIdsPrimary.nextPageButton).isEnabled = enabled
        findViewById<Button>(ResourceIdsPrimary.previousPageButton).isEnabled = enabled
        findViewById<Button>(ResourceIdsPrimary.myPageButton).isEnabled = enabled
    }

    /**
     * Finds the first entry with the stored user id and selects the row three above it, so a few
     * rows of context stay visible. For example, index 5 scrolls to 2, and index 1 scrolls to 0
     * because of the clamp. If no entry matches, the list does not move.
     */
    private fun scrollToMe() {
        val myUserId = UserPrefs.getUserId(this)
        for (i in entries!!.indices) {
            if (entries!![i].userId == myUserId) {
                val scrollTo = if (i - 3 >= 0) i - 3 else 0
                listView!!.setSelection(scrollTo)
                break
            }
        }
    }

    /**
     * Shows the loading text, hides the message and locks the buttons. It then queues the request
     * and returns; the reply is handled later in `listener` or `errorListener`, and both unlock
     * the buttons again.
     */
    private fun loadScores() {
        try {
            loadingView!!.visibility = View.VISIBLE
            setMessageVisible(false)
            setButtonsEnabled(false)

            val url = "https://scores.example/i4k/getscores_v5.php"

            val listener = Response.Listener<String> { result ->
                try {
                    // The reply is a JSON array of two arrays: element 0 holds the player's own
                    // rank (it may be empty), and element 1 holds the score objects of the
                    // requested page.
                    val responseArray = JSONArray(result)
                    val myScores = responseArray.getJSONArray(0)
                    val allScores = responseArray.getJSONArray(1)

                    // The daily score is sent as `addscore`. It is zeroed once a reply has parsed,
                    // so the next request does not send the same amount again.
                    UserPrefs.setDailyScore(this, 0)

                    if (myScores.length() > 0) {
                        rank = myScores.getJSONObject(0).getInt("rank")
                        rankText!!.text = "Me #" + myScores.getJSONObject(0).getInt("rank")
                    }

                    entries = ArrayList()
                    val headerEntry = ScoreEntry(-1, "Name", "Score", "*")
                    headerEntry.rankLabel = "#"
                    entries!!.add(headerEntry)

                    for (i in 0 until allScores.length()) {
                        val obj = allScores.getJSONObject(i)
                        entries!!.add(ScoreEntry(
                            obj.getInt("userid"),
                            obj.getString("name"),
                            obj.getInt("score").toString(),
                            obj.getString("avatar")
                        ).apply {
                            // Rank is derived from the page and the position in it; for example,
                            // page 1 and i 4 give 1*100+4+1 = "105".
                            rankLabel = (page * 100 + i + 1).toString()
                        })
                    }

                    // Only the header row means the page is past the last one.
                    if (entries!!.size <= 1 && page > 0) {
                        // Resets to the first page when a later page comes back empty. This list
                        // is still shown with only the header, and the next paging click starts
                        // from page 0.
                        page = 0
                    }

                    // The my-page button is offered only once a positive rank is known, because
                    // `goToMyPage` computes the page from `rank`.
                    findViewById<Button>(ResourceIdsPrimary.myPageButton).visibility = View.INVISIBLE
                    if (rank > 0) {
                        findViewById<Button>(ResourceIdsPrimary.myPageButton).visibility = View.VISIBLE
                    }

                    // A new adapter is set on each load instead of updating the old one, so the
                    // list always shows exactly the freshly built `entries`.
                    val adapter: ArrayAdapter<ScoreEntry> = LeaderboardAdapter(
                        this, ResourceIdsSecondary.leaderboardRow, entries!!
                    )
                    listView!!.adapter = adapter

                    if (scrollToSelf) scrollToMe()

                    messageText!!.text = ""

                    // A user id of 0 means no name is set. The rank label is blanked and a prompt
                    // is shown instead, though the leaderboard itself is still listed.
                    if (UserPrefs.getUserId(this) == 0) {
                        rankText!!.text = "Me#"
                        setMessageVisible(true)
                        messageText!!.text = "You need to set your name to submit your score"
                    }
                } catch (e: JSONException) {
                    setMessageVisible(true)
                    messageText!!.text = "Error. Please check your internet connection."
                    loadingView!!.visibility = View.GONE
                } finally {
                    setButtonsEnabled(true)
                    loadingView!!.visibility = View.GONE
                }
            }

            // Handles network or HTTP failures reported by Volley. It mirrors the parse-failure
            // path, so the user sees the same message either way.
            val errorListener = Response.ErrorListener {
                setMessageVisible(true)
                messageText!!.text = "Error. Please check your internet connection."
                loadingView!!.visibility = View.GONE
                setButtonsEnabled(true)
            }

            // POST request that submits the player's progress and returns the requested leaderboard page
            val request = object : StringRequest(Request.Method.POST, url, listener, errorListener) {
                public override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["User-Agent"] = "Mozilla/5.0"
                    return params
                }

                // Volley calls this when it builds the request body, so the values, including
                // `page`, are read at send time rather than when the object is created.
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["userid"] = UserPrefs.getUserId(this@LeaderboardActivity).toString()
                    params["score"] = UserPrefs.getScore(this@LeaderboardActivity).toString()
                    params["addscore"] = UserPrefs.getDailyScore(this@LeaderboardActivity).toString()
                    params["name"] = UserPrefs.getUserName(this@LeaderboardActivity)
                    params["avatar"] = UserPrefs.getUserAvatar(this@LeaderboardActivity)
                    params["abccourse"] = UserPrefs.getAbcCourse(this@LeaderboardActivity).toString()
                    params["vocabcourse"] = UserPrefs.getVocabCourse(this@LeaderboardActivity).toString()
                    params["preschool"] = UserPrefs.getVocabCoursePre(this@LeaderboardActivity).toString()
                    params["page"] = page.toString()
                    return params
                }
            }

            // Tagged "get_scores" in the app-wide request queue; the request runs off the main
            // thread, and the listeners are called back on it.
            App.getInstance()!!.addToRequestQueue(request, "get_scores")
        } catch (e: Exception) {
            // Reached only if building or queueing the request throws; it unlocks the screen so
            // the user can try again.
            loadingView!!.visibility = View.GONE
            setButtonsEnabled(true)
        }
    }

    /**
     * Builds the banner in code and adds it to the ad container. The banner is hidden if loading
     * fails and shown once an ad arrives. The adaptive size is set before `loadAd`, because the
     * ads SDK needs a size before a request.
     */
    private fun loadAd() {
        try {
            val bannerContainer = findViewById<LinearLayout>(ResourceIdsPrimary.adContainer)

            adView = AdView(this)

            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })

            adView!!.visibility = View.VISIBLE
            bannerContainer.addView(adView)

            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * There is no upper bound here. A page past the end returns no scores, and `loadScores` then
     * sets `page` back to 0.
     */
    private fun nextPage() {
        try {
            scrollToSelf = false
            page += 1
            loadScores()
        } catch (e: Exception) {}
    }

    /**
     * On the first page this does nothing, so `page` never goes negative.
     */
    private fun previousPage() {
        try {
            scrollToSelf = false
            if (page > 0) {
                page -= 1
                loadScores()
            }
        } catch (e: Exception) {}
    }

    /**
     * Collapses the message by setting its height to 0 instead of changing its visibility, and
     * restores it to 30 dp converted to pixels for this display.
     */
    private fun setMessageVisible(visible: Boolean) {
        val params = messageText!!.layoutParams
        if (!visible) {
            params.height = 0
        } else {
            params.height = ContentLoader.dipToPixels(this, 30)
        }
        messageText?.setLayoutParams(params)
    }

    private fun firstPage() {
        try {
            scrollToSelf = false
            page = 0
            loadScores()
        } catch (e: Exception) {}
    }

    private fun updateScoreText() {
        scoreText!!.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Picks the 100-rank page that holds the player's rank. For example, rank 100 gives (99)/100 =
     * page 0, and rank 101 gives page 1. With rank 0, Kotlin integer division gives -1/100 = 0,
     * the first page.
     */
    private fun goToMyPage() {
        try {
            scrollToSelf = true
            page = (rank - 1) / 100
            if (rank / 100 >= 0) {
                loadScores()
            }
        } catch (e: Exception) {}
    }

    /**
     * Closes this screen directly, the same as the back button and back area in `onClick`.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * One listener serves every button on the screen, and each view id is sent to its action. The
     * daily button opens `LeaderboardDailyActivity` on top of this one.
     */
    override fun onClick(v: View) {
        when (v.id) {
            ResourceIdsPrimary.backButton, ResourceIdsPrimary.backLayout -> finish()
            ResourceIdsPrimary.nextPageButton -> nextPage()
            ResourceIdsPrimary.previousPageButton -> previousPage()
            ResourceIdsPrimary.firstPageButton -> firstPage()
            ResourceIdsPrimary.myPageButton -> goToMyPage()
            ResourceIdsPrimary.dailyButton -> startActivity(Intent(this, LeaderboardDailyActivity::class.java))
        }
    }

    /**
     * The views must be bound before `loadScores` runs, because the request callbacks reach them
     * through non-null assertions. The my-page button starts hidden until a reply gives a rank.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIdsSecondary.activityLeaderboard)

        scoreText = findViewById<TextView>(ResourceIdsPrimary.scoreText)
        messageText = findViewById<TextView>(ResourceIdsPrimary.messageText)
        rankText = findViewById<TextView>(ResourceIdsPrimary.rankText)
        listView = findViewById<ListView>(ResourceIdsPrimary.scoresList)

        loadingView = findViewById<TextView>(ResourceIdsPrimary.loadingText)
        loadingView!!.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        loadingView!!.visibility = View.VISIBLE

        findViewById<Button>(ResourceIdsPrimary.myPageButton).visibility = View.INVISIBLE
        setMessageVisible(false)

        findViewById<View>(ResourceIdsPrimary.backButton).setOnClickListener(this)
        findViewById<View>(ResourceIdsPrimary.backLayout).setOnClickListener(this)
        findViewById<View>(ResourceIdsPrimary.nextPageButton).setOnClickListener(this)
        findViewById<View>(ResourceIdsPrimary.previousPageButton).setOnClickListener(this)
        findViewById<View>(ResourceIdsPrimary.firstPageButton).setOnClickListener(this)
        findViewById<View>(ResourceIdsPrimary.myPageButton).setOnClickListener(this)
        findViewById<View>(ResourceIdsPrimary.dailyButton).setOnClickListener(this)

        ContentLoader.applyRoundedColorBackground(findViewById<View>(ResourceIdsPrimary.headerPanel), 30f, 0f, 0f, 30f, "#0D7DD1")

        messageText!!.text = ""
        updateScoreText()

        loadScores()

        // A banner is requested only when the stored hide-ads flag is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
