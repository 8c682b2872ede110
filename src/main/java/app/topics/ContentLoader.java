package app.topics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdSize;
import com.ixtebex.thaiforkid.R;
import com.ixtebex.thaiforkid.funnyui.VocabMapForm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.Position;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.xml.KonfettiView;

/**
 * Content, database, media and score helpers shared by the screens. Words come from
 * assets/topics/&lt;Topic&gt;.txt, one word a line: word, English, Thai, image name, tab separated.
 */
public final class ContentLoader {
	private static final String PREFS = "content_state";
	private static final Random random = new Random();
	private static LearningDatabase database;
	private static int points;

	private ContentLoader() {
	}

	// ---- database ----

	/** Opens filesDir/data.db, copying the shipped files/data.db there first when it is missing. */
	public static LearningDatabase initDatabase(Context context) {
		File file = new File(context.getFilesDir(), LearningDatabase.companion.getDatabaseName());
		if (database == null || !database.getDatabaseName().equals(file.getPath())) {
			points = context.getSharedPreferences(PREFS, 0).getInt("points", 0);
			if (!file.exists()) {
				try (InputStream in = context.getAssets().open("files/" + file.getName());
						OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
				} catch (IOException ignored) {
				}
			}
			if (database != null) database.close();
			database = new LearningDatabase(context.getApplicationContext(), file.getPath(), null, 1);
			database.createStickersTable();
			database.createStickersV2Table();
		}
		return database;
	}

	public static LearningDatabase getDatabase() {
		return database;
	}

	// ---- the points counter the games add to ----

	public static int getPoints() {
		return points;
	}

	public static void setPoints(int value) {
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
				item.setThai(f[2]);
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
		return playAudio(context, name, "audio", player);
	}

	/** Plays the word's recording, or speaks its Thai text when it has none. */
	public static void playOrSpeak(Context context, WordItem word, Object unused, MediaPlayer player) {
		if (playAudioAsset(context, word.getAudioName(), player)) return;
		TextToSpeech[] tts = new TextToSpeech[1];
		tts[0] = new TextToSpeech(context.getApplicationContext(), status -> {
			if (status != TextToSpeech.SUCCESS) return;
			tts[0].setLanguage(new Locale("th"));
			tts[0].speak(word.getThai(), TextToSpeech.QUEUE_FLUSH, null, word.getWord());
		});
	}

	// ---- ads ----

	public static AdSize getAdaptiveBannerSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int widthDp = (int) (metrics.widthPixels / metrics.density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp);
	}

	// ---- topic games ----

	public static int parseIntOrZero(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** assets/data/compound_words.txt: word, picture, sound, then pairs of part word and picture (the two parts first). */
	public static ArrayList<app.lesson.CompoundWord> loadCompoundWords(Context context) {
		ArrayList<app.lesson.CompoundWord> list = new ArrayList<>();
		for (String line : readLines(context, "data/compound_words.txt")) {
			String[] f = line.split("\t");
			ArrayList<app.lesson.WordItem> parts = new ArrayList<>();
			for (int i = 3; i + 1 < f.length; i += 2) parts.add(new app.lesson.WordItem(f[i], f[i + 1], f[i + 1]));
			list.add(new app.lesson.CompoundWord(f[0], f[1], f[2], parts));
		}
		return list;
	}

	/** "Continue" in the app language (English unless Thai). */
	public static String localizedContinue(String language) {
		return "th".equals(language) ? "ดำเนินการต่อ" : "Continue";
	}

	public static String localizedOpenGift(String language) {
		return "th".equals(language) ? "เปิดของขวัญ" : "Open gift";
	}

	/** Bursts confetti from the centre of the anchor view. */
	public static void launchKonfettiFromView(KonfettiView konfetti, View anchor) {
		int[] at = new int[2], base = new int[2];
		anchor.getLocationInWindow(at);
		konfetti.getLocationInWindow(base);
		konfetti.start(new PartyFactory(
				new Emitter(300, TimeUnit.MILLISECONDS).max(60)).spread(360)
				.position(new Position.Absolute(at[0] - base[0] + anchor.getWidth() / 2f, at[1] - base[1] + anchor.getHeight() / 2f))
				.build());
	}

	public static Techniques getBounceInLeft() {
		return Techniques.BounceInLeft;
	}

	public static Techniques getBounceInRight() {
		return Techniques.BounceInRight;
	}

	public static void animateView(View view) {
		YoYo.with(Techniques.Tada).duration(800).playOn(view);
	}

	/** Shows the word's picture in a dialog. */
	public static void showImageDialog(Context context, WordItem word) {
		ImageView image = new ImageView(context);
		loadImage(context, image, word.getImageName(), 400, 400);
		new AlertDialog.Builder(context).setView(image).setPositiveButton("OK", null).show();
	}

	/** The audio name of the topic's category, e.g. "category_1". */
	public static String topicCategory(String topic) {
		return "category_" + Topic.valueOf(topic).getCategory();
	}

	/** The topic's large picture under images/large_images/. */
	public static String topicImageFile(String topic) {
		return Topic.valueOf(topic).getKey() + ".png";
	}

	public static void applyRoundedColorBackground(View view, float tl, float tr, float br, float bl, String color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.parseColor(color));
		shape.setCornerRadii(new float[] {tl, tl, tr, tr, br, br, bl, bl});
		view.setBackground(shape);
	}

	/** A rounded background of the colour with a thin grey outline. */
	public static void applyStrokedBackground(View view, float radius, String color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.parseColor(color));
		shape.setCornerRadius(radius);
		shape.setStroke(3, Color.LTGRAY);
		view.setBackground(shape);
	}

	public static int dipToPixels(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	// ---- leaderboards and speaking ----

	/** The asset base name (images/avatars/&lt;key&gt;.png) of a stored avatar value: its file name without folder or ".png". */
	public static String toAvatarKey(String avatar) {
		String name = avatar.substring(avatar.lastIndexOf('/') + 1).trim();
		return name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
	}

	public static boolean hasPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ---- ABC course ----

	/** The vowels or consonants of assets/letters/letters.txt: kind, letter, spelling, audio id. */
	public static ArrayList<app.lesson.LetterSpelling> loadCharacters(Context context, boolean vowels) {
		ArrayList<app.lesson.LetterSpelling> letters = new ArrayList<>();
		for (String line : readLines(context, "letters/letters.txt")) {
			String[] f = line.split("\t");
			if (f[0].equals("vowel") == vowels) letters.add(new app.lesson.LetterSpelling(f[1], f[2], f[3]));
		}
		return letters;
	}

	/** Words of assets/letters/&lt;fileName&gt;, lines as in the topic files. */
	public static List<WordItem> loadWordList(Context context, String fileName) {
		ArrayList<WordItem> words = new ArrayList<>();
		for (String line : readLines(context, "letters/" + fileName)) {
			String[] f = line.split("\t");
			WordItem item = new WordItem(context, f[0], f[1], f[3], f[3]);
			item.setThai(f[2]);
			words.add(item);
		}
		return words;
	}

	public static String toNormalizedLowerCase(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
	}

	/** The texts of the keys from a file of "key \t English \t Thai" lines, the defaults where missing. */
	public static List<String> loadTranslationsWithDefaults(Context context, String fileName, String language,
			List<String> keys, List<String> defaults) {
		ArrayList<String> values = new ArrayList<>(defaults);
		int column = "th".equals(language) ? 2 : 1;
		for (String line : readLines(context, fileName)) {
			String[] f = line.split("\t");
			int at = keys.indexOf(f[0]);
			if (at >= 0 && f.length > column) values.set(at, f[column]);
		}
		return values;
	}

	/** A burst of confetti from the top middle of a KonfettiView. */
	public static Party defaultChartConfig() {
		return new PartyFactory(new Emitter(
				300, TimeUnit.MILLISECONDS).max(80)).spread(360).position(0.5, 0.3).build();
	}

	// ---- course games ----

	/**
	 * Lays two face-down cards of each of the first count/2 words, shuffled, in rows of three into
	 * the grid; tapping a card hands it to onTap. The cards' tags are their words.
	 */
	public static ArrayList<ImageButton> dealPairs(Context context, LinearLayout grid,
			List<WordItem> words, int count, Consumer<ImageButton> onTap) {
		ArrayList<WordItem> deck = new ArrayList<>();
		for (int i = 0; i < count / 2; i++) {
			deck.add(words.get(i));
			deck.add(words.get(i).copy());
		}
		Collections.shuffle(deck);
		grid.removeAllViews();
		ArrayList<ImageButton> cards = new ArrayList<>();
		LinearLayout row = null;
		for (WordItem item : deck) {
			if (cards.size() % 3 == 0) {
				row = new LinearLayout(context);
				grid.addView(row);
			}
			ImageButton card = new ImageButton(context);
			card.setTag(item);
			card.setImageResource(R.drawable.card_back);
			card.setScaleType(ImageView.ScaleType.FIT_CENTER);
			card.setOnClickListener(v -> onTap.accept(card));
			row.addView(card, new LinearLayout.LayoutParams(0, 300, 1f));
			cards.add(card);
		}
		return cards;
	}

	/** The words of vocab course n: the word keys courses/level1.txt (preschool) and then level2.txt list for it. */
	public static ArrayList<WordItem> loadVocabCourse(Context context, int courseId) {
		ArrayList<WordItem> all = wordsForTopic(context, "-");
		ArrayList<WordItem> words = new ArrayList<>();
		for (String file : new String[]{"courses/level1.txt", "courses/level2.txt"}) {
			for (String line : readLines(context, file)) {
				String[] f = line.split("\t");
				if (Integer.parseInt(f[0].trim()) != courseId) continue;
				for (String key : f[1].split(",")) {
					for (WordItem w : all) if (w.getWord().equals(key.trim())) words.add(w);
				}
			}
		}
		return words;
	}

	/** The words not yet learned (stored words, by lowercased key) first, then the learned ones. */
	public static ArrayList<WordItem> mergeWordLists(List<?> learned, List<WordItem> words) {
		ArrayList<WordItem> merged = new ArrayList<>(), done = new ArrayList<>();
		for (WordItem w : words) (learned.contains(w.getWord().toLowerCase(Locale.ROOT)) ? done : merged).add(w);
		merged.addAll(done);
		return merged;
	}

	public static String localizedPass(String language) {
		return "th".equals(language) ? "ผ่านแล้ว" : "PASSED";
	}

	public static String getRetryLabel(String language) {
		return "th".equals(language) ? "ลองอีกครั้ง" : "Try again";
	}

	public static void playTadaAnimation(View view) {
		YoYo.with(Techniques.Tada).duration(1000).playOn(view);
	}

	public static void playBounceAnimation(View view) {
		YoYo.with(Techniques.Bounce).duration(1000).playOn(view);
	}

	public static Techniques getSlideOutLeft() {
		return Techniques.SlideOutLeft;
	}

	public static Techniques getSlideOutRight() {
		return Techniques.SlideOutRight;
	}

	public static float spToPx(float sp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	/** Rounds the view's corners (top-left, top-right, bottom-right, bottom-left), keeping its colour. */
	public static void setCornerRadii(View view, float tl, float tr, float br, float bl) {
		int color = view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : Color.TRANSPARENT;
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		if (view.getBackground() instanceof GradientDrawable) shape.setColor(((GradientDrawable) view.getBackground()).getColor());
		shape.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
		view.setBackground(shape);
	}

	public static void setRoundCorners(View view, float radius) {
		setCornerRadii(view, radius, radius, radius, radius);
	}

	/** A dialog with a message and one button (dialogButton) that closes it. */
	public static Dialog showSingleButtonDialog(Context context, String message, int height) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.single_button_dialog);
		((TextView) dialog.findViewById(R.id.dialogMessage)).setText(message);
		dialog.findViewById(R.id.dialogMessage).setMinimumHeight(height);
		dialog.findViewById(R.id.dialogButton).setOnClickListener(v -> dialog.dismiss());
		dialog.show();
		return dialog;
	}

	// ---- vocab course ----

	/** The lessons of assets/courses/courses.txt (index, picture, Thai, English a line), two a row. */
	public static ArrayList<VocabMapForm.WordItem> readCourseList(Context context) {
		ArrayList<VocabMapForm.WordItem> rows = new ArrayList<>();
		List<String> lines = readLines(context, "courses/courses.txt");
		for (int i = 0; i < lines.size(); i += 2) {
			String[] l = lines.get(i).split("\t");
			String[] r = i + 1 < lines.size() ? lines.get(i + 1).split("\t") : new String[] {"0", "", "_", "_"};
			HashMap<String, String> translation = new HashMap<>();
			translation.put("l_th", l[2]);
			translation.put("l_en", l[3]);
			translation.put("r_th", r[2]);
			translation.put("r_en", r[3]);
			rows.add(new VocabMapForm.WordItem(Integer.parseInt(l[0]), Integer.parseInt(r[0]), l[3], r[3], l[1], r[1],
					(i / 2) % 5, l[2], r[2], translation));
		}
		return rows;
	}

	/** A dialog with a title, a message and the buttons btnTryNext and btnGoBack. */
	public static Dialog showMessageDialog(Context context, String title, String message, int heightDp) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.message_dialog);
		((TextView) dialog.findViewById(R.id.txtDialogTitle)).setText(title);
		((TextView) dialog.findViewById(R.id.txtDialogMessage)).setText(message);
		dialog.show();
		return dialog;
	}

	// ---- home screen ----

	/** Plays assets/&lt;folder&gt;/&lt;name&gt;.mp3 on the player; false when it can't be played. */
	public static boolean playAudio(Context context, String name, String folder, MediaPlayer player) {
		try (AssetFileDescriptor fd = context.getAssets().openFd(folder + "/" + name + ".mp3")) {
			player.reset();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.prepare();
			player.start();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Records the app version the content was last opened with. */
	public static void updateContentVersion(Context context, String version, boolean force) {
		context.getSharedPreferences(PREFS, 0).edit().putString("content_version", version).apply();
	}

	/** The avatar picture name (images/avatars/&lt;key&gt;.png) of the user. */
	public static String getCurrentAvatarKey(Context context) {
		return UserPrefs.getUserAvatar(context);
	}

	/** The lines of filesDir/&lt;name&gt;, or null when it can't be read. */
	public static List<String> readFileFromFilesDir(Context context, String name) {
		try {
			return Files.readAllLines(new File(context.getFilesDir(), name).toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The texts of the keys in the language, from an asset whose first line names the language
	 * columns ("key\ten\tth") and whose other lines are "key\ttext\ttext"; English where the
	 * language has no column or text, the key where the file has no line.
	 */
	public static List<String> loadLocalizedStrings(Context context, String path, String language, List<String> keys) {
		List<String> lines = readLines(context, path);
		List<String> header = lines.isEmpty() ? new ArrayList<>() : Arrays.asList(lines.get(0).split("\t"));
		ArrayList<String> texts = new ArrayList<>();
		for (String key : keys) {
			String text = key;
			for (String line : lines) {
				String[] cells = line.split("\t");
				if (!cells[0].equals(key)) continue;
				int column = header.indexOf(language);
				text = column > 0 && column < cells.length && !cells[column].isEmpty() ? cells[column] : cells[1];
			}
			texts.add(text);
		}
		return texts;
	}

	/** Shows the "new version" dialog (layout update_dialog) and returns its content view, which holds updateBtn. */
	public static View showUpdateDialog(Activity activity, String language) {
		View view = LayoutInflater.from(activity).inflate(R.layout.update_dialog, null);
		((TextView) view.findViewById(R.id.updateText)).setText(loadLocalizedStrings(activity, "localization/home.txt",
				language, Collections.singletonList("update")).get(0));
		new AlertDialog.Builder(activity).setView(view).show();
		return view;
	}
}
