package com.galtator.virtual.ui.model

/** An image card of the feed (from assistant-info.json): the image and the link it opens. */
data class ImageFlowInfo(val imageUri: String?, val routeUri: String?)
