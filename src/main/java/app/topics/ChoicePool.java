/*
 * Builds a shuffled list of choices that always contains a given answer. A build method must run
 * first: it replaces the choices list and stores the answer, and until then getChoices and
 * getAnswer return null. buildDistinctChoices skips items whose word matches the answer and pads
 * up to the requested length. buildShuffledChoices takes items as they come and also clears the
 * ready flag, which callers otherwise set through setReady.
 */
package app.topics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import kotlin.text.StringsKt;

public final class ChoicePool {

	private ArrayList<WordItem> choices;
	private boolean ready;
	private WordItem answer;

	public ChoicePool() {}

	public final ArrayList<WordItem> getChoices() {
		return this.choices;
	}

	public final boolean isReady() {
		return this.ready;
	}

	public final WordItem getAnswer() {
		return this.answer;
	}

	/**
	 * Takes items in order, skipping any whose word equals the answer's ignoring case, until
	 * length - 1 are taken, then adds the answer. Example: with length 4, words cat, Dog, CAT,
	 * bird, fish and answer cat, the result is Dog, bird, fish plus cat. A null answer throws once
	 * the first item is checked, or at the final add when items is empty.
	 */
	public final void buildDistinctChoices(int length, ArrayList items, WordItem answer) {
		this.choices = new ArrayList<>();
		this.answer = answer;
		Objects.requireNonNull(items);
		int end = items.size();
		int index = 0;
		int iCount = 0;
		while (index < end) {
			String itemWord = ((WordItem) items.get(index)).getWord().toLowerCase(Locale.ROOT);
			Objects.requireNonNull(answer);
			String answerWord = answer.getWord().toLowerCase(Locale.ROOT);
			if (!StringsKt.equals(itemWord, answerWord, true)) {
				this.choices.add((WordItem) items.get(index));
				iCount += 1;
			}
			if (iCount >= length - 1) {
				break;
			}
			index += 1;
		}
		Objects.requireNonNull(this.answer);
		this.choices.add(this.answer);
		// This is reached only when items ran out early. With items cat, dog and length 4, the
		// choices are dog and cat, and two more copies of the answer follow.
		if (this.choices.size() < length) {
			int remaining = length - this.choices.size();
			int index2 = 0;
			// pad the remaining slots with the answer
			while (index2 < remaining) {
				this.choices.add(this.answer);
				index2 += 1;
			}
		}
		Collections.shuffle(this.choices);
	}

	/**
	 * Takes the first length - 1 items without comparing them to the answer, so the answer can
	 * appear twice. No padding is added, so an empty items list yields only the answer.
	 */
	public final void buildShuffledChoices(int length, ArrayList items, WordItem answer) {
		this.choices = new ArrayList<>();
		this.answer = answer;
		Objects.requireNonNull(items);
		int end = items.size();
		int index = 0;
		int iCount = 0;
		while (index < end) {
			this.choices.add((WordItem) items.get(index));
			iCount += 1;
			if (iCount >= length - 1) {
				break;
			}
			index += 1;
		}
		Objects.requireNonNull(this.answer);
		this.choices.add(this.answer);
		Collections.shuffle(this.choices);
		this.ready = false;
	}

	public final void setReady(boolean ready) {
		this.ready = ready;
	}
}
