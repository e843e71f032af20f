/*
 * A lucky bag with its price, image variants and prizes; each Prize has a name, image and price,
 * all strings.
 */
package com.pelvonor.chat.modules.luckybag.model

data class LuckyBagData(
    var id: String,
    var name: String,
    var price: String,
    var img: String,
    var img_webp: String,
    var img_static: String,
    var prize: List<Prize>
) {
    data class Prize(
        var name: String,
        var img: String,
        var price: String
    )
}
