package com.fenlevan.scorpionapp.ui.util.views.tableselection

import java.io.Serializable

/**
 * One choice offered by TableSelectionActivity: the text shown and the id of what it stands for.
 */
class TableSelectionItem(val title: String, val id: String) : Serializable
