/*
 * Lets the user type a name and choose an avatar from the PNG files in the avatars assets folder,
 * then stores both in UserPrefs on save. Each avatar button carries its file name without
 * extension as its tag. pickAvatar() uses that tag to highlight the chosen button and keeps the
 * key in a field until save. Close leaves the stored profile unchanged.
 */
package com.ixtebex.thaiforkid.funnyui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.UserPrefs
import com.ixtebex.thaiforkid.R

/** The profile: the user's name and avatar (images/avatars/), kept in UserPrefs. */
class UserNameActivity : EdgeToEdgeActivity() {

    /**
     * Key of the selected avatar; replaced by the stored avatar in onCreate and by each tap.
     */
    private var avatar = "."

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_name_activity)
        val nameEdit = findViewById<EditText>(R.id.nameEdit)
        // A stored name of "." leaves the field empty.
        if (UserPrefs.getUserName(this) != ".") nameEdit.setText(UserPrefs.getUserName(this))
        avatar = UserPrefs.getUserAvatar(this)
        val avatarRow = findViewById<LinearLayout>(R.id.avatarRow)
        for (key in assets.list("images/avatars")!!.map { it.removeSuffix(".png") }.sorted()) {
            val button = ImageButton(this)
            button.tag = key
            ContentLoader.loadImage(this, button, "images/avatars/$key.png", 120, 120)
            button.setOnClickListener { pickAvatar(avatarRow, key) }
            // Width 0 with weight 1 shares the row's width equally among the avatar buttons; the
            // height is 160 pixels.
            avatarRow.addView(button, LinearLayout.LayoutParams(0, 160, 1f))
        }
        // Highlights the stored avatar. If no button has that key, none is highlighted, but the
        // key is still kept and saved.
        pickAvatar(avatarRow, avatar)
        findViewById<View>(R.id.saveBtn).setOnClickListener {
            val name = nameEdit.text.toString().trim()
            // A blank name keeps the stored one, while the avatar is saved on every save.
            if (name.isNotEmpty()) UserPrefs.setUserName(this, name)
            UserPrefs.setUserAvatar(this, avatar)
            // A user id is drawn only while it is still 0, so saving again keeps the first one; it
            // lies between 1 and Int.MAX_VALUE - 1.
            if (UserPrefs.getUserId(this) == 0) UserPrefs.setUserId(this, ContentLoader.randomInt(1, Int.MAX_VALUE - 1))
            finish()
        }
        findViewById<View>(R.id.closeBtn).setOnClickListener { finish() }
    }

    private fun pickAvatar(row: LinearLayout, key: String) {
        avatar = key
        for (i in 0 until row.childCount) {
            val button = row.getChildAt(i)
            // Blue for the button whose tag equals the key, transparent for every other one.
            button.setBackgroundColor(if (button.tag == key) 0xFF1E88E5.toInt() else Color.TRANSPARENT)
        }
    }
}
