/*
 * Builds the POST that both submits the user's pending daily score and fetches one leaderboard
 * page, with the form fields taken from UserPrefs and the activity.
 */
package com.ixtebex.thaiforkid.funnyui

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import app.topics.UserPrefs

class ScoreRequest(url: String, private val activity: LeaderboardDailyActivity, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?) :
    StringRequest(Request.Method.POST, url, listener, errorListener) {

    public override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "Mozilla/5.0"
        return headers
    }

    /**
     * Volley calls this when it builds the body, so the request carries the page value current at
     * that moment.
     */
    override fun getParams(): Map<String, String>? {
        val params = HashMap<String, String>()
        params["userid"] = UserPrefs.getUserId(activity).toString()
        params["addscore"] = UserPrefs.getDailyScore(activity).toString()
        params["name"] = UserPrefs.getUserName(activity)
        params["avatar"] = UserPrefs.getUserAvatar(activity)
        params["page"] = activity.page.toString()
        return params
    }
}
