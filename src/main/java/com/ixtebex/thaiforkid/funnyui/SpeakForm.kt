/*
 * Drills one random word of a topic at a time: the word's sound plays, its picture and text show,
 * and the learner records their voice into one file in the cache directory and can play it back.
 * The record button toggles, and the nullable recorder tells whether a recording is running. Each
 * finished recording adds points and marks the word as practised. One media player serves both the
 * word's sound and the playback, and it and any running recorder are released when the screen is
 * destroyed.
 */
package com.ixtebex.thaiforkid.funnyui

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.UserPrefs
import app.topics.WordItem
import com.ixtebex.thaiforkid.R
import java.io.File

/** Pronunciation: hear a word, record yourself saying it and play it back (game "14"). */
class SpeakForm : EdgeToEdgeActivity() {
    private lateinit var topic: String
    private lateinit var words: ArrayList<WordItem>
    private lateinit var word: WordItem
    private lateinit var recording: File
    /**
     * Non-null only while recording; record() uses this to decide whether a tap starts or stops.
     */
    private var recorder: MediaRecorder? = null
    private val player = MediaPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.speak)
        topic = intent.extras!!.getString("Topic")!!
        ContentLoader.initDatabase(this)
        words = ContentLoader.wordsForTopic(this, topic)
        // Every recording overwrites this same file, so playback always plays the last one made.
        recording = File(cacheDir, "speak.3gp")
        findViewById<View>(R.id.btnPlay).setOnClickListener { ContentLoader.playOrSpeak(this, word, null, player) }
        findViewById<View>(R.id.btnRecord).setOnClickListener { record() }
        findViewById<View>(R.id.btnPlayBack).setOnClickListener { playBack() }
        findViewById<View>(R.id.btnNext).setOnClickListener { nextWord() }
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        nextWord()
    }

    /**
     * Picks a random word, which may be the current one again, and shows it. It disables playback
     * so the previous word's recording cannot be played for the new word.
     */
    private fun nextWord() {
        word = words[ContentLoader.randomInt(0, words.size - 1)]
        findViewById<TextView>(R.id.wordText).text = word.thai + "\n" + word.english
        ContentLoader.loadImage(this, findViewById<ImageView>(R.id.picture), word.imageName, 200, 200)
        findViewById<View>(R.id.btnPlayBack).isEnabled = false
        findViewById<TextView>(R.id.scoreText).text = UserPrefs.getScore(this).toString()
        ContentLoader.playOrSpeak(this, word, null, player)
    }

    private fun record() {
        val button = findViewById<Button>(R.id.btnRecord)
        if (recorder == null) {
            // Without the microphone permission this tap only asks for it and returns; recording
            // starts on a later tap once it is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
                return
            }
            // MediaRecorder needs its source, format, encoder and output file set, in this order,
            // before prepare() and start().
            recorder = MediaRecorder()
            recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder!!.setOutputFile(recording.absolutePath)
            recorder!!.prepare()
            recorder!!.start()
            button.text = "Stop"
            return
        }
        // Stopping is what earns the reward. It adds 2 points to both the stored score and the
        // ContentLoader points, saves them and records the word under its lowercased topic for
        // game "14".
        recorder!!.stop()
        recorder!!.release()
        recorder = null
        button.text = "Record"
        findViewById<View>(R.id.btnPlayBack).isEnabled = true
        UserPrefs.addScore(this, 2)
        ContentLoader.setPoints(ContentLoader.getPoints() + 2)
        ContentLoader.saveProgress(this)
        ContentLoader.getDatabase()!!.addWordIfAbsent(word, topic.lowercase(), "14")
        findViewById<TextView>(R.id.scoreText).text = UserPrefs.getScore(this).toString()
    }

    private fun playBack() {
        // reset() returns the shared player to its idle state, which setDataSource() requires
        // after the player has played a word or an earlier recording.
        player.reset()
        player.setDataSource(recording.absolutePath)
        player.prepare()
        player.start()
    }

    override fun onDestroy() {
        // Releases the recorder if the screen closes in the middle of a recording.
        recorder?.release()
        player.release()
        super.onDestroy()
    }
}
