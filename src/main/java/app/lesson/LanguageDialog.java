/*
 * Builds a one-list dialog from the fixed LANGUAGES table; a row's position is also its index in
 * that table, so the saved id always matches the tapped name.
 */
package app.lesson;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.topics.UserPrefs;

/** Lists the app's languages; a tap saves the language (UserPrefs.setLanguage) and closes. */
public class LanguageDialog extends Dialog {
	private static final Language[] LANGUAGES = {new Language("en", "English"), new Language("th", "ไทย (Thai)")};

	public LanguageDialog(Context context) {
		super(context);
		setTitle("Language");
		ArrayList<String> names = new ArrayList<>();
		for (Language language : LANGUAGES) names.add(language.getLangName());
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener((parent, view, position, id) -> {
			// Rows were added in array order, so tapping row 1 saves the id "th"; reordering
			// LANGUAGES changes which id each row saves.
			UserPrefs.setLanguage(context, LANGUAGES[position].getLangId());
			dismiss();
		});
		setContentView(list);
	}
}
