/*
 * Lists seven lesson entries through ActionListAdapter and, on a tap, builds an Intent for the
 * chosen game and starts it. lessonIntent shuffles the Topic names again on every tap, so each
 * launch draws different topics. The ActionType decides both the target activity and the extras
 * sent with it. The back button just finishes the activity.
 */
package com.ixtebex.thaiforkid.funnyui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import app.lesson.ActionItem
import app.lesson.ActionListAdapter
import app.lesson.ActionType
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.Topic
import com.ixtebex.thaiforkid.R

/** More lessons: games over words from any topic; an item opens its game with the extras that game reads. */
class CuteLessonsForm : EdgeToEdgeActivity() {

    /**
     * The click listener indexes straight into this list with the row position, so rows must stay
     * in this order.
     */
    private val items = listOf(
        ActionItem(ActionType.MATCH_HALVES, R.drawable.lesson_compound, "Compound words", "Put two words together"),
        ActionItem(ActionType.ONEPIC1WORD, R.drawable.lesson_word_game, "One picture, one word", "Write the word"),
        ActionItem(ActionType.WORD_SORT, R.drawable.lesson_sort, "Sort the words", "Put each word in its topic"),
        ActionItem(ActionType.WORD_SEARCH_WORD_EASY, R.drawable.lesson_search, "Word search", "Find the words, 9x9"),
        ActionItem(ActionType.WORD_SEARCH_WORD_MEDIUM, R.drawable.lesson_search, "Word search", "Find the words, 12x12"),
        ActionItem(ActionType.WORD_SEARCH_PIC_EASY, R.drawable.lesson_search, "Picture search", "Find the pictured words, 9x9"),
        ActionItem(ActionType.WORD_SEARCH_PIC_MEDIUM, R.drawable.lesson_search, "Picture search", "Find the pictured words, 12x12")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cute_lessons_form)
        val list = findViewById<ListView>(R.id.lessonList)
        list.adapter = ActionListAdapter(this, items)
        list.setOnItemClickListener { _, _, position, _ -> startActivity(lessonIntent(items[position].actionId)) }
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
    }

    private fun lessonIntent(action: ActionType): Intent {
        // For ONEPIC1WORD, first picks the first shuffled topic that has at least one word of 9
        // letters or fewer, and it throws NoSuchElementException if no topic qualifies.
        val topics = Topic.values().map { it.name }.shuffled()
        return when (action) {
            ActionType.MATCH_HALVES -> Intent(this, CompoundWordForm::class.java)
            // WordGameForm plays only words of at most 9 letters without an inner space or hyphen.
            ActionType.ONEPIC1WORD -> Intent(this, WordGameForm::class.java).putExtra("Topic", topics.first { topic ->
                ContentLoader.wordsForTopic(this, topic).any { it.word.length <= 9 && it.word.indexOf(" ") <= 0 && it.word.indexOf("-") <= 0 } })
            // WORD_SORT takes the first three shuffled names, which are distinct. Every other
            // action falls to the else branch as a word search: a name ending in EASY gives level
            // 1, any other gives 2, and a name containing PIC searches by picture. For example,
            // WORD_SEARCH_PIC_MEDIUM gives level 2 and "pic".
            ActionType.WORD_SORT -> Intent(this, SortForm::class.java).putExtra("sort_type", "TOPIC")
                .putExtra("topic1", topics[0]).putExtra("topic2", topics[1]).putExtra("topic3", topics[2])
            else -> Intent(this, WordSearchForm::class.java).putExtra("Topic", topics[0])
                .putExtra("level_game", if (action.name.endsWith("EASY")) 1 else 2)
                .putExtra("search_by", if (action.name.contains("PIC")) "pic" else "word")
        }
    }
}
