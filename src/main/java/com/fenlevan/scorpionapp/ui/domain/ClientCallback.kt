package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.APIResponse

/**
 * A success handler of [com.fenlevan.scorpionapp.data.common.APIManager.request] that turns the
 * reply into a model, like the sibling callback classes (GetStatsCallback, UpdateUserCallback, ...).
 */
typealias ClientCallback = (APIResponse) -> Unit
