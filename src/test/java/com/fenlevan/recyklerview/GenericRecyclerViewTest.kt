/*
 * Exercises the GenericRecyclerView variants inside a Robolectric activity. Each test builds a
 * list, gives it a row layout, a holder constructor and (except the expandable one) a callback,
 * then show() sets the items and forces a 480×2000 layout so rows are bound. Taps are performClick
 * on row views, and assertions read what the callbacks reported or the holders' selection and
 * collapse state. row() and text() only reach rows that the last layout bound.
 */
package com.fenlevan.recyklerview

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GenericRecyclerViewTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Keeps the last value selectionChanged received, so a test can check whether a row shows
     * itself as selected.
     */
    class TextHolder(view: View) : SelectableGenericViewHolder<String>(view) {
        var shownSelected = false
        override fun loadView(item: String) { (view.findViewById<TextView>(android.R.id.text1)).text = item }
        override fun selectionChanged(selected: Boolean) { shownSelected = selected }
    }

    class ExpandingHolder(view: View) : ExpandableGenericViewHolder<String>(view) {
        /**
         * text2 of simple_list_item_2 is the part that expands, hidden at first so rows start
         * collapsed.
         */
        init {
            expandableView = view.findViewById(android.R.id.text2)
            expandableView!!.visibility = View.GONE
            maxHeight = 40
        }
        override fun loadView(item: String) { (view.findViewById<TextView>(android.R.id.text1)).text = item }
        override fun onCollapse(collapsed: Boolean) {}
    }

    private fun <V : GenericRecyclerView> show(list: V, items: List<String>): V {
        activity.setContentView(list)
        list.setItems(items)
        // Items alone bind no rows here; without this layout pass,
        // findViewHolderForAdapterPosition has nothing to return.
        layOut(list)
        return list
    }

    private fun layOut(list: GenericRecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
    }

    /**
     * Throws if the position has no bound holder, e.g. a row outside the 2000-pixel height laid
     * out.
     */
    private fun row(list: GenericRecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!

    private fun text(list: GenericRecyclerView, position: Int) =
        row(list, position).itemView.findViewById<TextView>(android.R.id.text1).text.toString()

    @Test
    fun noSelectionListShowsItemsReportsTheTappedOneAndAppendsPages() {
        val tapped = mutableListOf<String>()
        val list = NoSelectionGenericRecyclerView(activity)
        list.setAdapter(android.R.layout.simple_list_item_1, ::TextHolder) { item: String -> tapped.add(item) }
        show(list, listOf("a", "b"))
        assertEquals("b", text(list, 1))
        row(list, 1).itemView.performClick()
        assertEquals(listOf("b"), tapped)

        list.addItems(listOf("c"))
        // The appended item gets a bound row only after another layout pass.
        layOut(list)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("c", text(list, 2))
    }

    @Test
    fun singleSelectionListKeepsOneSelectedAndReportsNullWhenCleared() {
        val reported = mutableListOf<String?>()
        val list = SingleSelectionGenericRecyclerView(activity)
        list.setAdapter(android.R.layout.simple_list_item_1, ::TextHolder) { item: String? -> reported.add(item) }
        show(list, listOf("a", "b"))
        row(list, 0).itemView.performClick()
        row(list, 1).itemView.performClick()
        assertTrue((row(list, 1) as TextHolder).shownSelected)
        assertTrue(!(row(list, 0) as TextHolder).shownSelected)
        // Tapping the already-selected row clears the selection and reports null. The list is
        // therefore a, then b, then null.
        row(list, 1).itemView.performClick()
        assertEquals(listOf("a", "b", null), reported)
    }

    @Test
    fun multipleSelectionListReportsEverySelectedItem() {
        var reported: List<String> = emptyList()
        val list = MultipleSelectionGenericRecyclerView(activity)
        list.setAdapter(android.R.layout.simple_list_item_1, ::TextHolder) { items: List<String> -> reported = items.toList() }
        show(list, listOf("a", "b", "c"))
        // Each report is the whole current selection. Tapping 0 gives [a], tapping 2 gives [a, c],
        // and tapping 0 again gives [c].
        row(list, 0).itemView.performClick()
        row(list, 2).itemView.performClick()
        assertEquals(listOf("a", "c"), reported)
        row(list, 0).itemView.performClick()
        assertEquals(listOf("c"), reported)
    }

    /** Selects the first of 100 rows and scrolls until its holder is bound to another item. */
    private fun selectFirstAndScrollItsHolderAway(list: GenericRecyclerView): TextHolder {
        show(list, List(100) { "$it" })
        val first = row(list, 0) as TextHolder
        first.itemView.performClick()
        // Scrolls one row height at a time, at most 20 times, until the holder of row 0 is
        // recycled for another item. That item is not selected, so the holder must stop showing a
        // selection.
        repeat(20) { if (first.item == "0") list.scrollBy(0, first.itemView.height) }
        assertNotEquals("0", first.item)
        assertFalse(first.shownSelected)
        return first
    }

    @Test
    fun aRecycledRowShowsAndTogglesTheSelectionOfItsNewItem() {
        var single: String? = null
        val one = SingleSelectionGenericRecyclerView(activity)
        one.setAdapter(android.R.layout.simple_list_item_1, ::TextHolder) { item: String? -> single = item }
        val moved = selectFirstAndScrollItsHolderAway(one)
        // The tap must select the holder's new item, not the "0" it first showed.
        moved.itemView.performClick()
        assertEquals(moved.item, single)

        var multiple: List<String> = emptyList()
        val many = MultipleSelectionGenericRecyclerView(activity)
        many.setAdapter(android.R.layout.simple_list_item_1, ::TextHolder) { items: List<String> -> multiple = items.toList() }
        val reused = selectFirstAndScrollItsHolderAway(many)
        reused.itemView.performClick()
        // Multiple selection keeps "0" and adds the recycled holder's item after it.
        assertEquals(listOf("0", reused.item), multiple)
        many.scrollToPosition(0)
        layOut(many)
        // Rebinding position 0 after scrolling back must show its selection again.
        assertTrue((row(many, 0) as TextHolder).shownSelected)
    }

    @Test
    fun expandableListOpensOneRowAtATime() {
        val list = ExpandableGenericRecyclerView(activity)
        list.setAdapter(android.R.layout.simple_list_item_2, ::ExpandingHolder)
        show(list, listOf("a", "b"))
        val first = row(list, 0) as ExpandingHolder
        val second = row(list, 1) as ExpandingHolder
        first.view.performClick()
        // Runs the work the click posted on the main looper before the expanded state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(!first.isCollapsed())
        assertSame(first, list.expandedItem)

        second.view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Opening the second row collapses the first, so only one row is open at a time.
        assertTrue(first.isCollapsed())
        assertTrue(!second.isCollapsed())
        second.view.performClick()
        // Tapping the open row again closes it and leaves no expanded item.
        assertNull(list.expandedItem)
    }
}
