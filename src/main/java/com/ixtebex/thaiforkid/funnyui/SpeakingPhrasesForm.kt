/*
 * Lists the Thai phrases of one topic and lets the user hear a streamed sample of a phrase, record
 * their own attempt with the microphone and play that recording back. onCreate reads the title and
 * "topic_id" extras, and setupList turns the asset file for that topic into SpeakingPhrase rows
 * shown by ContentAdapter. Tapping a phrase row runs showPhraseDetail, which sets selectedPhrase
 * and slides in the detail panel, whose buttons onClick routes to playSample,
 * startRecording/stopRecording or recording playback. The flags isLoadingSample, isRecording and
 * isRecordingPlaying track what is active alongside the nullable players and recorder, which
 * onDestroy releases.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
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

import androidx.core.app.ActivityCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import app.lesson.WordRecord
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.UserPrefs

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

class SpeakingPhrasesForm : EdgeToEdgeActivity(), View.OnClickListener {

    /**
     * Comes from the "topic_id" extra and is used in the asset path, the sample URL and the
     * recording file name. A null id is written as "null" in each of them.
     */
    private var topicId: String? = null
    /**
     * Language code read from UserPrefs in onCreate, before setupList, so the adapter already has
     * it when it picks each row's translation.
     */
    private var language = ""
    private var adView: AdView? = null
    private lateinit var loadingOverlay: RelativeLayout
    private lateinit var loadingText: TextView
    /**
     * Player for the streamed sample. The completion and error listeners release it and clear this
     * field only when it still holds that same player.
     */
    private var audioPlayer: MediaPlayer? = null
    /**
     * Player for the user's own recording. It is null when idle and is released on stop, on
     * completion, when a new phrase is chosen and in onDestroy.
     */
    private var recordingPlayer: MediaPlayer? = null
    /**
     * Non-null only between a successful startRecording and the next stopRecording or onDestroy.
     */
    private var audioRecorder: MediaRecorder? = null
    private lateinit var phraseList: ListView
    private var phraseListAdapter: ContentAdapter? = null
    /**
     * Rows in file order, header rows included. loadPhrases gives null when the asset cannot be
     * read or parsed.
     */
    private var phrases: java.util.ArrayList<SpeakingPhrase>? = null
    /**
     * List position of the row whose sample is loading or playing, so an overlay tap can clear
     * that row's highlight.
     */
    private var loadingPhraseIndex = 0
    /**
     * True from the start of playSample until its completion, its error, its setup exception or an
     * overlay tap, and blocks a second sample meanwhile.
     */
    private var isLoadingSample = false
    private var isRecording = false
    private var isRecordingPlaying = false
    private lateinit var detailView: RelativeLayout
    private lateinit var phraseTextView: TextView
    private lateinit var playSampleButton: ImageButton
    private lateinit var recordButton: ImageButton
    private lateinit var playRecordingButton: ImageButton
    private var selectedPhrase: SpeakingPhrase? = null

    /**
     * Dispatches every click in the screen by view id. Phrase rows have their own listener,
     * itemClickListener, and do not come here.
     */
    override fun onClick(view: View) {
        val id = view.getId()
        if (id == ResourceIdsPrimary.backButton || id == ResourceIdsPrimary.closeButton) {
            finish()
            return
        }
        // The panel slides down over 200 ms. It is set visible at the start and invisible at the
        // end, which is the state showPhraseDetail checks before animating it back in.
        if (id == ResourceIdsPrimary.btnCloseDetail) {
            val bounceOut =
                YoYo.with(Techniques.SlideOutDown)
                    .pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(200L)
                    .repeat(0)
                    .onStart { animator: Animator -> showDetailOnSlideStart(animator) }
                    .onEnd { animator: Animator -> hideDetailOnSlideEnd(animator) }
            bounceOut.playOn(detailView)
        } else {
            if (id == ResourceIdsPrimary.relLoading) {
                try {
                    // Tapping the overlay hides it and clears the loading state
                    // and row highlight, so another sample can be requested. Exceptions are
                    // swallowed.
                    loadingOverlay.setVisibility(View.INVISIBLE)
                    if (loadingPhraseIndex >= 0) {
                        this.isLoadingSample = false
                        phrases!![loadingPhraseIndex].isLoading = false
                        phraseListAdapter!!.notifyDataSetChanged()
                    }
                    return
                } catch (exception: Exception) {
                    return
                }
            }
            // The sample name is built from topic and phrase id: topic "food" and phrase "p1" give
            // "food.p1.mp3", fetched from that topic's folder. The index tells playSample which
            // row to highlight.
            if (id == ResourceIdsPrimary.btnPlaySampleAudio) {
                playSample(
                    topicId.toString() + "." + selectedPhrase!!.phraseId + ".mp3",
                    selectedPhrase!!.index
                )
                return
            }
            // Taps toggle between starting and stopping. startRecording sets isRecording only
            // after the recorder has started, so a failed start leaves the next tap trying to
            // start again.
            if (id == ResourceIdsPrimary.btnRecord) {
                if (!this.isRecording) {
                    try {
                        startRecording()
                    } catch (_: Exception) {
                        this.isRecording = false
                        this.isRecordingPlaying = false
                        recordButton.setImageResource(DrawableRes.record)
                    }
                } else {
                    try {
                        // After a stop the recording file exists, so the play button drops the
                        // no-recording icon. If stop throws, only the record state is reset.
                        stopRecording()
                        this.isRecording = false
                        recordButton.setImageResource(DrawableRes.record)
                        this.isRecordingPlaying = false
                        playRecordingButton.setImageResource(DrawableRes.playRecording)
                    } catch (_: Exception) {
                        this.isRecording = false
                        this.isRecordingPlaying = false
                        recordButton.setImageResource(DrawableRes.record)
                    }
                }
            } else {
                // Taps toggle playback of the recording for selectedPhrase. The path is built the
                // same way in startRecording and showPhraseDetail, for example
                // ".../speaking_rec/food_p1.3gp", and all three must stay identical.
                if (id == ResourceIdsPrimary.btnPlayRecording) {
                    try {
                        val recordingPath =
                            getExternalFilesDir(null)!!
                                .getAbsolutePath() + "/speaking_rec/" + topicId + "_" + selectedPhrase!!.phraseId + ".3gp"
                        // With no file the tap does nothing, which matches the no-recording icon
                        // set in showPhraseDetail.
                        if (File(recordingPath).exists()) {
                            // A second tap while playing stops and releases the player, so the
                            // next tap builds a new one from the file.
                            if (this.isRecordingPlaying) {
                                this.isRecordingPlaying = false
                                if (recordingPlayer != null) {
                                    recordingPlayer!!.stop()
                                }
                                if (recordingPlayer != null) {
                                    recordingPlayer!!.release()
                                }
                                recordingPlayer = null
                                playRecordingButton.setImageResource(DrawableRes.playRecording)
                            } else {
                                // The player is prepared asynchronously. A tap made while it is
                                // still preparing reaches this branch again, because
                                // isRecordingPlaying only turns true in the prepared listener, and
                                // then reuses the existing player.
                                if (recordingPlayer == null) {
                                    val mediaPlayer = MediaPlayer()
                                    mediaPlayer.setDataSource(recordingPath)
                                    mediaPlayer.prepareAsync()
                                    recordingPlayer = mediaPlayer
                                }
                                if (recordingPlayer != null) {
                                    // On completion the player is released and cleared, so
                                    // playback can be restarted from the beginning.
                                    recordingPlayer!!.setOnCompletionListener { mediaPlayer2 ->
                                        this.isRecordingPlaying = false
                                        playRecordingButton.setImageResource(DrawableRes.playRecording)
                                        if (recordingPlayer != null) {
                                            recordingPlayer!!.release()
                                        }
                                        recordingPlayer = null
                                    }
                                }
                                if (recordingPlayer != null) {
                                    // Playback starts only once the file is prepared, and the
                                    // button switches to the stop icon at that moment.
                                    recordingPlayer!!.setOnPreparedListener { mediaPlayer2 ->
                                        this.isRecordingPlaying = true
                                        playRecordingButton.setImageResource(DrawableRes.stopPlayback)
                                        if (recordingPlayer != null) {
                                            recordingPlayer!!.start()
                                        }
                                    }
                                }
                            }
                        }
                    } catch (_: Exception) {
                        this.isRecordingPlaying = false
                        playRecordingButton.setImageResource(DrawableRes.playRecording)
                    }
                }
            }
        }
    }

    /**
     * The order matters: topicId and phraseList must be set before setupList, which reads both to
     * build the list.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(ResourceIdsSecondary.speakingPhrasesForm)
        language = UserPrefs.getLanguage(this)
        // Asked up front so the microphone is usually granted before the first recording tap.
        // startRecording checks again on each tap.
        requestRecordPermission()
        // The activity must be started with extras, since the !! throws without them.
        val extras = getIntent().getExtras()!!
        val titleView = findViewById<TextView>(ResourceIdsPrimary.txtTitle)
        titleView.setText(extras.getString("title"))
        this.topicId = extras.getString("topic_id")
        this.phraseList = findViewById<ListView>(ResourceIdsPrimary.lstList)
        findViewById<View>(ResourceIdsPrimary.backButton).setOnClickListener(this)
        findViewById<View>(ResourceIdsPrimary.closeButton).setOnClickListener(this)
        this.loadingOverlay = findViewById<RelativeLayout>(ResourceIdsPrimary.relLoading)
        // The overlay starts hidden and doubles as a dismiss button through onClick.
        loadingOverlay.setVisibility(View.INVISIBLE)
        this.loadingOverlay.setOnClickListener(this)
        this.loadingText = findViewById<TextView>(ResourceIdsPrimary.txtLoading)
        setupList()
        detailView = findViewById<RelativeLayout>(ResourceIdsPrimary.relSpeakingDetail)
        val imageButton = findViewById<ImageButton>(ResourceIdsPrimary.btnCloseDetail)
        imageButton.setOnClickListener(this)
        phraseTextView = findViewById<TextView>(ResourceIdsPrimary.txtText)
        playSampleButton = findViewById<ImageButton>(ResourceIdsPrimary.btnPlaySampleAudio)
        recordButton = findViewById<ImageButton>(ResourceIdsPrimary.btnRecord)
        playRecordingButton = findViewById<ImageButton>(ResourceIdsPrimary.btnPlayRecording)
        playSampleButton.setOnClickListener(this)
        recordButton.setOnClickListener(this)
        playRecordingButton.setOnClickListener(this)
        // Hidden at start. showPhraseDetail animates the panel in only while it is INVISIBLE.
        detailView.setVisibility(View.INVISIBLE)
        // The banner is requested only when the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    /**
     * Any exception raised while releasing is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (this.audioPlayer != null) {
                // A sample that finished or failed has already released itself and cleared this
                // field in its listener, so a player here is still preparing or playing: it is
                // stopped if playing and released.
                if (audioPlayer!!.isPlaying()) {
                    audioPlayer!!.stop()
                }
                audioPlayer!!.release()
                this.audioPlayer = null
            }
            // The recording player is released without an explicit stop.
            if (recordingPlayer != null) {
                recordingPlayer!!.release()
            }
            this.recordingPlayer = null
            // The recorder is non-null only while recording, so the capture is stopped before it
            // is released.
            if (audioRecorder != null) {
                audioRecorder!!.stop()
            }
            if (audioRecorder != null) {
                audioRecorder!!.release()
            }
            this.audioRecorder = null
        } catch (_: Exception) {
        }
    }

    /**
     * Returns the translation for languageCode. "th" gives "" because the Thai text is
     * already the row title. A null record, a null code or an unlisted code also gives "".
     */
    fun getPhraseTranslation(languageCode: String?, wordRecord: WordRecord?): String {
        if (wordRecord == null) {
            return ""
        }
        if (languageCode != null) {
            // Codes are matched exactly and are case-sensitive, with the spellings written below.
            when (languageCode) {
                "ar" -> return wordRecord.getArabic()
                "bn" -> return wordRecord.getBengali()
                "cs" -> return wordRecord.getCzech()
                "da" -> return wordRecord.getDanish()
                "de" -> return wordRecord.getGerman()
                "en" -> return wordRecord.getEnglish()
                "es" -> return wordRecord.getSpanish()
                "fi" -> return wordRecord.getFinnish()
                "fr" -> return wordRecord.getFrench()
                "gr" -> return wordRecord.getGreek()
                "hi" -> return wordRecord.getHindi()
                "hu" -> return wordRecord.getHungarian()
                "id" -> return wordRecord.getIndonesian()
                "it" -> return wordRecord.getItalian()
                "ja" -> return wordRecord.getJapanese()
                "ko" -> return wordRecord.getKorean()
                "ms" -> return wordRecord.getMalay()
                "nb" -> return wordRecord.getNorwegian()
                "nl" -> return wordRecord.getDutch()
                "po" -> return wordRecord.getPolish()
                "pt" -> return wordRecord.getPortuguese()
                "ro" -> return wordRecord.getRomanian()
                "ru" -> return wordRecord.getRussian()
                "sv" -> return wordRecord.getSwedish()
                "th" -> return ""
                "tr" -> return wordRecord.getTurkish()
                "uk" -> return wordRecord.getUkrainian()
                "vi" -> return wordRecord.getVietnamese()
                "cns" -> return wordRecord.getChinese()
            }
        }
        return ""
    }

    /**
     * Builds a banner at runtime and adds it to adContainer. Its listener shows it when an ad
     * loads and removes it from layout (GONE) on failure. The size is set before loadAd.
     * NoClassDefFoundError is caught on its own because it is an Error, not an Exception.
     */
    private fun loadAd() {
        try {
            val adContainer = findViewById<LinearLayout>(ResourceIdsPrimary.adContainer)
            this.adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }
            })
            adView!!.setVisibility(View.VISIBLE)
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            adView!!.loadAd(adRequest)
        } catch (noClassDefFoundError: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.setVisibility(View.GONE)
            }
        } catch (exception: Exception) {
            if (adView != null) {
                adView!!.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Reads the asset "speaking/<topicId>.txt". Each later change to a row's isLoading is redrawn
     * through notifyDataSetChanged on this adapter.
     */
    private fun setupList() {
        this.phrases = loadPhrases(this, "speaking/" + topicId + ".txt")
        this.phraseListAdapter =
            ContentAdapter(this, ResourceIdsSecondary.speakingPhraseItem, phrases!!)
        phraseList.setAdapter(phraseListAdapter)
    }

    /**
     * Animation start callback for the slide-out, so the panel is visible while it moves.
     */
    private fun showDetailOnSlideStart(animator: Animator?) {
        detailView.setVisibility(View.VISIBLE)
    }

    /**
     * Animation end callback: the panel ends INVISIBLE, which lets the next row tap animate it in
     * again.
     */
    private fun hideDetailOnSlideEnd(animator: Animator?) {
        detailView.setVisibility(View.INVISIBLE)
    }

    /**
     * Start callback for the bounce-in, so the panel is visible from the first frame.
     */
    private fun showDetailOnBounceStart(animator: Animator?) {
        detailView.setVisibility(View.VISIBLE)
    }

    /**
     * Streams one sample at a time and reports progress on the overlay: a loading colour and
     * "Loading..." first, a playing colour and "Playing..." once prepared, and an error colour
     * with the code on failure. The error text stays until the overlay is tapped.
     */
    private fun playSample(fileName: String, phraseIndex: Int) {
        try {
            if (isLoadingSample) {
                return
            }
            this.isLoadingSample = true
            this.loadingPhraseIndex = phraseIndex
            loadingText.setText("Loading...")
            loadingOverlay.setBackgroundColor(Color.parseColor("#185CE4"))
            loadingOverlay.setVisibility(View.VISIBLE)
            // Marks the row so the adapter draws it with the loading background. phraseIndex is the
            // list position recorded by getView.
            phrases!![phraseIndex].isLoading = true
            phraseListAdapter!!.notifyDataSetChanged()
            // A new player is made for every sample. The listeners capture phraseIndex, so each
            // one clears the row it started on.
            val mediaPlayer = MediaPlayer()
            audioPlayer = mediaPlayer
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            val headers = HashMap<String, String>()
            headers.put("User-Agent", "Mozilla/5.0")
            val sampleUri =
                Uri.parse("https://audio.example/speaking_thai/" + topicId + "/" + fileName)
            // Calls MediaPlayer.setDataSource(Context, Uri, Map) so the "User-Agent" header in
            // headers is sent with the HTTP request for the sample.
            audioPlayer!!.javaClass.getMethod(
                "setDataSource",
                Context::class.java,
                Uri::class.java,
                MutableMap::class.java
            )
                .invoke(audioPlayer, this, sampleUri, headers)
            // The player passed to the listener is started directly, so playback does not depend
            // on the audioPlayer field.
            audioPlayer!!.setOnPreparedListener { mediaPlayer2 ->
                loadingText.setText("Playing...")
                loadingOverlay.setBackgroundColor(Color.parseColor("#0EBF29"))
                mediaPlayer2.start()
            }
            audioPlayer!!.prepareAsync()
            audioPlayer!!.setOnCompletionListener { mediaPlayer2 ->
                this.isLoadingSample = false
                mediaPlayer2.release()
                // The identity check keeps a listener of an earlier player from clearing a newer
                // one.
                if (audioPlayer === mediaPlayer2) audioPlayer = null
                phrases!![phraseIndex].isLoading = false
                phraseListAdapter!!.notifyDataSetChanged()
                loadingOverlay.setVisibility(View.INVISIBLE)
            }
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterwards. The overlay is left visible with the error text.
            audioPlayer!!.setOnErrorListener { mediaPlayer2, what, extra ->
                this.isLoadingSample = false
                mediaPlayer2.release()
                if (audioPlayer === mediaPlayer2) audioPlayer = null
                phrases!![phraseIndex].isLoading = false
                phraseListAdapter!!.notifyDataSetChanged()
                loadingOverlay.setBackgroundColor(Color.parseColor("#D62E59"))
                loadingOverlay.setVisibility(View.VISIBLE)
                loadingText.setText("Error (Code " + what + ")")
                true
            }
        } catch (exception: Exception) {
            this.isLoadingSample = false
            phrases!![phraseIndex].isLoading = false
            phraseListAdapter!!.notifyDataSetChanged()
            loadingOverlay.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Parses one phrase per line. Trimmed lines starting with "//" and blank lines are skipped. A
     * line with one '|' field becomes a header row. Any other line needs at least 30 fields: the
     * id, the English text, then 28 "key=value" fields read by position, not by key. A phrase line
     * with fewer fields, or a field without '=', throws, and then the whole load returns null.
     */
    private fun loadPhrases(context: Context?, path: String): java.util.ArrayList<SpeakingPhrase>? {
        try {
            val arrayList: java.util.ArrayList<SpeakingPhrase> = java.util.ArrayList<SpeakingPhrase>()
            val open = context!!.getAssets().open(path)
            val bufferedReader = BufferedReader(InputStreamReader(open))
            var readLine = bufferedReader.readLine()
            while (true) {
                if (readLine == null) {
                    bufferedReader.close()
                    open.close()
                    return arrayList
                }
                if (!readLine.trim().startsWith("//") &&
                    readLine.trim().length > 0
                ) {
                    // The pipe is escaped because split takes a regex, where a bare '|' is an
                    // alternation.
                    val split: List<String> = readLine.split("\\|".toRegex())
                    if (split.size > 1) {
                        val wordRecord = WordRecord()
                        val trim = split[0].trim()
                        val trim2 = split[1].trim()
                        // The English field is also the row's phraseText.
                        wordRecord.setEnglish(trim2)
                        wordRecord.setSpanish(
                            split[2].trim().split("=".toRegex())[1].trim())
                        wordRecord.setFrench(
                            split[3].trim().split("=".toRegex())[1].trim())
                        wordRecord.setPortuguese(
                            split[4].trim().split("=".toRegex())[1].trim())
                        wordRecord.setGerman(
                            split[5].trim().split("=".toRegex())[1].trim())
                        wordRecord.setTurkish(
                            split[6].trim().split("=".toRegex())[1].trim())
                        wordRecord.setArabic(
                            split[7].trim().split("=".toRegex())[1].trim())
                        wordRecord.setVietnamese(
                            split[8].trim().split("=".toRegex())[1].trim())
                        wordRecord.setHindi(
                            split[9].trim().split("=".toRegex())[1].trim())
                        wordRecord.setItalian(
                            split[10].trim().split("=".toRegex())[1].trim())
                        wordRecord.setDutch(
                            split[11].trim().split("=".toRegex())[1].trim())
                        wordRecord.setIndonesian(
                            split[12].trim().split("=".toRegex())[1].trim())
                        wordRecord.setJapanese(
                            split[13].trim().split("=".toRegex())[1].trim())
                        wordRecord.setRussian(
                            split[14].trim().split("=".toRegex())[1].trim())
                        wordRecord.setKorean(
                            split[15].trim().split("=".toRegex())[1].trim())
                        wordRecord.setSwedish(
                            split[16].trim().split("=".toRegex())[1].trim())
                        wordRecord.setFinnish(
                            split[17].trim().split("=".toRegex())[1].trim())
                        wordRecord.setRomanian(
                            split[18].trim().split("=".toRegex())[1].trim())
                        // Field 19 is the Thai text, which is what the row title and the detail
                        // panel show.
                        wordRecord.setThai(
                            split[19].trim().split("=".toRegex())[1].trim())
                        wordRecord.setBengali(
                            split[20].trim().split("=".toRegex())[1].trim())
                        wordRecord.setMalay(
                            split[21].trim().split("=".toRegex())[1].trim())
                        wordRecord.setNorwegian(
                            split[22].trim().split("=".toRegex())[1].trim())
                        wordRecord.setCzech(
                            split[23].trim().split("=".toRegex())[1].trim())
                        wordRecord.setGreek(
                            split[24].trim().split("=".toRegex())[1].trim())
                        wordRecord.setDanish(
                            split[25].trim().split("=".toRegex())[1].trim())
                        wordRecord.setUkrainian(
                            split[26].trim().split("=".toRegex())[1].trim())
                        wordRecord.setHungarian(
                            split[27].trim().split("=".toRegex())[1].trim())
                        wordRecord.setPolish(
                            split[28].trim().split("=".toRegex())[1].trim())
                        wordRecord.setChinese(
                            split[29].trim().split("=".toRegex())[1].trim())
                        // A phrase row gets its id, its English text and the filled record.
                        arrayList.add(SpeakingPhrase(trim, trim2, wordRecord))
                    } else {
                        // A header row gets the empty id, which is how the adapter and
                        // showPhraseDetail tell it apart, and has no record.
                        arrayList.add(SpeakingPhrase("", readLine.trim(), null))
                    }
                }
                readLine = bufferedReader.readLine()
            }
        } catch (_: Exception) {
            return null
        }
    }

    /**
     * Without the microphone permission it asks again and returns with isRecording still false, so
     * the next tap retries. Exceptions from the recorder reach onClick.
     */
    private fun startRecording() {
        if (!ContentLoader.hasPermissions(this, "android.permission.RECORD_AUDIO")) {
            requestRecordPermission()
            return
        }
        val mediaRecorder = MediaRecorder()
        // The THREE_GPP format and AAC encoder match the ".3gp" name. Source, format and encoder
        // are set in this order, before setOutputFile and prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // Creates the speaking_rec folder if it is missing, so setOutputFile has a directory to
        // write into.
        File(getExternalFilesDir(null), "speaking_rec").mkdirs()
        mediaRecorder.setOutputFile(
            getExternalFilesDir(null)!!
                .getAbsolutePath() + "/speaking_rec/" + topicId + "_" + selectedPhrase!!.phraseId + ".3gp"
        )
        try {
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            mediaRecorder.release()
            throw e
        }
        // The recorder is stored, and isRecording set, only after start succeeds. If prepare or
        // start throws, the recorder is released, the exception reaches the caller's catch and
        // neither field changes.
        audioRecorder = mediaRecorder
        this.isRecording = true
        recordButton.setImageResource(DrawableRes.recording)
    }

    /**
     * Called from onClick only while isRecording is true. The caller then resets the flags and
     * icons.
     */
    private fun stopRecording() {
        // The field is nulled after release so a later stop or onDestroy does not touch a released
        // recorder. A stop that throws still releases it.
        try {
            if (audioRecorder != null) {
                audioRecorder!!.stop()
            }
        } finally {
            if (audioRecorder != null) {
                audioRecorder!!.release()
            }
            audioRecorder = null
        }
    }

    /**
     * Uses request code 1. No result is awaited here, since startRecording checks the permission
     * again on each tap.
     */
    private fun requestRecordPermission() {
        val requestAudioPermission = "android.permission.RECORD_AUDIO"

        if (!ContentLoader.hasPermissions(this@SpeakingPhrasesForm, requestAudioPermission)) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(requestAudioPermission),
                1
            )
        }

    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private class ContentViewHolder {

        var titleText: TextView? = null
        var subtitleText: TextView? = null
        var headerText: TextView? = null
        var container: RelativeLayout? = null
    }

    /**
     * An empty phraseId marks a header row. isLoading selects the loading background, and index is
     * the list position, -1 until getView draws the row.
     */
    private class SpeakingPhrase(
        val phraseId: String,
        val phraseText: String,
        val phraseData: WordRecord?
    ) {
        var isLoading: Boolean = false
        var index: Int = -1

    }

    private inner class ContentAdapter(
        context: Context,
        resourceId: Int,
        private val items: java.util.ArrayList<SpeakingPhrase>
    ) : ArrayAdapter<SpeakingPhrase>(context, resourceId, items) {

        /**
         * Rows are recycled. The click listener is attached once, when a row is inflated, and each
         * bind resets visibility, tag, texts and background, so nothing carries over from the
         * row's previous phrase.
         */
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            var view = view
            val viewHolder: ContentViewHolder
            if (view == null) {
                view =
                    (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                        ResourceIdsSecondary.speakingPhraseItem,
                        null
                    )
                viewHolder = ContentViewHolder()
                viewHolder.titleText = view!!.findViewById<TextView>(ResourceIdsPrimary.txtPhrase)
                viewHolder.subtitleText = view.findViewById<TextView>(ResourceIdsPrimary.txtTranslation)
                viewHolder.headerText = view.findViewById<TextView>(ResourceIdsPrimary.txtHeader)
                viewHolder.container = view.findViewById<RelativeLayout>(ResourceIdsPrimary.relPhrase)
                viewHolder.container?.setOnClickListener(itemClickListener)
                view.setTag(viewHolder)
            } else {
                viewHolder = view.getTag() as ContentViewHolder
            }
            val phraseRecord: SpeakingPhrase = items[i]
            // Written on every bind, so the index that playSample later receives matches this list
            // position.
            phraseRecord.index = i
            if (phraseRecord.phraseId != "") {
                viewHolder.container!!.setVisibility(View.VISIBLE)
                viewHolder.headerText!!.setVisibility(View.INVISIBLE)
                // The tag is read back by showPhraseDetail when the row is tapped.
                viewHolder.container!!.setTag(phraseRecord)
                viewHolder.titleText?.setText(phraseRecord.phraseData?.getThai())
                var translation =
                    getPhraseTranslation(language, phraseRecord.phraseData)
                viewHolder.subtitleText?.setText(translation)
                viewHolder.subtitleText?.setVisibility(View.VISIBLE)
                // Empty translations, including those for "th" and for unknown languages, hide the
                // subtitle (GONE) so it takes no space.
                if (translation == "") {
                    viewHolder.subtitleText?.setVisibility(View.GONE)
                }

                // The plain background is set first so a recycled row that was loading does not
                // keep the highlight.
                viewHolder.container?.setBackgroundResource(DrawableRes.phraseBackground)
                if (phraseRecord.isLoading) {
                    viewHolder.container?.setBackgroundResource(DrawableRes.phraseBackgroundLoading)
                }
            } else {
                // Header rows hide the tappable container, which keeps showPhraseDetail from
                // receiving a row without a record.
                viewHolder.container?.setVisibility(View.INVISIBLE)
                viewHolder.headerText!!.setVisibility(View.VISIBLE)
                viewHolder.headerText!!.setText(phraseRecord.phraseText)
            }
            return view
        }
    }

    /**
     * One listener shared by all phrase rows. It passes the tapped container, whose tag holds the
     * phrase.
     */
    private val itemClickListener: View.OnClickListener =
        View.OnClickListener { view -> showPhraseDetail(view) }


    /**
     * Fills the panel for the tapped phrase and sets selectedPhrase, which the detail buttons in
     * onClick dereference.
     */
    private fun showPhraseDetail(view: View) {
        selectedPhrase = view.getTag() as SpeakingPhrase
        phraseTextView.setText(selectedPhrase!!.phraseData!!.getThai())
        val recordingPath =
            getExternalFilesDir(null)!!
                .getAbsolutePath() + "/speaking_rec/" + topicId + "_" + selectedPhrase!!.phraseId + ".3gp"
        if (!File(recordingPath).exists()) {
            playRecordingButton.setImageResource(DrawableRes.noRecording)
        } else {
            playRecordingButton.setImageResource(DrawableRes.playRecording)
        }
        // A newly chosen phrase starts with playback inactive: a recording of the previous phrase
        // stops. The icon above shows whether a recording file exists.
        recordingPlayer?.release()
        recordingPlayer = null
        this.isRecordingPlaying = false
        // A panel that is already showing only has its content replaced, with no new animation.
        if (detailView.getVisibility() == View.INVISIBLE) {
            val bounceIn =
                YoYo.with(Techniques.BounceInUp)
                    .pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(400L)
                    .repeat(0)
                    .onStart { animator: Animator -> showDetailOnBounceStart(animator) }
            bounceIn.playOn(detailView)
        }
    }


}
