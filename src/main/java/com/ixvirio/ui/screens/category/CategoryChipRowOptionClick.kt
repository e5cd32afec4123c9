/*
 * Binds one option to onSelect, so a call with no arguments selects exactly that option.
 */
package com.ixvirio.ui.screens.category

import com.ixvirio.data.model.FilterOption

private class CategoryChipRowOptionClick(
    private val onSelect: (FilterOption) -> Unit,
    private val option: FilterOption,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(option)
    }
}
