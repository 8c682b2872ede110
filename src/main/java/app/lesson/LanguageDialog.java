package app.lesson;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.topics.UserPrefs;

/** Picks the language of the texts (English or Thai, the languages the content holds); the choice goes to UserPrefs. */
public class LanguageDialog extends Dialog {
	static final String[] CODES = {"en", "th"};
	static final String[] NAMES = {"English", "Thai"};

	public LanguageDialog(Context context) {
		super(context);
		setTitle("Language");
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, NAMES));
		list.setOnItemClickListener((parent, view, position, id) -> {
			UserPrefs.setLanguage(context, CODES[position]);
			dismiss();
		});
		setContentView(list);
	}
}
