package app.topics;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;

import com.google.android.gms.ads.AdSize;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Content, database, media and score helpers shared by the screens. Words come from
 * assets/topics/&lt;Topic&gt;.txt, one word a line: word, English, Thai, image name, tab separated.
 */
public final class ContentLoader {
	private static final String PREFS = "content_state";
	private static final Random random = new Random();
	private static LearningDatabase state;
	private static int points;

	private ContentLoader() {
	}

	// ---- database ----

	/** Opens filesDir/data.db, copying the shipped files/data.db there first when it is missing. */
	public static LearningDatabase initDatabase(Context context) {
		File file = new File(context.getFilesDir(), LearningDatabase.companion.getDatabaseName());
		if (state == null || !state.getDatabaseName().equals(file.getPath())) {
			points = context.getSharedPreferences(PREFS, 0).getInt("points", 0);
			if (!file.exists()) {
				try (InputStream in = context.getAssets().open("files/" + file.getName());
						OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
				} catch (IOException ignored) {
				}
			}
			state = new LearningDatabase(context.getApplicationContext(), file.getPath(), null, 1);
			state.createStickersTable();
			state.createStickersV2Table();
		}
		return state;
	}

	public static LearningDatabase getState() {
		return state;
	}

	// ---- the points counter the games add to ----

	public static int getSelectedIndex() {
		return points;
	}

	public static void setSelectedIndex(int value) {
		points = value;
	}

	public static void saveProgress(Context context) {
		context.getSharedPreferences(PREFS, 0).edit().putInt("points", points).apply();
	}

	// ---- topics and words ----

	public static String getTopicFileName(String topic) {
		return "topics/" + topic + ".txt";
	}

	/** The words of a topic; a topic containing "-" gives every topic's words. */
	public static ArrayList<WordItem> wordsForTopic(Context context, String topic) {
		ArrayList<WordItem> words = new ArrayList<>();
		for (Topic t : Topic.values()) {
			if (!topic.contains("-") && !t.name().equals(topic)) continue;
			for (String line : readLines(context, getTopicFileName(t.name()))) {
				String[] f = line.split("\t");
				WordItem item = new WordItem(context, f[0], f[1], f[3], f[3]);
				item.setGender(f[2]);
				item.setTopic(t.name());
				words.add(item);
			}
		}
		return words;
	}

	public static String getTopicNameForLanguage(Topic topic, String language) {
		return "th".equals(language) ? topic.getSubtitle() : topic.getTitle();
	}

	public static int countDataLines(Context context, String fileName) {
		return readLines(context, fileName).size();
	}

	public static int countTopicLines(Context context, String topic) {
		return wordsForTopic(context, topic).size();
	}

	public static int countCategoriesByValue(int category) {
		int count = 0;
		for (Topic t : Topic.values()) if (t.getCategory() == category) count++;
		return count;
	}

	/** How many games record the topic's words (the game codes of getProgressByGame). */
	public static int getTopicSize(String topic) {
		return 12;
	}

	/** A word from another topic than the given one (or the first choice's), not among the choices. */
	public static WordItem pickOtherWord(Context context, String topic, ArrayList<WordItem> choices) {
		String own = topic.contains("-") ? choices.get(0).getTopic() : topic;
		ArrayList<WordItem> others = new ArrayList<>();
		for (WordItem w : wordsForTopic(context, "-")) {
			boolean chosen = false;
			for (WordItem c : choices) chosen |= c.getWord().equals(w.getWord());
			if (!chosen && !w.getTopic().equals(own)) others.add(w);
		}
		return others.isEmpty() ? null : others.get(random.nextInt(others.size()));
	}

	public static boolean isCorrectAnswer(String answer, String expected) {
		return answer.trim().equalsIgnoreCase(expected.trim());
	}

	// ---- assets ----

	public static String readAssetText(Context context, String fileName) {
		return String.join("\n", readLines(context, fileName));
	}

	private static List<String> readLines(Context context, String fileName) {
		ArrayList<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null; ) {
				if (!line.trim().isEmpty()) lines.add(line);
			}
		} catch (IOException ignored) {
		}
		return lines;
	}

	/** Shows a drawable id, a vocab image name (images/vocab/&lt;name&gt;.png) or an asset path. */
	public static void loadImage(Context context, ImageView view, Object image, int width, int height) {
		if (image instanceof Integer) {
			view.setImageResource((Integer) image);
			return;
		}
		String path = image.toString().contains("/") ? image.toString() : "images/vocab/" + image + ".png";
		try (InputStream in = context.getAssets().open(path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
		} catch (Exception ignored) {
		}
	}

	public static int getStickerResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static String padNumber3Digits(int number) {
		return String.format(Locale.ROOT, "%03d", number);
	}

	/** The name of set 2's sticker n (1..45), its picture images/stickers/&lt;name&gt;.png. */
	public static String getPictureName(int n) {
		return String.format(Locale.ROOT, "s2_%02d", n);
	}

	/** The name of set 3's sticker n (1..18). */
	public static String getSpriteName(int n) {
		return String.format(Locale.ROOT, "s3_%02d", n);
	}

	/** A random number from min to max, both included. */
	public static int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	// ---- sound ----

	/** Starts a player made by MediaPlayer.create and releases it when it ends. */
	public static void setPlayerCallbacks(MediaPlayer player) {
		if (player == null) return;
		player.setOnCompletionListener(MediaPlayer::release);
		player.start();
	}

	/** Plays assets/audio/&lt;name&gt;.mp3; false when it can't be played. */
	public static boolean playAudioAsset(Context context, String name, MediaPlayer player) {
		try (AssetFileDescriptor fd = context.getAssets().openFd("audio/" + name + ".mp3")) {
			player.reset();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.prepare();
			player.start();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Plays the word's recording, or speaks its Thai text when it has none. */
	public static void playOrSpeak(Context context, WordItem word, Object unused, MediaPlayer player) {
		if (playAudioAsset(context, word.getAudioName(), player)) return;
		TextToSpeech[] tts = new TextToSpeech[1];
		tts[0] = new TextToSpeech(context.getApplicationContext(), status -> {
			if (status != TextToSpeech.SUCCESS) return;
			tts[0].setLanguage(new Locale("th"));
			tts[0].speak(word.getGender(), TextToSpeech.QUEUE_FLUSH, null, word.getWord());
		});
	}

	// ---- ads ----

	public static AdSize getAdaptiveBannerSize(Context context) {
		android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int widthDp = (int) (metrics.widthPixels / metrics.density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp);
	}

	// ---- topic games ----

	/** "Continue" in the app language (English unless Thai). */
	public static String localizedContinue(String language) {
		return "th".equals(language) ? "ดำเนินการต่อ" : "Continue";
	}

	public static String localizedOpenGift(String language) {
		return "th".equals(language) ? "เปิดของขวัญ" : "Open gift";
	}

	/** Bursts confetti from the centre of the anchor view. */
	public static void launchKonfettiFromView(nl.dionsegijn.konfetti.xml.KonfettiView konfetti, android.view.View anchor) {
		int[] at = new int[2], base = new int[2];
		anchor.getLocationInWindow(at);
		konfetti.getLocationInWindow(base);
		konfetti.start(new nl.dionsegijn.konfetti.core.PartyFactory(
				new nl.dionsegijn.konfetti.core.emitter.Emitter(300, java.util.concurrent.TimeUnit.MILLISECONDS).max(60)).spread(360)
				.position(new nl.dionsegijn.konfetti.core.Position.Absolute(at[0] - base[0] + anchor.getWidth() / 2f, at[1] - base[1] + anchor.getHeight() / 2f))
				.build());
	}

	public static com.daimajia.androidanimations.library.Techniques getBounceInLeft() {
		return com.daimajia.androidanimations.library.Techniques.BounceInLeft;
	}

	public static com.daimajia.androidanimations.library.Techniques getBounceInRight() {
		return com.daimajia.androidanimations.library.Techniques.BounceInRight;
	}

	public static int dpToPx(float dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Rounds the view's corners (top-left, top-right, bottom-right, bottom-left), keeping its colour. */
	public static void applyRoundedBackground(android.view.View view, float tl, float tr, float br, float bl) {
		int color = view.getBackground() instanceof android.graphics.drawable.ColorDrawable
				? ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor() : android.graphics.Color.TRANSPARENT;
		android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadii(new float[] {tl, tl, tr, tr, br, br, bl, bl});
		view.setBackground(shape);
	}

	public static void applyRoundedColorBackground(android.view.View view, float tl, float tr, float br, float bl, String color) {
		view.setBackgroundColor(android.graphics.Color.parseColor(color));
		applyRoundedBackground(view, tl, tr, br, bl);
	}

	/** A rounded background of the colour with a thin grey outline. */
	public static void applyStrokedBackground(android.view.View view, float radius, String color) {
		android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
		shape.setColor(android.graphics.Color.parseColor(color));
		shape.setCornerRadius(radius);
		shape.setStroke(3, android.graphics.Color.LTGRAY);
		view.setBackground(shape);
	}

	/** The words not yet solved (stored words, by key) first, then the solved ones. */
	public static ArrayList<WordItem> mergeWords(List<?> stored, List<WordItem> words) {
		ArrayList<WordItem> merged = new ArrayList<>(), solved = new ArrayList<>();
		for (WordItem word : words) (stored.contains(word.getWord().toLowerCase(Locale.ROOT)) ? solved : merged).add(word);
		merged.addAll(solved);
		return merged;
	}

	public static void animateView(android.view.View view) {
		com.daimajia.androidanimations.library.YoYo.with(com.daimajia.androidanimations.library.Techniques.Tada).duration(800).playOn(view);
	}

	/** Shows the word's picture in a dialog. */
	public static void showImageDialog(Context context, WordItem word) {
		ImageView image = new ImageView(context);
		loadImage(context, image, word.getImageName(), 400, 400);
		new android.app.AlertDialog.Builder(context).setView(image).setPositiveButton("OK", null).show();
	}

	// ---- leaderboards and speaking ----

	// ---- ABC course ----

	// ---- course games ----

	// ---- vocab course ----

	/** A dialog with a title, a message and the buttons btnTryNext and btnGoBack. */
	public static android.app.Dialog showMessageDialog(Context context, String title, String message, int heightDp) {
		android.app.Dialog dialog = new android.app.Dialog(context);
		dialog.setContentView(com.ixtebex.thaiforkid.R.layout.message_dialog);
		((android.widget.TextView) dialog.findViewById(com.ixtebex.thaiforkid.R.id.txtDialogTitle)).setText(title);
		((android.widget.TextView) dialog.findViewById(com.ixtebex.thaiforkid.R.id.txtDialogMessage)).setText(message);
		dialog.show();
		return dialog;
	}

	// ---- topic screen games ----

	/**
	 * The texts of the keys, in key order, from a localization file: a header line "key, en, th,
	 * ..." (tab separated) naming each column's language, then one line a key. A language without
	 * a column reads English; a key without a line reads itself.
	 */
	public static List<String> loadLocalizedStrings(Context context, String path, String language, List<String> keys) {
		List<String> lines = readLines(context, path);
		List<String> header = java.util.Arrays.asList(lines.get(0).split("\t"));
		int column = header.contains(language) ? header.indexOf(language) : header.indexOf("en");
		ArrayList<String> texts = new ArrayList<>();
		for (String key : keys) {
			String text = key;
			for (String line : lines) {
				String[] f = line.split("\t");
				if (f[0].equals(key) && f.length > column) text = f[column];
			}
			texts.add(text);
		}
		return texts;
	}

	// ---- home screen ----
}
