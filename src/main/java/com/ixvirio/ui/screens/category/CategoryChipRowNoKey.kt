/*
 * Key function that returns null for every option it receives.
 */
package com.ixvirio.ui.screens.category

import com.ixvirio.data.model.FilterOption

private object CategoryChipRowNoKey :
    Function1<FilterOption, Nothing?> {
    override fun invoke(option: FilterOption): Nothing? {
        return null
    }
}
