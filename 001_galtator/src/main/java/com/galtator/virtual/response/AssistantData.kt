/*
 * Assistant payload: a list of image-flow entries, where the list and each entry may be null.
 */
package com.galtator.virtual.response

import com.galtator.virtual.ui.model.ImageFlowInfo

data class AssistantData(
    val images: List<ImageFlowInfo?>? = null,
)
