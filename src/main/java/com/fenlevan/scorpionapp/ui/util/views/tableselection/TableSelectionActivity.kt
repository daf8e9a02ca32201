package com.fenlevan.scorpionapp.ui.util.views.tableselection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton

/**
 * Lists the TableSelectionItems given in the "items" extra. A tap finishes with RESULT_OK and the
 * chosen item in the "selectedId" extra; going back finishes without a result.
 */
class TableSelectionActivity : BaseActivity() {

    private lateinit var items: List<TableSelectionItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or wrong-typed extra gives an empty list instead of a crash. The element type
        // is not checked by the cast.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        items = intent.getSerializableExtra("items") as? List<TableSelectionItem> ?: emptyList()

        val listView = ListView(this)
        // Rows are in the order of items, so the tapped position indexes items directly.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items.map { it.title })
        listView.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("selectedId", items[position]))
            // Finishes on the first tap.
            finish()
        }
        setContentView(listView)
    }

    override fun toolbar(): CustomToolbar = CustomToolbar(this, leftButton = BackToolbarButton(this))
}
