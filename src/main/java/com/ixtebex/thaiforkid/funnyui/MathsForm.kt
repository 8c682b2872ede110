/*
 * Each round draws two numbers with randomInt(1, 9) and shows their sum as a question. The sum and
 * two other distinct values go on three buttons in random order. A tap on the right value plays a
 * sound, adds 1 to the score and starts a new sum. A wrong tap marks that button and keeps the
 * same sum.
 */
package com.ixtebex.thaiforkid.funnyui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.UserPrefs
import com.ixtebex.thaiforkid.R

/** A plain sums quiz: pick the sum of two numbers; a right answer adds a point to the score. */
class MathsForm : EdgeToEdgeActivity() {

    private var answer = 0
    private lateinit var buttons: List<Button>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maths_form)
        buttons = listOf(R.id.answer1, R.id.answer2, R.id.answer3).map { findViewById<Button>(it) }
        for (button in buttons) button.setOnClickListener { check(button) }
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        nextSum()
    }

    private fun nextSum() {
        val a = ContentLoader.randomInt(1, 9)
        val b = ContentLoader.randomInt(1, 9)
        answer = a + b
        findViewById<TextView>(R.id.sumText).text = "$a + $b = ?"
        findViewById<TextView>(R.id.scoreText).text = UserPrefs.getScore(this).toString()
        // The set starts with the answer and rejects duplicates, so the loop adds randomInt(2, 18)
        // values until there are three distinct choices. For 4 + 5, it keeps 9 and adds two other
        // numbers.
        val choices = linkedSetOf(answer)
        while (choices.size < 3) choices.add(ContentLoader.randomInt(2, 18))
        for ((button, value) in buttons.zip(choices.shuffled())) {
            button.text = value.toString()
            button.setBackgroundResource(R.drawable.button_normal)
        }
    }

    private fun check(button: Button) {
        if (button.text.toString() == answer.toString()) {
            ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.correctSound))
            UserPrefs.addScore(this, 1)
            nextSum()
        } else {
            ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.wrongSound))
            button.setBackgroundResource(R.drawable.button_wrong)
        }
    }
}
