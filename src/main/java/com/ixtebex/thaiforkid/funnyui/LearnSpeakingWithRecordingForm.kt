/*
 * An activity that lists the phrases of one topic from an asset file and, for a tapped phrase,
 * lets the user hear a streamed sample, record their own voice and play that recording back.
 * onCreate reads the topic_id and title extras, binds the views, fills the ListView through
 * SpeakingAdapter and may load a banner ad. Tapping a row stores the phrase in selectedPhrase and
 * slides up the detail panel. The sample, record and play buttons all go through onClick and act
 * on selectedPhrase, so a row must be tapped before they are used. Recordings are kept per phrase
 * under the app's external files folder, and the flags isLoading, isRecording and
 * isPlayingRecording keep these actions from overlapping.
 */
package com.ixtebex.thaiforkid.funnyui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import com.ixtebex.thaiforkid.R

import app.topics.ContentLoader
import app.topics.TypefaceCache
import app.topics.UserPrefs

import androidx.core.app.ActivityCompat

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

/**
 * Implements View.OnClickListener so that one handler, onClick, dispatches every button tap by
 * view id.
 */
class LearnSpeakingWithRecordingForm : AppCompatActivity() , View.OnClickListener {

    /**
     * Lazy, so the font is loaded on first use, after the activity is attached and can serve as
     * the Context.
     */
    private val regularTypeface by lazy { TypefaceCache.loadTypeface("fonts/Dosis-Regular.ttf", this) }
    private val boldTypeface by lazy { TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this) }
    private lateinit var speakingList : ListView
    /**
     * Null until loadPhrases runs; holds section labels and phrases in file order, and a row's
     * position indexes into it when playSample sets isPlaying.
     */
    private var phrases: ArrayList<SpeakingPhrase>? = null
    private var topicId = ""
    /**
     * True from the start of a sample load until it completes or fails; while set, further sample
     * taps are ignored.
     */
    private var isLoading = false
    private var playerActive = false
    /**
     * A new MediaPlayer is created for each sample; onDestroy checks isInitialized because no
     * sample may ever have been played.
     */
    private lateinit var player : MediaPlayer
    private lateinit var txtLoading : TextView
    private lateinit var relSpeakingDetail : RelativeLayout
    private lateinit var btnPlaySampleAudio: ImageButton
    private lateinit var btnRecord : ImageButton
    private lateinit var btnPlayRecording : ImageButton
    private lateinit var txtText : TextView
    /**
     * Null until a row is tapped; the sample, record and playback branches of onClick all
     * dereference it with !!.
     */
    private var selectedPhrase : SpeakingPhrase? = null
    /**
     * Non-null only while a recording is in progress, between startRecording and stopRecording.
     */
    private var recorder : MediaRecorder? = null
    /**
     * Plays back the user's own recording; null when nothing is playing or preparing.
     */
    private var recordingPlayer : MediaPlayer? = null
    private var isRecording = false
    private var isPlayingRecording = false
    /**
     * Asks for RECORD_AUDIO only when it is not already held, with request code 1, which
     * onRequestPermissionsResult matches. The answer arrives asynchronously, so the record button
     * must be tapped again after it is granted.
     */
    private fun requestRecordPermission() {
        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        if (!ContentLoader.hasPermissions(this, *permissions)){
            ActivityCompat.requestPermissions(this,
                permissions,
                1);
        }
    }
    private var adapter : SpeakingAdapter? = null
    /**
     * One shared listener that the adapter attaches to every phrase row; the row's tag tells
     * onPhraseClick which phrase was tapped.
     */
    private val phraseClickListener = View.OnClickListener { v -> onPhraseClick(v) }

    private var adView: AdView? = null

    /**
     * Builds the banner in code and adds it to the layout container. The listener hides it if
     * loading fails. NoClassDefFoundError is an Error, not an Exception, so it gets its own catch;
     * if the ad classes cannot be loaded at runtime, the banner is hidden and the screen still
     * opens.
     */
    private fun loadAd() {
        try {
            val bannerContainer = findViewById<LinearLayout>(R.id.adViewSpeakingForm)
            adView =
                AdView(this)
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            adView!!.setAdListener(object :
                AdListener() {
                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }
            })
            adView!!.setVisibility(View.VISIBLE)
            bannerContainer.addView(adView)
            val adRequest =
                AdRequest.Builder()
                    .build()
            // The adaptive size comes from ContentLoader for this activity and is set before the
            // request is sent.
            adView!!.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            adView!!.loadAd(adRequest)
        } catch (error: NoClassDefFoundError) {
            if (adView != null)
                adView!!.setVisibility(View.GONE)
        } catch (error: Exception) {
            if (adView != null)
                adView!!.setVisibility(View.GONE)
        }
    }

    /**
     * Reads speaking/<topicId>.txt from the assets; for topic "animals" that is
     * speaking/animals.txt. If readPhrases returns null, phrases!! throws, the catch swallows it
     * and the list is left with no adapter.
     */
    private fun loadPhrases(){
        try {
            phrases = readPhrases(this, "speaking/" + topicId + ".txt")
            adapter = SpeakingAdapter(this, R.layout.activity_learn_speaking_form_row, phrases!!)
            speakingList.setAdapter(adapter)
        } catch (e: Exception) {

        }
    }

    /**
     * Called only from the prepared listener, because prepareAsync returns before the stream is
     * ready.
     */
    private fun startPlayer(){
        player.start()

    }

    /**
     * url is the file name built in onClick, and index is the phrase's position in phrases, whose
     * isPlaying flag drives the purple highlight while the sample loads and plays.
     */
    private fun playSample(url : String, index : Int){
        if (!isLoading) {
            isLoading = true
            val isInternetAvailable = ContentLoader.isNetworkConnected(this)
            // Clears isLoading before returning, so a later tap can try again once the network is
            // back.
            if (!isInternetAvailable){
                isLoading = false
                txtLoading.text = ""
                ContentLoader.showSingleButtonDialog(this,  "Internet unavailable!" , 120)
                return
            }
            try {
                playerActive = true
                // A fresh player per sample. configureAudioAttributes acts on the player field, so
                // it must run after this assignment and before the data source is set.
                player = MediaPlayer()
                configureAudioAttributes();
                // The adapter colours a row purple while its isPlaying is true, so every exit path
                // below clears the flag and refreshes the list.
                phrases!!.get(index).isPlaying = true
                adapter!!.notifyDataSetChanged()
                txtLoading.text =  "Loading..."
                // The lambda parameter shadows the player field; it releases the finished player
                // and resets the loading state so the next sample can start.
                player.setOnCompletionListener(MediaPlayer.OnCompletionListener { player ->
                    try {
                        isLoading = false
                        player.release()
                        phrases!!.get(index).isPlaying = false
                        adapter!!.notifyDataSetChanged()
                        txtLoading.text =  ""
                    } catch (e: Exception) {
                        isLoading = false
                        phrases!!.get(index).isPlaying = false
                        adapter!!.notifyDataSetChanged()
                        txtLoading.text =  ""
                    }
                })
                // The address is a fixed base followed by the name from onClick, such as
                // animals.12.mp3.
                val playUrl = Uri.parse("https://audio.example/thai_speaking/" + url)

                // setDataSource with request headers, looked up by reflection
                val setDataSource = player.javaClass.getMethod(
                    "setDataSource",
                    *arrayOf<Class<*>>(Context::class.java, Uri::class.java, Map::class.java)
                )
                // The header map is passed as the third argument of the looked-up setDataSource
                // overload; it carries a User-Agent header with the request.
                val headers = HashMap<String, String>()
                headers.put("User-Agent", "Mozilla/5.0")
                setDataSource.invoke(player, this, playUrl, headers)

                player.setOnPreparedListener {
                    startPlayer()
                }
                // Returning false tells MediaPlayer the error was not handled, so the completion
                // listener also runs and repeats the reset inside its own try.
                player.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                        try {
                            player.release()
                        } catch (e: Exception) {

                        }
                        isLoading = false
                        phrases!!.get(index).isPlaying = false
                        adapter!!.notifyDataSetChanged()
                        txtLoading.text = ""
                        return false
                    }
                })
                player.prepareAsync()
            } catch (e: Exception) {
                isLoading = false
                phrases!!.get(index).isPlaying = false
                adapter!!.notifyDataSetChanged()
                txtLoading.text = ""
            }
        }
    }

    /**
     * items refers to the same list passed to the superclass, so isPlaying changes the activity
     * makes show up after notifyDataSetChanged.
     */
    private class SpeakingAdapter(context: Context, res: Int, phrases : ArrayList<SpeakingPhrase>) :
        ArrayAdapter<SpeakingPhrase>(context, res, phrases) {
        private var items : ArrayList<SpeakingPhrase>? = null
        init {
            items = phrases
        }
        override fun getView(position: Int, convertV: View?, parent: ViewGroup): View {
            var convertView = convertV
            val holder: ViewHolder
            val inflater: LayoutInflater
            val phrase = items!!.get(position)
            // Writing the position back lets onClick pass selectedPhrase.position to playSample;
            // the third row gets position 2 and highlights phrases[2].
            phrase.position = position
            // Views are recycled: a row layout is inflated only when none is supplied, and its
            // ViewHolder is cached in the view's tag.
            if (convertView == null) {
                inflater = getContext().getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.activity_learn_speaking_form_row, null)
                holder = ViewHolder()
                holder.txtPhrase = convertView!!.findViewById(R.id.txtSpokenPhrase)
                holder.relPhrase = convertView!!.findViewById(R.id.relSpeakingRow)
                // The listener is set once per inflated view; which phrase it acts on comes from
                // the tag refreshed on every bind below.
                holder.relPhrase.setOnClickListener((context as LearnSpeakingWithRecordingForm).phraseClickListener)
                holder.txtLabel = convertView!!.findViewById(R.id.txtSpeakingLabel)
                convertView.setTag(holder)
            } else {
                holder = convertView.getTag() as ViewHolder
            }
            // Populate the text
            if (phrase.phraseId != "") {
                // Rows with a phraseId show the phrase; an empty phraseId marks a section label.
                // The grey background is set before the isPlaying check because a recycled view
                // may still be purple.
                holder.relPhrase.tag = phrase
                holder.relPhrase.visibility = View.VISIBLE
                holder.txtLabel.visibility = View.INVISIBLE
                holder.txtPhrase.text = phrase.phraseFo
                holder.relPhrase.setBackgroundColor(Color.parseColor("#757577"))
                if (phrase.isPlaying) {
                    holder.relPhrase.setBackgroundColor(Color.parseColor("#CD7EE0"))
                }
            }
            else {
                // Label rows hide the phrase area and show the English text, which readPhrases
                // filled with the whole trimmed line.
                holder.relPhrase.visibility = View.INVISIBLE
                holder.txtLabel.visibility = View.VISIBLE
                holder.txtLabel.text = phrase.phraseEn
            }
            return convertView
        }
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        lateinit var txtPhrase : TextView
        lateinit var relPhrase : LinearLayout
        lateinit var txtLabel : TextView
    }

    /**
     * phraseFo is the text shown in the list and the detail panel; position starts at -1 and is
     * set by the adapter when the row is bound.
     */
    class SpeakingPhrase(phraseEn: String, phraseFo: String, phraseID: String, playing: Boolean, pos : Int, transliteration : String) {
        val phraseFo = phraseFo
        val phraseEn = phraseEn
        val phraseId = phraseID
        var isPlaying = playing
        val transliteration = transliteration
        var position = pos
    }

    private fun readPhrases(context: Context, path: String): ArrayList<SpeakingPhrase>? {
        try {
            val phrases = ArrayList<SpeakingPhrase>()
            val assetManager = context.assets
            val stream = assetManager.open(path)
            val br = BufferedReader(InputStreamReader(stream))
            var line: String? = br.readLine()
            while (line != null) {
                // A trimmed line holding "//" anywhere, not only at its start, is skipped like a
                // blank line.
                if (!line.trim { it <= ' ' }.contains("//") && line.trim { it <= ' ' }.length > 0) {
                    val list = line.split('|')
                    // A line without '|' becomes a section label with an empty phraseId. A line
                    // with 2 to 19 fields throws at get(19), and the whole read then returns
                    // null.
                    if (list.size > 1) {
                        // The file is the one SpeakingPhrasesForm reads (id|English|es=..|...|th=..):
                        // phraseFo is the Thai text after "th=" in field 19.
                        val phrase = SpeakingPhrase(
                            list.get(1),
                            list.get(19).substringAfter("="),
                            list.get(0),
                            false,
                            -1,
                            list.get(3)
                        )
                        phrases.add(phrase)
                    }
                    else {
                        // The trimmed line becomes phraseEn, which is the text the adapter shows
                        // for a label row.
                        val phrase =
                            SpeakingPhrase(line.trim { it <= ' ' }, "", "", false, -1, "")
                        phrases.add(phrase)
                    }

                }
                line = br.readLine()
            }
            br.close()
            stream.close()
            return phrases
        } catch (e: Exception) {
        }

        return null
    }

    /**
     * The tag is the SpeakingPhrase that getView stored on the row.
     */
    private fun onPhraseClick(view : View){
        selectedPhrase = view.tag as SpeakingPhrase
        txtText.text = selectedPhrase!!.phraseFo

        //speaking_rec status
        val filePath = this.getExternalFilesDir(null)!!.absolutePath + "/speaking_rec/" + topicId + "_" + selectedPhrase!!.phraseId + ".3gp"
        // The path follows the same rule as startRecording and onClick; for topic "animals" and
        // phrase "12" it ends in speaking_rec/animals_12.3gp. Whether that file exists decides
        // between the enabled and disabled play icon.
        val f = File(filePath)
        if (!f.exists()){
            btnPlayRecording.setImageResource(R.drawable.play_recording_disabled)
        }
        else{
            btnPlayRecording.setImageResource(R.drawable.play_recording)
        }
        // A recording of the previous phrase stops, so the play button starts this phrase's own.
        recordingPlayer?.release()
        recordingPlayer = null
        isPlayingRecording = false
        // The panel bounces in only when hidden; if it is already open, only the text and icons
        // change.
        if (relSpeakingDetail.visibility == View.INVISIBLE) {
            YoYo.with(Techniques.BounceInUp)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(400)
                .repeat(0)
                .onStart() { animator -> relSpeakingDetail.setVisibility(View.VISIBLE) }
                .playOn(relSpeakingDetail)
        }
    }

    /**
     * Sets media usage with the music stream on the current player; it must be called before
     * prepareAsync to take effect.
     */
    private fun configureAudioAttributes() {
        val usageAttribute = AudioAttributes.USAGE_MEDIA
        val contentTypeAttribute = AudioAttributes.CONTENT_TYPE_MUSIC
        val streamType = AudioManager.STREAM_MUSIC
        val attrBuilder = AudioAttributes.Builder()
        attrBuilder.setUsage(usageAttribute)
        attrBuilder.setContentType(contentTypeAttribute)
        attrBuilder.setLegacyStreamType(streamType)
        val attributes = attrBuilder.build()
        player.setAudioAttributes(attributes)
    }

    /**
     * Shows the stored score from UserPrefs in the header.
     */
    private fun showPoints(){
        val points = UserPrefs.getScore(this);
        val txtPoints = findViewById<TextView>(R.id.txtScorePointsSpeakingForm)
        txtPoints.text = points.toString()
    }

    /**
     * Suppresses the lint check about hard-coded SD card paths.
     */
    @SuppressLint("SdCardPath")
    private fun startRecording(){
        if (!ContentLoader.hasPermissions(this, Manifest.permission.RECORD_AUDIO)){
            requestRecordPermission()
        }
        else {
            // The local shadows the field, which is assigned only after start succeeds. If prepare
            // or start throws, the local is released, the field stays null and the caller's catch
            // resets the record button.
            val recorder = MediaRecorder()
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Creates the speaking_rec folder before setOutputFile names a file in it; if the
            // folder already exists, this does nothing.
            File(this.getExternalFilesDir(null), "speaking_rec").mkdirs()
            recorder.setOutputFile(this.getExternalFilesDir(null)!!.absolutePath + "/speaking_rec/" + topicId + "_" + selectedPhrase!!.phraseId + ".3gp");
            try {
                recorder.prepare();
                recorder.start();
            } catch (e : Exception) {
                recorder.release()
                throw e
            }
            this.recorder = recorder

            isRecording = true
            btnRecord.setImageResource(R.drawable.stop_recording)
        }
    }

    private fun stopRecording(){
        // MediaRecorder.stop throws if no valid audio was captured; the recorder is released
        // either way, and the caller's catch then resets the buttons.
        try {
            recorder?.stop()
        } finally {
            recorder?.release()
            recorder = null
        }
    }

    /**
     * Dispatches by view id. The sample, record and play branches assume selectedPhrase has been
     * set by a row tap.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btnBackSpeakingForm || v.id == R.id.relSpeakingBackSpeakingForm) {
            finish()
        }
        else if (v.id == R.id.fabCloseDetailSpeaking) {
            // onEnd sets the panel INVISIBLE, which is the state onPhraseClick checks before
            // animating it back in.
            YoYo.with(Techniques.SlideOutDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(200)
                .repeat(0)
                .onStart() { animator ->
                    relSpeakingDetail.setVisibility(View.VISIBLE)
                }
                .onEnd() { animator ->
                    relSpeakingDetail.setVisibility(View.INVISIBLE)
                }
                .playOn(relSpeakingDetail)
        }
        else if (v.id == R.id.btnPlaySample) {
            // The sample name is topicId, a dot, phraseId and .mp3, so topic "animals" and phrase
            // "12" give animals.12.mp3.
            playSample(topicId + "." + selectedPhrase!!.phraseId + ".mp3", selectedPhrase!!.position)
        }
        else if (v.id == R.id.btnRecord) {
            // The record button toggles: it starts a recording when idle and stops the current one
            // otherwise.
            if (!isRecording) {
                try {
                    startRecording()
                }
                catch (e : Exception) {
                    isRecording = false
                    isPlayingRecording = false
                    btnRecord.setImageResource(R.drawable.record)
                }
            }
            else{
                try {
                    stopRecording()
                    isRecording = false
                    btnRecord.setImageResource(R.drawable.record)
                    isPlayingRecording = false
                    // After a successful stop the file exists, so the play icon is switched to its
                    // enabled image.
                    btnPlayRecording.setImageResource(R.drawable.play_recording)
                }
                catch (e : Exception) {
                    isRecording = false
                    isPlayingRecording = false
                    btnRecord.setImageResource(R.drawable.record)
                }
            }
        }
        else if (v.id == R.id.btnPlayRecording) {
            // Toggles playback of this phrase's recording; nothing happens when no file exists
            // yet.
            try {
                val filePath =
                    this.getExternalFilesDir(null)!!.absolutePath + "/speaking_rec/" + topicId + "_" + selectedPhrase!!.phraseId + ".3gp"
                val f = File(filePath)
                if (f.exists()) {
                    if (isPlayingRecording) {
                        isPlayingRecording = false
                        recordingPlayer?.stop()
                        recordingPlayer?.release()
                        recordingPlayer = null
                        btnPlayRecording.setImageResource(R.drawable.play_recording)
                    }
                    else {
                        // isPlayingRecording turns true only when preparation finishes, so a tap
                        // during preparation lands here with a non-null player and reuses it
                        // instead of creating a second one.
                        if (recordingPlayer == null) {
                            val newPlayer = MediaPlayer()
                            newPlayer.setDataSource(filePath)
                            newPlayer.prepareAsync()
                            recordingPlayer = newPlayer
                        }
                        // The listeners are attached after prepareAsync, but MediaPlayer delivers
                        // its callbacks through the main thread's looper, so they cannot fire
                        // before this click handler returns.
                        recordingPlayer?.setOnCompletionListener {
                            isPlayingRecording = false
                            btnPlayRecording.setImageResource(R.drawable.play_recording)
                            recordingPlayer?.release()
                            recordingPlayer = null
                        }
                        recordingPlayer?.setOnPreparedListener {
                            isPlayingRecording = true
                            btnPlayRecording.setImageResource(R.drawable.stop_playing_recording)
                            recordingPlayer?.start()
                        }
                    }
                }
            }
            catch (e : Exception) {
                isPlayingRecording = false
                btnPlayRecording.setImageResource(R.drawable.play_recording)
            }
        }
    }

    /**
     * The intent must carry a topic_id string extra; a missing one throws at the !! chain. The
     * title extra is shown in the header.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_speaking_form)
        topicId = intent!!.extras!!.getString("topic_id")!!
        // Asks for the microphone permission up front, so the first record tap can usually start
        // at once.
        requestRecordPermission()
        var txtTitle = findViewById<TextView>(R.id.txtLearnSpeakingWithRecordTitle)
        txtTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        txtTitle = findViewById<TextView>(R.id.txtScorePointsSpeakingForm)
        if (txtTitle != null) {
            txtTitle!!.typeface = boldTypeface
        }
        txtTitle = findViewById<TextView>(R.id.txtLearnSpeakingWithRecordTitle)
        txtTitle!!.text = intent!!.extras!!.getString("title")
        val btnBack = findViewById<ImageButton>(R.id.btnBackSpeakingForm)
        btnBack.setOnClickListener(this)
        val relBack = findViewById<RelativeLayout>(R.id.relSpeakingBackSpeakingForm)
        relBack.setOnClickListener(this)
        speakingList = findViewById<ListView>(R.id.lstSpeakingPhrases)
        txtLoading = findViewById<TextView>(R.id.txtSpeakingLoading)
        txtLoading.text = ""
        relSpeakingDetail = findViewById<RelativeLayout>(R.id.relSpeakingDetail)
        var btnClose = findViewById<ImageButton>(R.id.fabCloseDetailSpeaking)
        btnClose.setOnClickListener(this)
        txtText = findViewById<TextView>(R.id.txtSpeakingSentence)
        btnPlaySampleAudio = findViewById<ImageButton>(R.id.btnPlaySample)
        btnRecord = findViewById<ImageButton>(R.id.btnRecord)
        btnPlayRecording = findViewById<ImageButton>(R.id.btnPlayRecording)
        btnPlaySampleAudio.setOnClickListener(this)
        btnRecord.setOnClickListener(this)
        btnPlayRecording.setOnClickListener(this)
        loadPhrases()
        showPoints()
        // The detail panel starts hidden, so the first row tap animates it in.
        relSpeakingDetail.setVisibility(View.INVISIBLE)
        // The banner is loaded only when UserPrefs.getHideAds returns 0.
        if (UserPrefs.getHideAds(this) == 0)
            loadAd()
    }

    /**
     * Each player and the recorder are released in separate try blocks, so a failure in one, such
     * as stop on an already released sample player, does not skip the others.
     */
    public override fun onDestroy() {
        super.onDestroy()
        try {
            if (this::player.isInitialized) {
                player.stop()
                player.release()
            }
        }
        catch (e : Exception) {

        }
        try{
            if (recordingPlayer != null) {
                recordingPlayer!!.release()
                recordingPlayer = null
            }
        }
        catch (e : Exception) {

        }
        try {
            if (recorder != null) {
                // stop throws when no valid audio was captured; the catch swallows it, and release
                // is then skipped for this recorder.
                recorder!!.stop()
                recorder!!.release()
                recorder = null
            }
        }
        catch (e : Exception) {

        }
    }


    /**
     * Only request code 1, sent by requestRecordPermission, is matched; both outcomes return
     * without further action, and recording starts on the user's next tap of the record button.
     */
    public override fun onRequestPermissionsResult(requestCode: Int,  permissions: Array<String>, grantResults: IntArray
    )  {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    } else {

                    }
                    return
                }
                else {
                    return
                }
            }

            else -> {
                // Ignore all other requests.
            }
        }
    }
}
