package com.ixnovo.videodownloader2019.models

/**
 * A media URL caught on a page, with the page's title and address.
 */
class Downloadinfo(val url: String, val title: String, val original_url: String)
